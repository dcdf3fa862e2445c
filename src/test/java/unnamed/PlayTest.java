/*
 * Plays single shots on hand-laid boards and checks where they land and what they take with them:
 * the new board's grid, aiming by touch and keys, wall bounces, popping, falling groups,
 * attachments and the bomb, rainbow and chainsaw shots.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.hyperkani.bubbles.Phone;

/**
 * The level's play, through GameLevel as the canvas runs it.
 */
public class PlayTest
{
	@Test
	public void newBoardLiesOnTheGridWithItsKindsLinksAndAttachments()
	{
		GameLevel level = level(0, 30);
		Vector kinds = new Vector();
		int attached = 0;
		for(int i = 0; i < level.bubbles.size() - 1; i++)
		{
			Bouncer b = (Bouncer)level.bubbles.elementAt(i);
			// Inverts Play.put: y = 0.9·height − row·boxHeight, so row must come out whole.
			float row = (Phone.height()*0.9f - b.getY())/boxHeight();
			assertEquals(Math.round(row), row, 0.01f);
			// Odd rows sit half a box to the right, so that offset is taken off before dividing.
			float column = (b.getX() - Phone.width()*0.0333f - (Math.round(row) % 2)*boxWidth()/2)/boxWidth();
			assertEquals(Math.round(column), column, 0.01f);
			if(!kinds.contains(b.getKind()))
				kinds.addElement(b.getKind());
			if(b.isAttached())
				attached++;
			// Each bubble of a new board has at least two connections.
			assertTrue(b.getConnections().size() >= 2);
		}
		assertEquals(2, kinds.size());
		assertTrue(attached > 0);
		assertNotNull(level.nextBubble);
	}

	@Test
	public void touchAimsAndFiresAndTheShotSnapsNextToWhatItReaches()
	{
		GameLevel level = level(0, 30);
		clear(level);
		Bouncer top = put(level, BLUE, 4, 0);
		load(level, RED);
		Phone.press(Phone.width()/2, Phone.height()/2);
		frame(level);
		// A press alone only aims; the shot leaves on release.
		assertTrue(level.aiming);
		assertFalse(level.shotInFlight);
		Bouncer shot = shootUp(level);
		// The cell below and to the right of the blue one.
		// Targets are whole pixels.
		assertEquals(top.getX() + boxWidth()/2, shot.getX(), 1f);
		assertEquals(top.getY() - boxHeight(), shot.getY(), 1f);
		assertTrue(top.getConnections().contains(shot));
	}

	@Test
	public void aShotThatReachesABubblesSideSnapsBesideIt()
	{
		GameLevel level = level(0, 30);
		clear(level);
		// Shallow shots from the shooter's middle (120, 52) reach these low bubbles from the side.
		Bouncer left = put(level, BLUE, 0, 7);
		Bouncer shot = load(level, RED);
		tap(level, 20, 152);
		settle(level);
		assertEquals(left.getY(), shot.getY(), 1f);
		assertEquals(left.getX() + boxWidth(), shot.getX(), 1f);

		clear(level);
		Bouncer right = put(level, BLUE, 7, 7);
		shot = load(level, RED);
		tap(level, 205, 152);
		settle(level);
		assertEquals(right.getY(), shot.getY(), 1f);
		assertEquals(right.getX() - boxWidth(), shot.getX(), 1f);
	}

	@Test(timeout = 20000)
	public void aTapLevelWithTheShootersMiddleLaunchesNothing()
	{
		GameLevel level = level(0, 30);
		// A tap at the shooter's middle height gives a level aim, whether right over the shooter
		// or at the far left; neither fires.
		int middleY = (int)(shooter(level).getY() + boxHeight()/2);
		tap(level, Phone.width()/2, middleY);
		tap(level, 10, middleY);
		assertFalse(level.shotInFlight);
		// A tap above it then fires, so the taps before left the level able to shoot.
		tap(level, Phone.width()/2, Phone.height()/2);
		assertTrue(level.shotInFlight);
	}

	@Test
	public void keysAimAndFire()
	{
		GameLevel level = level(0, 30);
		clear(level);
		put(level, BLUE, 8, 0);
		Bouncer shot = load(level, RED);
		Phone.key(Canvas.LEFT, true);
		// Holding LEFT for six frames turns the aim left before FIRE launches.
		frames(level, 6);
		Phone.key(Canvas.LEFT, false);
		Phone.key(Canvas.FIRE, true);
		frame(level);
		Phone.key(Canvas.FIRE, false);
		assertTrue(level.shotInFlight);
		settle(level);
		// It landed in the top row, more than a box left of the middle.
		assertEquals(Phone.height()*0.9f, shot.getY(), 1f);
		assertTrue(shot.getX() < Phone.width()/2 - boxWidth());
	}

