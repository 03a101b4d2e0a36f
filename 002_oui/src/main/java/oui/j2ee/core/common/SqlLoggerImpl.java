package oui.j2ee.core.common;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes each SQL log message to the logger and, when a log file is given, appends it to that file
 * too. A log file that cannot be written is reported to the logger and then left out.
 */
public class SqlLoggerImpl implements SqlLogger {
	private final Logger logger;
	private PrintWriter logWriter;

	public SqlLoggerImpl(Logger logger, String logFile) {
		this.logger = logger;
		if (logFile != null && logFile.trim().length() > 0) {
			try {
				logWriter = new PrintWriter(new FileWriter(logFile.trim(), true));
			} catch (IOException e) {
				logger.log(Level.WARNING, "Unable to open SQL log file " + logFile + ": " + e.getMessage());
			}
		}
	}

	public void writeLog(Level level, String message) {
		logger.log(level, message);
		if (logWriter != null) {
			logWriter.println(new Date() + " " + level + ": " + message);
			logWriter.flush();
		}
	}

	public void closeLog() {
		if (logWriter != null) {
			logWriter.close();
			logWriter = null;
		}
	}
}
