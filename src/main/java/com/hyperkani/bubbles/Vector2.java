/*
 * A float point; distanceSquared from (0,0) to (3,4) gives 25, with no square root.
 */
package com.hyperkani.bubbles;

public class Vector2
{
	public float x;
	public float y;

	public Vector2(float x0, float y0)
	{
		x = x0;
		y = y0;
	}

	public float distanceSquared(Vector2 o)
	{
		float dx = o.x - x;
		float dy = o.y - y;
		return dx*dx + dy*dy;
	}
}
