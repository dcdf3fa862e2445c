package unnamed;

/**
 * One log record: the text written and when it was written.
 */
public class LogEntry
{
	public final String text;
	public final long time;

	public LogEntry(String text0, long time0)
	{
		text = text0;
		time = time0;
	}

	public String toString()
	{
		return (new StringBuffer()).append(time).append(' ').append(text).toString();
	}
}
