package com.hyperkani.bubbles;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A PNG from the jar, kept as ARGB pixels at the size it is prepared at. A Sprite measures it by
 * the art's own size and draws it scaled from these pixels.
 */
public class Texture
{
	private static Vector unloaded = new Vector();

	private final String path;
	private final int width;
	private final int height;
	final int artWidth;
	final int artHeight;
	private int pixels[];

	public Texture(String path0)
	{
		this(path0, 0, 0);
	}

	/**
	 * w x h is the size the pixels are prepared at; 0 keeps the art's own size.
	 */
	public Texture(String path0, int w, int h)
	{
		path = path0;
		Image art = loadImage(path);
		artWidth = art.getWidth();
		artHeight = art.getHeight();
		width = w > 0 ? w : artWidth;
		height = h > 0 ? h : artHeight;
		pixels = prepare(art);
	}

	public int getWidth() {return width;}
	public int getHeight() {return height;}

	/**
	 * The prepared pixels, read again from the jar when a flush has freed them.
	 */
	int[] getPixels()
	{
		if(pixels == null)
			pixels = prepare(loadImage(path));
		return pixels;
	}

	/**
	 * Marks the pixels to be freed by the next flush().
	 */
	public void unload()
	{
		unloaded.addElement(this);
	}

	public static void flush()
	{
		for(int i = 0; i < unloaded.size(); i++)
			((Texture)unloaded.elementAt(i)).pixels = null;
		unloaded.removeAllElements();
	}

	static Image loadImage(String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch(IOException e)
		{
			throw new RuntimeException("Missing art: " + path);
		}
	}

	private int[] prepare(Image art)
	{
		int source[] = new int[artWidth*artHeight];
		art.getRGB(source, 0, artWidth, 0, 0, artWidth, artHeight);
		int result[] = new int[width*height];
		for(int j = 0; j < height; j++)
			for(int i = 0; i < width; i++)
				result[j*width + i] = source[(j*artHeight/height)*artWidth + i*artWidth/width];
		return result;
	}
}
