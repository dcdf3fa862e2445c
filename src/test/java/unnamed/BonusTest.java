/*
 * Checks that when a bonus level's time runs out, one frame lowers the ceiling and the board by a
 * row while the shooter stays, so a later straight shot lands a row lower.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import org.junit.Test;

import com.hyperkani.bubbles.App;
import com.hyperkani.bubbles.Phone;

public class BonusTest
{
	@Test
	public void whenTheTimeRunsOutTheCeilingAndTheBoardDropOneRow()
	{
		Phone.start();
		Phone.idle();
		BonusLevel level = new BonusLevel(App.storage.getProfile());
		frame(level);
		assertEquals("999", level.ballsLabel);
		clear(level);
		Bouncer rest = put(level, BLUE, 0, 0);
		load(level, RED);
		Bouncer first = shootUp(level);
		// The first shot leaves the board but keeps its coordinates, as the mark the second shot
		// is measured against.
		level.bubbles.removeElement(first);

		float ceiling = level.bottomY;
		float restY = rest.getY();
		float shooterY = shooter(level).getY();
		level.bonusTime = 0.001f;
		frame(level);
		assertEquals(ceiling - boxHeight(), level.bottomY, 0.01f);
		assertEquals(restY - boxHeight(), rest.getY(), 0.01f);
		assertEquals(shooterY, shooter(level).getY(), 0f);

		load(level, RED);
		Bouncer second = shootUp(level);
		assertEquals(first.getY() - boxHeight(), second.getY(), 1f);
	}
}
