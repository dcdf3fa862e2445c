/*
 * Works a level's pause menu through keys and touches: toggling music both ways, closing with a
 * touch outside, quitting, and the short form while a shot flies.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.hyperkani.bubbles.Phone;
import com.hyperkani.bubbles.Sound;

public class PauseMenuTest
{
	/**
	 * Presses and lets go, then waits out the level's input cooldown.
	 */
	static void push(GameLevel level, int key)
	{
		Phone.key(key, true);
		frame(level);
		Phone.key(key, false);
		frames(level, 12);
	}

	@Test
	public void theMenuTogglesByKeysAndTouchClosesAndQuits()
	{
		GameLevel level = level(0, 30);
		push(level, Phone.SOFT_LEFT);
		assertTrue(level.menuOpen);
		assertEquals(0, level.pauseMenu.selectedIndex);

		boolean music = Sound.musicEnabled;
		// Two steps down from quit reach music, and FIRE flips it.
		push(level, Canvas.DOWN);
		push(level, Canvas.DOWN);
		push(level, Canvas.FIRE);
		assertEquals(!music, Sound.musicEnabled);

		// The music row, third of five rows of a twelfth of the height, in the middle.
		int rowHeight = Phone.height()/12;
		// As PauseMenu lays rows out: five rows plus two thirds of one, centred, the first row a
		// third of a row below the top.
		int top = (Phone.height() - 5*rowHeight - 2*rowHeight/3)/2 + rowHeight/3;
		tap(level, Phone.width()/2, Phone.height() - (top + 2*rowHeight + rowHeight/2));
		assertEquals(music, Sound.musicEnabled);
		assertTrue(level.menuOpen);

		tap(level, 2, 2);
		assertFalse(level.menuOpen);

		// The star key reopens the menu at quit, and FIRE on quit finishes the level.
		push(level, Phone.STAR);
		assertTrue(level.menuOpen);
		push(level, Canvas.FIRE);
		frame(level);
		assertTrue(level.isFinished());
	}

	@Test
	public void whileAShotFliesTheMenuHasNoQuit()
	{
		GameLevel level = level(0, 30);
		tap(level, Phone.width()/2, Phone.height()/2);
		assertTrue(level.shotInFlight);
		push(level, Phone.SOFT_LEFT);
		assertTrue(level.menuOpen);
		// Without quit the first item is sound, and UP cannot go above it.
		assertEquals(1, level.pauseMenu.selectedIndex);
		push(level, Canvas.UP);
		assertEquals(1, level.pauseMenu.selectedIndex);
	}
}
