/*
 * Draws one bubble onto an offscreen image and reads pixels back, checking that the y-up box lands
 * where contains() says it is and that an attachment icon is blended over it.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.hyperkani.bubbles.Phone;
import com.hyperkani.bubbles.Texture;

public class DrawTest
{
	static int pixel(Image image, int x, int y)
	{
		int rgb[] = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// getRGB gives ARGB; the mask drops alpha so results compare as plain 0xRRGGBB.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void aBubbleIsDrawnInItsBoxYUpAndContainsAgreesWithTheBox()
	{
		Phone.start();
		int height = Phone.height();
		float w = Play.boxWidth();
		float h = Play.boxHeight();
		Bouncer b = new Bouncer(48, 100, new Texture(Play.RED, (int)(w*1.05f), (int)(h*1.15f)), GameLevel.bubbleSize,
			Play.RED, 0);
		Image screen = Image.createImage(Phone.width(), height);
		Graphics g = screen.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, Phone.width(), height);
		b.draw(g);
		int red = 0xe62828;
		int middleX = (int)(48 + w/2);
		// Image rows count from the top, so the y-up middle 100 + h/2 maps to height minus that.
		int middleY = height - (int)(100 + h/2);
		assertEquals(red, pixel(screen, middleX, middleY));
		assertEquals(0, pixel(screen, middleX, (int)(100 + h/2)));
		assertEquals(0, pixel(screen, 46, middleY));
		assertEquals(0, pixel(screen, middleX, middleY - (int)h));

		assertTrue(b.contains(48, 100));
		assertTrue(b.contains(48 + w - 0.01f, 100 + h - 0.01f));
		assertFalse(b.contains(48 + w, 100));
		assertFalse(b.contains(48, 100 + h));
		assertFalse(b.contains(47.99f, 100));

		// The pan icon at 60% over the middle of the bubble.
		b.attach(0);
		b.draw(g);
		int blend = pixel(screen, middleX, middleY);
		// Red channel: 60% of the icon's 90 plus 40% of the bubble's 230 is 146, within 3.
		assertEquals(0.6*90 + 0.4*230, blend >> 16, 3);
		assertEquals(0.6*60 + 0.4*40, (blend >> 8) & 0xff, 3);
	}
}
