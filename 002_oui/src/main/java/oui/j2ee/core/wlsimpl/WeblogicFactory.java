package oui.j2ee.core.wlsimpl;

import java.io.IOException;
import java.net.UnknownHostException;
import java.rmi.ConnectException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeMBeanException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.NamingException;

import oracle.communications.platform.installer.core.security.SSLSession;
import oracle.communications.platform.installer.core.spring.BeanType;
import oracle.communications.platform.installer.core.spring.InstallType;
import oracle.communications.platform.installer.core.spring.SpringUtil;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.COMM_FAILURE;

import oui.j2ee.core.exception.JOUICreateMethodFailedException;
import oui.j2ee.core.exception.JOUIDependantResourceNotFoundException;
import oui.j2ee.core.exception.JOUIDeploymentException;
import oui.j2ee.core.exception.JOUIEncryptionFailedException;
import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.exception.JOUINotSupportedException;
import oui.j2ee.core.exception.JOUITargetNotFoundException;
import oui.j2ee.core.exception.JOUIUnDeploymentException;
import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.exception.JOUIUnabletoGetMbeanObjectException;
import oui.j2ee.core.interfaces.ConfigObject;
import oui.j2ee.core.interfaces.SecureObject;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.rbo.Domain;
import oui.j2ee.core.rbo.Target;
import oui.j2ee.core.util.CoreUtils;
import oui.j2ee.core.wbo.WebLogicDeployable;

/**
 * This class holds the static information that is required by the beans at the
 * creation time.
 */
public class WeblogicFactory {

	/**
	 * Connections and service names are static, so every instance and caller shares one session at
	 * a time. Opening another session replaces these references. The JMXConnector fields below
	 * belong to each instance, so only the instance that opened a connection can close it.
	 */
	static MBeanServerConnection EDIT_CONNECTION = null;
	static MBeanServerConnection DOMAIN_CONNECTION = null;
	static MBeanServerConnection RUNTIME_CONNECTION = null;
	static ObjectName DOMAIN_CONFIGURATION = null;
	static ObjectName DOMAIN_SERVICE = null;
	static ObjectName EDIT_SERVICE = null;
	static ObjectName RUNTIME_SERVICE = null;
	JMXConnector runtimeConnector = null;
	JMXConnector domainRuntimeConnector = null;
	JMXConnector editConnector = null;
	JMXConnector targetRuntimeConnector = null;
	/**
	 * Session state set only by openEditSession. It keeps its value across sessions until that
	 * method sets it again.
	 */
	static boolean TARGET_CLUSTER = false;
	static boolean ROLLBACK_ENABLED = false;
	static int MEMBER_SERVER_COUNT = 0;
	/**
	 * Starts as an empty array rather than null, so its length can be read before any cluster
	 * session.
	 */
	static String[] MEMBER_SERVER_LIST = new String[0];

	/**
	 * Returns the whether target is cluster
	 * 
	 * @return targetCluster
	 */
	public static boolean isSessionTargetCluster() {
		return TARGET_CLUSTER;
	}

	/**
	 * Enables the deployment and configuration on cluster
	 * 
	 * @param targetCluster
	 */
	private static void setSessionTargetCluster(boolean targetCluster) {
		TARGET_CLUSTER = targetCluster;
	}

	/**
	 * Returns the whether rollback is enabled
	 * 
	 * @return
	 */
	public static boolean isSessionRollBackEnabled() {
		return ROLLBACK_ENABLED;
	}

	/**
	 * Enables or disables rollback for the session
	 * 
	 * @param rollBackEnabled
	 */
	private static void setSessionRollBackEnabled(boolean rollBackEnabled) {
		ROLLBACK_ENABLED = rollBackEnabled;
	}

	/**
	 * Returns the number of member servers in cluster
	 * 
	 * @return MemberServerCount
	 */
	public static int getSessionMemberServerCount() {
		return MEMBER_SERVER_COUNT;
	}

	/**
	 * Saves the number of member servers in cluster
	 * 
	 * @param MemberServerCount
	 */
	private static void setSessionMemberServerCount(int MemberServerCount) {
		MEMBER_SERVER_COUNT = MemberServerCount;
	}

	/**
	 * Returns the list of server names in cluster
	 * 
	 * @return MemberServerList
	 */
	public static String[] getSessionMemeberServerList() {
		// Returns the stored array itself, not a copy, so a caller that changes it alters the
		// session state.
		return MEMBER_SERVER_LIST;
	}

	/**
	 * Saves the list of member servers in cluster
	 * 
	 * @param MemberServerList
	 */
	private static void setSessionMemeberServerList(String[] MemberServerList) {
		MEMBER_SERVER_LIST = MemberServerList;
	}

	private static final Logger logger = Logger.getLogger(WeblogicFactory.class
			.getName());

