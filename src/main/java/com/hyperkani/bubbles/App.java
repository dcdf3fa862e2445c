package com.hyperkani.bubbles;

/**
 * The game's front door to the phone: the canvas, its input and the storage.
 */
public class App
{
	public static SaveData storage;

	public static GameCanvas getCanvas() {return GameCanvas.getInstance();}
	public static int getDisplayWidth() {return getCanvas().getWidth();}
	public static int getDisplayHeight() {return getCanvas().getHeight();}
	public static Input getInput() {return getCanvas().getInput();}
	public static boolean isTouchScreen() {return getCanvas().hasPointerEvents();}

	/**
	 * Writes the storage to the phone's record store.
	 */
	public static void commit()
	{
		storage.commit();
	}
}
