/*
 * Defines one method that builds a formatted string from a log entry and its context.
 */
package unnamed;

public interface LogFormatter
{
	public abstract String format(String name, String failedClass, long value0, LogEntry record,
		Object extras, Throwable cause);
}
