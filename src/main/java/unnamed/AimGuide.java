package unnamed;

import com.hyperkani.bubbles.Texture;

/**
 * Where the aiming guide starts: the shooter's place. The level only moves it; nothing draws it.
 */
public class AimGuide
{
	private float x;
	private float y;

	public AimGuide(float x0, float y0, Texture img, float scale, float a, float b, float c, int d, int e)
	{
		setPosition(x0, y0);
	}

	public void setPosition(float x0, float y0)
	{
		x = x0;
		y = y0;
	}
}
