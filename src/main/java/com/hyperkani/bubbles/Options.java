package com.hyperkani.bubbles;

/**
 * The stored profile: settings and the player's name.
 */
public class Options
{
	public boolean soundOn = true;
	public boolean musicOn = true;
	public boolean backgroundOn = true;
	public boolean vibrateOn = true;
	public String name = "Player";
}
