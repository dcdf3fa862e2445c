/*
 * Starts the game once, sets the board's scale from the canvas size, loads the art and the
 * storage, and applies the stored sound flags before the menu shows. A menu choice builds a
 * GameScreen and play() hands it to the canvas thread. When the canvas reports that screen
 * finished, levelFinished() saves it and rebuilds the menu. Pausing opens the level's menu under
 * the canvas lock, so it cannot land in the middle of an update.
 */
package com.hyperkani.bubbles;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import ads.AdService;
import unnamed.BonusLevel;
import unnamed.GameLevel;
import unnamed.GameScreen;

/**
 * The class the phone starts: sets the game up, shows the main menu and puts the chosen level on
 * the canvas.
 */
public class BubblesMIDlet extends MIDlet implements CommandListener
{
	public static final Log log = new Log();
	private static final int NEW_GAME_SHOTS = 30;
	private static BubblesMIDlet instance;

	private GameCanvas canvas;
	private List menu;
	private GameScreen level;

	protected void startApp()
	{
		// startApp runs again after each resume from the paused state; this guard keeps the
		// canvas, storage and menu from being built a second time.
		if(instance != null)
			return;
		instance = this;
		canvas = new GameCanvas(this);
		GameLevel.bubbleScale = 0.1f;
		// Scaling by the aspect ratio makes a row as tall in pixels as a box is wide: on 240x320,
		// 0.1*240/320 = 0.075, and 0.075*320 = 24 pixels, the same as 0.1*240.
		GameLevel.heightScale = 0.1f*canvas.getWidth()/canvas.getHeight();
		GameLevel.bubbleSize = 64f;
		// Resources.load sizes the specials from bubbleScale and heightScale, so both must be set
		// before this call.
		Resources.load();
		App.storage = new SaveData();
		Options profile = App.storage.getProfile();
		Sound.soundEnabled = profile.soundOn;
		Sound.musicEnabled = profile.musicOn;
		showMenu();
	}

	protected void pauseApp()
	{
		if(level != null)
			synchronized(canvas)
			{
				level.openMenu();
			}
	}

	protected void destroyApp(boolean unconditional)
	{
		if(level != null)
			level.saveGame();
	}

	/**
	 * Continue (only when a board is saved), New game, Bonus game, Exit.
	 */
	void showMenu()
	{
		menu = new List(Localization.get("title"), List.IMPLICIT);
		// Continue is listed only when the saved game carries board data.
		if(App.storage.getSavedGame().bubbleData != null)
			menu.append(Localization.get("continue"), null);
		menu.append(Localization.get("newgame"), null);
		menu.append(Localization.get("bonusgame"), null);
		menu.append(Localization.get("exit"), null);
		menu.setCommandListener(this);
		Display.getDisplay(this).setCurrent(menu);
	}

	public void commandAction(Command c, Displayable d)
	{
		// The action is found by comparing the selected text with the localized labels, so those
		// labels must differ; anything that matches none of them, Exit included, ends the MIDlet.
		String item = menu.getString(menu.getSelectedIndex());
		Options profile = App.storage.getProfile();
		if(item.equals(Localization.get("continue")))
			play(new GameLevel(App.storage.getSavedGame(), profile, false));
		else if(item.equals(Localization.get("newgame")))
			play(new GameLevel(0, NEW_GAME_SHOTS, profile, false));
		else if(item.equals(Localization.get("bonusgame")))
			play(new BonusLevel(profile));
		else
		{
			// notifyDestroyed does not call destroyApp, so the level is saved here first.
			destroyApp(true);
			notifyDestroyed();
		}
	}

	private void play(GameScreen screen)
	{
		level = screen;
		canvas.screen = screen;
		Display.getDisplay(this).setCurrent(canvas);
	}

	/**
	 * The canvas hands back a finished level: its settings are stored and the menu returns.
	 */
	void levelFinished()
	{
		level.saveGame();
		level = null;
		showMenu();
	}

	public static void vibrate(int ms)
	{
		// Needs startApp to have set instance first.
		Display.getDisplay(instance).vibrate(ms);
	}

	public static void possiblyShowAds()
	{
		if(!Resources.adFree)
			AdService.show();
	}
}
