package unnamed;

import javax.microedition.lcdui.Graphics;

import com.hyperkani.bubbles.GameCanvas;
import com.hyperkani.bubbles.Sprite;
import com.hyperkani.bubbles.Texture;

/**
 * The cannon under the shooter and its aim line.
 */
public class Cannon
{
	private Sprite sprite;
	private float aimX;
	private float aimY = 1;

	/**
	 * (x, y) is the cannon's offset from the middle of the shooter; scale sizes the art.
	 */
	public Cannon(float x, float y, Texture img, float scale)
	{
		sprite = new Sprite(img);
		sprite.setScale(scale, scale);
		int width = GameCanvas.getScreenWidth();
		int height = GameCanvas.getScreenHeight();
		sprite.setPosition(width/2 + x - sprite.getWidth()/2,
			height*0.125f + height*GameLevel.heightScale/2 + y - sprite.getHeight()/2);
	}

	/**
	 * Keeps the aim: dx from the aimed point to the middle of the screen, dy up from the shooter.
	 * True when it points upward.
	 */
	public boolean aim(int dx, int dy, GameLevel level)
	{
		aimX = -dx;
		aimY = dy;
		return dy > 0;
	}

	public void draw(Graphics g)
	{
		sprite.draw(g);
		int width = GameCanvas.getScreenWidth();
		int height = GameCanvas.getScreenHeight();
		float length = (float)Math.sqrt(aimX*aimX + aimY*aimY);
		if(length == 0)
			return;
		float fromX = width/2;
		float fromY = height*0.125f + height*GameLevel.heightScale/2;
		g.setColor(0xffffff);
		for(float step = height*0.06f; step < height*0.4f; step += height*0.03f)
			g.fillRect((int)(fromX + aimX/length*step) - 1, height - (int)(fromY + aimY/length*step) - 1, 3, 3);
	}
}
