package com.hyperkani.bubbles;

import java.util.Random;
import java.util.Vector;

import unnamed.Bouncer;
import unnamed.GameLevel;

/**
 * Builds a fresh board: full rows on the grid below the top, one box apart, every other row
 * shifted half a box right; three bubbles carry an attachment.
 */
public class LevelGenerator
{
	private static final String KINDS[] = {"/data/red.png", "/data/green.png", "/data/blue.png",
		"/data/yellow.png", "/data/purple.png", "/data/cyan.png", "/data/orange.png"};
	private static final int ATTACHMENTS = 3;
	private Random random = new Random();

	/**
	 * Fills types with the first kinds bubble kinds, textures with theirs, and bubbles with the
	 * board, linked to their neighbours. Returns the next free bubble index. ballImage and the
	 * three objects after it are not used.
	 */
	public int generate(int kinds, Texture textures[], String types[], Vector bubbles, Texture ballImage,
		Object unused1, Object unused2, Object unused3, GameLevel level)
	{
		int width = GameCanvas.getScreenWidth();
		int height = GameCanvas.getScreenHeight();
		float boxWidth = width*GameLevel.bubbleScale;
		float boxHeight = height*GameLevel.heightScale;
		for(int k = 0; k < kinds; k++)
		{
			types[k] = KINDS[k];
			textures[k] = new Texture(types[k], (int)(boxWidth*1.05f), (int)(boxHeight*1.15f));
		}
		int index = 0;
		int rows = Math.min(kinds + 2, 7);
		for(int row = 0; row < rows; row++)
		{
			float shift = row % 2 == 0 ? 0 : boxWidth/2;
			int columns = row % 2 == 0 ? 9 : 8;
			for(int column = 0; column < columns; column++)
			{
				int k = random.nextInt(kinds);
				Bouncer b = new Bouncer(width*0.0333f + column*boxWidth + shift, height - height*0.1f - row*boxHeight,
					textures[k], GameLevel.bubbleSize, types[k], index++);
				bubbles.addElement(b);
			}
		}
		for(int n = 0; n < ATTACHMENTS;)
		{
			Bouncer b = (Bouncer)bubbles.elementAt(random.nextInt(bubbles.size()));
			if(!b.isAttached())
			{
				b.attach(random.nextInt(3));
				n++;
			}
		}
		for(int i = 0; i < bubbles.size(); i++)
			((Bouncer)bubbles.elementAt(i)).connectWithinReach(bubbles);
		return index;
	}
}
