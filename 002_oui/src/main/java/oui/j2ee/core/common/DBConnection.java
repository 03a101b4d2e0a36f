package oui.j2ee.core.common;

import java.sql.Connection;

/**
 * The result of one connection attempt: the connection, or null with the reason.
 */
public class DBConnection {
	private Connection orclConn;
	private String errorMessage;

	public Connection getOrclConn() {
		return orclConn;
	}

	public void setOrclConn(Connection orclConn) {
		this.orclConn = orclConn;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
