package oui.j2ee.core.common;

/**
 * Settings of one sqlplus run: the executable, its connection string (user/password@connect), the
 * script with its arguments, the time-out in seconds, the strings that mark success or failure in
 * the output, and an optional log file.
 */
public class SQLPlus {
	private String sqlPlusExec;
	private String connectionString;
	private String scriptFile;
	private String scriptArgs;
	private long timeOut;
	private String successString;
	private String errorString;
	private String logFile;

	public String getSqlPlusExec() {
		return sqlPlusExec;
	}

	public void setSqlPlusExec(String sqlPlusExec) {
		this.sqlPlusExec = sqlPlusExec;
	}

	public String getConnectionString() {
		return connectionString;
	}

	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}

	public String getScriptFile() {
		return scriptFile;
	}

	public void setScriptFile(String scriptFile) {
		this.scriptFile = scriptFile;
	}

	public String getScriptArgs() {
		return scriptArgs;
	}

	public void setScriptArgs(String scriptArgs) {
		this.scriptArgs = scriptArgs;
	}

	public long getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(long timeOut) {
		this.timeOut = timeOut;
	}

	public String getSuccessString() {
		return successString;
	}

	public void setSuccessString(String successString) {
		this.successString = successString;
	}

	public String getErrorString() {
		return errorString;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	public String getLogFile() {
		return logFile;
	}

	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}
}
