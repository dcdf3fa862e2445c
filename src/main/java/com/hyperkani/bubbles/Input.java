package com.hyperkani.bubbles;

/**
 * Keys and touch as the canvas last saw them. Keys: 0 left soft key, 1 right soft key, 2 '*',
 * 3 LEFT, 4 RIGHT, 5 UP, 6 DOWN, 7 FIRE. touchX and touchY are canvas pixels, y down, and are
 * kept after the release.
 */
public class Input
{
	private boolean keys[] = new boolean[8];
	public boolean touching;
	public int touchX;
	public int touchY;
	private boolean released;

	public boolean isKeyDown(int key)
	{
		return keys[key];
	}

	/**
	 * True once after a release, during the frame that follows it.
	 */
	public boolean wasReleased()
	{
		boolean result = released;
		released = false;
		return result;
	}

	void setKey(int key, boolean down)
	{
		if(key >= 0)
			keys[key] = down;
	}

	void touch(int x, int y, boolean down)
	{
		touchX = x;
		touchY = y;
		if(touching && !down)
			released = true;
		touching = down;
	}

	void endFrame()
	{
		released = false;
	}
}
