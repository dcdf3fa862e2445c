package unnamed;

import javax.microedition.lcdui.Graphics;

import com.hyperkani.bubbles.App;
import com.hyperkani.bubbles.Localization;
import com.hyperkani.bubbles.Options;
import com.hyperkani.bubbles.Resources;

/**
 * The bonus game: 999 shots against the clock. Whenever the time runs out the ceiling and the
 * resting board come down one row, and the time starts again.
 */
public class BonusLevel extends GameLevel
{
	private static final float START_TIME = 15f;
	public float bottomY;
	public float bottomLimit;
	public float bonusTime;

	public BonusLevel(Options options)
	{
		super(0, 999, options, false);
		nextLevel();
	}

	/**
	 * A new board starts under the usual ceiling with the full time.
	 */
	public void nextLevel()
	{
		bottomY = App.getCanvas().getHeight()*0.966f;
		bottomLimit = App.getCanvas().getHeight();
		bonusTime = START_TIME;
	}

	/**
	 * The time runs while play goes on. At zero, once no shot is in flight, the ceiling drops one
	 * row, and so does every resting board bubble (the shooter waits below the board).
	 */
	public void update()
	{
		super.update();
		if(menuOpen || gameOver || levelCleared)
			return;
		bonusTime -= App.getCanvas().getFrameTime();
		if(bonusTime > 0 || shotInFlight)
			return;
		float height = App.getCanvas().getHeight();
		float row = height*heightScale;
		bottomY -= row;
		bottomLimit -= row;
		for(int i = 0; i < bubbles.size(); i++)
		{
			Bouncer b = (Bouncer)bubbles.elementAt(i);
			if(b.getVelocityY() == 0 && b.getY() > height*0.14f)
				b.moveTo(b.getX(), b.getY() - row);
		}
		bonusTime = START_TIME;
	}

	public void draw(Graphics g)
	{
		super.draw(g);
		Resources.font.drawString(g, Localization.get("time") + (int)Math.ceil(bonusTime), App.getCanvas().getWidth()*0.05f,
			App.getCanvas().getHeight()/6);
	}
}
