package com.hyperkani.bubbles;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * A short tone per sound id: 0 pop, 1 stick, 2 fall, 3 menu, 4 level cleared, 5 grenade. The
 * music flag is kept with the settings; the game has no music.
 */
public class Sound
{
	private static final int NOTES[] = {79, 60, 67, 72, 84, 48};
	public static boolean soundEnabled = true;
	public static boolean musicEnabled = true;

	public static void play(int id)
	{
		if(!soundEnabled)
			return;
		try
		{
			Manager.playTone(NOTES[id], 60, 60);
		}
		catch(MediaException e)
		{
			BubblesMIDlet.log.write("No tone: " + e.getMessage());
		}
	}
}
