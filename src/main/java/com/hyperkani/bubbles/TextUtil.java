package com.hyperkani.bubbles;

import java.util.Vector;

public class TextUtil
{
	/**
	 * Returns the pieces between the separators, in order. "a;b" and ";" give {"a", "b"}.
	 */
	public static String[] split(String text, String separator)
	{
		Vector pieces = new Vector();
		int start = 0;
		int end;
		while((end = text.indexOf(separator, start)) >= 0)
		{
			pieces.addElement(text.substring(start, end));
			start = end + separator.length();
		}
		pieces.addElement(text.substring(start));
		String result[] = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}
}
