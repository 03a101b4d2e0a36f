/*
 * Stand-in for WebLogic's t3/t3s JMX client connector: maps service:jmx:t3://host:port/jndi/NAME
 * (and t3s) onto the JDK RMI connector of the stand-in server (standin.wls.WebLogicServer) at
 * host:port, passing java.naming.security.principal/credentials on as the login. As WebLogic's
 * client does, a refused login comes back as an IOException whose message holds
 * "Unhandled exception", and a closed port as one caused by java.rmi.ConnectException
 * "Connection refused ...". t3s uses the same (not encrypted) connector.
 */
package standin.wls;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

public class T3Connector implements JMXConnector {

	private final JMXServiceURL t3Url;
	private final Map<String, ?> env;
	private JMXConnector rmi;

	public T3Connector(JMXServiceURL t3Url, Map<String, ?> env) throws MalformedURLException {
		String path = t3Url.getURLPath();
		if (!path.startsWith("/jndi/")) {
			throw new MalformedURLException("Expected /jndi/<name> in " + t3Url);
		}
		this.t3Url = t3Url;
		this.env = env == null ? new HashMap<String, Object>() : env;
	}

	/** The stand-in server's RMI connector address for a t3 address. */
	static JMXServiceURL rmiUrl(JMXServiceURL t3Url) throws MalformedURLException {
		String name = t3Url.getURLPath().substring("/jndi/".length());
		return new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + t3Url.getHost() + ":" + t3Url.getPort() + "/" + name);
	}

	@Override
	public void connect() throws IOException {
		connect(null);
	}

	/**
	 * Each call opens a new RMI connection in place of any earlier one, unlike the JMXConnector
	 * contract, under which connect on an already connected connector has no effect.
	 */
	@Override
	public synchronized void connect(Map<String, ?> env2) throws IOException {
		Map<String, Object> all = new HashMap<String, Object>(env);
		if (env2 != null) {
			all.putAll(env2);
		}
		Object user = all.get("java.naming.security.principal");
		Object password = all.get("java.naming.security.credentials");
		if (user != null && password != null) {
			all.put(JMXConnector.CREDENTIALS, new String[] { user.toString(), password.toString() });
		}
		all.remove("jmx.remote.protocol.provider.pkgs");
		try {
			rmi = JMXConnectorFactory.connect(rmiUrl(t3Url), all);
		} catch (SecurityException e) {
			throw new IOException("Unhandled exception in login: " + e.getMessage(), e);
		} catch (IOException e) {
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof java.rmi.ConnectException) {
					throw new IOException(e.getMessage(), new java.rmi.ConnectException(t.getMessage().replaceFirst(";.*", "")));
				}
			}
			throw e;
		}
	}

	private JMXConnector rmi() throws IOException {
		if (rmi == null) {
			throw new IOException("Not connected");
		}
		return rmi;
	}

	@Override
	public MBeanServerConnection getMBeanServerConnection() throws IOException {
		return rmi().getMBeanServerConnection();
	}

	@Override
	public MBeanServerConnection getMBeanServerConnection(Subject delegationSubject) throws IOException {
		return rmi().getMBeanServerConnection(delegationSubject);
	}

	@Override
	public void close() throws IOException {
		if (rmi != null) {
			rmi.close();
		}
	}

	/**
	 * Connection notification listeners are not supported: these three methods throw
	 * UnsupportedOperationException, where the JMXConnector contract has them add and remove
	 * listeners.
	 */
	@Override
	public void addConnectionNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeConnectionNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeConnectionNotificationListener(NotificationListener l, NotificationFilter f, Object handback)
			throws ListenerNotFoundException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getConnectionId() throws IOException {
		return rmi().getConnectionId();
	}
}
