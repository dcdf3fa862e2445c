/*
 * Starts the game on the emulated phone, picks New game from the main menu and checks that the
 * canvas shows level 1 and runs its first frame.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

import com.hyperkani.bubbles.Phone;

public class StartTest
{
	@Test
	public void menuStartsANewGameOnTheCanvas() throws Exception
	{
		Phone.start();
		List menu = (List)Phone.current();
		String items = "";
		for(int i = 0; i < menu.size(); i++)
			items += menu.getString(i) + "|";
		// Only the end is checked, since other items can come first.
		assertTrue(items, items.endsWith("New game|Bonus game|Exit|"));

		Phone.choose("New game");
		assertSame(Phone.canvas(), Phone.current());
		GameLevel level = (GameLevel)Phone.screen();
		assertEquals("Level 1", level.levelLabel);
		// The canvas runs the level: its first frame moves the preview to the shooter.
		for(int i = 0; i < 100 && level.bubbles.size() > 0
			&& ((Bouncer)level.bubbles.lastElement()).getY() != Phone.height()*0.125f; i++)
			Thread.sleep(20);
		assertEquals(Phone.height()*0.125f, ((Bouncer)level.bubbles.lastElement()).getY(), 0f);
		assertFalse(level.isFinished());
		// Takes the level off the canvas so later tests run frames themselves.
		Phone.idle();
	}
}
