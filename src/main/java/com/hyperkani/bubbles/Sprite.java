package com.hyperkani.bubbles;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A texture placed on the screen. Its position is the bottom-left corner in y-up pixels, its size
 * the art's size times the scale. The scaled, tinted image is made once and again only after a
 * change.
 */
public class Sprite
{
	private final Texture texture;
	private float x;
	private float y;
	private float scaleX = 1f;
	private float scaleY = 1f;
	private float red = 1f;
	private float green = 1f;
	private float blue = 1f;
	private float alpha = 1f;
	private Image image;
	private int madeFrom[];

	public Sprite(Texture texture0)
	{
		texture = texture0;
	}

	public void setPosition(float x0, float y0)
	{
		x = x0;
		y = y0;
	}

	public float getX() {return x;}
	public float getY() {return y;}

	public void move(float dx, float dy)
	{
		x += dx;
		y += dy;
	}

	public float getWidth() {return texture.artWidth*scaleX;}
	public float getHeight() {return texture.artHeight*scaleY;}

	/**
	 * The larger side: the edge of the square a touch is tested against.
	 */
	public float getSize() {return Math.max(getWidth(), getHeight());}

	public void setScale(float sx, float sy)
	{
		scaleX = sx;
		scaleY = sy;
		image = null;
	}

	/**
	 * Tints the texture by r, g, b and draws it at opacity a, each from 0 to 1.
	 */
	public void setColor(float r, float g, float b, float a)
	{
		red = r;
		green = g;
		blue = b;
		alpha = a;
		image = null;
	}

	public void draw(Graphics g)
	{
		draw(g, x, y);
	}

	public void draw(Graphics g, float drawX, float drawY)
	{
		int source[] = texture.getPixels();
		if(image == null || madeFrom != source)
			makeImage(source);
		g.drawImage(image, (int)drawX, GameCanvas.getScreenHeight() - (int)drawY - image.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	private void makeImage(int source[])
	{
		int w = Math.max(1, (int)(getWidth() + 0.5f));
		int h = Math.max(1, (int)(getHeight() + 0.5f));
		int tw = texture.getWidth();
		int th = texture.getHeight();
		int rgb[] = new int[w*h];
		for(int j = 0; j < h; j++)
			for(int i = 0; i < w; i++)
			{
				int p = source[(j*th/h)*tw + i*tw/w];
				int a = (int)((p >>> 24)*alpha);
				int r = (int)(((p >> 16) & 0xff)*red);
				int gr = (int)(((p >> 8) & 0xff)*green);
				int b = (int)((p & 0xff)*blue);
				rgb[j*w + i] = (a << 24) | (r << 16) | (gr << 8) | b;
			}
		image = Image.createRGBImage(rgb, w, h, true);
		madeFrom = source;
	}
}
