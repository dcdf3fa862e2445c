package com.hyperkani.bubbles;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text: lines split at '\n', drawn in one colour with the last line's bottom at y
 * (y-up).
 */
public class GameFont
{
	private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private int color = 0xffffff;

	/**
	 * r, g and b from 0 to 1; MIDP draws text opaque, so a is not used.
	 */
	public void setColor(float r, float g, float b, float a)
	{
		color = ((int)(r*255) << 16) | ((int)(g*255) << 8) | (int)(b*255);
	}

	public void drawString(Graphics g, String text, float x, float y)
	{
		String lines[] = TextUtil.split(text, "\n");
		int lineHeight = font.getHeight();
		int top = GameCanvas.getScreenHeight() - (int)y - lines.length*lineHeight;
		g.setFont(font);
		g.setColor(color);
		for(int i = 0; i < lines.length; i++)
			g.drawString(lines[i], (int)x, top + i*lineHeight, Graphics.TOP | Graphics.LEFT);
	}
}