	@Test
	public void theShotBouncesOffTheWallIntoTheTopRow()
	{
		GameLevel level = level(0, 30);
		clear(level);
		put(level, BLUE, 8, 0);
		Bouncer shot = load(level, RED);
		// Aimed low and far left, so the shot reaches the left wall before the top.
		tap(level, Phone.width()/8, Phone.height()*5/8);
		float lowestX = shot.getX();
		for(int i = 0; i < 1000 && level.shotInFlight; i++)
		{
			frame(level);
			lowestX = Math.min(lowestX, shot.getX());
		}
		// Off the left wall and back.
		assertTrue(lowestX < boxWidth()/2);
		assertTrue(shot.getX() > lowestX + boxWidth());
		assertEquals(Phone.height()*0.9f, shot.getY(), 1f);
	}

	@Test
	public void threeOfAKindPopAndTwoStick()
	{
		GameLevel level = level(0, 30);
		clear(level);
		Bouncer keep = put(level, BLUE, 0, 0);
		Bouncer left = put(level, RED, 4, 0);
		Bouncer right = put(level, RED, 5, 0);
		load(level, RED);
		// The shot makes three reds with the two in the top row, and all three pop; the blue apart
		// stays.
		Bouncer shot = shootUp(level);
		assertFalse(level.bubbles.contains(left));
		assertFalse(level.bubbles.contains(right));
		assertFalse(level.bubbles.contains(shot));
		assertTrue(level.bubbles.contains(keep));

		Bouncer one = put(level, RED, 4, 0);
		load(level, RED);
		// One red placed and one shot make two, which stick.
		shot = shootUp(level);
		assertTrue(level.bubbles.contains(one));
		assertTrue(level.bubbles.contains(shot));
	}

	/**
	 * On an empty board, two reds in the top row hold a blue; the shot pops them and the blue
	 * falls.
	 */
	static Bouncer dropOne(GameLevel level, int attachment)
	{
		// A bubble apart from the group, so that popping the reds does not empty the board.
		put(level, BLUE, 0, 0);
		put(level, RED, 4, 0);
		put(level, RED, 5, 0);
		// Row 1 is shifted half a box right, so column 4 there touches both reds above.
		Bouncer hanging = put(level, BLUE, 4, 1);
		if(attachment >= 0)
			hanging.attach(attachment);
		load(level, RED);
		// Just left of straight up: the shot reaches the reds' row beside them.
		tap(level, Phone.width()/2 - (int)boxWidth(), Phone.height()*7/8);
		settle(level);
		assertFalse(level.bubbles.contains(hanging));
		return hanging;
	}

	@Test
	public void aGroupCutOffFallsAndGivesItsShotBack()
	{
		GameLevel level = level(0, 30);
		int before = Integer.parseInt(level.ballsLabel);
		clear(level);
		dropOne(level, -1);
		// One shot spent, one given back.
		assertEquals(before, Integer.parseInt(level.ballsLabel));
	}

	@Test
	public void attachmentsActWhenTheirBubbleFalls()
	{
		GameLevel level = level(0, 30);
		int before = Integer.parseInt(level.ballsLabel);
		clear(level);
		dropOne(level, 0);
		// The spent shot costs one; attachment 0 on the fallen bubble adds 20.
		assertEquals(before - 1 + 20, Integer.parseInt(level.ballsLabel));

		clear(level);
		Bouncer sameKind = put(level, BLUE, 8, 0);
		// With attachment 1, the other blue on the board goes too.
		dropOne(level, 1);
		assertFalse(level.bubbles.contains(sameKind));

		// The grenade cleared the board: a new level.
		level = level(0, 30);
		clear(level);
		// Attachment 2 gives a chainsaw shot.
		dropOne(level, 2);
		// In the preview, or on the shooter when the preview has moved on since.
		assertTrue(level.nextBubble.getKind().equals("CHAINSAW") || shooter(level).getKind().equals("CHAINSAW"));
	}

	@Test
	public void bombRainbowAndChainsawShots()
	{
		GameLevel level = level(0, 30);
		clear(level);
		Bouncer keep = put(level, BLUE, 0, 0);
		Bouncer hit = put(level, BLUE, 4, 0);
		Bouncer shot = load(level, "BOMB");
		shootUp(level);
		// The bomb goes with the blue it struck.
		assertFalse(level.bubbles.contains(shot));
		assertFalse(level.bubbles.contains(hit));

		Bouncer red1 = put(level, RED, 3, 0);
		Bouncer red2 = put(level, RED, 4, 0);
		Bouncer lone = put(level, BLUE, 5, 0);
		shot = load(level, "RAINBOW");
		shootUp(level);
		assertFalse(level.bubbles.contains(red1));
		assertFalse(level.bubbles.contains(red2));
		assertFalse(level.bubbles.contains(shot));
		// The rainbow pops the reds but not the lone blue.
		assertTrue(level.bubbles.contains(lone));

		shot = load(level, "CHAINSAW");
		Bouncer cut = put(level, RED, 4, 1);
		shootUp(level);
		// The chainsaw takes the red below the top row and is itself used up; the blue at the far
		// left stays.
		assertFalse(level.bubbles.contains(cut));
		assertFalse(level.bubbles.contains(shot));
		assertTrue(level.bubbles.contains(keep));
	}
}
