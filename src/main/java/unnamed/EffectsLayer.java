package unnamed;

import javax.microedition.lcdui.Graphics;

import com.hyperkani.bubbles.GameCanvas;

/**
 * The warning while the board hangs low: a blinking red line at the game-over height.
 */
public class EffectsLayer
{
	private boolean alarm;

	public void raiseAlarm() {alarm = true;}
	public void clearAlarm() {alarm = false;}

	public void draw(Graphics g)
	{
		if(!alarm || System.currentTimeMillis()/250 % 2 == 0)
			return;
		int width = GameCanvas.getScreenWidth();
		int height = GameCanvas.getScreenHeight();
		g.setColor(0xff2020);
		g.fillRect(0, height - height*11/48 - 1, width, 3);
	}
}
