/*
 * Drives levels to their end: clearing a board and moving on, the sponsor countdown after the
 * sixth level, and game over by running out of shots or by a bubble below the line.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.hyperkani.bubbles.App;
import com.hyperkani.bubbles.Phone;

/**
 * Clearing a level, and the two ways a game ends.
 */
public class LevelEndTest
{
	/**
	 * Leaves two reds side by side in the top row and fires a red at the screen's middle so the
	 * three pop and the board empties; fails if 1000 frames pass without levelCleared.
	 */
	static void clearBoard(GameLevel level)
	{
		clear(level);
		put(level, RED, 4, 0);
		put(level, RED, 5, 0);
		load(level, RED);
		tap(level, Phone.width()/2, Phone.height()/2);
		for(int i = 0; i < 1000 && !level.levelCleared; i++)
			frame(level);
		assertTrue(level.levelCleared);
	}

	@Test
	public void aClearedLevelLeadsToABoardWithMoreKindsAndShots()
	{
		GameLevel level = level(0, 30);
		clearBoard(level);
		assertTrue(level.levelClearedMessage.getText().indexOf("Level 1 cleared!") >= 0);
		int shown = Integer.parseInt(level.ballsLabel);
		Phone.key(Canvas.FIRE, true);
		frames(level, 2);
		Phone.key(Canvas.FIRE, false);
		assertFalse(level.levelCleared);
		assertEquals("Level 2", level.levelLabel);
		// Five shots more; the old preview is gone with the old board.
		assertEquals(shown + 4, Integer.parseInt(level.ballsLabel));
		Vector kinds = new Vector();
		for(int i = 0; i < level.bubbles.size(); i++)
			if(!kinds.contains(((Bouncer)level.bubbles.elementAt(i)).getKind()))
				kinds.addElement(((Bouncer)level.bubbles.elementAt(i)).getKind());
		// A first-level board holds two kinds, so this shows the new board has one more.
		assertEquals(3, kinds.size());
	}

	@Test
	public void everySixthLevelShowsTheSponsorsAndCountsDown()
	{
		GameLevel level = level(5, 30);
		clearBoard(level);
		String text = level.levelClearedMessage.getText();
		assertTrue(text, text.indexOf("SPONSORS") >= 0);
		// Either count is accepted, depending on how far the countdown has run since the board
		// cleared.
		assertTrue(text, text.endsWith("3 seconds\n") || text.endsWith("2 seconds\n"));
		for(int i = 0; i < 400 && text.indexOf("seconds") >= 0; i++)
		{
			frame(level);
			text = level.levelClearedMessage.getText();
		}
		// Once the countdown is gone only the sponsor heading remains, and a tap then starts level
		// 7.
		assertTrue(text, text.endsWith("SPONSORS:\n"));
		tap(level, Phone.width()/2, Phone.height()/2);
		frame(level);
		assertEquals("Level 7", level.levelLabel);
	}

	@Test
	public void leavingBeforeTheCountdownEndsStopsIt()
	{
		GameLevel level = level(5, 30);
		clearBoard(level);
		tap(level, Phone.width()/2, Phone.height()/2);
		frames(level, 200);
		assertEquals("Level 7", level.levelLabel);
		assertTrue(level.gameOverMessage.getText().endsWith("GAME OVER"));
	}

	@Test
	public void runningOutOfShotsEndsTheGame()
	{
		// One shot only: a red that pops nothing leaves none, ending the game.
		GameLevel level = level(0, 1);
		clear(level);
		put(level, BLUE, 0, 0);
		load(level, RED);
		shootUp(level);
		assertTrue(level.gameOver);
	}

	@Test
	public void aBoardBelowTheLineEndsTheGameAndFireOnlyLeaves()
	{
		// Opening the menu on a throwaway level stores a game first, so there is saved bubble data
		// to check afterwards.
		level(0, 30).openMenu();
		GameLevel level = level(0, 30);
		sink(level);
		assertTrue(level.gameOver);
		Phone.key(Canvas.FIRE, true);
		frames(level, 2);
		Phone.key(Canvas.FIRE, false);
		assertTrue(level.isFinished());
		assertNotNull(App.storage.getSavedGame().bubbleData);
	}
}
