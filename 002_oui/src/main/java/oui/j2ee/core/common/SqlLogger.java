package oui.j2ee.core.common;

import java.util.logging.Level;

/**
 * Log of a SQL run.
 */
public interface SqlLogger {
	public void writeLog(Level level, String message);

	public void closeLog();
}
