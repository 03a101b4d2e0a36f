package oracle.communications.platform.em.automation.common;

import oui.j2ee.core.wlsimpl.WeblogicFactory;

/**
 * Connection details of a domain's admin server, as PropertyHandler fills them, and the edit
 * connection opened with them over one WeblogicFactory instance.
 */
public class WebLogicConnectionInputs {

	private String host;
	private int port;
	private String user;
	private String password;
	private String targetName;
	private String url;
	private String keyStore;

	private final WeblogicFactory factory = new WeblogicFactory();

	/**
	 * Set only when openEditConnection succeeded, so that the close calls, which run in finally
	 * blocks, do nothing after a failed open.
	 */
	private boolean editOpen = false;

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

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getKeyStore() {
		return keyStore;
	}

	public void setKeyStore(String keyStore) {
		this.keyStore = keyStore;
	}

	/**
	 * Opens the connections and an edit session on the admin server (the target).
	 */
	public void openEditConnection() throws Exception {
		factory.openEditSession(host, String.valueOf(port), user, password, targetName, keyStore);
		editOpen = true;
	}

	/**
	 * Ends the edit session without saving and releases the edit connection.
	 */
	public void closeEditConnection() throws Exception {
		if (!editOpen)
			return;
		editOpen = false;
		factory.closeEditSession();
		factory.cleanupEditSession();
	}

	/**
	 * Saves and activates the edit session, then releases all connections.
	 */
	public void saveCloseEditConnection() throws Exception {
		if (!editOpen)
			return;
		editOpen = false;
		factory.saveCloseEditSession();
	}
}
