package unnamed;

import javax.microedition.lcdui.Graphics;

import com.hyperkani.bubbles.GameCanvas;
import com.hyperkani.bubbles.Localization;
import com.hyperkani.bubbles.Resources;

/**
 * A panel in the middle of the screen with lines of text, growing in when it appears. The sponsor
 * area under the text is a placeholder: sponsors come from the ad service.
 */
public class MessageBox
{
	private static final float GROW_TIME = 0.25f;
	private String text = "";
	private boolean sponsorVisible;
	private float shown;

	public void setText(String text0) {text = text0;}
	public String getText() {return text;}
	public void setSponsorVisible(boolean visible) {sponsorVisible = visible;}

	public void reset()
	{
		shown = 0;
		sponsorVisible = false;
	}

	public void update()
	{
		shown = Math.min(GROW_TIME, shown + GameCanvas.getInstance().getFrameTime());
	}

	public void draw(Graphics g)
	{
		int width = GameCanvas.getScreenWidth();
		int height = GameCanvas.getScreenHeight();
		int boxWidth = (int)(width*0.85f*shown/GROW_TIME);
		int boxHeight = (int)(height*0.7f*shown/GROW_TIME);
		int left = (width - boxWidth)/2;
		int top = (height - boxHeight)/2;
		g.setColor(0x202848);
		g.fillRect(left, top, boxWidth, boxHeight);
		g.setColor(0xffffff);
		g.drawRect(left, top, boxWidth, boxHeight);
		if(shown < GROW_TIME)
			return;
		int sponsorHeight = height/6;
		if(sponsorVisible)
		{
			g.setColor(0x606060);
			g.fillRect(left + 8, top + boxHeight - sponsorHeight - 8, boxWidth - 16, sponsorHeight);
			Resources.font.drawString(g, Localization.get("sponsor"), left + 12, height - (top + boxHeight - 8) + 2);
		}
		Resources.font.drawString(g, text, left + 8, height - (top + boxHeight - 8 - (sponsorVisible ? sponsorHeight : 0)));
	}
}
