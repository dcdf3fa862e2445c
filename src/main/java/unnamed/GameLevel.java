/*
 * Runs one level of a bubble-shooting game: it builds a fresh board or restores a saved one, then
 * update advances it frame by frame and draw renders it. Each frame runs in a fixed order: level
 * transitions, the ad countdown, the board-cleared check, loading the shooter, key and touch
 * input, then collisions, the pop wave and falling bubbles. The code treats the last element of
 * bubbles as the shooter, and nextBubble as the preview waiting at the top-right.
 * resolveCollisions queues bubbles into poppingBubbles with a popStep, popBubbles removes them one
 * step at a time and sends cut-off groups to fallingBubbles, and processFallingBubbles removes
 * fallen ones and pays out shots. The flags waitingForShot, shotInFlight and shooterLoaded decide
 * when loadNextBubble refills the preview; each refill uses up one shot from shotsLeft.
 */
package unnamed;

import com.hyperkani.bubbles.App;
import com.hyperkani.bubbles.BubblesMIDlet;
import com.hyperkani.bubbles.LevelGenerator;
import com.hyperkani.bubbles.Localization;
import com.hyperkani.bubbles.Options;
import com.hyperkani.bubbles.ParticleSystem;
import com.hyperkani.bubbles.Resources;
import com.hyperkani.bubbles.SaveData;
import com.hyperkani.bubbles.SavedGame;
import com.hyperkani.bubbles.Sound;
import com.hyperkani.bubbles.Sprite;
import com.hyperkani.bubbles.TextUtil;
import com.hyperkani.bubbles.Texture;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameLevel implements GameScreen {

	/**
	 * Static, so every level shares them. bubbleScale is a fraction of canvas width and
	 * heightScale a fraction of canvas height; they size textures, place the shooter and set the
	 * fall thresholds.
	 */
	public static float bubbleScale;
	public static float heightScale;
	public static float bubbleSize;
	private boolean showBackground = false;
	protected Cannon cannon;
	protected boolean aiming;
	private boolean launching = false;
	/**
	 * -π/2: its cosine is 0, so key aiming starts at the horizontal centre of the display.
	 */
	private float aimAngle = -1.5707964F;
	/**
	 * x and y of the key-driven aim point in display coordinates. The y is flipped against the
	 * canvas height when it is passed to launchAt.
	 */
	private int aimPoint[] = new int[2];
	private int bubbleIndex;
	/**
	 * Does not count the preview bubble, so the labels show shotsLeft + 1 while a preview exists.
	 */
	private int shotsLeft;
	private String nextBubbleType;
	/**
	 * The preview bubble shown at the top-right. It is null when no shots remain or when no colour
	 * is left to pick.
	 */
	protected Bouncer nextBubble;
	protected Vector bubbles;
	private AimGuide aimGuide;
	private boolean shooterLoaded;
	/**
	 * poppingCount is how many entries of poppingBubbles are live, and popStep is the wave step
	 * the cascade has reached. Each array holds at most 256 bubbles.
	 */
	private int poppingCount;
	private int popStep;
	private Bouncer poppingBubbles[];
	protected ParticleSystem particles;
	private float popTimer;
	private int fallingCount;
	private Bouncer fallingBubbles[];
	private boolean waitingForShot;
	protected boolean shotInFlight;
	protected Random random;
	private LevelGenerator levelBuilder;
	private Vector searchQueue;
	/**
	 * The highest popStep queued in the current cascade. popBubbles stops the wave when popStep
	 * reaches it.
	 */
	private int maxPopDepth;
	protected EffectsLayer effects;
	/**
	 * Chainsaws earned while the preview slot was empty or already held a chainsaw. loadNextBubble
	 * hands them out before any random choice.
	 */
	private int chainsawCount;
	protected PauseMenu pauseMenu;
	protected boolean menuOpen;
	private boolean quitRequested;
	protected String bubbleTypes[];
	private Texture bubbleTextures[];
	private int bubbleTypeCount;
	private boolean levelFinished;
	protected String levelLabel;
	protected String ballsLabel;
	private String loadingText;
	private boolean started;
	private int levelNumber;
	protected MessageBox levelClearedMessage;
	protected boolean levelCleared;
	protected MessageBox gameOverMessage;
	protected boolean gameOver;
	private SaveData scoreStore;
	private boolean levelEnding;
	private String playerName;
	protected boolean inputLocked;
	private boolean countdownActive;
	private float countdownSeconds;
	private boolean sponsorShown[];
	private boolean vibrateEnabled;
	protected boolean secondaryLocked;
	protected Sprite pauseButton;
	/**
	 * inputCooldown spaces key and menu actions 0.3 s apart. shootCooldown spaces pause-button
	 * touches and menu taps.
	 */
	private float inputCooldown;
	private float shootCooldown;
	/**
	 * Key aiming speed factor. It starts at 0.15, grows while a turn key is held and resets when
	 * both turn keys are released.
	 */
	private float aimSpeed;
	private boolean ready;

	/**
	 * Starts a new level. levelIndex is zero-based, so levelNumber is levelIndex + 1. buildLevel's
	 * loadNextBubble takes one shot from shots for the preview, so the label is set from shots rather
	 * than from shotsLeft.
	 */
	public GameLevel(int levelIndex, int shots, Options options, boolean flag) {
		levelFinished = false;
		levelLabel = (new StringBuffer()).append(Localization.get("currentlevel")).append(" ").toString();
		ballsLabel = "";
		loadingText = Localization.get("loading");
		started = false;
		levelCleared = false;
		gameOver = false;
		levelEnding = false;
		playerName = null;
		countdownActive = false;
		countdownSeconds = 0.0F;
		inputCooldown = 0.0F;
		shootCooldown = 0.0F;
		aimSpeed = 0.15F;
		ready = true;
		maxPopDepth = 0;
		// Must run first: it creates random, levelBuilder and the bubbles Vector, which buildLevel
		// and loadNextBubble use.
		applyOptions(options);
		shotsLeft = shots;
		bubbleIndex = 0;
		// Two bubble kinds for the first board. buildLevel also loads the preview, which takes one
		// shot.
		buildLevel(2);
		// The first update moves the preview into the shooter position.
		waitingForShot = true;
		shotInFlight = false;
		levelNumber = levelIndex + 1;
		levelLabel = (new StringBuffer()).append(levelLabel).append(levelIndex + 1).toString();
		if (this instanceof BonusLevel) //BonusLvl if statement
			ballsLabel = "999";
		else
			ballsLabel = String.valueOf(shots + 1);
	}

	public GameLevel(SavedGame c, Options k, boolean flag) {
		levelFinished = false;
		levelLabel = (new StringBuffer()).append(Localization.get("currentlevel")).append(" ").toString();
		ballsLabel = "";
		loadingText = Localization.get("loading");
		started = false;
		levelCleared = false;
		gameOver = false;
		levelEnding = false;
		playerName = null;
		countdownActive = false;
		countdownSeconds = 0.0F;
		inputCooldown = 0.0F;
		shootCooldown = 0.0F;
		aimSpeed = 0.15F;
		ready = true;
		maxPopDepth = 0;
		applyOptions(k);
		levelNumber = c.level;
		levelLabel = (new StringBuffer()).append(levelLabel).append(c.level).toString();
		ballsLabel = String.valueOf(c.ballsLeft);
		// The saved count includes the preview, which is restored on its own below.
		shotsLeft = c.hasNextBubble ? c.ballsLeft - 1 : c.ballsLeft;
		levelNumber = c.level;
		// Each ';' record splits on '-' into fields: [1] x, [2] y, [3] kind, [4] attachment type,
		// where "9" means none.
		String as[] = TextUtil.split(c.bubbleData, ";");
		int i = 0;
		String as1[] = new String[10];
		BubblesMIDlet.log.write("   -Balls");
		// First pass: collect each distinct ordinary kind once, skipping the bomb, rainbow and
		// chainsaw records. as1 has room for 10 kinds.
		for (int k1 = 0; k1 < as.length && as[k1] != null; k1++) {
			if (as[k1].indexOf("BOMB") < 0 && as[k1].indexOf("RAINBOW") < 0 && as[k1].indexOf("CHAINSAW") < 0) {
				String s = as[k1].substring(as[k1].indexOf("/data/"), as[k1].length() - 2);
				if (s.equals("BOMB") || s.equals("RAINBOW") || s.equals("CHAINSAW"))
					continue;
				boolean flag2 = false;
				for (int l1 = 0; l1 < 10 && as1[l1] != null; l1++)
					if (as1[l1].equals(s))
						flag2 = true;

				if (!flag2) {
					as1[i] = s;
					i++;
				}
			}
		}

		bubbleTypes = new String[i];
		bubbleTypes = as1;
		bubbleTypeCount = i;
		bubbleTextures = new Texture[i];
		BubblesMIDlet.log.write("   -Textures");
		// Restored textures are sized 5% wider and 15% taller than one bubble cell.
		int j = (int) (App.getDisplayWidth() * bubbleScale * 1.05F);
		int j1 = (int) (App.getDisplayHeight() * heightScale * 1.15F);
		for (int i2 = 0; i2 < i; i2++)
			bubbleTextures[i2] = new Texture(bubbleTypes[i2], j, j1);

		bubbles = new Vector();
		BubblesMIDlet.log.write("   -Bubbles");
		// Second pass: each record becomes a Bouncer. A record whose kind is not an ordinary kind,
		// BOMB or RAINBOW is built as a chainsaw.
		for (int j2 = 0; j2 < as.length; j2++) {
			String as2[] = TextUtil.split(as[j2], "-");
			boolean flag3 = false;
			int k2 = 0;
			do {
				if (k2 >= i)
					break;
				if (as2[3].equals(bubbleTypes[k2])) {
					nextBubble = new Bouncer(Float.valueOf(as2[1]), Float.valueOf(as2[2]), bubbleTextures[k2], bubbleSize,
							bubbleTypes[k2], bubbleIndex);
					nextBubble.init();
					if (!as2[4].equals("9"))
						nextBubble.attach(Integer.valueOf(as2[4]).intValue());
					// True only for the last record when hasNextBubble is set. Example: with 5
					// records and a saved preview, records 0–3 go on the board and record 4
					// becomes the preview. Without a saved preview, all 5 go on the board.
					if (j2 >= as.length - 1 && (j2 != as.length - 1 || c.hasNextBubble))
						nextBubble.getSprite().setPosition(App.getCanvas().getWidth() * 0.86F,
								App.getCanvas().getHeight() * 0.082F);
					else
						bubbles.addElement(nextBubble);
					flag3 = true;
					break;
				}
				k2++;
			} while (true);
			if (!flag3)
				if (as2[3].equals("BOMB")) {
					nextBubble = new Bouncer(Float.valueOf(as2[1]), Float.valueOf(as2[2]), Resources.bombTexture, bubbleSize, "BOMB", bubbleIndex);
					nextBubble.init();
					nextBubbleType = "BOMB";
					if (j2 >= as.length - 1 && (j2 != as.length - 1 || c.hasNextBubble))
						nextBubble.getSprite().setPosition(App.getCanvas().getWidth() * 0.86F,
								App.getCanvas().getHeight() * 0.082F);
					else
						bubbles.addElement(nextBubble);
				} else if (as2[3].equals("RAINBOW")) {
					nextBubble = new Bouncer(Float.valueOf(as2[1]), Float.valueOf(as2[2]), Resources.rainbowTexture, bubbleSize, "RAINBOW", bubbleIndex);
					nextBubble.init();
					nextBubbleType = "RAINBOW";
					if (j2 >= as.length - 1 && (j2 != as.length - 1 || c.hasNextBubble))
						nextBubble.getSprite().setPosition(App.getCanvas().getWidth() * 0.86F,
								App.getCanvas().getHeight() * 0.082F);
					else
						bubbles.addElement(nextBubble);
				} else {
					nextBubble = new Bouncer(Float.valueOf(as2[1]), Float.valueOf(as2[2]), Resources.chainsawTexture, bubbleSize, "CHAINSAW", bubbleIndex);
					nextBubble.init();
					nextBubbleType = "CHAINSAW";
					if (j2 >= as.length - 1 && (j2 != as.length - 1 || c.hasNextBubble))
						nextBubble.getSprite().setPosition(App.getCanvas().getWidth() * 0.86F,
								App.getCanvas().getHeight() * 0.082F);
					else
						bubbles.addElement(nextBubble);
				}
			// Counts every record, the preview included, so newly made bubbles continue the
			// numbering.
			bubbleIndex++;
		}

		BubblesMIDlet.log.write("   -Nearest");
		// Connections are not saved, so they are rebuilt from positions once every bubble exists.
		for (int k3 = 0; k3 < bubbles.size(); k3++) {
			Bouncer bouncer = (Bouncer) bubbles.elementAt(k3);
			bouncer.connectWithinReach(bubbles);
		}

		// The last board record is the shooter that saveProgress stored, so no new shooter is
		// loaded on the first frame.
		waitingForShot = false;
		shotInFlight = false;
		BubblesMIDlet.log.write("   Resume game done!");
		BubblesMIDlet.log.write((new StringBuffer()).append("nBubble:").append(nextBubble).toString());
		BubblesMIDlet.log.write((new StringBuffer()).append("Y:").append(nextBubble.getY()).toString());
		// Without a saved preview, nextBubble is the shooter itself: the preview slot stays empty.
		if (!c.hasNextBubble)
			nextBubble = null;
		nextBubbleType = nextBubble == null ? null : nextBubble.getKind();
	}

	/**
	 * Creates the per-level objects and reads the options. Both constructors call it before
	 * touching the board.
	 */
	private void applyOptions(Options options) {
		particles = new ParticleSystem();
		Resources.font.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		if (options.backgroundOn)
			showBackground = true;
		vibrateEnabled = options.vibrateOn;
		cannon = new Cannon(0.0F, 0.0F, Resources.cannonImage, (float) App.getCanvas().getWidth() / 800F);
		aiming = false;
		poppingCount = 0;
		// Fixed capacity: no cascade or fall can hold more than 256 bubbles.
		poppingBubbles = new Bouncer[256];
		fallingCount = 0;
		fallingBubbles = new Bouncer[256];
		levelClearedMessage = new MessageBox();
		gameOverMessage = new MessageBox();
		gameOverMessage.setText((new StringBuffer()).append("\n\n\n").append(Localization.get("gameover")).toString());
		scoreStore = App.storage;
		random = new Random();
		levelBuilder = new LevelGenerator();
		popTimer = 0.0F;
		searchQueue = new Vector();
		effects = new EffectsLayer();
		// The aim guide starts at the shooter's spot: the horizontal centre minus half a bubble,
		// at 13% of the height.
		aimGuide = new AimGuide((float) (App.getCanvas().getWidth() / 2) - ((float) App.getCanvas().getWidth() * bubbleScale) / 2.0F,
				(float) App.getCanvas().getHeight() * 0.13F,
				Resources.ballImage, (float) App.getCanvas().getWidth() / 480F, 0.5F, 0.1F, 0.7F, 8, 2);
		// Each flag is true when that option is off, in the order sound, music, background,
		// vibration.
		boolean offFlags[] = { !options.soundOn, !options.musicOn, !options.backgroundOn, !options.vibrateOn };
		pauseMenu = new PauseMenu(offFlags, this);
		menuOpen = false;
		quitRequested = false;
		chainsawCount = 0;
		bubbles = new Vector();
		sponsorShown = (new boolean[] { false, false });
		// The pause button sits at the bottom-right. Its sprite is also the hit area for touch
		// toggling.
		pauseButton = new Sprite(Resources.pauseButton);
		pauseButton.setPosition(App.getDisplayWidth() - Resources.pauseButton.getWidth(), 0.0F);
	}

	/**
	 * Each early branch below returns, so on a frame that ends, quits or restarts the level, no
	 * input or physics runs.
	 */
	public void update() {
		inputLocked = false;
		secondaryLocked = false;
		{
			boolean flag = false;
			// Quitting: progress is saved only for a normal level that is not lost. levelFinished
			// lets isFinished report the end.
			if (levelEnding && quitRequested) {
				if (!(this instanceof BonusLevel) && !gameOver)
					saveProgress();
				levelFinished = true;
				shotsLeft = -1;
				flag = true;
			} else if (levelEnding && !waitingForShot) {
				bubbles.removeAllElements();
				for (int i = 0; i < 256; i++) {
					poppingBubbles[i] = null;
					fallingBubbles[i] = null;
				}

				for (int j = 0; j < bubbleTextures.length; j++)
					bubbleTextures[j].unload();

				Texture.flush();
				levelClearedMessage.reset();
				levelCleared = false;
				countdownActive = false;
				pauseButton.setColor(1.0F, 1.0F, 1.0F, 1.0F);
				poppingCount = 0;
				fallingCount = 0;
				popStep = 0;
				particles.reset();
				popTimer = 0.0F;
				bubbleIndex = 0;
				// Clearing a level up to 79 adds 5 shots; later levels add none.
				if (levelNumber <= 79)
					shotsLeft += 5;
				int k;
				// The kind count is chosen by the number of the level just cleared, before
				// levelNumber is incremented. Example: clearing level 8 gives 5 kinds for level 9,
				// and clearing level 12 gives 6.
				if (levelNumber == 0)
					k = 2;
				else
				if (levelNumber <= 3)
					k = 3;
				else
				if (levelNumber <= 7)
					k = 4;
				else if (levelNumber <= 11)
					k = 5;
				else if (levelNumber <= 120)
					k = 6;
				else
					k = 7;
				bubbleTypeCount = k;
				// buildLevel loads a preview and so takes one shot, which is why the label shows
				// shotsLeft + 1.
				buildLevel(k);
				waitingForShot = true;
				shotInFlight = false;
				shooterLoaded = false;
				levelNumber++;
				for (int l = 0; l < bubbles.size(); l++) {
					Bouncer bouncer = (Bouncer) bubbles.elementAt(l);
					bouncer.init();
				}

				levelLabel = (new StringBuffer()).append(Localization.get("currentlevel")).append(" ").append(levelNumber).toString();
				ballsLabel = String.valueOf(shotsLeft + 1);
				if (this instanceof BonusLevel) {
					((BonusLevel) this).nextLevel();
					ballsLabel = "999";
				}
				BubblesMIDlet.possiblyShowAds();
				flag = true;
			} else if (levelEnding) {
				levelEnding = false;
				Resources.font.setColor(1.0F, 1.0F, 1.0F, 1.0F);
				flag = true;
			}
			if (flag)
				return;
		}
		// Ad countdown shown on end screens. It is skipped entirely for ad-free players.
		if (!Resources.adFree && countdownActive) {
			float previousSeconds = countdownSeconds;
			countdownSeconds -= App.getCanvas().getFrameTime();
			// Stays in this branch while the whole-second part is unchanged. The exception is the
			// step from [0,1) into [-1,0): (int) truncates both to 0, so that step goes to the
			// else branch.
			if ((int) previousSeconds <= (int) countdownSeconds
					&& ((int) previousSeconds < 0 || !(countdownSeconds < 0.0F) || !(countdownSeconds >= -1F))) {
				if (countdownSeconds < -1F) {
					countdownActive = false;
					pauseButton.setColor(1.0F, 1.0F, 1.0F, 1.0F);
					if (levelCleared)
						levelClearedMessage.setText(levelClearedMessage.getText().substring(0, levelClearedMessage.getText().length() - 20));
					else
						gameOverMessage.setText(gameOverMessage.getText().substring(0, gameOverMessage.getText().length() - 20));
				}
			} else {
				// Rewrites the last 10 characters as the whole seconds plus " seconds\n". Example
				// from 3.0 with 0.02 frames: 3.0 to 2.98 shows 3, and 0.01 to -0.01 shows 0 and
				// then ends the countdown.
				if (levelCleared)
					levelClearedMessage.setText((new StringBuffer()).append(
							levelClearedMessage.getText().substring(0, levelClearedMessage.getText().length() - 10)).append(
							(int) (countdownSeconds + 1.0F)).append(" seconds\n").toString());
				else
					gameOverMessage.setText((new StringBuffer()).append(
							gameOverMessage.getText().substring(0, gameOverMessage.getText().length() - 10)).append(
							(int) (countdownSeconds + 1.0F)).append(" seconds\n").toString());
				// The countdown ends on the step that leaves [0,1). The last 20 characters of the
				// message are then removed.
				if ((int) previousSeconds == 0) {
					countdownActive = false;
					pauseButton.setColor(1.0F, 1.0F, 1.0F, 1.0F);
					if (levelCleared)
						levelClearedMessage.setText(levelClearedMessage.getText().substring(0, levelClearedMessage.getText().length() - 20));
					else
						gameOverMessage.setText(gameOverMessage.getText().substring(0, gameOverMessage.getText().length() - 20));
				}
			}
		}
		// Checked only between shots. The board counts as cleared when no resting bubble sits
		// above 14% of the height, so the shooter at 12.5% does not count.
		if (poppingCount == 0 && !shotInFlight) {
			boolean boardCleared = true;
			for (int i1 = 0; i1 < bubbles.size(); i1++) {
				Bouncer bouncer1 = (Bouncer) bubbles.elementAt(i1);
				if (bouncer1.getVelocityY() == 0.0F && bouncer1.getY() > (float) App.getCanvas().getHeight() * 0.14F)
					boardCleared = false;
			}

			if (boardCleared && !levelCleared) {
				// Bubbles still falling will each pay out shots, so they are added to the
				// balls-left figure shown in the message.
				int falling = 0;
				for (int k1 = 0; k1 < fallingCount; k1++)
					if (fallingBubbles[k1] != null)
						falling++;

				if (this instanceof BonusLevel) {
					if (levelNumber % 6 == 0 && !Resources.adFree)
						levelClearedMessage.setText((new StringBuffer()).append(Localization.get("level")).append(levelNumber)
								.append(Localization.get("cleared")).append("\n").append(Localization.get("nextlevel"))
								.append(levelNumber + 1).append("\n\nPlease check out\nour sponsors:\n").toString());
					else
						levelClearedMessage.setText((new StringBuffer()).append("\n").append(Localization.get("level"))
								.append(levelNumber).append(Localization.get("cleared")).append("\n")
								.append(Localization.get("nextlevel")).append(levelNumber + 1).append("\n\n\n").toString());
				} else
				if (levelNumber % 6 == 0 && !Resources.adFree)
					levelClearedMessage.setText((new StringBuffer()).append(Localization.get("level")).append(levelNumber)
							.append(Localization.get("cleared")).append(Localization.get("ballsleft"))
							.append(shotsLeft + falling).append(levelNumber <= 79 ? " + 5\n" : " + 0\n")
							.append(Localization.get("nextlevel")).append(levelNumber + 1).append("\n\n")
							.append("PLEASE CHECK OUT\nOUR SPONSORS:\n").toString());
				else
					levelClearedMessage.setText((new StringBuffer()).append("\n\n").append(Localization.get("level"))
							.append(levelNumber).append(Localization.get("cleared")).append("\n")
							.append(Localization.get("ballsleft")).append(shotsLeft + falling)
							.append(levelNumber <= 79 ? " + 5\n\n" : " + 0\n\n").append(Localization.get("nextlevel"))
							.append(levelNumber + 1).append("\n").toString());
				// The sponsor area shows on every sixth level, even for ad-free players. Only the
				// countdown below depends on adFree.
				if (levelNumber % 6 == 0)
					levelClearedMessage.setSponsorVisible(true);
				else
					levelClearedMessage.setSponsorVisible(false);
				// Example: clearing level 12 without ad-free starts a 3 s countdown and dims the
				// pause button.
				if (levelNumber % 6 == 0 && !Resources.adFree) {
					levelClearedMessage.setText((new StringBuffer()).append(levelClearedMessage.getText())
							.append(Localization.get("wait3seconds")).toString());
					countdownSeconds = 3F;
					countdownActive = true;
					pauseButton.setColor(0.9F, 0.9F, 0.9F, 0.6F);
					sponsorShown[1] = false;
					sponsorShown[0] = false;
				}
				levelCleared = true;
				Sound.play(4);
			}
		}
		// Moves the preview into the shooter slot by appending it to bubbles, then refills the
		// preview while shots remain.
		shotSetup: {
			if (waitingForShot && !shotInFlight) {
				waitingForShot = false;
				if (nextBubble != null) {
					BubblesMIDlet.log.write((new StringBuffer()).append("Transferring bubble nro: ")
							.append(nextBubble.getIndex()).append(" color:").append(nextBubble.getKind()).append(" to starting position!").toString());
					nextBubble.setY((float) App.getCanvas().getHeight() * 0.125F);
					nextBubble.setX((float) (App.getCanvas().getWidth() / 2) - ((float) App.getCanvas().getWidth() * bubbleScale) / 2.0F);
					shooterLoaded = true;
					bubbles.addElement(nextBubble);
					if (shotsLeft > 0)
						loadNextBubble();
					else {
						nextBubble = null;
						nextBubbleType = null;
					}
				} else if (shotsLeft > 0) {
					BubblesMIDlet.log.write("nextBubble was null!!! creating new...");
					loadNextBubble();
					// loadNextBubble returns without making a bubble when no colour on the board
					// qualifies.
					if (nextBubble == null)
						break shotSetup;
					nextBubble.setY((float) App.getCanvas().getHeight() * 0.13F);
					nextBubble.setX((float) (App.getCanvas().getWidth() / 2) - ((float) App.getCanvas().getWidth() * bubbleScale) / 2.0F);
					aimGuide.setPosition((float) (App.getCanvas().getWidth() / 2) - ((float) App.getCanvas().getWidth() * bubbleScale) / 2.0F,
							(float) App.getCanvas().getHeight() * 0.13F);
					shooterLoaded = true;
					bubbles.addElement(nextBubble);
					if (shotsLeft > 0)
						loadNextBubble();
					else {
						nextBubble = null;
						nextBubbleType = null;
					}
				} else if (fallingCount > 0 || poppingCount > 0)
					waitingForShot = true;
				else if (!levelCleared) {
					// Reached with no preview and no shots while nothing pops or falls. A running
					// pop or fall keeps waitingForShot set instead, since a fall can still add
					// shots. Unless the board was just cleared, the level is lost.
					gameOverMessage.setSponsorVisible(true);
					gameOver = true;
				}
				if (nextBubbleType != null)
					ballsLabel = String.valueOf(shotsLeft + 1);
				else
					ballsLabel = String.valueOf(shotsLeft);
			}
		}
		// Key codes 0–2 toggle the menu. Every key action then blocks further key actions for 0.3
		// s.
		if (inputCooldown <= 0.0F)
			if (App.getInput().isKeyDown(0) || App.getInput().isKeyDown(1) || App.getInput().isKeyDown(2)) {
				toggleMenu();
				inputCooldown = 0.3F;
			} else if (menuOpen) {
				if (App.getInput().isKeyDown(7)) {
					pauseMenu.confirm();
					// Key menu indices: -1 or 0 quits and saves; 1–4 toggle sound, music,
					// background and vibration.
					switch (pauseMenu.selectedIndex) {
					case -1:
					case 0:
						Sound.play(3);
						quitRequested = true;
						levelEnding = true;
						break;

					case 1:
						Sound.soundEnabled = !Sound.soundEnabled;
						Sound.play(3);
						break;

					case 2:
						Sound.musicEnabled = !Sound.musicEnabled;
						Sound.play(3);
						break;

					case 3:
						Sound.play(3);
						showBackground = !showBackground;
						break;

					case 4:
						vibrateEnabled = !vibrateEnabled;
						Sound.play(3);
						break;
					}
					inputCooldown = 0.3F;
				} else
				if (App.getInput().isKeyDown(3)) {
					pauseMenu.handleKey(3);
					inputCooldown = 0.3F;
				} else
				if (App.getInput().isKeyDown(4)) {
					pauseMenu.handleKey(4);
					inputCooldown = 0.3F;
				} else
				if (App.getInput().isKeyDown(5)) {
					pauseMenu.handleKey(5);
					inputCooldown = 0.3F;
				} else if (App.getInput().isKeyDown(6)) {
					pauseMenu.handleKey(6);
					inputCooldown = 0.3F;
				}
			}
		// inputCooldown counts down every frame. shootCooldown only counts down once inputCooldown
		// has run out.
		inputCooldown -= App.getCanvas().getFrameTime();
		aimInput: {
			if (!(inputCooldown > 0.0F)) {
				shootCooldown -= App.getCanvas().getFrameTime();
				// Key 7 fires during play, or leaves the cleared and game-over screens.
				if (App.getInput().isKeyDown(7)) {
					if (!levelCleared && !menuOpen && !gameOver) {
						// The last element of bubbles is taken as the loaded shooter.
						Bouncer shooter = (Bouncer) bubbles.elementAt(bubbles.size() - 1);
						boolean launched;
						// Bonus levels pass their own floor, bottomY plus 3.4% of the height,
						// instead of the canvas height. The shot counts only if launchAt returns
						// true.
						if (this instanceof BonusLevel) {
							launched = shooter.launchAt(aimPoint[0], App.getCanvas().getHeight() - aimPoint[1], bubbles,
									((BonusLevel) this).bottomY + (float) App.getCanvas().getHeight() * 0.034F);
						} else
						launched = shooter.launchAt(aimPoint[0], App.getCanvas().getHeight() - aimPoint[1], bubbles,
								App.getCanvas().getHeight());
						if (launched) {
							shotInFlight = true;
							aiming = true;
							launching = false;
							shooterLoaded = false;
						}
					} else {
						// While the menu is open, key 7 is handled by the menu code above.
						if (menuOpen)
							break aimInput;
						if (gameOver)
							quitRequested = true;
						levelEnding = true;
					}
				} else {
					// Key 3 turns the aim one way. The aim point moves on a circle of half the
					// display width around the display centre.
					if (App.getInput().isKeyDown(3)) {
						increaseAimSpeed();
						launching = false;
						aiming = true;
						int radius = App.getDisplayWidth() / 2;
						// Example at 800 px tall: limit = π + π/2, so the angle stops at -3π/2.
						float limit = (float) (Math.PI
								+ (float) (App.getDisplayHeight() / 800.0F * Math.PI) / 2.0F);
						// Degrees per frame. Example: frame time 0.033 at speed 0.15 gives about
						// 0.45°; at the 2.0 cap it is about 5.9°.
						double step = 90F * App.getCanvas().getFrameTime() * aimSpeed;
						aimAngle = (float) (aimAngle - Math.toRadians(step));
						if (aimAngle < -limit)
							aimAngle = -limit;
						aimPoint[0] = App.getDisplayWidth() / 2 + (int) (Math.cos(aimAngle) * radius);
						aimPoint[1] = App.getDisplayHeight() / 2 + (int) (Math.sin(aimAngle) * radius);
						// The cannon gets the aim as an offset from the horizontal centre and a
						// height above the 13% shooter line.
						cannon.aim(App.getCanvas().getWidth() / 2 - aimPoint[0],
								(int) (App.getCanvas().getHeight() - aimPoint[1] - App.getCanvas().getHeight() * 0.13F), this);
						break aimInput;
					}
					if (App.getInput().isKeyDown(4)) {
						increaseAimSpeed();
						launching = false;
						aiming = true;
						int radius = App.getDisplayWidth() / 2;
						// Example at 800 px tall: the angle stops at π/2, so key aiming covers
						// -3π/2 to π/2.
						float limit = (float) (App.getDisplayHeight() / 800.0F * Math.PI) / 2.0F;
						double step = 90F * App.getCanvas().getFrameTime() * aimSpeed;
						aimAngle = (float) (aimAngle + Math.toRadians(step));
						if (aimAngle > limit)
							aimAngle = limit;
						aimPoint[0] = App.getDisplayWidth() / 2 + (int) (Math.cos(aimAngle) * radius);
						aimPoint[1] = App.getDisplayHeight() / 2 + (int) (Math.sin(aimAngle) * radius);
						cannon.aim(App.getCanvas().getWidth() / 2 - aimPoint[0],
								(int) (App.getCanvas().getHeight() - aimPoint[1] - App.getCanvas().getHeight() * 0.13F), this);
						break aimInput;
					}
					if (!App.getInput().isKeyDown(3) && !App.getInput().isKeyDown(4))
						aimSpeed = 0.15F;
				}
				// The touch y is flipped so it can be compared with the sprite's position. The 0.4
				// s cooldown keeps one press from toggling the menu twice.
				if (App.getInput().touching && shootCooldown <= 0.0F
						&& App.getInput().touchX >= pauseButton.getX()
						&& App.getInput().touchX < pauseButton.getX() + pauseButton.getSize()
						&& App.getDisplayHeight() - App.getInput().touchY >= pauseButton.getY()
						&& App.getDisplayHeight() - App.getInput().touchY < pauseButton.getY()
								+ pauseButton.getSize()) {
					shootCooldown = 0.4F;
					toggleMenu();
				} else if (!menuOpen && !gameOver && !levelCleared && App.getInput().touching && !shotInFlight
						&& poppingCount == 0 && bubbles.size() - 1 - fallingCount > 0 && shootCooldown <= 0.0F) {
					// A touch during play only aims. launching records whether cannon.aim accepted
					// the point, and the shot fires in the next branch once the touch no longer
					// matches here. This needs at least one board bubble besides the shooter that
					// is not falling.
					launching = cannon.aim(App.getCanvas().getWidth() / 2 - App.getInput().touchX,
							(int) (App.getCanvas().getHeight() - App.getInput().touchY - App.getCanvas().getHeight() * 0.13F), this);
					aiming = launching;
				} else if (aiming && launching) {
					// Fires at the last touch point when a valid aim is held and the touch has
					// ended.
					Bouncer shooter = (Bouncer) bubbles.elementAt(bubbles.size() - 1);
					boolean launched;
					if (this instanceof BonusLevel) {
						launched = shooter.launchAt(App.getInput().touchX, App.getCanvas().getHeight() - App.getInput().touchY, bubbles,
								((BonusLevel) this).bottomY + (float) App.getCanvas().getHeight() * 0.034F);
					} else
					launched = shooter.launchAt(App.getInput().touchX, App.getCanvas().getHeight() - App.getInput().touchY, bubbles,
							App.getCanvas().getHeight());
					if (launched) {
						shotInFlight = true;
						aiming = false;
						launching = false;
						shooterLoaded = false;
					}
				} else if ((gameOver || levelCleared || menuOpen) && App.getInput().wasReleased()) {
					// Losing resets the session, clears the saved game, clears level progress for
					// normal levels and submits the level reached to the bonus or normal score
					// table.
					if (gameOver) {
						sponsorShown[1] = true;
						Sound.play(3);
						scoreStore.resetSession();
						scoreStore.clearSavedGame();
						if (!(this instanceof BonusLevel))
							scoreStore.clearLevelProgress();
						if (this instanceof BonusLevel)
							App.storage.submitBonusScore(levelNumber, SaveData.defaultTable);
						else
							App.storage.submitScore(levelNumber, SaveData.defaultTable);
						quitRequested = true;
						levelEnding = true;
					} else if (levelCleared) {
						levelEnding = true;
					} else if (menuOpen && shootCooldown <= 0.0F) {
						// Touch results are numbered differently from the key menu: -1 closes the
						// menu, 1 quits, and 2–5 toggle sound, music, background and vibration.
						switch (pauseMenu.handleTouch(App.getInput().touchX, App.getCanvas()
								.getHeight() - App.getInput().touchY)) {
						case -1:
							shootCooldown = 0.3F;
							pauseMenu.close();
							menuOpen = false;
							break;

						case 1:
							Sound.play(3);
							quitRequested = true;
							levelEnding = true;
							break;

						case 2:
							if (!Sound.soundEnabled)
								Sound.soundEnabled = true;
							else
								Sound.soundEnabled = false;
							Sound.play(3);
							break;

						case 3:
							if (!Sound.musicEnabled)
								Sound.musicEnabled = true;
							else
								Sound.musicEnabled = false;
							Sound.play(3);
							break;

						case 4:
							Sound.play(3);
							showBackground = !showBackground;
							break;

						case 5:
							vibrateEnabled = !vibrateEnabled;
							Sound.play(3);
							break;
						}
					}
				}
			}
		}
		// While the menu is open, the board does not move: no collisions, pops, particles or
		// falls.
		if (menuOpen) {
			if (pauseMenu.isDone())
				menuOpen = false;
			return;
		}
		// Collisions run first, so a bubble that lands this frame can start popping in the same
		// frame.
		resolveCollisions();
		if (poppingCount > 0)
			popBubbles();
		particles.update(App.getCanvas().getFrameTime());
		if (fallingCount > 0)
			processFallingBubbles();
		if (levelCleared)
			levelClearedMessage.update();
		if (gameOver)
			gameOverMessage.update();
		// The alarm is cleared and raised again every frame.
		effects.clearAlarm();
		// Stops before the last element so the shooter is not checked.
		for (int i2 = 0; i2 < bubbles.size() - 1; i2++) {
			Bouncer bouncer5 = (Bouncer) bubbles.elementAt(i2);
			if (bouncer5.getVelocityY() == 0.0F) {
				// Integer thresholds. Example at 800 px: the alarm is raised below 300 and the
				// game is lost below 183 (8800 / 48).
				if (bouncer5.getY() < App.getCanvas().getHeight() * 9 / 24)
					effects.raiseAlarm();
				if (bouncer5.getY() < App.getCanvas().getHeight() * 11 / 48 && !gameOver) {
					BubblesMIDlet.log.write((new StringBuffer()).append("It's game over, man, game over!    Idx:")
							.append(i2).append("/").append(bubbles.size()).toString());
					BubblesMIDlet.log.write((new StringBuffer()).append("Y:").append(bouncer5.getY()).append(" < ")
							.append(App.getCanvas().getHeight() * 11 / 48).toString());
					gameOverMessage.setSponsorVisible(true);
					gameOver = true;
				}
			}
		}

		if (this instanceof BonusLevel)
			ballsLabel = "999";
	}

	/**
	 * Opens or closes the pause menu. It is opened in the restricted form while a
	 * shot, pop or fall is still in progress.
	 */
	private void toggleMenu() {
		if (!gameOver && !levelCleared) {
			Sound.play(3);
			if (!pauseMenu.isOpen()) {
				if (shotInFlight || poppingCount > 0 || fallingCount > 0)
					pauseMenu.open(false);
				else
					pauseMenu.open(true);
				menuOpen = true;
			} else {
				pauseMenu.close();
				menuOpen = false;
			}
		}
	}

	/**
	 * Multiplies by 1.35 each frame a turn key is held. Example: 0.15 reaches the 2.0 cap after 9
	 * frames.
	 */
	private void increaseAimSpeed() {
		aimSpeed *= 1.35F;
		if (aimSpeed > 2.0F)
			aimSpeed = 2.0F;
	}

	/**
	 * Advances every bubble one frame. A normal bubble whose advance returns true has landed, and
	 * its landing decides what pops.
	 */
	private void resolveCollisions() {
		for (int i = 0; i < bubbles.size(); i++) {
			Bouncer bouncer = (Bouncer) bubbles.elementAt(i);
			// A chainsaw keeps cutting while it moves. Each frame it queues every connected bubble
			// not yet queued (popStep -1) for the next pop step. When advance reports that
			// it has stopped, the chainsaw itself pops at step 1 and the shot ends.
			if (bouncer.getKind().equals("CHAINSAW") && shotInFlight) {
				if (bouncer.advance(this)) {
					poppingBubbles[poppingCount] = bouncer;
					poppingCount++;
					bouncer.popStep = 1;
					if (popTimer == 0.0F)
						popTimer = 0.1F;
					shotInFlight = false;
				} else {
					bouncer.connectNearby(bubbles);
					for (int j = 0; j < bouncer.getConnections().size(); j++) {
						Bouncer bouncer2 = (Bouncer) bouncer.getConnections().elementAt(j);
						if (bouncer2.popStep == -1) {
							poppingBubbles[poppingCount] = bouncer2;
							poppingBubbles[poppingCount].popStep = popStep + 1;
							poppingCount++;
							maxPopDepth = popStep + 1;
							if (popTimer == 0.0F)
								popTimer = 0.1F;
						}
					}

				}
				continue;
			}
			if (bouncer.advance(this)) {
				// The link is made in both directions, so the landed bubble and its neighbours can
				// see each other.
				bouncer.connectWithinReach(bubbles);
				for (int k = 0; k < bouncer.getConnections().size(); k++) {
					Bouncer bouncer1 = (Bouncer) bouncer.getConnections().elementAt(k);
					bouncer1.addConnection(bouncer);
				}

				// A landing replaces the previous cascade: pop marks and freezes are cleared on
				// every bubble. The global popStep is not reset.
				poppingCount = 0;
				maxPopDepth = 0;
				for (int l = 0; l < bubbles.size(); l++) {
					Bouncer bouncer3 = (Bouncer) bubbles.elementAt(l);
					bouncer3.unfreeze();
					bouncer3.popStep = -1;
				}

				for (int i1 = 0; i1 < 256; i1++)
					poppingBubbles[i1] = null;

				// A bomb pops itself and every connected bubble of any kind at the next step.
				if (bouncer.getKind().equals("BOMB")) {
					poppingBubbles[poppingCount] = bouncer;
					poppingCount++;
					bouncer.popStep = popStep + 1;
					for (int j1 = 0; j1 < bouncer.getConnections().size(); j1++) {
						Bouncer bouncer5 = (Bouncer) bouncer.getConnections().elementAt(j1);
						poppingBubbles[poppingCount] = bouncer5;
						poppingCount++;
						bouncer5.popStep = popStep + 1;
					}

					if (maxPopDepth < popStep + 1)
						maxPopDepth = popStep + 1;
				} else if (bouncer.getKind().equals("RAINBOW")) {
					// A rainbow pops itself and flood-fills the colour of each neighbour. It is
					// frozen first so those fills do not pass through it.
					poppingBubbles[poppingCount] = bouncer;
					bouncer.freeze();
					poppingCount++;
					bouncer.popStep = popStep + 1;
					if (maxPopDepth < popStep + 1)
						maxPopDepth = popStep + 1;
					for (int k1 = 0; k1 < bouncer.getConnections().size(); k1++) {
						Bouncer bouncer7 = (Bouncer) bouncer.getConnections().elementAt(k1);
						int l1 = poppingCount;
						floodFill(bouncer7);
						// A neighbour's fill added fewer than 2 bubbles. It is dropped only if no
						// other neighbour shares its kind. Example: two unconnected single reds
						// next to the rainbow both stay queued.
						if (l1 + 2 > poppingCount) {
							boolean flag = true;
							for (int i2 = 0; i2 < bouncer.getConnections().size(); i2++)
								if (k1 != i2) {
									Bouncer bouncer8 = (Bouncer) bouncer.getConnections().elementAt(i2);
									if (bouncer8.getKind().equals(bouncer7.getKind()))
										flag = false;
								}

							if (flag)
								poppingCount = l1;
						}
					}

				} else {
					// An ordinary shot pops only when its group, itself included, has at least 3
					// bubbles. Example: landing next to one same-colour bubble gives 2, so nothing
					// pops and the miss sound plays.
					floodFill(bouncer);
					if (poppingCount <= 2) {
						for (int j2 = 0; j2 < poppingCount; j2++)
							poppingBubbles[j2].popStep = -1;

						poppingCount = 0;
						if (!shooterLoaded)
							waitingForShot = true;
						Sound.play(1);
					}
				}
				// 0.1 is past the 0.07 threshold, so popBubbles fires the first step on its next
				// call.
				popTimer = 0.1F;
				shotInFlight = false;
			}
		}

	}

	/**
	 * Every 0.07 s the pop step advances, and bubbles whose popStep equals the step are
	 * removed. The cascade ends when popStep reaches maxPopDepth, which must have been raised for
	 * every queued step or some bubbles never pop.
	 */
	private void popBubbles() {
		popTimer += App.getCanvas().getFrameTime();
		if (popTimer >= 0.07F) {
			popTimer = 0.0F;
			popStep++;
			for (int i = 0; i < poppingCount; i++)
				if (poppingBubbles[i].popStep == popStep) {
					Sound.play(0);
					if (vibrateEnabled)
						BubblesMIDlet.vibrate(40);
					// Each neighbour loses its link to the popped bubble, and particles appear at
					// the neighbour's position.
					for (int j = 0; j < poppingBubbles[i].getConnections().size(); j++) {
						Bouncer bouncer1 = (Bouncer) poppingBubbles[i].getConnections().elementAt(j);
						bouncer1.removeConnection(poppingBubbles[i]);
						particles.spawn(bouncer1.getX(), bouncer1.getY(), 1);
					}

					bubbles.removeElement(poppingBubbles[i]);
				}

			// Freezes are cleared because markFalling uses them as its visited mark.
			for (int k = 0; k < bubbles.size(); k++) {
				Bouncer bouncer2 = (Bouncer) bubbles.elementAt(k);
				bouncer2.unfreeze();
			}

			// Each resting, unvisited bubble at or above 13.5% of the height seeds one connected
			// group. The resting shooter at 12.5% is skipped.
			for (int l = 0; l < bubbles.size(); l++) {
				Bouncer bouncer3 = (Bouncer) bubbles.elementAt(l);
				if (bouncer3.isFrozen() || bouncer3.getVelocityY() != 0.0F
						|| bouncer3.getY() < (float) App.getCanvas().getHeight() * 0.135F)
					continue;
				int i1 = fallingCount;
				markFalling(bouncer3);
				boolean flag = false;
				// A group is held up if any member reaches the top band. Example at 800 px with
				// heightScale 0.05: y ≥ 800 − 80 − 20 = 700. Bonus levels measure from bottomY
				// minus 5% instead.
				for (int k1 = i1; k1 < fallingCount; k1++)
					if (this instanceof BonusLevel && fallingBubbles[k1].getY() >= ((BonusLevel) this).bottomY
							- (float) App.getCanvas().getHeight() * 0.05F
							- heightScale * (float) App.getCanvas().getHeight() / 2.0F)
						flag = true;
					else
					if (fallingBubbles[k1].getY() >= (float) App.getCanvas().getHeight()
							- (float) App.getCanvas().getHeight() * 0.1F
							- heightScale * (float) App.getCanvas().getHeight() / 2.0F)
						flag = true;

				// Held-up groups are removed from the falling list. They stay frozen, so later
				// seeds in this pass skip them.
				if (flag) {
					for (int l1 = i1; l1 < fallingCount; l1++)
						fallingBubbles[l1] = null;

					fallingCount = i1;
					continue;
				}
				for (int j1 = i1; j1 < fallingCount; j1++) {
					// Falls start downward at max/10 plus up to max/50 more, since nextFloat() %
					// 0.3 lies in [0, 0.3). Sideways speed is within ±0.4 of max.
					fallingBubbles[j1].setVelocityY(-Bouncer.maxSpeed / 10F - (Bouncer.maxSpeed / 15F) * (random.nextFloat() % 0.3F));
					fallingBubbles[j1].setVelocityX((random.nextFloat() - 0.5F) * Bouncer.maxSpeed * 0.8F);
				}

			}

			// When the last queued step is reached, the cascade ends. The next shot is requested
			// unless a shooter is already loaded.
			if (popStep == maxPopDepth) {
				popStep = 0;
				poppingCount = 0;
				if (!shooterLoaded)
					waitingForShot = true;
			}
		}
	}

	/**
	 * Pays out each falling bubble once it has dropped to heightScale·2.5 of the height. Example:
	 * at 800 px with heightScale 0.05, that is y ≤ 100.
	 */
	private void processFallingBubbles() {
		boolean flag = false;
		for (int i = 0; i < fallingCount; i++) {
			if (fallingBubbles[i] == null)
				continue;
			// Still above the line: it is kept, and flag stops the list from being reset.
			if (bubbles.contains(fallingBubbles[i])
					&& fallingBubbles[i].getY() > (float) App.getCanvas().getHeight() * heightScale * 2.5F) {
				flag = true;
				continue;
			}
			if (!bubbles.contains(fallingBubbles[i])) {
				fallingBubbles[i] = null;
				continue;
			}
			bubbles.removeElement(fallingBubbles[i]);
			// An ordinary bubble gives one shot. An attached one gives its attachment's reward
			// instead.
			if (fallingBubbles[i].isAttached()) {
				switch (fallingBubbles[i].getAttachmentType()) {
				default:
					break;

				// Attachment type 1 pops every other unqueued bubble of the same kind, skipping
				// the last element. A non-chainsaw shot still in flight is popped too and the next
				// shot is requested.
				case 1:
					Bouncer bouncer = fallingBubbles[i];
					for (int l = 0; l < bubbles.size() - 1; l++) {
						Bouncer bouncer1 = (Bouncer) bubbles.elementAt(l);
						if (bouncer1.getKind().equals(bouncer.getKind()) && bouncer1.popStep == -1) {
							poppingBubbles[poppingCount] = bouncer1;
							poppingCount++;
							bouncer1.popStep = popStep + 1;
							if (maxPopDepth < popStep + 1)
								maxPopDepth = popStep + 1;
						}
					}

					Bouncer bouncer2 = (Bouncer) bubbles.elementAt(bubbles.size() - 1);
					if (shotInFlight && !bouncer2.getKind().equals("CHAINSAW")) {
						poppingBubbles[poppingCount] = bouncer2;
						poppingCount++;
						bouncer2.popStep = popStep + 1;
						waitingForShot = true;
						shotInFlight = false;
						shooterLoaded = false;
					}
					Sound.play(5);
					break;

				// Attachment type 0 gives 20 shots, plus 2.4 s on bonus levels.
				case 0:
					Sound.play(2);
					shotsLeft += 20;
					if (this instanceof BonusLevel) {
						((BonusLevel) this).bonusTime += 2.4F;
					}
					break;

				case 2:
					Sound.play(2);
					// Attachment type 2 puts a chainsaw in the preview slot. If the slot is empty
					// or already a chainsaw, the chainsaw is banked in chainsawCount.
					if (nextBubble == null || nextBubble.getKind().equals("CHAINSAW")) {
						chainsawCount++;
						break;
					}
					nextBubbleType = "CHAINSAW";
					nextBubble = new Bouncer(App.getCanvas().getWidth() - (float) App.getCanvas().getWidth() * bubbleScale * 2.0F
							+ (float) App.getCanvas().getWidth() * 0.0465F,
							(float) App.getCanvas().getHeight() * 0.0924F, Resources.chainsawTexture, bubbleSize, nextBubbleType,
							bubbleIndex);
					nextBubble.getSprite()
							.setPosition((float) App.getCanvas().getWidth() * 0.86F, (float) App.getCanvas()
									.getHeight() * 0.082F);
					break;
				}
			} else {
				Sound.play(2);
				shotsLeft++;
			}
			if (nextBubbleType != null)
				ballsLabel = String.valueOf(shotsLeft + 1);
			else
				ballsLabel = String.valueOf(shotsLeft);
			// Bonus levels get 0.2 s more for every bubble that lands.
			fallingBubbles[i] = null;
			if (this instanceof BonusLevel) {
				((BonusLevel) this).bonusTime += 0.2F;
			}
			// Refills an empty preview when the count is exactly 1. The load uses that shot up.
			if (nextBubble == null && shotsLeft == 1)
				loadNextBubble();
		}

		// The list is cleared only when nothing is left falling. Otherwise the remaining entries
		// stay for the next frame.
		if (!flag) {
			fallingCount = 0;
			for (int j = 0; j < 256; j++)
				fallingBubbles[j] = null;

		}
	}

	/**
	 * Draws back to front, so overlays and labels sit on top of the board.
	 */
	public void draw(Graphics g) {
		if (showBackground)
			g.drawImage(Resources.background, 0, 0, Graphics.TOP | Graphics.LEFT);
		if (effects != null)
			effects.draw(g);
		if (aiming)
			cannon.draw(g);
		// Ordinary bubbles are drawn kind by kind: unattached ones first, then attached ones,
		// which end up on top.
		for (int i = 0; i < bubbleTypes.length; i++) {
			for (int j = 0; j < bubbles.size(); j++) {
				Bouncer bouncer = (Bouncer) bubbles.elementAt(j);
				if (bouncer.getKind().equals(bubbleTypes[i]) && !bouncer.isAttached())
					bouncer.draw(g);
			}

		}

		for (int k = 0; k < bubbleTypes.length; k++) {
			for (int l = 0; l < bubbles.size(); l++) {
				Bouncer bouncer1 = (Bouncer) bubbles.elementAt(l);
				if (bouncer1.getKind().equals(bubbleTypes[k]) && bouncer1.isAttached())
					bouncer1.draw(g);
			}

		}

		// Special kinds are not in bubbleTypes, so they get their own pass.
		for (int i1 = 0; i1 < bubbles.size(); i1++) {
			Bouncer bouncer2 = (Bouncer) bubbles.elementAt(i1);
			if (bouncer2.getKind().equals("CHAINSAW") || bouncer2.getKind().equals("RAINBOW")
					|| bouncer2.getKind().equals("BOMB"))
				bouncer2.draw(g);
		}

		particles.draw(g);
		// The pause button is drawn only on touch screens, matching the touch hit test in update.
		if (App.isTouchScreen())
			pauseButton.draw(g);
		if (nextBubble != null)
			nextBubble.draw(g);
		Resources.font.drawString(g, levelLabel, (float) App.getCanvas().getWidth() * 0.05F, 0.0F);
		Resources.font.drawString(g, ballsLabel, (float) App.getCanvas().getWidth() * 0.05F, App.getCanvas().getHeight() / 12);
		if (menuOpen)
			pauseMenu.draw(g);
		if (levelCleared)
			levelClearedMessage.draw(g);
		if (gameOver)
			gameOverMessage.draw(g);
	}

	public final boolean isFinished() {
		return levelFinished;
	}

	/**
	 * Stores the current sound, music, background and vibration settings under the player's name.
	 * The name is read from the profile on first use and kept after that, then App.commit writes
	 * it.
	 */
	public final void saveGame() {
		SaveData f = App.storage;
		if (playerName == null)
			playerName = f.getProfile().name;
		f.saveSettings(Sound.soundEnabled, Sound.musicEnabled, showBackground,
				playerName, vibrateEnabled);
		App.commit();
	}

	private void loadNextBubble() {
		int i = 5;
		if (this instanceof BonusLevel)
			i = 15;
		// nextInt(101) gives 0–100, so an ordinary colour is chosen 96 times in 101 (86 in bonus
		// levels). A banked chainsaw always wins over both choices.
		if (random.nextInt(101) >= i && chainsawCount == 0) {
			Vector vector = new Vector();
			// Candidate colours are those of resting bubbles, not counting the last element.
			for (int k = 0; k < bubbles.size() - 1; k++) {
				Bouncer bouncer1 = (Bouncer) bubbles.elementAt(k);
				if (bouncer1.getVelocityY() != 0.0F || vector.contains(bouncer1.getKind()))
					continue;
				vector.addElement(bouncer1.getKind());
			}

			// A colour is dropped when its bubbles on the board, minus those in the falling list,
			// number 0 or fewer. The falling scan stops at the first empty slot.
			for (int l = 0; l < vector.size(); l++) {
				int j1 = 0;
				for (int k1 = 0; k1 < bubbles.size(); k1++) {
					Bouncer bouncer2 = (Bouncer) bubbles.elementAt(k1);
					if (bouncer2.getKind().equals(vector.elementAt(l)))
						j1++;
				}

				for (int i2 = 0; i2 < fallingBubbles.length && fallingBubbles[i2] != null; i2++)
					if (fallingBubbles[i2].getKind().equals(vector.elementAt(l)))
						j1--;

				if (j1 <= 0) {
					vector.removeElementAt(l);
					l--;
				}
			}

			// Nothing is created and no shot is used when no colour qualifies, so nextBubble keeps
			// its old value.
			if (vector.size() == 0)
				return;
			nextBubbleType = (String) vector.elementAt(random.nextInt(vector.size()));
			for (int i1 = 0; i1 < bubbleTypeCount; i1++)
				if (nextBubbleType.equals(bubbleTypes[i1])) {
					nextBubble = new Bouncer(App.getCanvas().getWidth() - (float) App.getCanvas().getWidth() * bubbleScale * 2.0F
							+ (float) App.getCanvas().getWidth() * 0.0465F,
							(float) App.getCanvas().getHeight() * 0.0924F, bubbleTextures[i1], bubbleSize, nextBubbleType, bubbleIndex);
					nextBubble.init();
					break;
				}

		} else if (chainsawCount > 0) {
			nextBubbleType = "CHAINSAW";
			nextBubble = new Bouncer(App.getCanvas().getWidth() - (float) App.getCanvas().getWidth() * bubbleScale * 2.0F
					+ (float) App.getCanvas().getWidth() * 0.0465F,
					(float) App.getCanvas().getHeight() * 0.0924F, Resources.chainsawTexture, bubbleSize,
					nextBubbleType, bubbleIndex);
			nextBubble.init();
			chainsawCount--;
		} else if (random.nextInt(2) == 1) {
			// Without a banked chainsaw, the special bubble is a bomb or a rainbow with even odds.
			nextBubbleType = "BOMB";
			nextBubble = new Bouncer(App.getCanvas().getWidth() - (float) App.getCanvas().getWidth() * bubbleScale * 2.0F
					+ (float) App.getCanvas().getWidth() * 0.0465F,
					(float) App.getCanvas().getHeight() * 0.0924F, Resources.bombTexture, bubbleSize,
					nextBubbleType, bubbleIndex);
			nextBubble.init();
		} else {
			nextBubbleType = "RAINBOW";
			nextBubble = new Bouncer(App.getCanvas().getWidth() - (float) App.getCanvas().getWidth() * bubbleScale * 2.0F
					+ (float) App.getCanvas().getWidth() * 0.0465F,
					(float) App.getCanvas().getHeight() * 0.0924F, Resources.rainbowTexture, bubbleSize,
					nextBubbleType, bubbleIndex);
			nextBubble.init();
		}
		// Every new preview is moved to the top-right slot. It then takes the next bubble number
		// and uses up one shot.
		nextBubble.moveTo(App.getDisplayWidth() * 0.8475F, App.getCanvas().getHeight() * 0.07F);
		bubbleIndex++;
		shotsLeft--;
	}

	/**
	 * Flood-fills same-kind bubbles breadth-first from the given one, freezing each so it is
	 * visited once. Every visited bubble goes into poppingBubbles. Its popStep is one step
	 * later than the bubble it was reached from, so the pop spreads outward as a wave. The start
	 * gets popStep + 2 instead of popStep + 1 when it was already queued.
	 */
	private void floodFill(Bouncer bouncer) {
		searchQueue.removeAllElements();
		if (bouncer.popStep == -1)
			bouncer.popStep = popStep + 1;
		else
			bouncer.popStep = popStep + 2;
		bouncer.freeze();
		searchQueue.addElement(bouncer);
		// Breadth-first order: the head is processed, then removed at the end of each pass, so
		// popStep grows by one per ring.
		for (; !searchQueue.isEmpty(); searchQueue.removeElementAt(0)) {
			Bouncer bouncer1 = (Bouncer) searchQueue.firstElement();
			for (int i = 0; i < bouncer1.getConnections().size(); i++) {
				Bouncer bouncer2 = (Bouncer) bouncer1.getConnections().elementAt(i);
				if (!bouncer2.getKind().equals(bouncer.getKind()) || bouncer2.isFrozen())
					continue;
				bouncer2.freeze();
				bouncer2.popStep = bouncer1.popStep + 1;
				searchQueue.addElement(bouncer2);
			}

			poppingBubbles[poppingCount] = bouncer1;
			poppingCount++;
			if (bouncer1.popStep > maxPopDepth)
				maxPopDepth = bouncer1.popStep;
		}

	}

	/**
	 * Depth-first recursion over connections, using freeze as the visited mark. The caller must
	 * unfreeze bubbles first, and recursion depth can reach the group's size.
	 */
	private void markFalling(Bouncer bouncer) {
		fallingBubbles[fallingCount] = bouncer;
		bouncer.freeze();
		fallingCount++;
		for (int i = 0; i < bouncer.getConnections().size(); i++) {
			Bouncer bouncer1 = (Bouncer) bouncer.getConnections().elementAt(i);
			if (!bouncer1.isFrozen())
				markFalling(bouncer1);
		}

	}

	/**
	 * The saved count includes the preview, matching how the restoring constructor subtracts it.
	 */
	private void saveProgress() {
		if (nextBubbleType != null)
			scoreStore.getSavedGame().ballsLeft = shotsLeft + 1;
		else
			scoreStore.getSavedGame().ballsLeft = shotsLeft;
		// The preview is appended so it is stored as the last record, which the restoring
		// constructor reads as the preview. It is removed again after storing, so the board is
		// unchanged.
		if (nextBubble != null) {
			scoreStore.getSavedGame().hasNextBubble = true;
			bubbles.addElement(nextBubble);
		} else {
			scoreStore.getSavedGame().hasNextBubble = false;
		}
		scoreStore.getSavedGame().bubbles = bubbles;
		scoreStore.getSavedGame().level = levelNumber;
		scoreStore.storeSavedGame(scoreStore.getSavedGame());
		if (nextBubble != null)
			bubbles.removeElementAt(bubbles.size() - 1);
	}

	/**
	 * The generator fills the texture, kind and bubble collections and returns the next bubble
	 * number. The preview is loaded after that, using one shot.
	 */
	private void buildLevel(int i1) {
		bubbles.removeAllElements();
		bubbleTypeCount = i1;
		bubbleTextures = new Texture[i1];
		bubbleTypes = new String[i1];
		bubbleIndex = levelBuilder.generate(i1, bubbleTextures, bubbleTypes, bubbles, Resources.ballImage,
				null, null, null, this);
		loadNextBubble();
	}

	/**
	 * Does nothing if the menu is already closed.
	 */
	public final void cancelMenu() {
		if (pauseMenu.isOpen()) {
			pauseMenu.close();
			menuOpen = false;
		}
	}

	/**
	 * Normal levels save progress on every call, even when an end screen keeps the menu from
	 * opening.
	 */
	public final void openMenu() {
		if (!(this instanceof BonusLevel))
			saveProgress();
		if (!levelCleared && !gameOver) {
			menuOpen = true;
			pauseMenu.openPaused();
		}
	}

}
