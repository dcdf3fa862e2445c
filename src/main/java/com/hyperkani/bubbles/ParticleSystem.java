package com.hyperkani.bubbles;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import unnamed.GameLevel;

/**
 * Short bursts of sparks where bubbles pop. Each spark flies out, falls and is gone after its
 * life runs out.
 */
public class ParticleSystem
{
	private static final int MAX = 160;
	private static final int PER_BURST = 6;
	private static final float LIFE = 0.4f;
	private static final int COLORS[] = {0xffffff, 0xffee88};

	private float x[] = new float[MAX];
	private float y[] = new float[MAX];
	private float velocityX[] = new float[MAX];
	private float velocityY[] = new float[MAX];
	private float life[] = new float[MAX];
	private int color[] = new int[MAX];
	private int count;
	private Random random = new Random();

	/**
	 * A burst from the middle of the box whose bottom-left corner is (x0, y0); type picks the
	 * colour.
	 */
	public void spawn(float x0, float y0, int type)
	{
		float speed = GameCanvas.getScreenHeight()/2f;
		for(int i = 0; i < PER_BURST && count < MAX; i++, count++)
		{
			x[count] = x0 + GameCanvas.getScreenWidth()*GameLevel.bubbleScale/2;
			y[count] = y0 + GameCanvas.getScreenHeight()*GameLevel.heightScale/2;
			velocityX[count] = (random.nextFloat() - 0.5f)*speed;
			velocityY[count] = (random.nextFloat() - 0.3f)*speed;
			life[count] = LIFE;
			color[count] = COLORS[type % COLORS.length];
		}
	}

	public void update(float dt)
	{
		for(int i = 0; i < count; i++)
		{
			life[i] -= dt;
			if(life[i] <= 0)
			{
				count--;
				x[i] = x[count];
				y[i] = y[count];
				velocityX[i] = velocityX[count];
				velocityY[i] = velocityY[count];
				life[i] = life[count];
				color[i] = color[count];
				i--;
				continue;
			}
			x[i] += velocityX[i]*dt;
			y[i] += velocityY[i]*dt;
			velocityY[i] -= GameCanvas.getScreenHeight()*dt;
		}
	}

	public void draw(Graphics g)
	{
		int height = GameCanvas.getScreenHeight();
		for(int i = 0; i < count; i++)
		{
			int size = life[i] > LIFE/2 ? 3 : 2;
			g.setColor(color[i]);
			g.fillRect((int)x[i], height - (int)y[i], size, size);
		}
	}

	public void reset()
	{
		count = 0;
	}
}
