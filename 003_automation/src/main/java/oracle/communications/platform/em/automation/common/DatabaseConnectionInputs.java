/*
 * Plain mutable holder of one database's host, port, service name, user and password, with one
 * getter and setter per field and no checks on values.
 */
package oracle.communications.platform.em.automation.common;

/**
 * Connection details of a database, as DBTools reads them.
 */
public class DatabaseConnectionInputs {

	private String host;
	/**
	 * Stays 0 until setPort is called.
	 */
	private int port;
	private String serviceName;
	private String user;
	/**
	 * Kept exactly as set.
	 */
	private String password;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
