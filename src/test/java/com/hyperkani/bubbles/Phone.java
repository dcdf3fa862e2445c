package com.hyperkani.bubbles;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameScreen;

/**
 * Test helper: the game started once per test run on MicroEmulator's headless phone, and the
 * player's hands on its canvas.
 */
public class Phone
{
	private static BubblesMIDlet midlet;

	public static synchronized void start()
	{
		if(midlet != null)
			return;
		Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--rms", "memory",
			"--appclassloader", "system", "com.hyperkani.bubbles.BubblesMIDlet"});
		midlet = (BubblesMIDlet)MIDletBridge.getCurrentMIDlet();
		for(int i = 0; i < 500 && current() == null; i++)
			pause(20);
		Sound.soundEnabled = false;
	}

	public static void pause(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch(InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static BubblesMIDlet midlet() {return midlet;}
	public static GameCanvas canvas() {return GameCanvas.getInstance();}
	public static GameScreen screen() {return canvas().screen;}
	public static Object current() {return Display.getDisplay(midlet).getCurrent();}

	/**
	 * Takes the level off the canvas, so that a test runs its frames itself.
	 */
	public static void idle()
	{
		canvas().screen = null;
	}

	/**
	 * Chooses the main menu's item with this text and waits for the phone to show what comes.
	 */
	public static void choose(String item)
	{
		List menu = (List)current();
		for(int i = 0; i < menu.size(); i++)
			if(menu.getString(i).equals(item))
				menu.setSelectedIndex(i, true);
		midlet.commandAction(List.SELECT_COMMAND, menu);
		for(int i = 0; i < 250 && current() == menu; i++)
			pause(20);
	}

	/**
	 * Shows the main menu as the MIDlet does when a level is over.
	 */
	public static void menu()
	{
		midlet.showMenu();
		for(int i = 0; i < 250 && !(current() instanceof List); i++)
			pause(20);
	}

	/**
	 * Presses or lets go a game action (Canvas.UP to GAME_D) or else that key code.
	 */
	public static void key(int action, boolean down)
	{
		int code = action >= Canvas.UP && action <= Canvas.GAME_D ? canvas().getKeyCode(action) : action;
		if(down)
			canvas().keyPressed(code);
		else
			canvas().keyReleased(code);
	}

	public static void press(int x, int y) {canvas().pointerPressed(x, y);}
	public static void release(int x, int y) {canvas().pointerReleased(x, y);}

	/**
	 * Ends a frame as the canvas does after each update.
	 */
	public static void endFrame() {canvas().getInput().endFrame();}

	public static int width() {return canvas().getWidth();}
	public static int height() {return canvas().getHeight();}
	public static final int SOFT_LEFT = -6;
	public static final int STAR = Canvas.KEY_STAR;
}
