/*
 * Checks what a put-aside game keeps: openMenu stores the board, preview, shot count and level, a
 * GameLevel built from the stored game matches it, and settings and the board survive a fresh
 * SaveData; also the last-shot and game-over cases.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

import com.hyperkani.bubbles.App;
import com.hyperkani.bubbles.Phone;
import com.hyperkani.bubbles.SaveData;
import com.hyperkani.bubbles.Sound;

public class StorageTest
{
	@Test
	public void aStoredBoardResumesAsItWasAndSettingsOutliveARestart()
	{
		GameLevel level = level(2, 30);
		shootUp(level);
		// Opening the menu stores the game, which the next constructor reads back.
		level.openMenu();
		GameLevel resumed = new GameLevel(App.storage.getSavedGame(), App.storage.getProfile(), false);
		assertEquals(level.bubbles.size(), resumed.bubbles.size());
		for(int i = 0; i < level.bubbles.size(); i++)
		{
			Bouncer was = (Bouncer)level.bubbles.elementAt(i);
			Bouncer is = (Bouncer)resumed.bubbles.elementAt(i);
			// Positions must match exactly, with no tolerance.
			assertEquals(was.getX(), is.getX(), 0f);
			assertEquals(was.getY(), is.getY(), 0f);
			assertEquals(was.getKind(), is.getKind());
			assertEquals(was.isAttached(), is.isAttached());
			if(was.isAttached())
				assertEquals(was.getAttachmentType(), is.getAttachmentType());
		}
		assertEquals(level.nextBubble.getKind(), resumed.nextBubble.getKind());
		assertEquals(level.ballsLabel, resumed.ballsLabel);
		assertEquals("Level 3", resumed.levelLabel);
		// Put aside again at once, it keeps its count; a shot that pops nothing costs one.
		resumed.openMenu();
		resumed = new GameLevel(App.storage.getSavedGame(), App.storage.getProfile(), false);
		assertEquals(level.ballsLabel, resumed.ballsLabel);
		int shown = Integer.parseInt(resumed.ballsLabel);
		clear(resumed);
		put(resumed, RED, 0, 0);
		load(resumed, RED);
		shootUp(resumed);
		assertEquals(shown - 1, Integer.parseInt(resumed.ballsLabel));

		Sound.musicEnabled = !Sound.musicEnabled;
		level.saveGame();
		// A new SaveData reads the store again, as after a restart.
		SaveData restarted = new SaveData();
		assertEquals(Sound.musicEnabled, restarted.getProfile().musicOn);
		assertEquals(App.storage.getSavedGame().bubbleData, restarted.getSavedGame().bubbleData);
	}

	@Test
	public void theLastShotPutAsideStaysOnTheShooterAndResumesWithoutAPreview()
	{
		GameLevel level = level(0, 1);
		// With a single shot, it is on the shooter and there is no preview.
		assertNull(level.nextBubble);
		Bouncer last = shooter(level);
		level.openMenu();
		assertSame(last, shooter(level));

		GameLevel resumed = new GameLevel(App.storage.getSavedGame(), App.storage.getProfile(), false);
		assertNull(resumed.nextBubble);
		Bouncer shot = shootUp(resumed);
		// The shot sits in the board once, not also as a new shooter.
		assertEquals(resumed.bubbles.indexOf(shot), resumed.bubbles.lastIndexOf(shot));
		// It flew and stuck in the upper half.
		assertTrue(shot.getY() > Phone.height()/2);
	}

	@Test
	public void aGameOverLeftWithATapLeavesNothingToContinue()
	{
		// A game is stored first; after the game over is left by a tap, the main menu offers no
		// Continue.
		level(0, 30).openMenu();
		GameLevel level = level(0, 30);
		sink(level);
		assertTrue(level.gameOver);
		tap(level, Phone.width()/2, Phone.height()/2);
		frame(level);
		assertTrue(level.isFinished());
		Phone.menu();
		List menu = (List)Phone.current();
		for(int i = 0; i < menu.size(); i++)
			assertFalse(menu.getString(i).equals("Continue"));
	}
}
