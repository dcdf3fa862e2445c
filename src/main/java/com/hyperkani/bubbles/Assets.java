package com.hyperkani.bubbles;

/**
 * The attachment icons, drawn over their bubbles at the art's own size.
 */
public class Assets
{
	public static final Texture panImage = new Texture("/data/pan.png");
	public static final Texture grenadeImage = new Texture("/data/grenade.png");
	public static final Texture chainsawImage = new Texture("/data/saw.png");
}
