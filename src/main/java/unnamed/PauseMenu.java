package unnamed;

import javax.microedition.lcdui.Graphics;

import com.hyperkani.bubbles.GameCanvas;
import com.hyperkani.bubbles.Localization;
import com.hyperkani.bubbles.Resources;

/**
 * The pause menu: quit, then the sound, music, background and vibrate toggles, each shown on or
 * off. Opened in its short form it has no quit item.
 */
public class PauseMenu
{
	private static final String ITEMS[] = {"quit", "sound", "music", "background", "vibrate"};
	private boolean off[];
	private boolean open;
	private int first;
	public int selectedIndex;

	/**
	 * offFlags holds, for sound, music, background and vibrate in turn, whether it is off.
	 */
	public PauseMenu(boolean offFlags[], GameLevel level)
	{
		off = offFlags;
	}

	/**
	 * full is false while a shot, pop or fall runs: then there is no quit item.
	 */
	public void open(boolean full)
	{
		open = true;
		first = full ? 0 : 1;
		selectedIndex = first;
	}

	public void openPaused() {open(true);}
	public boolean isOpen() {return open;}
	public void close() {open = false;}
	public boolean isDone() {return !open;}

	/**
	 * LEFT and UP move to the item above, RIGHT and DOWN to the one below.
	 */
	public void handleKey(int key)
	{
		if(key == 3 || key == 5)
			selectedIndex = Math.max(first, selectedIndex - 1);
		else
			selectedIndex = Math.min(ITEMS.length - 1, selectedIndex + 1);
	}

	/**
	 * Flips the chosen toggle as it is shown.
	 */
	public void confirm()
	{
		if(selectedIndex > 0)
			off[selectedIndex - 1] = !off[selectedIndex - 1];
	}

	/**
	 * (x, y) in y-up pixels. Returns 1 to 5 for the item hit (and flips it when it is a toggle),
	 * -1 outside the menu, 0 elsewhere in it.
	 */
	public int handleTouch(int x, int y)
	{
		int height = GameCanvas.getScreenHeight();
		int touchY = height - y;
		if(x < left() || x >= left() + menuWidth() || touchY < top() || touchY >= top() + menuHeight())
			return -1;
		for(int i = first; i < ITEMS.length; i++)
		{
			int rowTop = rowTop(i);
			if(touchY >= rowTop && touchY < rowTop + rowHeight())
			{
				selectedIndex = i;
				confirm();
				return i + 1;
			}
		}
		return 0;
	}

	public void draw(Graphics g)
	{
		int height = GameCanvas.getScreenHeight();
		g.setColor(0x202848);
		g.fillRect(left(), top(), menuWidth(), menuHeight());
		g.setColor(0xffffff);
		g.drawRect(left(), top(), menuWidth(), menuHeight());
		for(int i = first; i < ITEMS.length; i++)
		{
			if(i == selectedIndex)
			{
				g.setColor(0x4060c0);
				g.fillRect(left() + 2, rowTop(i), menuWidth() - 3, rowHeight());
			}
			String label = Localization.get(ITEMS[i]);
			if(i > 0)
				label = label + ": " + Localization.get(off[i - 1] ? "off" : "on");
			Resources.font.drawString(g, label, left() + 10, height - rowTop(i) - rowHeight() + 4);
		}
	}

	private int rowHeight() {return GameCanvas.getScreenHeight()/12;}
	private int menuWidth() {return GameCanvas.getScreenWidth()*3/4;}
	private int menuHeight() {return (ITEMS.length - first)*rowHeight() + 2*rowHeight()/3;}
	private int left() {return (GameCanvas.getScreenWidth() - menuWidth())/2;}
	private int top() {return (GameCanvas.getScreenHeight() - menuHeight())/2;}
	private int rowTop(int item) {return top() + rowHeight()/3 + (item - first)*rowHeight();}
}
