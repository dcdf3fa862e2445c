package unnamed;

import com.hyperkani.bubbles.App;
import com.hyperkani.bubbles.Phone;
import com.hyperkani.bubbles.Resources;
import com.hyperkani.bubbles.Texture;

/**
 * Test helper: levels built as the MIDlet builds them, boards laid by hand on the level's grid, and
 * frames run as the canvas runs them.
 */
public class Play
{
	public static final String RED = "/data/red.png";
	public static final String BLUE = "/data/blue.png";

	/**
	 * A new level (i zero-based) after its first frame, which puts the preview on the shooter.
	 */
	public static GameLevel level(int i, int shots)
	{
		Phone.start();
		Phone.idle();
		GameLevel level = new GameLevel(i, shots, App.storage.getProfile(), false);
		frame(level);
		return level;
	}

	public static void frame(GameLevel level)
	{
		level.update();
		Phone.endFrame();
	}

	public static void frames(GameLevel level, int n)
	{
		for(int i = 0; i < n; i++)
			frame(level);
	}

	public static float boxWidth() {return Phone.width()*GameLevel.bubbleScale;}
	public static float boxHeight() {return Phone.height()*GameLevel.heightScale;}

	/**
	 * Empties the board, leaving the shooter.
	 */
	public static void clear(GameLevel level)
	{
		while(level.bubbles.size() > 1)
			level.bubbles.removeElementAt(0);
	}

	/**
	 * Lays a bubble of this kind in the cell (row 0 at the top) and links it as the generator does.
	 */
	public static Bouncer put(GameLevel level, String kind, int column, int row)
	{
		float x = Phone.width()*0.0333f + column*boxWidth() + (row % 2 == 0 ? 0 : boxWidth()/2);
		float y = Phone.height() - Phone.height()*0.1f - row*boxHeight();
		Bouncer b = new Bouncer(x, y, texture(kind), GameLevel.bubbleSize, kind, 100 + level.bubbles.size());
		level.bubbles.insertElementAt(b, level.bubbles.size() - 1);
		for(int i = 0; i < level.bubbles.size() - 1; i++)
			((Bouncer)level.bubbles.elementAt(i)).connectWithinReach(level.bubbles);
		return b;
	}

	/**
	 * Puts a bubble of this kind (a colour's path, BOMB, RAINBOW or CHAINSAW) on the shooter.
	 */
	public static Bouncer load(GameLevel level, String kind)
	{
		Bouncer b = new Bouncer(Phone.width()/2 - boxWidth()/2, Phone.height()*0.125f, texture(kind), GameLevel.bubbleSize,
			kind, 99);
		level.bubbles.setElementAt(b, level.bubbles.size() - 1);
		return b;
	}

	/**
	 * Lays a bubble below the game-over line and runs the frame that ends the game.
	 */
	public static void sink(GameLevel level)
	{
		put(level, BLUE, 0, 0).moveTo(0, Phone.height()*0.2f);
		frame(level);
	}

	public static Bouncer shooter(GameLevel level) {return (Bouncer)level.bubbles.lastElement();}

	/**
	 * Touches (x, y), y up, and lets go: the level aims, then fires.
	 */
	public static void tap(GameLevel level, int x, int y)
	{
		Phone.press(x, Phone.height() - y);
		frame(level);
		Phone.release(x, Phone.height() - y);
		frame(level);
	}

	/**
	 * Shoots straight up by touch and runs the frames until the shot, its pops and its falls are
	 * over. Returns the shot.
	 */
	public static Bouncer shootUp(GameLevel level)
	{
		Bouncer shot = shooter(level);
		tap(level, Phone.width()/2, Phone.height()/2);
		settle(level);
		return shot;
	}

	public static void settle(GameLevel level)
	{
		for(int i = 0; i < 1000 && level.shotInFlight; i++)
			frame(level);
		frames(level, 150);
	}

	private static Texture texture(String kind)
	{
		if(kind.equals("BOMB")) return Resources.bombTexture;
		if(kind.equals("RAINBOW")) return Resources.rainbowTexture;
		if(kind.equals("CHAINSAW")) return Resources.chainsawTexture;
		return new Texture(kind, (int)(boxWidth()*1.05f), (int)(boxHeight()*1.15f));
	}
}
