package com.hyperkani.bubbles;

/**
 * What CLDC 1.1's Math lacks.
 */
public class MathUtils
{
	/**
	 * Arc cosine in radians, for x in [-1, 1]. The polynomial of Abramowitz and Stegun 4.4.46
	 * (error below 2e-8) on [0, 1]; acos(-x) = pi - acos(x).
	 */
	public static double acos(double x)
	{
		double a = Math.abs(x);
		double p = -0.0012624911;
		p = p*a + 0.0066700901;
		p = p*a - 0.0170881256;
		p = p*a + 0.0308918810;
		p = p*a - 0.0501743046;
		p = p*a + 0.0889789874;
		p = p*a - 0.2145988016;
		p = p*a + 1.5707963050;
		double r = Math.sqrt(1.0 - a)*p;
		return x < 0 ? Math.PI - r : r;
	}

	/**
	 * base raised to a whole, non-negative power.
	 */
	public static double pow(double base, int exponent)
	{
		double result = 1.0;
		for(int i = 0; i < exponent; i++)
			result *= base;
		return result;
	}
}
