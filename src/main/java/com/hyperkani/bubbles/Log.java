package com.hyperkani.bubbles;

import unnamed.LogEntry;

/**
 * Prints each line written to it on the console, as a LogEntry with its time.
 */
public class Log
{
	public void write(String text)
	{
		System.out.println(new LogEntry(text, System.currentTimeMillis()));
	}
}
