package ads;

/**
 * Stand-in for the ad service, which cannot be had here: it shows no ad and only says on the
 * console where one would show.
 */
public class AdService
{
	public static void show()
	{
		System.out.println("[ad service stand-in] an ad would show here");
	}
}
