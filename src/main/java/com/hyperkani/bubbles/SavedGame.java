package com.hyperkani.bubbles;

import java.util.Vector;

/**
 * A board put aside: bubbleData is what the resume reads, bubbles what a save writes from.
 */
public class SavedGame
{
	public int level;
	public int ballsLeft;
	public boolean hasNextBubble;
	public String bubbleData;
	public Vector bubbles;
}