	/**
	 * Sets static domain connection into the Factory via a private method
	 * Weblogic connection parameters should not be null
	 * 
	 * @param host
	 *            weblogic host
	 * @param portNum
	 *            weblogic port
	 * @param userName
	 *            weblogic username
	 * @param userPassword
	 *            weblogic password
	 * @param keyStore
	 *            key store file
	 * @throws JOUIUnabletoConnectException
	 *             if unable to connect to weblogic
	 * @throws NullPointerException
	 *             if host,port,username,password is null
	 * @throws JOUINotInEditSessionException
	 *             if Domain bean is null when doing a getDomain
	 */
	public void initializeDomainRuntimeConnection(String host, String portNum,
			String userName, String userPassword, String keyStore)
			throws JOUIUnabletoConnectException, NullPointerException,
			JOUINotInEditSessionException {
		JMXServiceURL serviceURL = null;
		int port = 0;
		try {
			// A null or non-numeric port fails before any property or connection is touched. The
			// port range is not checked here.
			port = Integer.parseInt(portNum);
		} catch (NumberFormatException e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey(
					"port.number.is.not.int", portNum));
		}
		Hashtable<String, String> connectProps = new Hashtable<String, String>();
		String domainString;
		String urlPath = "/jndi/weblogic.management.mbeanservers.domainruntime";
		try {
			// Hashtable rejects null values, so a null user name or password fails here with the
			// declared NullPointerException, which none of the catches below handle.
			connectProps.put("java.naming.security.principal", userName);
			connectProps.put("java.naming.security.credentials", userPassword);
			connectProps.put("jmx.remote.protocol.provider.pkgs",
					"weblogic.management.remote");
			String protocolToUse = "t3";

			// In secure mode the session's current key store replaces the null argument and drives
			// the t3s choice below.
			if (isT3S(keyStore)) {
				logger.info("Securing WebLogic domain runtime connection");
				keyStore = SSLSession.getCurrentKeyStore();
			}

			// The trust store is passed through JVM-wide system properties. They must be set
			// before connect, and every thread sees them while they are set. A blank or
			// whitespace-only key store keeps plain t3.
			if (keyStore != null && keyStore.trim().length() > 0) {
				System.setProperty("javax.net.ssl.trustStore", keyStore);
				System.setProperty(
						"weblogic.security.SSL.trustedCAKeyStore", keyStore);
				protocolToUse = "t3s";
			}

			try {
				logger.log(Level.FINE, "Using [" + protocolToUse
						+ "] for weblogic domain runtime connection.");
				serviceURL = new JMXServiceURL(protocolToUse, host, port,
						urlPath);
				domainRuntimeConnector = JMXConnectorFactory.connect(serviceURL,
						connectProps);
				logger.log(Level.FINE,
						"Weblogic connection successfully established.");
			} finally {
				// Runs on success and on failure, so the JVM-wide trust store does not carry over
				// into later connections. Both properties are left as empty strings rather than
				// restored to any earlier value. This also happens for a blank key store that
				// never set them.
				if (keyStore != null) {
					System.setProperty("javax.net.ssl.trustStore", "");
					System.setProperty(
							"weblogic.security.SSL.trustedCAKeyStore", "");
				}
			}
			setDomainConnection(domainRuntimeConnector
					.getMBeanServerConnection());

			if (domainRuntimeConnector == null || DOMAIN_CONNECTION == null) {
				throw new JOUIUnabletoConnectException(
						MessageFormat.formatKey("unable.to.connect.to.weblogic"));
			}
			// The domain bean name is built from the server's default domain. For example, default
			// domain "mydomain" gives "com.bea:Name=mydomain,Type=Domain".
			String domainName = getDomainConnection().getDefaultDomain();
			domainString = "com.bea:Name=" + domainName + ",Type=Domain";
			logger.log(Level.FINER, "Domain Object String -" + domainString);
			setDomainConfiguration(new ObjectName(domainString));

			if (getDomainConfiguration() == null) {
				logger.log(Level.SEVERE, "Unable to create a domain bean for "
						+ domainName);
				throw new JOUIUnabletoConnectException(
						MessageFormat.formatKey("unable.to.create.a.domain.config"));
			}
			setDomainService(new ObjectName(
					"com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean"));
		} catch (MalformedObjectNameException e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("malformed.url.exception"));
		} catch (COMM_FAILURE e) {
			// COMM_FAILURE and BAD_OPERATION are unchecked CORBA exceptions, so their place among
			// these catches does not affect matching.
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.connect.weblogic.comm.failure"));
		} catch (UnknownHostException e) {
			// UnknownHostException is an IOException, so its catch must stay ahead of the
			// IOException catch or it never matches.
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.connect.weblogic.unreachable.host"));
		} catch (BAD_OPERATION e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.connect.weblogic.object.nosupport"));
		} catch (IOException e) {
			// An IOException whose message contains "Unhandled exception" is taken as rejected
			// credentials. Every other IOException, including a failed connect, maps to the
			// generic I/O message.
			if(e.getMessage() != null && e.getMessage().contains("Unhandled exception")){
				throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.connect.weblogic.credentials.invalid"));
			} else {
				throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.connect.weblogic.io.exception"));
			}
		}
	}
	
	/**
	 * True only when secure.weblogic.connection is "true" in any case and no key store was passed.
	 * An empty-string key store counts as given, so it neither triggers this nor selects t3s
	 * below.
	 */
	boolean isT3S(String keyStore) {
		if (System.getProperty("secure.weblogic.connection") != null
				&& System.getProperty("secure.weblogic.connection")
				.equalsIgnoreCase("true") && (keyStore==null)) {
			return true;
		}
		return false;
	}

	/**
	 * Clears the static domain connection variable
	 */
	private void cleanupDomainRuntimeConnection() {
		// Static references are cleared before the close, so the getters report the connection as
		// not initialized even when the close fails. A failed close is only logged.
		setDomainConfiguration(null);
		setDomainService(null);
		setDomainConnection(null);
		if (domainRuntimeConnector != null) {
			try {
				domainRuntimeConnector.close();
			} catch (IOException e) {
				logger.log(Level.INFO,
						"Unable to close Domain Runtime MBean server connection");
			}
		}
	}

	/**
	 * Returns the weblogic domain service
	 * 
	 * @return domain service
	 * @throws JOUINotInEditSessionException
	 *             if Domain Service is null
	 */
	public static ObjectName getDomainService()
			throws JOUINotInEditSessionException {
		// These getters throw instead of returning null. Any use before the matching initialize,
		// or after cleanup, fails with JOUINotInEditSessionException.
		if (DOMAIN_SERVICE == null) {
			throw new JOUINotInEditSessionException(
					MessageFormat.formatKey("domain.service.not.initialized"));
		}
		return DOMAIN_SERVICE;
	}

	/**
	 * Sets the private domain service variable
	 * 
	 * @param service
	 *            weblogic domain service
	 */
	private static void setDomainService(ObjectName service) {
		DOMAIN_SERVICE = service;
	}

	/**
	 * Returns the static domain connection
	 * 
	 * @return domain connection
	 * @throws JOUINotInEditSessionException
	 *             if Domain connection is null
	 */
	public static MBeanServerConnection getDomainConnection()
			throws JOUINotInEditSessionException {
		if (DOMAIN_CONNECTION == null) {
			throw new JOUINotInEditSessionException(
					MessageFormat.formatKey("domain.connection.not.initialized"));
		}
		return DOMAIN_CONNECTION;
	}

	/**
	 * Sets the private domain connection variable
	 * 
	 * @param connection
	 *            MBeanServerConnection domain_connection
	 */
	private static void setDomainConnection(MBeanServerConnection connection) {
		DOMAIN_CONNECTION = connection;
	}

	/**
	 * Returns the static weblogic Domain Configuration Bean
	 * 
	 * @return DOMAIN_CONFIGURATION
	 * @throws JOUINotInEditSessionException
	 *             if Domain is null
	 */
	public static ObjectName getDomainConfiguration()
			throws JOUINotInEditSessionException {
		if (DOMAIN_CONFIGURATION == null) {
			throw new JOUINotInEditSessionException(
					MessageFormat.formatKey("domain.configuration.not.initialized"));
		}
		return DOMAIN_CONFIGURATION;
	}

	/**
	 * Sets the private static domain configuration variable
	 * 
	 * @param configuration
	 *            weblogic domain configuration bean
	 */
	private static void setDomainConfiguration(ObjectName configuration) {
		DOMAIN_CONFIGURATION = configuration;
	}

	/**
	 * Returns the static runtime service
	 * 
	 * @return runtime service
	 * @throws JOUINotInEditSessionException
	 *             if property is null
	 */
	public static ObjectName getRuntimeService()
			throws JOUINotInEditSessionException {
		if (RUNTIME_SERVICE == null) {
			throw new JOUINotInEditSessionException(
					MessageFormat.formatKey("runtime.service.not.initialized"));
		}
		return RUNTIME_SERVICE;
	}

	/**
	 * Sets the private static runtime service variable
	 * 
	 * @param service
	 *            ObjectName runtime service
	 */
	private static void setRuntimeService(ObjectName service) {
		RUNTIME_SERVICE = service;
	}

	/**
	 * Returns the static runtime connection
	 * 
	 * @return runtime connection
	 * @throws JOUINotInEditSessionException
	 */
	public static MBeanServerConnection getRuntimeConnection()
			throws JOUINotInEditSessionException {
		if (RUNTIME_CONNECTION == null) {
			throw new JOUINotInEditSessionException(
					MessageFormat.formatKey("runtime.connection.not.initialized"));
		}
		return RUNTIME_CONNECTION;
	}

	/**
	 * Sets the private static runtime connection variable
	 * 
	 * @param connection
	 *            MBeanServerConnection runtime connection
	 */
	private static void setRuntimeConnection(MBeanServerConnection connection) {
		RUNTIME_CONNECTION = connection;
	}

	/**
	 * Returns the static weblogic edit service
	 * 
	 * @return edit service
	 * @throws JOUINotInEditSessionException
	 *             if service is null
	 */
	public static ObjectName getEditService()
			throws JOUINotInEditSessionException {
		if (EDIT_SERVICE == null) {
			throw new JOUINotInEditSessionException(
					MessageFormat.formatKey("edit.service.not.initialized"));
		}
		return EDIT_SERVICE;
	}

	/**
	 * Sets the private static edit service variable
	 * 
	 * @param service
	 *            ObjectName weblogic edit service
	 */
	private static void setEditService(ObjectName service) {
		EDIT_SERVICE = service;
	}

	/**
	 * Returns the static edit connection
	 * 
	 * @return edit connection
	 * @throws JOUINotInEditSessionException
	 *             if connection is null
	 */
	public static MBeanServerConnection getEditConnection()
			throws JOUINotInEditSessionException {
		if (EDIT_CONNECTION == null) {
			throw new JOUINotInEditSessionException(
					MessageFormat.formatKey("edit.connection.not.initialized"));
		}
		return EDIT_CONNECTION;
	}

	/**
	 * Sets the private static edit connection variable
	 * 
	 * @param connection
	 *            MBeanServerConnection weblogic edit connection
	 */
	private static void setEditConnection(MBeanServerConnection connection) {
		EDIT_CONNECTION = connection;
	}

	/**
	 * Sets the private static runtime variable into the Factory via a private
	 * method
	 * 
	 * @param host
	 *            weblogic host
	 * @param portNum
	 *            weblogic port
	 * @param userName
	 *            weblogic username
	 * @param userPassword
	 *            weblogic password
	 * @throws JOUIUnabletoConnectException
	 * @throws MalformedObjectNameException
	 */
	public void initializeRuntimeConnection(String host, String portNum,
			String userName, String userPassword, String keyStore)
			throws JOUIUnabletoConnectException, MalformedObjectNameException {
		JMXServiceURL runtimeServiceURL = null;
		int port = 0;
		try {
			port = Integer.parseInt(portNum);
		} catch (NumberFormatException e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey(
					"port.number.is.not.int", portNum));
		}
		Hashtable<String, String> connectProps = new Hashtable<String, String>();
		String urlPath = "/jndi/weblogic.management.mbeanservers.runtime";
		try {
			connectProps.put("java.naming.security.principal", userName);
			connectProps.put("java.naming.security.credentials", userPassword);
			connectProps.put("jmx.remote.protocol.provider.pkgs",
					"weblogic.management.remote");
			String protocolToUse = "t3";
			
			if (isT3S(keyStore)) {
				logger.info("Securing WebLogic runtime connection");
				keyStore = SSLSession.getCurrentKeyStore();
			}
			
			if (keyStore != null && keyStore.trim().length() > 0) {
				System.setProperty("javax.net.ssl.trustStore", keyStore);
				System.setProperty(
						"weblogic.security.SSL.trustedCAKeyStore", keyStore);
				protocolToUse = "t3s";
			}

			try {

				logger.log(Level.FINE, "Using [" + protocolToUse
						+ "] for weblogic runtime connection.");
				runtimeServiceURL = new JMXServiceURL(protocolToUse, host,
						port, urlPath);
				runtimeConnector = JMXConnectorFactory.connect(
						runtimeServiceURL, connectProps);
				logger.log(Level.FINE,
						"Weblogic connection successfully established.");
			} finally {
				if (keyStore != null) {
					System.setProperty("javax.net.ssl.trustStore", "");
					System.setProperty(
							"weblogic.security.SSL.trustedCAKeyStore", "");
				}
			}
			setRuntimeConnection(runtimeConnector.getMBeanServerConnection());
			if (runtimeConnector == null || RUNTIME_CONNECTION == null) {
				throw new JOUIUnabletoConnectException(
						MessageFormat.formatKey("unable.to.connect.to.weblogic"));
			}
			setRuntimeService(new ObjectName(
					"com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean"));
		} catch (MalformedObjectNameException e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("malformed.url.exception"));
		} catch (COMM_FAILURE e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.connect.weblogic.comm.failure"));
		} catch (UnknownHostException e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.connect.weblogic.unreachable.host"));
		} catch (BAD_OPERATION e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.connect.weblogic.object.nosupport"));
		} catch (IOException e) {
			if (e.getMessage() != null
					&& e.getMessage().contains("Unhandled exception")) {
				throw new JOUIUnabletoConnectException(
						MessageFormat
								.formatKey("unable.to.connect.weblogic.credentials.invalid"));
			} else {
				throw new JOUIUnabletoConnectException(
						MessageFormat
								.formatKey("unable.to.connect.weblogic.io.exception"));
			}
		}
	}

	/**
	 * Clears the static runtime connection variable and closes the connector
	 */
	private void cleanupRuntimeConnection() {
		setRuntimeService(null);
		setRuntimeConnection(null);
		if (runtimeConnector != null) {
			try {
				runtimeConnector.close();
			} catch (IOException e) {
				logger.log(Level.INFO,
						"Unable to close Runtime MBean server connection");
			}
		}
	}

	private static MBeanServerConnection TARGET_RUNTIME_CONNECTION = null;
	private static ObjectName TARGET_RUNTIME_SERVICE = null;

	/**
	 * Returns the static target runtime connection
	 * 
	 * @return connection
	 * @throws JOUINotInEditSessionException
	 */
	public static MBeanServerConnection getTargetRuntimeConnection()
			throws JOUINotInEditSessionException {
		if (TARGET_RUNTIME_CONNECTION == null) {
			throw new JOUINotInEditSessionException(
					MessageFormat
							.formatKey("weblogic.session.not.initialized.properly"));
		}
		return TARGET_RUNTIME_CONNECTION;
	}

	/**
	 * Sets the static target runtime connection
	 * 
	 * @param connection
	 */
	private static void setTargetRuntimeConnection(
			MBeanServerConnection connection) {
		TARGET_RUNTIME_CONNECTION = connection;
	}

	/**
	 * Returns the static target runtime service
	 * 
	 * @return service
	 */
	public static ObjectName getTargetRuntimeService() {
		// Unlike the other getters, this one returns null when no target runtime connection is
		// open.
		return TARGET_RUNTIME_SERVICE;
	}

	/**
	 * Sets the static target runtime service
	 * 
	 * @param service
	 */
	private static void setTargetRuntimeService(ObjectName service) {
		TARGET_RUNTIME_SERVICE = service;
	}

	/**
	 * Sets the static target runtime connection into the Factory via a private
	 * method
	 * 
	 * @param hostName
	 *            weblogic host
	 * @param portNum
	 *            weblogic port
	 * @param userName
	 *            weblogic username
	 * @param userPassword
	 *            weblogic password
	 * @param serverName
	 *            name of the target server
	 * @param keyStore
	 *            keyStore file name
	 * @param clusterMember
	 *            if the target is a cluster, then this argument specifies the
	 *            member server
	 * @throws IOException
	 * @throws JOUIUnabletoConnectException
	 * @throws MalformedObjectNameException
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws NullPointerException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws JOUIUnabletoGetMbeanObjectException
	 * @throws NamingException
	 * @throws JOUINotInEditSessionException
	 * @throws JOUITargetNotFoundException
	 */
	public void initializeTargetRuntimeConnection(String hostName,
			String portNum, String userName, String userPassword,
			String serverName, String keyStore, String clusterMember)
			throws IOException, JOUIUnabletoConnectException,
			MalformedObjectNameException, AttributeNotFoundException,
			InstanceNotFoundException, NullPointerException, MBeanException,
			ReflectionException, JOUIUnabletoGetMbeanObjectException,
			NamingException, JOUINotInEditSessionException,
			JOUITargetNotFoundException {
		// Connects to the target server's own runtime MBean server at its listen address and port,
		// not through the given host. For a cluster, clusterMember is used when it appears in the
		// member list (exact, case-sensitive match); otherwise the first member is used. For
		// members "ms1,ms2", clusterMember "ms2" gives ms2, while null or "MS2" gives ms1.
		String memberServer = null;
		Domain domain = new Domain(hostName, portNum, userName, userPassword,
				keyStore);
		String adminServerName = domain.getAdminServerName();
		// The name match ignores case and only logs. An admin-server target still gets its own
		// connection.
		if (adminServerName.equalsIgnoreCase(serverName)) {
			logger.log(
					Level.INFO,
					"Target is an admin server, runtime connections might be already initialized");

		}
		Target target = new Target(serverName);
		if (target.isCluster()) {
			String clusterMembers = target.getClusterMembers();
			memberServer = clusterMembers.split(",")[0];

			for (String member : clusterMembers.split(",")) {
				if (member.equals(clusterMember)) {
					memberServer = member;
					break;
				}
			}

		} else {
			memberServer = serverName;
		}
		target = new Target(memberServer);
		String listenPort = target.getListenPort();
		String listenAddress = target.getListenAddress();

		// A missing listen port or address stops here, before any connection is tried.
		if (CoreUtils.isEmpty(listenPort) || CoreUtils.isEmpty(listenAddress)) {
			logger.log(Level.SEVERE, "Unable to get target listen address or port");
			throw new JOUIUnabletoGetMbeanObjectException(
					MessageFormat.formatKey("unable.to.get.target.listen"));
		}

		try {
			initializeTargetRuntimeConnectionImpl(listenAddress, listenPort,
					userName, userPassword, keyStore);
		} catch (JOUIUnabletoConnectException e) {
			// The error names the requested target, not the chosen member, together with the
			// member's address and port. The original message is dropped.
			throw new JOUIUnabletoConnectException(
					MessageFormat.formatKey(
							"unable.to.connect.weblogic.target", serverName,
							listenAddress, listenPort));
		}
	}

	/**
	 * Sets the private static target runtime connection variable into the
	 * Factory via a private method
	 * 
	 * @param host
	 *            weblogic host
	 * @param portNum
	 *            weblogic port
	 * @param userName
	 *            weblogic username
	 * @param userPassword
	 *            weblogic password
	 * @param keyStore
	 *            key store file name
	 * @throws JOUIUnabletoConnectException
	 * @throws MalformedObjectNameException
	 * @throws JOUINotInEditSessionException
	 */
	void initializeTargetRuntimeConnectionImpl(String host, String portNum,
			String userName, String userPassword, String keyStore)
			throws IOException, JOUIUnabletoConnectException,
			MalformedObjectNameException, JOUINotInEditSessionException {
		JMXServiceURL serviceURL = null;
		int port = 0;
		try {
			port = Integer.parseInt(portNum);
		} catch (NumberFormatException e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey(
					"port.number.is.not.int", portNum));
		}
		Hashtable<String, String> connectProps = new Hashtable<String, String>();
		String urlPath = "/jndi/weblogic.management.mbeanservers.runtime";
		try {
			connectProps.put("java.naming.security.principal", userName);
			connectProps.put("java.naming.security.credentials", userPassword);
			connectProps.put("jmx.remote.protocol.provider.pkgs",
					"weblogic.management.remote");
			String protocolToUse = "t3";
			if (isT3S(keyStore)) {
				keyStore = SSLSession.getCurrentKeyStore();
			}
			if (keyStore != null && keyStore.trim().length() > 0) {
				System.setProperty("javax.net.ssl.trustStore", keyStore);
				System.setProperty(
						"weblogic.security.SSL.trustedCAKeyStore", keyStore);
				protocolToUse = "t3s";
			}
			try {

				logger.log(Level.INFO, "Using [" + protocolToUse
						+ "] for connecting to weblogic.");
				serviceURL = new JMXServiceURL(protocolToUse, host, port,
						urlPath);
				targetRuntimeConnector = JMXConnectorFactory.connect(
						serviceURL, connectProps);
				logger.log(Level.INFO,
						"Weblogic connection successfully established.");
			} finally {
				if (keyStore != null) {
					System.setProperty("javax.net.ssl.trustStore", "");
					System.setProperty(
							"weblogic.security.SSL.trustedCAKeyStore", "");
				}
			}
			setTargetRuntimeConnection(targetRuntimeConnector
					.getMBeanServerConnection());
			if (targetRuntimeConnector == null
					|| TARGET_RUNTIME_CONNECTION == null) {
				throw new JOUIUnabletoConnectException(
						MessageFormat.formatKey("unable.to.connect.to.weblogic"));
			}

			setTargetRuntimeService(new ObjectName(
					"com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean"));
		} catch (MalformedObjectNameException e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("malformed.url.exception"));
		} catch (COMM_FAILURE e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.connect.weblogic.comm.failure"));
		} catch (UnknownHostException e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.connect.weblogic.unreachable.host"));
		} catch (BAD_OPERATION e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.connect.weblogic.object.nosupport"));
		} catch (IOException e) {
			if (e.getMessage() != null
					&& e.getMessage().contains("Unhandled exception")) {
				throw new JOUIUnabletoConnectException(
						MessageFormat
								.formatKey("unable.to.connect.weblogic.credentials.invalid"));
			} else {
				throw new JOUIUnabletoConnectException(
						MessageFormat
								.formatKey("unable.to.connect.weblogic.io.exception"));
			}
		}
	}

	/**
	 * Clears the static target runtime connection variable
	 */
	private void cleanupTargetRuntimeConnection() {
		setTargetRuntimeService(null);
		setTargetRuntimeConnection(null);
		if (targetRuntimeConnector != null) {
			try {
				targetRuntimeConnector.close();
			} catch (IOException e) {
				logger.log(Level.INFO,
						"Unable to close Target Runtime MBean server connection");
			}
		}
	}

	/**
	 * Sets the private static edit variables into the Factory via a private
	 * method
	 * 
	 * @param host
	 *            weblogic host
	 * @param portNum
	 *            weblogic port
	 * @param userName
	 *            weblogic username
	 * @param userPassword
	 *            weblogic password
	 * @throws JOUIUnabletoConnectException
	 * @throws MalformedObjectNameException
	 * @throws JOUINotInEditSessionException
	 */
	public void initializeEditConnection(String host, String portNum,
			String userName, String userPassword, String keyStore)
			throws IOException, JOUIUnabletoConnectException,
			MalformedObjectNameException, JOUINotInEditSessionException {
		JMXServiceURL serviceURL = null;
		int port = 0;
		try {
			port = Integer.parseInt(portNum);
		} catch (NumberFormatException e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("port.number.is.not.int", portNum));
		}
		Hashtable<String, String> connectProps = new Hashtable<String, String>();
		String urlPath = "/jndi/weblogic.management.mbeanservers.edit";
		try {
			connectProps.put("java.naming.security.principal", userName);
			connectProps.put("java.naming.security.credentials", userPassword);
			connectProps.put("jmx.remote.protocol.provider.pkgs",
					"weblogic.management.remote");
			String protocolToUse = "t3";

			if (isT3S(keyStore)) {
				logger.info("Securing WebLogic edit connection");
				keyStore = SSLSession.getCurrentKeyStore();
			}

			if (keyStore != null && keyStore.trim().length() > 0) {
				System.setProperty("javax.net.ssl.trustStore", keyStore);
				System.setProperty(
						"weblogic.security.SSL.trustedCAKeyStore", keyStore);
				protocolToUse = "t3s";
			}

			try {
				logger.log(Level.FINE, "Using [" + protocolToUse
						+ "] for weblogic edit connection.");
				serviceURL = new JMXServiceURL(protocolToUse, host, port,
						urlPath);
				editConnector = JMXConnectorFactory.connect(serviceURL,
						connectProps);
				logger.log(Level.FINE,
						"Weblogic connection successfully established.");
			} finally {
				if (keyStore != null) {
					System.setProperty("javax.net.ssl.trustStore", "");
					System.setProperty(
							"weblogic.security.SSL.trustedCAKeyStore", "");
				}
			}
			setEditConnection(editConnector.getMBeanServerConnection());
			if (editConnector == null || EDIT_CONNECTION == null) {
				throw new JOUIUnabletoConnectException(
						MessageFormat
								.formatKey("unable.to.connect.to.weblogic"));
			}
			setEditService(new ObjectName(
					"com.bea:Name=EditService,Type=weblogic.management.mbeanservers.edit.EditServiceMBean"));
		} catch (MalformedObjectNameException e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("malformed.url.exception"));
		} catch (COMM_FAILURE e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.connect.weblogic.comm.failure"));
		} catch (UnknownHostException e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.connect.weblogic.unreachable.host"));
		} catch (BAD_OPERATION e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.connect.weblogic.object.nosupport"));
		} catch (IOException e) {

			if (e.getMessage() != null
					&& e.getMessage().contains("Unhandled exception")) {
				throw new JOUIUnabletoConnectException(
						MessageFormat
								.formatKey("unable.to.connect.weblogic.credentials.invalid"));
			} else {
				throw new JOUIUnabletoConnectException(
						MessageFormat
								.formatKey("unable.to.connect.weblogic.io.exception"));
			}
		}
	}

	/**
	 * Clears the private static variables
	 */
	private void cleanupEditConnection() {
		setEditService(null);
		setEditConnection(null);
		if (editConnector != null) {
			try {
				editConnector.close();
			} catch (IOException e) {
				logger.log(Level.INFO,
						"Unable to close Edit MBean server connection");
			}
		}
	}

	/**
	 * Opens the domain runtime, edit and runtime connections to the weblogic
	 * using the given connection parameters.
	 * 
	 * @param hostName
	 *            weblogic host
	 * @param portNum
	 *            weblogic port
	 * @param userName
	 *            weblogic username
	 * @param userPassword
	 *            weblogic password
	 * @param keyStore
	 *            key store file name
	 * @throws IOException
	 * @throws JOUIUnabletoGetMbeanObjectException
	 * @throws MalformedObjectNameException
	 * @throws NullPointerException
	 *             if hostname,userName,password or port is null
	 * @throws JOUIUnabletoConnectException
	 * @throws JOUINotInEditSessionException
	 */
	private void initializeAllConnection(String hostName, String portNum,
			String userName, String userPassword, String keyStore)
			throws IOException, JOUIUnabletoGetMbeanObjectException,
			MalformedObjectNameException, NullPointerException,
			JOUIUnabletoConnectException, JOUINotInEditSessionException {

		// Order is domain runtime, then edit, then runtime. A failure in a later step returns
		// without closing the connections already opened, and they stay set in the static fields.
		initializeDomainRuntimeConnection(hostName, portNum, userName,
				userPassword, keyStore);
		initializeEditConnection(hostName, portNum, userName, userPassword,
				keyStore);
		initializeRuntimeConnection(hostName, portNum, userName, userPassword,
				keyStore);
	}

	/**
	 * Resets all the static parameters used in the factory
	 */
	private void cleanupAllConnection() {
		// Each cleanup logs its own close failure instead of throwing, so all three always run.
		cleanupDomainRuntimeConnection();
		cleanupEditConnection();
		cleanupRuntimeConnection();
	}

	/**
	 * Starts an edit session into the weblogic configured for the given
	 * instance and enables on cluster support if the target is a cluster
	 * 
	 * @param hostName
	 *            given weblogic server's host
	 * @param portNum
	 *            weblogic port number
	 * @param userName
	 *            weblogic username
	 * @param userPassword
	 *            weblogic password
	 * @param target
	 *            Target type of the deployable, can be either Admin server or
	 *            Cluster
	 * @param rollbackFlag
	 *            rollback flag
	 * @param keyStore
	 * @throws IOException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws JOUIUnabletoGetMbeanObjectException
	 * @throws MalformedObjectNameException
	 * @throws NullPointerException
	 * @throws JOUIUnabletoConnectException
	 * @throws JOUIInvalidInputException
	 * @throws JOUINotInEditSessionException
	 */
	public void openEditSession(String hostName, String portNum,
			String userName, String userPassword, String target,
			String rollbackFlag, String keyStore) throws IOException,
			JOUIUnabletoGetMbeanObjectException, InstanceNotFoundException,
			AttributeNotFoundException, MBeanException, ReflectionException,
			MalformedObjectNameException, NullPointerException,
			JOUIUnabletoConnectException, JOUIInvalidInputException,
			JOUINotInEditSessionException {

		// Validation runs before any connection is opened. A null flag leaves the rollback setting
		// from any earlier session unchanged. Only "true" or "false" in any case is accepted, so
		// "yes" throws JOUIInvalidInputException.
		if (rollbackFlag != null) {
			if (rollbackFlag.equalsIgnoreCase("true")
					|| rollbackFlag.equalsIgnoreCase("false")) {
				setSessionRollBackEnabled(Boolean.valueOf(rollbackFlag));
			} else {
				throw new JOUIInvalidInputException(
						MessageFormat
								.formatKey("invalid.value.for.roll.back"));
			}
		}

		// A null target skips cluster detection entirely. TARGET_CLUSTER and the member fields
		// keep whatever an earlier session left in them.
		if (target == null) {
			logger.log(Level.INFO,
					"Deployment and configuration on cluster support disabled");
		}
		openEditSession(hostName, portNum, userName, userPassword, target, keyStore);

	}

	/**
	 * Starts an edit session into the weblogic configured for the given
	 * instance and enables on cluster support if the target is a cluster
	 * 
	 * @param hostName
	 *            given weblogic server's host
	 * @param portNum
	 *            weblogic port number
	 * @param userName
	 *            weblogic username
	 * @param userPassword
	 *            weblogic password
	 * @param target
	 *            Target type of the deployable, can be either Admin server or
	 *            Cluster
	 * @param keyStore
	 *            location of the key store file
	 * @throws IOException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws JOUIUnabletoGetMbeanObjectException
	 * @throws MalformedObjectNameException
	 * @throws NullPointerException
	 * @throws JOUIUnabletoConnectException
	 * @throws JOUIInvalidInputException
	 * @throws JOUINotInEditSessionException
	 */
	public void openEditSession(String hostName, String portNum,
			String userName, String userPassword, String target, String keyStore)
			throws IOException, JOUIUnabletoGetMbeanObjectException,
			InstanceNotFoundException, AttributeNotFoundException,
			MBeanException, ReflectionException, MalformedObjectNameException,
			NullPointerException, JOUIUnabletoConnectException,
			JOUIInvalidInputException, JOUINotInEditSessionException {
		// Connections are opened and the edit session is started before the target is checked. An
		// invalid target therefore throws with the edit session already open.
		initializeAllConnection(hostName, portNum, userName, userPassword,
				keyStore);
		WeblogicSessionManager wsm = new WeblogicSessionManager();
		wsm.openEditSession();
		if (target != null) {
			Target tgt = new Target(target);
			if (tgt.isCluster()) {
				setSessionTargetCluster(true);
				setSessionMemberServerCount(tgt.getClusterMembersCount());
				setSessionMemeberServerList(tgt.getClusterMembers().split(","));
				// The reported member count must equal the number of comma-separated names; for
				// example, count 3 with "ms1,ms2" throws. An empty member string splits into one
				// empty name, so it passes only when the count is 1.
				if (getSessionMemeberServerList().length != getSessionMemberServerCount()) {
					logger.log(Level.SEVERE,
							"Unable to get member servers for cluster "
									+ target);
					throw new JOUIUnabletoGetMbeanObjectException(
							MessageFormat.formatKey("unable.to.get.member.servers", target));
				} else {
					logger.log(Level.INFO,
							"WebLogic edit session detected the target as a cluster("
									+ getSessionMemberServerCount()
									+ " members)");
				}

			} else if (tgt.isServer()) {
				// A server target resets only the cluster flag. Member count and list keep their
				// earlier values.
				setSessionTargetCluster(false);
				logger.log(Level.INFO,
						"WebLogic edit session detected the target as a server");
			} else {
				logger.log(Level.SEVERE,
						"WebLogic edit session recieved an invalid target '"
								+ target + "'");
				throw new JOUIInvalidInputException(
						MessageFormat.formatKey("weblogic.edit.session.invalid.target", target));
			}
		}
	}

	/**
	 * Closes the edit session
	 * 
	 * @throws JOUIUnabletoGetMbeanObjectException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws JOUINotInEditSessionException
	 **/
	public void closeEditSession() throws InstanceNotFoundException,
			AttributeNotFoundException, MBeanException, ReflectionException,
			IOException, JOUIUnabletoGetMbeanObjectException,
			JOUINotInEditSessionException {
		WeblogicSessionManager wsm = new WeblogicSessionManager();
		wsm.closeEditSession();
	}

	/**
	 * Saves the edit session
	 * 
	 * @throws JOUIUnabletoGetMbeanObjectException
	 * @throws IOException
	 * @throws ReflectionException
	 * @throws MBeanException
	 * @throws InstanceNotFoundException
	 * @throws AttributeNotFoundException
	 * @throws JOUINotInEditSessionException
	 * 
	 * 
	 * **/
	public void saveEditSession() throws AttributeNotFoundException,
			InstanceNotFoundException, MBeanException, ReflectionException,
			IOException, JOUIUnabletoGetMbeanObjectException,
			JOUINotInEditSessionException {
		WeblogicSessionManager wsm = new WeblogicSessionManager();
		wsm.saveEditSession();
	}

	/**
	 * Saves the edit session and cleans up the connections
	 * 
	 * @throws JOUIUnabletoGetMbeanObjectException
	 * @throws IOException
	 * @throws ReflectionException
	 * @throws MBeanException
	 * @throws InstanceNotFoundException
	 * @throws AttributeNotFoundException
	 * @throws JOUINotInEditSessionException
	 * 
	 * 
	 * **/
	public void saveCloseEditSession() throws AttributeNotFoundException,
			InstanceNotFoundException, MBeanException, ReflectionException,
			IOException, JOUIUnabletoGetMbeanObjectException,
			JOUINotInEditSessionException {
		// Connections are cleaned up only when both save and close succeed. An exception from
		// either leaves them open.
		WeblogicSessionManager wsm = new WeblogicSessionManager();
		wsm.saveEditSession();
		wsm.closeEditSession();
		cleanupAllConnection();
	}

	/**
	 * Cleans up the edit connections
	 * 
	 * @throws JOUIUnabletoGetMbeanObjectException
	 * @throws IOException
	 * @throws ReflectionException
	 * @throws MBeanException
	 * @throws InstanceNotFoundException
	 * @throws AttributeNotFoundException
	 * @throws JOUINotInEditSessionException
	 * 
	 * 
	 * **/
	public void cleanupEditSession() throws AttributeNotFoundException,
			InstanceNotFoundException, MBeanException, ReflectionException,
			IOException, JOUIUnabletoGetMbeanObjectException,
			JOUINotInEditSessionException {
		// Only the edit connection is released. Domain runtime and runtime connections stay open.
		cleanupEditConnection();
	}
	
	/**
	 * Opens a read session on the weblogic using weblogic connection parameters
	 * 
	 * @param hostName
	 *            weblogic host
	 * @param portNum
	 *            weblogic port
	 * @param userName
	 *            weblogic user name
	 * @param userPassword
	 *            weblogic password
	 * @param keyStore
	 *            key store file name
	 * @throws IOException
	 * @throws JOUIUnabletoGetMbeanObjectException
	 * @throws MalformedObjectNameException
	 * @throws NullPointerException
	 * @throws JOUIUnabletoConnectException
	 * @throws JOUINotInEditSessionException
	 */
	public void openReadSession(String hostName, String portNum,
			String userName, String userPassword, String keyStore)
			throws IOException, JOUIUnabletoGetMbeanObjectException,
			MalformedObjectNameException, NullPointerException,
			JOUIUnabletoConnectException, JOUINotInEditSessionException {
		// A read session opens no edit connection, so getEditConnection fails during it unless an
		// edit session is also open.
		initializeDomainRuntimeConnection(hostName, portNum, userName,
				userPassword, keyStore);
		initializeRuntimeConnection(hostName, portNum, userName, userPassword,
				keyStore);
	}

	/**
	 * Closes a readsession on the weblogic
	 */
	public void closeReadSession() {
		cleanupDomainRuntimeConnection();
		cleanupRuntimeConnection();
	}

	/**
	 * Opens a target runtime connection to the weblogic domain and identifies
	 * if the target is a cluster or server
	 * 
	 * @param hostName
	 *            weblogic host
	 * @param portNum
	 *            weblogic port
	 * @param userName
	 *            weblogic user name
	 * @param userPassword
	 *            weblogic password
	 * @param target
	 *            target name on which runtime MBean needs to be obtained
	 * @param keyStore
	 *            keyStore file name
	 * @param clusterMember
	 *            if the target is a cluster, then this argument specifies the
	 *            member server
	 * @throws MalformedObjectNameException
	 * @throws NullPointerException
	 * @throws IOException
	 * @throws JOUIUnabletoGetMbeanObjectException
	 * @throws JOUIUnabletoConnectException
	 * @throws NamingException
	 * @throws JOUINotInEditSessionException
	 * @throws JOUITargetNotFoundException
	 */
	public void openTargetRuntimeConnection(String hostName, String portNum,
			String userName, String userPassword, String target,
			String keyStore, String clusterMember)
			throws MalformedObjectNameException, NullPointerException,
			IOException, JOUIUnabletoGetMbeanObjectException,
			JOUIUnabletoConnectException, JOUINotInEditSessionException,
			AttributeNotFoundException, InstanceNotFoundException,
			MBeanException, ReflectionException, NamingException,
			JOUITargetNotFoundException {
		// The domain runtime connection is opened before the target is resolved and its own
		// runtime connection opened.
		initializeDomainRuntimeConnection(hostName, portNum, userName,
				userPassword, keyStore);
		initializeTargetRuntimeConnection(hostName, portNum, userName,
				userPassword, target, keyStore, clusterMember);
	}

	/**
	 * Closes the target runtime connection
	 */
	public void closeTargetRuntimeConnection() {
		cleanupDomainRuntimeConnection();
		cleanupTargetRuntimeConnection();
	}
	
	/**
	 * Probes the domain runtime endpoint over plain t3 only; no trust store is set, even when
	 * secure connections are configured. It returns true only when a connector is obtained. It
	 * throws for an unknown host, bad credentials, a CORBA communication failure or a refused
	 * port, and returns false for anything else. The connector is closed again, not kept.
	 */
	public boolean checkT3Connection(String host, int portNum, String userName,
			String userPassword) throws JOUIUnabletoConnectException {
		JMXServiceURL serviceURL = null;
		boolean result = false;
		Hashtable<String, String> connectProps = new Hashtable<String, String>();
		String protocolToUse = "t3";

		String urlPath = "/jndi/weblogic.management.mbeanservers.domainruntime";
		try {
			try {
				connectProps.put("java.naming.security.principal", userName);
				connectProps.put("java.naming.security.credentials",
						userPassword);
				connectProps.put("jmx.remote.protocol.provider.pkgs",
						"weblogic.management.remote");
				logger.log(Level.INFO, "Using [" + protocolToUse
						+ "] for connecting to weblogic.");
				serviceURL = new JMXServiceURL(protocolToUse, host, portNum,
						urlPath);

				JMXConnector connector = JMXConnectorFactory.connect(serviceURL, connectProps);
				if (connector == null) {
					throw new JOUIUnabletoConnectException(
							MessageFormat
									.formatKey("unable.to.connect.to.weblogic"));
				}
				connector.close();

				logger.log(Level.INFO, "Weblogic connection successfully established.");
				result = true;
			} catch (IOException e) {
				// Rethrows the innermost cause instead of the IOException itself, so the catches
				// below match on what actually failed, such as an UnknownHostException wrapped by
				// the connector.
				throw getRootCause(e, 0);
			}
		} catch (UnknownHostException e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("wl.unable.connect.invalid.host"));
		} catch (SecurityException e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.connect.weblogic.credentials.invalid"));
		} catch (COMM_FAILURE e) {
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.connect.weblogic.comm.failure"));
		} catch (ConnectException e) {
			// A refused connection is reported as a bad port. Any other RMI connect failure is
			// only logged, and the method then returns false.
			if(e.getMessage().contains("Connection refused"))
				throw new JOUIUnabletoConnectException(MessageFormat.formatKey("wl.unable.connect.invalid.port"));
			else
				logger.info("java.rmi.ConnectException : " + e.getMessage());
		}catch (Throwable e) {
			// Any other failure is reported as false rather than thrown, including a root cause
			// that none of the catches above match.
			logger.info(e.getClass() + " : " + e.getMessage());
			result = false;
		}

		return result;
	}

	/**
	 * Walks the cause chain one level per call and stops after six levels, so a long or cyclic
	 * chain cannot recurse without end. The chain a->b->c gives c. The chain a->b->...->j gives g,
	 * the seventh element, which may still have a cause of its own. A null th throws
	 * NullPointerException.
	 */
	public Throwable getRootCause(Throwable th, int limit) {
		Throwable rootCause = th;
		if (th.getCause() != null) {
			if (++limit > 5) {
				rootCause = th.getCause();
			} else {
				rootCause = getRootCause(th.getCause(), limit);
			}
		}

		return rootCause;
	}

	public void performWebLogicInstallOperations(String configXML,
			String installTypes, String configPropertyLocation,String secureVariables, boolean deployment)
	throws InstanceNotFoundException, AttributeNotFoundException,
	InvalidAttributeValueException, RuntimeMBeanException,
	MalformedObjectNameException, MBeanException, ReflectionException,
	NullPointerException, IOException, JOUITargetNotFoundException,
	JOUICreateMethodFailedException,
	JOUIDependantResourceNotFoundException,
	JOUIUnabletoGetMbeanObjectException,
	JOUIEncryptionFailedException, JOUIInvalidInputException,
	JOUINotInEditSessionException, JOUIUnDeploymentException,
	JOUIDeploymentException, JOUINotSupportedException,
	JOUIUnabletoConnectException, NamingException {

		InstallType installType = new InstallType(installTypes);
		// Set as a JVM-wide property before the bean definitions are loaded. System.setProperty
		// throws NullPointerException for a null location.
		System.setProperty("OUI_DATA_PROPERTIES_LOC", configPropertyLocation);
		// Beans are created one at a time in defined order. The first exception stops the
		// remaining beans and leaves the earlier ones created.
		Map<String, Object> beans = SpringUtil
		.getBeansInDefinedOrder(configXML, ConfigObject.class);
		logger.info("Installation type is :" + installType.toString());


		Map<String, String> secureVariablesMap = CoreUtils
		.getPropertyMap(secureVariables);

		for (java.util.Map.Entry<String, Object> beanPair : beans.entrySet()) {

			ConfigObject config = (ConfigObject) beanPair.getValue();

			// The deployment flag splits the beans into two passes. False processes everything
			// except WebLogicDeployable beans; true processes only those.
			if (!deployment && config instanceof WebLogicDeployable) {
				logger.info("Skipping deployments, it's meant to be processed later");
				continue;
			}

			if (deployment && !(config instanceof WebLogicDeployable)) {
				continue;
			}

			// A bean class without BeanType is never created, only warned about.
			if (config.getClass().isAnnotationPresent(BeanType.class)) {

				BeanType annotation = config.getClass().getAnnotation(
						BeanType.class);

				if(isProcessingNeeded(installType, annotation)){

					logger.info("Processing  bean " + beanPair.getKey());
					if ((config instanceof SecureObject)) {
						// An empty secure variables map means setSecureVariables is not called at
						// all.
						if(!secureVariablesMap.isEmpty()) {
							logger.info("Setting secure variables map");
							((SecureObject) config)
							.setSecureVariables(secureVariablesMap);
						}
					}
					config.create();
				}else{
					logger.info("Ignoring bean " + beanPair.getKey());
				}

			} else {
				logger.warning("Required annotation not present, ignoring bean " + beanPair.getKey());
			}
		}

	}

	private boolean isProcessingNeeded(InstallType installType,
			BeanType annotation) {
		boolean process = false;
		// A bean is processed when any one of its types matches. An empty values list means it is
		// never processed.
		for (BeanType.Type value : annotation.values()) {

			process = isProcessingNeededImpl(installType, value);
			if(process){
				break; //We should process it as one of the  value is matching
			}
		}

		return process;
	}

	private boolean isProcessingNeededImpl(InstallType installType, BeanType.Type value) {
		// Starts true, so types other than the six checked below always match. Each pair is
		// exclusive; for example, a WL_CLUSTER bean under a non-cluster install is skipped, and so
		// is a WL_STANDALONE bean under a cluster install.
		boolean process = true;

		// Skip the bean when its type does not match the install type
		if(value== BeanType.Type.WL_STANDALONE){
			if(installType.isWlCluster()){
				process=false;
			}
		}

		if(value== BeanType.Type.WL_CLUSTER){
			if(!installType.isWlCluster()){
				process=false;
			}
		}


		if(value == BeanType.Type.DB_STANDALONE){
			if(installType.isDbRac()){
				process=false;
			}
		}

		if(value == BeanType.Type.DB_RAC){
			if(!installType.isDbRac()){
				process=false;
			}
		}


		if(value == BeanType.Type.LDAP_EXTERNAL){
			if(installType.isLdapEmbedded()){
				process=false;
			}
		}

		if(value == BeanType.Type.LDAP_EMBEDDED){
			if(!installType.isLdapEmbedded()){
				process=false;
			}
		}

		return process;
	}


	@SuppressWarnings("unchecked")
	public void performWebLogicUnInstallOperations(String configXML,
			String installTypes, String configPropertyLocation,String secureVariables, boolean deployment)
	throws InstanceNotFoundException, AttributeNotFoundException,
	InvalidAttributeValueException, RuntimeMBeanException,
	MalformedObjectNameException, MBeanException, ReflectionException,
	NullPointerException, IOException, JOUITargetNotFoundException,
	JOUICreateMethodFailedException,
	JOUIDependantResourceNotFoundException,
	JOUIUnabletoGetMbeanObjectException,
	JOUIEncryptionFailedException, JOUIInvalidInputException,
	JOUINotInEditSessionException, JOUIUnDeploymentException,
	JOUIDeploymentException, JOUINotSupportedException,
	JOUIUnabletoConnectException, NamingException {

		InstallType installType = new InstallType(installTypes);
		logger.info("Installation type is :" + installType.toString());


		System.setProperty("OUI_DATA_PROPERTIES_LOC", configPropertyLocation);

		Map<String, String> secureVariablesMap = CoreUtils
		.getPropertyMap(secureVariables);

		// Reverse defined order, so beans are deleted in the opposite order to the one install
		// creates them in.
		List<Object> beans = SpringUtil.getBeansInReverseDefinedOrder(configXML, ConfigObject.class);

		for (Object bean : beans) {

			ConfigObject config =(ConfigObject)bean;
			
			// Same two-pass split as install: deployables only when deployment is true, everything
			// else otherwise.
			if (!deployment && config instanceof WebLogicDeployable) {
				logger.info("Skipping deployments, it's meant to be processed later");
				continue;
			}
			
			if(deployment && !(config instanceof WebLogicDeployable)) {
				continue;
			}

			if (config.getClass().isAnnotationPresent(BeanType.class)) {

				BeanType annotation = config.getClass().getAnnotation(
						BeanType.class);

				if (isProcessingNeeded(installType, annotation)) {


					logger.info("Processing  bean " + config);

					if ((config instanceof SecureObject)) {
						if (!secureVariablesMap.isEmpty()) {
							logger.info("Setting secure variables map");
							((SecureObject) config)
							.setSecureVariables(secureVariablesMap);
						}
					}

					config.delete();

				}else{
					logger.info("Ignoring bean " + config);	
				}

			} else {
				logger.warning("Required annotation not present, ignoring bean " + config);
			}
		}

	}

}
