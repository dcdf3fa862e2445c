package unnamed;

import javax.microedition.lcdui.Graphics;

import com.hyperkani.bubbles.Sprite;
import com.hyperkani.bubbles.Texture;

/**
 * Something on the board: a box whose bottom-left corner is (x, y) in y-up pixels, drawn by a
 * sprite that follows it on refresh().
 */
public class Entity
{
	protected float x;
	protected float y;
	protected Texture image;
	private Sprite sprite;

	/**
	 * width is the entity's width in pixels; the sprite is scaled to it evenly.
	 */
	public Entity(float x0, float y0, Texture img, float width)
	{
		x = x0;
		y = y0;
		image = img;
		sprite = new Sprite(img);
		float scale = width/sprite.getWidth();
		sprite.setScale(scale, scale);
		refresh();
	}

	public Sprite getSprite() {return sprite;}
	public float getX() {return x;}
	public float getY() {return y;}
	public void setX(float x0) {x = x0;}
	public void setY(float y0) {y = y0;}
	public void moveX(float dx) {x += dx;}
	public void moveY(float dy) {y += dy;}

	public void moveTo(float x0, float y0)
	{
		x = x0;
		y = y0;
		refresh();
	}

	public void refresh()
	{
		sprite.setPosition(x, y);
	}

	/**
	 * Readies an entity made after a Texture.flush(): the sprite takes its place, and the
	 * texture's pixels are read again when it is next drawn.
	 */
	public void init()
	{
		refresh();
	}

	/**
	 * True when (px, py) lies in the box: from x to x + width, from y to y + height.
	 */
	public boolean contains(float px, float py)
	{
		return px >= x && px < x + sprite.getWidth() && py >= y && py < y + sprite.getHeight();
	}

	public void draw(Graphics g)
	{
		sprite.draw(g);
	}
}
