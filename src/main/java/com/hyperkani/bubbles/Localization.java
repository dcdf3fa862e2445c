package com.hyperkani.bubbles;

import java.util.Hashtable;

/**
 * The game's English text by key.
 */
public class Localization
{
	private static final String TEXTS[] = {
		"title", "Bubbles",
		"continue", "Continue",
		"newgame", "New game",
		"bonusgame", "Bonus game",
		"exit", "Exit",
		"currentlevel", "Level",
		"loading", "Loading...",
		"gameover", "GAME OVER",
		"level", "Level ",
		"cleared", " cleared!\n",
		"nextlevel", "Next level: ",
		"ballsleft", "Balls left: ",
		// Exactly 20 characters ending in "3 seconds\n": the countdown rewrites the last 10 and
		// cuts all 20 when it ends.
		"wait3seconds", "\nWait for 3 seconds\n",
		"time", "Time: ",
		"quit", "Quit",
		"sound", "Sound",
		"music", "Music",
		"background", "Background",
		"vibrate", "Vibrate",
		"on", "on",
		"off", "off",
		"sponsor", "Sponsor"
	};
	private static Hashtable table = new Hashtable();

	static
	{
		for(int i = 0; i < TEXTS.length; i += 2)
			table.put(TEXTS[i], TEXTS[i + 1]);
	}

	public static String get(String key)
	{
		return (String)table.get(key);
	}
}
