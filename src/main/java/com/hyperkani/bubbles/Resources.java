package com.hyperkani.bubbles;

import javax.microedition.lcdui.Image;

import unnamed.GameLevel;

/**
 * The font and the art the level draws with. The specials are prepared at the bubbles' size.
 */
public class Resources
{
	public static GameFont font;
	public static Image background;
	public static Texture ballImage;
	public static Texture cannonImage;
	public static Texture pauseButton;
	public static Texture bombTexture;
	public static Texture rainbowTexture;
	public static Texture chainsawTexture;
	/** The purchase flag: the game has no purchase, so nothing sets it. */
	public static boolean adFree = false;

	static void load()
	{
		int w = (int)(App.getDisplayWidth()*GameLevel.bubbleScale*1.05f);
		int h = (int)(App.getDisplayHeight()*GameLevel.heightScale*1.15f);
		font = new GameFont();
		background = Texture.loadImage("/data/background.png");
		ballImage = new Texture("/data/ball.png");
		cannonImage = new Texture("/data/cannon.png");
		pauseButton = new Texture("/data/pause.png");
		bombTexture = new Texture("/data/bomb.png", w, h);
		rainbowTexture = new Texture("/data/rainbow.png", w, h);
		chainsawTexture = new Texture("/data/chainsaw.png", w, h);
	}
}
