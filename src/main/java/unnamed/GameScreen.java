package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What the canvas and the MIDlet call of the screen being played.
 */
public interface GameScreen
{
	public abstract void update();
	public abstract void draw(Graphics g);
	public abstract boolean isFinished();
	public abstract void openMenu();
	public abstract void saveGame();
}
