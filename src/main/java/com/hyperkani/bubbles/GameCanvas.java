/*
 * Runs the game loop on a thread that the constructor starts. Each pass works out the frame time,
 * updates the current screen under the canvas lock and clears the one-frame input. It then either
 * repaints or, once the screen reports it is finished, drops it and tells the MIDlet. paint() and
 * hideNotify() take the same lock, so drawing and opening the menu never overlap an update. Key
 * and pointer events go into one shared Input, with keys mapped to indexes 0 to 7.
 */
package com.hyperkani.bubbles;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.GameScreen;

/**
 * The full-screen canvas. Its thread runs the current screen's update() and paints its draw(g)
 * about 30 times a second, and hands a finished screen back to the MIDlet.
 */
public class GameCanvas extends Canvas implements Runnable
{
	private static final float MAX_FRAME_TIME = 0.05f;
	private static GameCanvas instance;

	private final BubblesMIDlet midlet;
	private final Input input = new Input();
	GameScreen screen;
	private float frameTime = MAX_FRAME_TIME;

	GameCanvas(BubblesMIDlet midlet0)
	{
		midlet = midlet0;
		setFullScreenMode(true);
		instance = this;
		new Thread(this).start();
	}

	public static GameCanvas getInstance() {return instance;}
	public static int getScreenWidth() {return instance.getWidth();}
	public static int getScreenHeight() {return instance.getHeight();}

	/**
	 * Seconds since the last frame, at most 0.05.
	 */
	public float getFrameTime() {return frameTime;}

	Input getInput() {return input;}

	public void run()
	{
		long last = System.currentTimeMillis();
		while(true)
		{
			long now = System.currentTimeMillis();
			// Read once into a local, because the MIDlet thread can replace screen during the
			// pass.
			GameScreen current = screen;
			if(current != null)
			{
				// Clamped so a stall advances the game by at most 0.05 s: a gap of 200 ms gives
				// 0.2, which is cut to 0.05.
				frameTime = Math.min((now - last)/1000f, MAX_FRAME_TIME);
				synchronized(this)
				{
					current.update();
				}
				// Runs after update, so a release that wasReleased reports lasts only one frame.
				input.endFrame();
				if(current.isFinished())
				{
					// Cleared before the MIDlet is told, so no later update or paint reaches the
					// finished screen.
					screen = null;
					midlet.levelFinished();
				}
				else
				{
					repaint();
					// Waits until paint has run, so the sleep below comes after the frame is
					// drawn.
					serviceRepaints();
				}
			}
			last = now;
			try
			{
				// Aims at about 33 ms per pass: 10 ms of work gives a 23 ms sleep, and a pass
				// longer than 28 ms still sleeps 5 ms.
				Thread.sleep(Math.max(5, 33 - (System.currentTimeMillis() - now)));
			}
			catch(InterruptedException e)
			{
				return;
			}
		}
	}

	protected void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		GameScreen current = screen;
		if(current != null)
			synchronized(this)
			{
				current.draw(g);
			}
	}

	protected void hideNotify()
	{
		GameScreen current = screen;
		if(current != null)
			synchronized(this)
			{
				current.openMenu();
			}
	}

	protected void keyPressed(int keyCode) {input.setKey(keyIndex(keyCode), true);}
	protected void keyReleased(int keyCode) {input.setKey(keyIndex(keyCode), false);}
	protected void pointerPressed(int x, int y) {input.touch(x, y, true);}
	protected void pointerDragged(int x, int y) {input.touch(x, y, true);}
	protected void pointerReleased(int x, int y) {input.touch(x, y, false);}

	/**
	 * The soft keys, '*', then the game actions, with 4, 6, 2, 8 and 5 standing for them where the
	 * phone maps no action to them.
	 */
	private int keyIndex(int keyCode)
	{
		// -6 and -7 are taken as the soft keys. Digits are matched before game actions, so 4 gives
		// 3 even on a phone that maps 4 to some other action.
		switch(keyCode)
		{
			case -6: return 0;
			case -7: return 1;
			case KEY_STAR: return 2;
			case KEY_NUM4: return 3;
			case KEY_NUM6: return 4;
			case KEY_NUM2: return 5;
			case KEY_NUM8: return 6;
			case KEY_NUM5: return 7;
		}
		switch(getGameAction(keyCode))
		{
			case LEFT: return 3;
			case RIGHT: return 4;
			case UP: return 5;
			case DOWN: return 6;
			case FIRE: return 7;
		}
		// Any other key gives -1, which Input.setKey ignores.
		return -1;
	}
}
