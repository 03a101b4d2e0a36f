/*
 * Wraps one named server or cluster of a domain and reads or changes its configuration and runtime
 * state through JMX calls. Most remote methods follow one path: a dynamic target first asks a new
 * WeblogicFactory to set up a domain runtime connection, plus an edit connection for writes. The
 * method then takes that connection and the domain configuration or service ObjectName from
 * WeblogicFactory's static getters. It finds the target by name with lookupServer or
 * lookupCluster, reads attributes over the domain connection and writes them over the edit
 * connection. Cluster operations split the member list from getClusterMembers and build a plain
 * single-name Target for each member, which uses whatever connections the factory already holds.
 * Start and shutdown invoke the lifecycle runtime and poll the returned task every two seconds
 * until it completes, fails or times out.
 */
package oui.j2ee.core.rbo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.naming.NamingException;

import oui.j2ee.core.exception.JOUICreateMethodFailedException;
import oui.j2ee.core.exception.JOUIEncryptionFailedException;
import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.exception.JOUIOperationTimedOutException;
import oui.j2ee.core.exception.JOUITargetNotFoundException;
import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.exception.JOUIUnabletoFindException;
import oui.j2ee.core.exception.JOUIUnabletoGetMbeanObjectException;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.util.CoreUtils;
import oui.j2ee.core.util.WeblogicSecurityUtil;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

/**
 * This class represents the target (server or cluster).
 */
public class Target {

	/**Logger*/
	private static final Logger logger = Logger.getLogger(Target.class.getName());

	/** Instance variables */
	private String name = null;
	/**
	 * Host, port, user, password and keyStore are set only by the six-argument constructor and are
	 * passed to the factory's initialize calls only when isDynamic is true; for a name-only target
	 * they stay null and are never read for a connection.
	 */
	private String host = null;
	private String port = null;
	private String user = null;
	private String password = null;
	private String keyStore = null;
	/**
	 * Decides in every method that checks it whether connections are opened from this target's own
	 * host and credentials (true) or taken as already present in WeblogicFactory (false).
	 */
	private Boolean isDynamic = false;
	/**
	 * Kept as a string and parsed with Integer.parseInt in shutdownTarget, so a non-numeric value
	 * fails there with NumberFormatException; null means the default of 300.
	 */
	private String shutdownTimeout = null;
	/**
	 * Parsed with Integer.parseInt in startTarget; null means the default of 300, and a
	 * non-numeric value fails with NumberFormatException when the start is polled.
	 */
	private String startupTimeout = null;
	/**
	 * Parsed with Boolean.parseBoolean in shutdownTarget: null keeps the default true, "TRUE" or
	 * "true" gives true, and any other text, including "yes", gives false.
	 */
	private String ignoreSessions = null;

	/** Methods */
	public Target(final String name) {
		// A name-only target leaves isDynamic false, so every remote call relies on connections
		// already held by WeblogicFactory; member targets built inside cluster loops are made this
		// way.
		this.name = name;
	}

	/**
	 * Builds a target that opens its own connections: each remote method passes these five values
	 * to WeblogicFactory before reading the static connection getters.
	 */
	public Target(final String name, final String host, final String port, final String user, final String password,
			final String keyStore) {
		// Delegates the name to the one-argument constructor, then marks the target dynamic before
		// storing the connection values, so isDynamic is true for every target built here.
		this(name);
		this.isDynamic = true;
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.keyStore = keyStore;
	}

	public String getName() {
		return this.name;
	}

	public String getHost() {
		return this.host;
	}

	public String getPort() {
		return this.port;
	}

	public String getUser() {
		return this.user;
	}

	public String getPassword() {
		return this.password;
	}

	public String getKeyStore() {
		return this.keyStore;
	}

	/**
	 * Returns the boxed field; it is auto-unboxed in each if test, and it is never null because
	 * both constructors leave it set.
	 */
	public Boolean isDynamic() {
		return this.isDynamic;
	}

	public String getStartupTimeout() {
		return this.startupTimeout;
	}

	/**
	 * The value is not checked here; a bad string surfaces only when startTarget parses it.
	 */
	public void setStartupTimeout(final String startupTimeout) {
		this.startupTimeout = startupTimeout;
	}

	public String getShutdownTimeout() {
		return this.shutdownTimeout;
	}

	/**
	 * Also passed on as the Integer timeout argument of the remote shutdown operation, not only
	 * used for the local poll limit.
	 */
	public void setShutdownTimeout(final String shutdownTimeout) {
		this.shutdownTimeout = shutdownTimeout;
	}

	public String getIgnoreSessions() {
		return this.ignoreSessions;
	}

	/**
	 * Only read by shutdownTarget, where it becomes the second argument of the shutdown operation.
	 */
	public void setIgnoreSessions(final String ignoreSessions) {
		this.ignoreSessions = ignoreSessions;
	}

	/**
	 * Reports whether the domain configuration has a cluster of this name by invoking
	 * lookupCluster and treating a non-null ObjectName as found; throws
	 * JOUIUnabletoConnectException when either the connection or the domain configuration is
	 * missing.
	 */
	public boolean isCluster() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			JOUINotInEditSessionException, NullPointerException, JOUIUnabletoConnectException {
		boolean cluster = false;
		// Dynamic targets re-initialize the factory's domain runtime connection on each call, so
		// repeated isCluster calls each go through this set-up.
		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		// Both values come from static getters, so they reflect whatever the factory last
		// initialized, whether from this target or an earlier one.
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection != null) && (domainObject != null)) {
			// Invokes the operation by name with a single String argument and its signature array;
			// a null result counts as no such cluster, which returns false without an exception.
			final ObjectName lookupObj = (ObjectName) domainConnection.invoke(domainObject, "lookupCluster",
					new Object[] { this.getName() }, new String[] { "java.lang.String" });

			if (lookupObj == null) {
				logger.log(Level.FINER, "Cluster " + this.getName() + " not exist");
				cluster = false;
			} else {
				cluster = true;
			}
		} else {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}

		return cluster;
	}

	/**
	 * Same pattern as isCluster but with lookupServer; a name that is both a server and a cluster
	 * would return true from both methods.
	 */
	public boolean isServer() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			JOUINotInEditSessionException, NullPointerException, JOUIUnabletoConnectException {
		boolean server = false;

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection != null) && (domainObject != null)) {
			// A null ObjectName from lookupServer means the configuration has no server of that
			// name, logged at FINER and returned as false.
			final ObjectName lookupObj = (ObjectName) domainConnection.invoke(domainObject, "lookupServer",
					new Object[] { this.getName() }, new String[] { "java.lang.String" });

			if (lookupObj == null) {
				logger.log(Level.FINER, "Server " + this.getName() + " not exist");
				server = false;
			} else {
				server = true;
			}
		} else {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}

		return server;
	}

	/**
	 * Returns a map from server name to ServerRuntime ObjectName built from the domain service's
	 * ServerRuntimes list, which the JMX runtime fills with servers that currently have a runtime.
	 * Throws when the list is empty or a connection is missing.
	 */
	public HashMap<String, ObjectName> getServerRuntime() throws JOUIUnabletoConnectException,
			AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			JOUITargetNotFoundException, JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException {
		/** Return type */
		final HashMap<String, ObjectName> serverRuntimeMap = new HashMap<String, ObjectName>();
		// Reused for each runtime's Name in the loop; the last value is not used after it.
		String serverName = null;

		/** Local members */
		ObjectName[] serverRuntimes = null;
		ObjectName memberServerRuntime = null;

		/** Begin */
		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		// This method needs the domain service as well as the configuration object, because
		// ServerRuntimes is read from the service.
		final ObjectName domainService = WeblogicFactory.getDomainService();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection != null) && (domainService != null) && (domainObject != null)) {
			// A server that is configured but has no runtime is absent from this array, so it
			// never gets a key in the map.
			serverRuntimes = (ObjectName[]) domainConnection.getAttribute(domainService, "ServerRuntimes");

			// An empty array aborts with JOUITargetNotFoundException rather than returning an
			// empty map, so callers never see an empty result.
			if (serverRuntimes.length == 0) {
				logger.log(Level.SEVERE, "No targets available in the domain");
				throw new JOUITargetNotFoundException(MessageFormat.formatKey("no.targets.available.in.domain"));
			}

			// Keys are the exact Name values, so later lookups with get are case-sensitive: a
			// target named "ms1" does not find a runtime named "MS1".
			for (final ObjectName serverRuntime : serverRuntimes) {
				serverName = (String) domainConnection.getAttribute(serverRuntime, "Name");
				serverRuntimeMap.put(serverName, serverRuntime);
			}

			// isCluster runs its own lookup here, and for a dynamic target it also initializes the
			// connection again.
			if ((isCluster())) {
				final String members = getClusterMembers();
				// getClusterMembers ends its list with a comma, and String.split drops trailing
				// empty strings, so "ms1,ms2," splits into two names.
				final String[] membersList = members.split(",");
				for (final String memberName : membersList) {
					memberServerRuntime = serverRuntimeMap.get(memberName);
					// A member with no running runtime is absent from the map and is skipped
					// without an error.
					if (memberServerRuntime != null) {
						serverRuntimeMap.put(
								(String) domainConnection.getAttribute(memberServerRuntime, "Name"),
								memberServerRuntime);
					}
				}
			} else {
				// For a single server the lookup uses this target's name; when that server has no
				// runtime nothing is added.
				memberServerRuntime = serverRuntimeMap.get(this.getName());
				if (memberServerRuntime != null) {
					serverRuntimeMap.put(
							(String) domainConnection.getAttribute(memberServerRuntime, "Name"),
							memberServerRuntime);
				}
			}
		} else {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}

		return serverRuntimeMap;
	}

	/**
	 * Returns a map from server name to the JavaVendor attribute of that server's JVMRuntime,
	 * covering each running cluster member or the single running server. Stopped servers are left
	 * out, so the map can be empty even though the call succeeds.
	 */
	public HashMap<String, String> getJavaVendor() throws MalformedObjectNameException, IOException,
			JOUIUnabletoConnectException, InstanceNotFoundException, AttributeNotFoundException, MBeanException,
			ReflectionException, NullPointerException, JOUIUnabletoGetMbeanObjectException, JOUITargetNotFoundException,
			JOUINotInEditSessionException {
		/** Return type */
		final HashMap<String, String> map = new HashMap<String, String>();
		// A private name-to-runtime map is built here rather than calling getServerRuntime, so
		// each of the four JVM methods queries the domain on its own.
		final HashMap<String, ObjectName> serverRuntimeMap = new HashMap<String, ObjectName>();
		String serverName = null;

		/** Local members */
		ObjectName[] serverRuntimes = null;
		ObjectName memberServerRuntime = null;

		/** Begin */
		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainService = WeblogicFactory.getDomainService();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		// Unlike isCluster, all three objects are checked up front and the failure is thrown
		// before any attribute is read.
		if ((domainConnection == null) || (domainService == null) || (domainObject == null)) {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}

		serverRuntimes = (ObjectName[]) domainConnection.getAttribute(domainService, "ServerRuntimes");

		if (serverRuntimes.length == 0) {
			logger.log(Level.SEVERE, "No targets available in the domain");
			throw new JOUITargetNotFoundException(MessageFormat.formatKey("no.targets.available.in.domain"));
		}

		for (final ObjectName serverRuntime : serverRuntimes) {
			serverName = (String) domainConnection.getAttribute(serverRuntime, "Name");
			serverRuntimeMap.put(serverName, serverRuntime);
		}

		// Members are checked in list order; each one found among the runtimes gets one map entry.
		if ((isCluster())) {
			final String members = getClusterMembers();
			final String[] membersList = members.split(",");
			for (final String memberName : membersList) {
				memberServerRuntime = serverRuntimeMap.get(memberName);
				if (memberServerRuntime != null) {
					// The JVMRuntime attribute is an ObjectName of a child MBean, which is then
					// queried for the vendor string.
					final ObjectName jvmRuntime = (ObjectName) domainConnection.getAttribute(memberServerRuntime,
							"JVMRuntime");
					// The key is the Name read back from the runtime, which equals memberName
					// because the map was keyed by that same attribute.
					map.put((String) domainConnection.getAttribute(memberServerRuntime, "Name"),
							(String) domainConnection.getAttribute(jvmRuntime, "JavaVendor"));
				}
			}
		} else {
			memberServerRuntime = serverRuntimeMap.get(this.getName());
			if (memberServerRuntime != null) {
				final ObjectName jvmRuntime = (ObjectName) domainConnection.getAttribute(memberServerRuntime,
						"JVMRuntime");
				map.put((String) domainConnection.getAttribute(memberServerRuntime, "Name"),
						(String) domainConnection.getAttribute(jvmRuntime, "JavaVendor"));
			}
		}

		return map;
	}

	/**
	 * Same flow as getJavaVendor, but each value is the JavaVersion attribute of the server's
	 * JVMRuntime.
	 */
	public HashMap<String, String> getJavaVersion() throws MalformedObjectNameException, IOException,
			JOUIUnabletoConnectException, InstanceNotFoundException, AttributeNotFoundException, MBeanException,
			ReflectionException, NullPointerException, JOUIUnabletoGetMbeanObjectException, JOUITargetNotFoundException,
			JOUINotInEditSessionException {
		/** Return type */
		final HashMap<String, String> map = new HashMap<String, String>();
		final HashMap<String, ObjectName> serverRuntimeMap = new HashMap<String, ObjectName>();
		String serverName = null;

		/** Local members */
		ObjectName[] serverRuntimes = null;
		ObjectName memberServerRuntime = null;

		/** Begin */
		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainService = WeblogicFactory.getDomainService();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection == null) || (domainService == null) || (domainObject == null)) {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}

		serverRuntimes = (ObjectName[]) domainConnection.getAttribute(domainService, "ServerRuntimes");

		if (serverRuntimes.length == 0) {
			logger.log(Level.SEVERE, "No targets available in the domain");
			throw new JOUITargetNotFoundException(MessageFormat.formatKey("no.targets.available.in.domain"));
		}

		for (final ObjectName serverRuntime : serverRuntimes) {
			serverName = (String) domainConnection.getAttribute(serverRuntime, "Name");
			serverRuntimeMap.put(serverName, serverRuntime);
		}

		// A cluster yields one entry per running member; a member without a runtime is silently
		// left out of the result.
		if ((isCluster())) {
			final String members = getClusterMembers();
			final String[] membersList = members.split(",");
			for (final String memberName : membersList) {
				memberServerRuntime = serverRuntimeMap.get(memberName);
				if (memberServerRuntime != null) {
					final ObjectName jvmRuntime = (ObjectName) domainConnection.getAttribute(memberServerRuntime,
							"JVMRuntime");
					map.put((String) domainConnection.getAttribute(memberServerRuntime, "Name"),
							(String) domainConnection.getAttribute(jvmRuntime, "JavaVersion"));
				}
			}
		} else {
			// For a single server the map has at most one entry, keyed by that server's runtime
			// Name.
			memberServerRuntime = serverRuntimeMap.get(this.getName());
			if (memberServerRuntime != null) {
				final ObjectName jvmRuntime = (ObjectName) domainConnection.getAttribute(memberServerRuntime,
						"JVMRuntime");
				map.put((String) domainConnection.getAttribute(memberServerRuntime, "Name"),
						(String) domainConnection.getAttribute(jvmRuntime, "JavaVersion"));
			}
		}

		return map;
	}

	/**
	 * Same flow as getJavaVendor, but each value is the JavaVMVendor attribute of the server's
	 * JVMRuntime.
	 */
	public HashMap<String, String> getJavaVmVendor() throws MalformedObjectNameException, IOException,
			JOUIUnabletoConnectException, InstanceNotFoundException, AttributeNotFoundException, MBeanException,
			ReflectionException, NullPointerException, JOUIUnabletoGetMbeanObjectException, JOUITargetNotFoundException,
			JOUINotInEditSessionException {
		/** Return type */
		final HashMap<String, String> map = new HashMap<String, String>();
		final HashMap<String, ObjectName> serverRuntimeMap = new HashMap<String, ObjectName>();
		String serverName = null;

		/** Local members */
		ObjectName[] serverRuntimes = null;
		ObjectName memberServerRuntime = null;

		/** Begin */
		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainService = WeblogicFactory.getDomainService();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection == null) || (domainService == null) || (domainObject == null)) {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}

		serverRuntimes = (ObjectName[]) domainConnection.getAttribute(domainService, "ServerRuntimes");

		if (serverRuntimes.length == 0) {
			logger.log(Level.SEVERE, "No targets available in the domain");
			throw new JOUITargetNotFoundException(MessageFormat.formatKey("no.targets.available.in.domain"));
		}

		for (final ObjectName serverRuntime : serverRuntimes) {
			serverName = (String) domainConnection.getAttribute(serverRuntime, "Name");
			serverRuntimeMap.put(serverName, serverRuntime);
		}

		// isCluster and getClusterMembers each perform their own lookups on top of the runtime
		// scan above.
		if ((isCluster())) {
			final String members = getClusterMembers();
			final String[] membersList = members.split(",");
			for (final String memberName : membersList) {
				memberServerRuntime = serverRuntimeMap.get(memberName);
				if (memberServerRuntime != null) {
					final ObjectName jvmRuntime = (ObjectName) domainConnection.getAttribute(memberServerRuntime,
							"JVMRuntime");
					map.put((String) domainConnection.getAttribute(memberServerRuntime, "Name"),
							(String) domainConnection.getAttribute(jvmRuntime, "JavaVMVendor"));
				}
			}
		} else {
			memberServerRuntime = serverRuntimeMap.get(this.getName());
			if (memberServerRuntime != null) {
				final ObjectName jvmRuntime = (ObjectName) domainConnection.getAttribute(memberServerRuntime,
						"JVMRuntime");
				map.put((String) domainConnection.getAttribute(memberServerRuntime, "Name"),
						(String) domainConnection.getAttribute(jvmRuntime, "JavaVMVendor"));
			}
		}

		return map;
	}

	/**
	 * Returns each running server's maximum heap in megabytes from JVMRuntime's HeapSizeMax,
	 * adding a small allowance when that server's Java vendor contains "sun". It depends on
	 * getJavaVendor for the vendor and stops at the first server whose vendor is missing.
	 */
	public HashMap<String, Long> getJavaVmMaxHeapMB() throws MalformedObjectNameException, IOException,
			JOUIUnabletoConnectException, InstanceNotFoundException, AttributeNotFoundException, MBeanException,
			ReflectionException, NullPointerException, JOUIUnabletoGetMbeanObjectException, JOUITargetNotFoundException,
			JOUINotInEditSessionException {
		/** Return type */
		final HashMap<String, Long> map = new HashMap<String, Long>();
		final HashMap<String, ObjectName> serverRuntimeMap = new HashMap<String, ObjectName>();
		String serverName = null;

		/** Local members */
		ObjectName[] serverRuntimes = null;
		ObjectName memberServerRuntime = null;

		/** Begin */
		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainService = WeblogicFactory.getDomainService();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection == null) || (domainService == null) || (domainObject == null)) {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}

		serverRuntimes = (ObjectName[]) domainConnection.getAttribute(domainService, "ServerRuntimes");

		if (serverRuntimes.length == 0) {
			logger.log(Level.SEVERE, "No targets available in the domain");
			throw new JOUITargetNotFoundException(MessageFormat.formatKey("no.targets.available.in.domain"));
		}

		for (final ObjectName serverRuntime : serverRuntimes) {
			serverName = (String) domainConnection.getAttribute(serverRuntime, "Name");
			serverRuntimeMap.put(serverName, serverRuntime);
		}

		// This call repeats the whole runtime scan and cluster test, so this method queries the
		// domain twice; vendors are looked up by the same server names used below.
		final HashMap<String, String> javaVendors = getJavaVendor();

		if ((isCluster())) {
			final String members = getClusterMembers();
			final String[] membersList = members.split(",");
			for (final String memberName : membersList) {
				memberServerRuntime = serverRuntimeMap.get(memberName);
				if (memberServerRuntime != null) {
					final ObjectName jvmRuntime = (ObjectName) domainConnection.getAttribute(memberServerRuntime,
							"JVMRuntime");
					// HeapSizeMax is read as a Long in bytes and divided by 1,048,576 with integer
					// division, so 536,870,912 bytes gives 512 and any partial megabyte is
					// dropped.
					Long heapSizeMaxMB = ((Long) domainConnection.getAttribute(jvmRuntime, "HeapSizeMax"))
							/ (1024L * 1024L);
					final String server = (String) domainConnection.getAttribute(memberServerRuntime, "Name");
					final String javaVendor = javaVendors.get(server);
					logger.log(Level.INFO, "Java vendor for the server " + server + " is :" + javaVendor);
					// A missing vendor returns the map built so far, so in a cluster the members
					// after this one get no entry and no exception signals it.
					if (javaVendor == null) {
						logger.log(Level.WARNING, "Java vendor not found for server : " + server);
						return map;
					}
					// The vendor test is a case-insensitive substring match. With 512 MB the
					// remainder by 128 is 0, so 512 / 128 = 4 is added, giving 516; with 600 MB
					// the remainder is 88, so 4 + 1 = 5 is added, giving 605.
					if (javaVendor.toLowerCase().contains("sun")) {
						// Add one MB for every started 128 MB of heap
						heapSizeMaxMB = heapSizeMaxMB + (heapSizeMaxMB.longValue() % 128L == 0L
								? heapSizeMaxMB.longValue() / 128L : heapSizeMaxMB.longValue() / 128L + 1L);
					}
					// A vendor without "sun" keeps the plain megabyte value.
					map.put(server, heapSizeMaxMB);
				}
			}
		} else {
			// The single-server branch applies the same conversion and vendor rule to this
			// target's own runtime.
			memberServerRuntime = serverRuntimeMap.get(this.getName());
			if (memberServerRuntime != null) {
				final ObjectName jvmRuntime = (ObjectName) domainConnection.getAttribute(memberServerRuntime,
						"JVMRuntime");
				Long heapSizeMaxMB = ((Long) domainConnection.getAttribute(jvmRuntime, "HeapSizeMax"))
						/ (1024L * 1024L);
				final String server = (String) domainConnection.getAttribute(memberServerRuntime, "Name");
				final String javaVendor = javaVendors.get(server);
				logger.log(Level.INFO, "Java vendor for the server " + server + " is :" + javaVendor);
				if (javaVendor == null) {
					logger.log(Level.WARNING, "Java vendor not found for server : " + server);
					// Returns an empty map here, since no earlier entry can exist for a single
					// server.
					return map;
				}
				if (javaVendor.toLowerCase().contains("sun")) {
					// Add one MB for every started 128 MB of heap
					heapSizeMaxMB = heapSizeMaxMB + (heapSizeMaxMB.longValue() % 128L == 0L
							? heapSizeMaxMB.longValue() / 128L : heapSizeMaxMB.longValue() / 128L + 1L);
				}

				map.put(server, heapSizeMaxMB);
			}
		}

		return map;
	}

	/**
	 * Returns the configured ListenPort of the server with this target's name as a string, read
	 * from the configuration MBean that lookupServer returns rather than from a runtime, so it
	 * also works for a stopped server.
	 */
	public String getListenPort() throws AttributeNotFoundException, InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException,
			NullPointerException, JOUIUnabletoConnectException, JOUITargetNotFoundException {
		/** Local members */
		Integer portNumber = 0;

		/** Check for distributed case */
		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection != null) && (domainObject != null)) {
			// Only servers are looked up, so calling this on a cluster name fails with
			// JOUITargetNotFoundException.
			final ObjectName server = (ObjectName) domainConnection.invoke(domainObject, "lookupServer",
					new Object[] { this.getName() }, new String[] { "java.lang.String" });

			if (server == null) {
				logger.log(Level.SEVERE, server + " not found");
				throw new JOUITargetNotFoundException(MessageFormat.formatKey("server.not.found", this.getName()));
			}
			// The attribute arrives as an Integer; a value that CoreUtils.isEmpty rejects is
			// reported as JOUIUnabletoGetMbeanObjectException rather than returned.
			portNumber = (Integer) domainConnection.getAttribute(server, "ListenPort");

			if (CoreUtils.isEmpty(portNumber)) {
				logger.log(Level.SEVERE, "Unable to retrieve listen port for server '" + this.getName() + "'");
				throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("unable.to.retrieve.listen.port",
						this.getName()));
			}
		} else {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}

		// String.valueOf turns, for example, Integer 7001 into "7001", which callers join into
		// host:port strings.
		return String.valueOf(portNumber);
	}

	/**
	 * Returns the ListenPort of the server's SSL child MBean as a string; this value is returned
	 * whether or not SSL is enabled on the server.
	 */
	public String getSSLListenPort() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			AttributeNotFoundException, JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException,
			NullPointerException, JOUIUnabletoConnectException, JOUITargetNotFoundException {
		/** Check for distributed case */
		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection != null) && (domainObject != null)) {
			final ObjectName server = (ObjectName) domainConnection.invoke(domainObject, "lookupServer",
					new Object[] { this.getName() }, new String[] { "java.lang.String" });

			if (server == null) {
				logger.log(Level.SEVERE, "Target " + server + " not found");
				throw new JOUITargetNotFoundException(MessageFormat.formatKey("target.not.found", this.getName()));
			}
			// SSL is an attribute of the server configuration whose value is the ObjectName of a
			// separate SSL MBean, which holds its own ListenPort.
			final ObjectName ssl = (ObjectName) domainConnection.getAttribute(server, "SSL");
			final Integer listenPort = (Integer) domainConnection.getAttribute(ssl, "ListenPort");

			if (CoreUtils.isEmpty(listenPort)) {
				logger.log(Level.SEVERE, "Unable to retrieve SSL listen port for target '" + this.getName() + "'");
				throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("unable.to.retrieve.ssl.listen",
						this.getName()));
			}

			return String.valueOf(listenPort);
		}
		// Reached only when the connection or domain configuration is missing, because the found
		// branch always returns or throws.
		logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
		throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
	}

	/**
	 * Returns the ClassPath attribute from the server's ServerStart MBean; the result can be null
	 * or empty when no class path is configured.
	 */
	public String getClasspath() throws MalformedObjectNameException, AttributeNotFoundException,
			InstanceNotFoundException, NullPointerException, MBeanException, ReflectionException,
			JOUIUnabletoGetMbeanObjectException, IOException, JOUIUnabletoConnectException, NamingException,
			JOUITargetNotFoundException, JOUINotInEditSessionException {

		/** Local members */
		String classPath = "";

		/** Check for distributed case */
		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection != null) && (domainObject != null)) {
			final ObjectName server = (ObjectName) domainConnection.invoke(domainObject, "lookupServer",
					new Object[] { this.getName() }, new String[] { "java.lang.String" });

			// The null check here goes through CoreUtils.isEmpty instead of a plain comparison.
			if (CoreUtils.isEmpty(server)) {
				logger.log(Level.SEVERE, "Target " + server + " not found");
				throw new JOUITargetNotFoundException(MessageFormat.formatKey("target.not.found", this.getName()));
			}

			// ServerStart is another child MBean whose ObjectName is read first, and ClassPath is
			// then read from it.
			final ObjectName serverStart = (ObjectName) domainConnection.getAttribute(server, "ServerStart");
			classPath = (String) domainConnection.getAttribute(serverStart, "ClassPath");
		} else {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}

		return classPath;
	}

	/**
	 * Writes a new SSL listen port for the named server through the edit connection, so the change
	 * applies to the pending configuration edit the factory holds, not to the running server.
	 */
	public void setSSLListenPort(final String newPort) throws InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, AttributeNotFoundException, JOUIUnabletoGetMbeanObjectException,
			InvalidAttributeValueException, JOUINotInEditSessionException, NullPointerException,
			JOUIUnabletoConnectException, MalformedObjectNameException, JOUIInvalidInputException {

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
			// Writes need the edit connection as well, so a dynamic target initializes both
			// connections before reading them.
			wfact.initializeEditConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final MBeanServerConnection editConnection = WeblogicFactory.getEditConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		// The domain connection and configuration are checked first, then the edit connection,
		// each with its own message key.
		if ((domainConnection == null) || (domainObject == null)) {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}

		if (editConnection == null) {
			logger.log(Level.SEVERE, "Unable to get connection to Edit service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.edit.service"));
		}

		// The SSL MBean is located through the domain connection and then changed through the edit
		// connection.
		final ObjectName server = (ObjectName) domainConnection.invoke(domainObject, "lookupServer",
				new Object[] { this.getName() }, new String[] { "java.lang.String" });
		final ObjectName ssl = (ObjectName) domainConnection.getAttribute(server, "SSL");
		// newPort is parsed with Integer.parseInt before any write, so "abc" or null fails with
		// NumberFormatException and nothing is changed.
		final Attribute listenPort = new Attribute("ListenPort", Integer.parseInt(newPort));
		editConnection.setAttribute(ssl, listenPort);
	}

	/**
	 * Fills the cluster's ClusterAddress with every member's listen address and port, but only
	 * when the attribute is currently null or empty; an existing value is logged and left alone.
	 */
	public void updateClusterAddress() throws InstanceNotFoundException, MBeanException, ReflectionException,
			IOException, JOUIUnabletoGetMbeanObjectException, AttributeNotFoundException, MalformedObjectNameException,
			NullPointerException, JOUIUnabletoConnectException, NamingException, InvalidAttributeValueException,
			JOUINotInEditSessionException, JOUIInvalidInputException, JOUITargetNotFoundException {

		// A null or blank name such as "  " is rejected before any remote call.
		if ((this.getName() == null) || (this.getName().trim().length() == 0)) {
			throw new JOUIInvalidInputException(MessageFormat.formatKey("cluster.name.is.null.empty"));
		}

		// Verifying the cluster first means a missing cluster is reported before the edit
		// connection is required.
		if (!isCluster()) {
			logger.log(Level.SEVERE, "Cluster " + this.getName() + " does not exist");
			throw new JOUITargetNotFoundException(MessageFormat.formatKey("cluster.not.found", this.getName()));
		}

		// Each member adds ",address:port", and the leading comma is stripped once at the end.
		final StringBuffer clusterAddressValue = new StringBuffer("");
		String serverName = null;
		String listenPort = null;
		String listenAddress = null;
		// Flips to false only when the current ClusterAddress is empty, and that is the one case
		// that leads to a write.
		boolean configured = true;

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
			wfact.initializeEditConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final MBeanServerConnection editConnection = WeblogicFactory.getEditConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection == null) || (domainObject == null)) {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}

		if (editConnection == null) {
			logger.log(Level.SEVERE, "Unable to get connection to Edit service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.edit.service"));
		}

		final ObjectName clusterObj = (ObjectName) domainConnection.invoke(domainObject, "lookupCluster",
				new Object[] { this.getName() }, new String[] { "java.lang.String" });

		if (clusterObj == null) {
			logger.log(Level.SEVERE, "Cluster '" + this.getName() + "' does not exist");
			throw new JOUITargetNotFoundException(MessageFormat.formatKey("cluster.not.found", this.getName()));
		}

		// Servers lists the cluster's configured members, including stopped ones, unlike the
		// runtime-based lists elsewhere in this class.
		final ObjectName[] servers = (ObjectName[]) domainConnection.getAttribute(clusterObj, "Servers");

		// A cluster with no members aborts rather than writing an empty address.
		if (servers.length == 0) {
			logger.log(Level.SEVERE, "Cluster '" + this.getName() + "' does not have any member servers");
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("cluster.does.not.have.members",
					this.getName()));
		}

		for (final ObjectName server : servers) {
			serverName = (String) domainConnection.getAttribute(server, "Name");

			// The member target is name-only, so its getListenPort and getListenAddress use the
			// connection already held by the factory.
			final Target target = new Target(serverName);

			// Any member whose port or address cannot be read aborts the whole update before
			// anything is written.
			listenPort = target.getListenPort();
			listenAddress = target.getListenAddress();

			if (CoreUtils.isEmpty(listenAddress)) {
				logger.log(Level.SEVERE, "Listen address for server '" + serverName + "' is not configured");
				throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("listen.address.for.server",
						serverName));
			}
			// With members at hostA:7001 and hostB:7003 the buffer becomes
			// ",hostA:7001,hostB:7003".
			clusterAddressValue.append(",").append(listenAddress).append(":").append(listenPort);
		}

		final String clusterAddress = (String) domainConnection.getAttribute(clusterObj, "ClusterAddress");

		if (CoreUtils.isEmpty(clusterAddress)) {
			logger.log(Level.INFO, "Existing cluster address is null or empty");
			configured = false;
		} else {
			logger.log(Level.INFO, "Cluster address is already configured to '" + clusterAddress + "'");
		}

		if (!configured) {
			// replaceFirst takes a regular expression, but a lone comma matches itself, so
			// ",hostA:7001,hostB:7003" becomes "hostA:7001,hostB:7003".
			final String newClusterAddress = clusterAddressValue.toString().replaceFirst(",", "");
			logger.log(Level.INFO, "Setting attribute ClusterAddress to '" + newClusterAddress + "'");
			final Attribute clusterAddressAttr = new Attribute("ClusterAddress", newClusterAddress);
			// The write goes through the edit connection and stays pending until the factory's
			// edit session is activated.
			editConnection.setAttribute(clusterObj, clusterAddressAttr);
		}
	}

	/**
	 * Returns the cluster's current ClusterAddress, which may be null when it is not configured; a
	 * missing cluster throws JOUITargetNotFoundException.
	 */
	public String getClusterAddress() throws JOUINotInEditSessionException, InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, JOUITargetNotFoundException, AttributeNotFoundException,
			NullPointerException, JOUIUnabletoConnectException {

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		String clusterAddress = null;
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection != null) && (domainObject != null)) {
			final ObjectName clusterObj = (ObjectName) domainConnection.invoke(domainObject, "lookupCluster",
					new Object[] { this.getName() }, new String[] { "java.lang.String" });

			if (clusterObj == null) {
				logger.log(Level.SEVERE, "Cluster '" + this.getName() + "' does not exist");
				throw new JOUITargetNotFoundException(MessageFormat.formatKey("cluster.does.not.exist", this.getName()));
			}

			clusterAddress = (String) domainConnection.getAttribute(clusterObj, "ClusterAddress");
		} else {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}

		return clusterAddress;
	}

	/**
	 * Rewrites ClusterAddress with the member named targetName first and the other members after
	 * it in Servers order; unlike updateClusterAddress it always writes, replacing any existing
	 * value.
	 */
	public void updateClusterAddressWebLogicBug(final String targetName) throws InstanceNotFoundException,
			MBeanException, ReflectionException, IOException, JOUIUnabletoGetMbeanObjectException,
			AttributeNotFoundException, MalformedObjectNameException, NullPointerException,
			JOUIUnabletoConnectException, NamingException, InvalidAttributeValueException,
			JOUINotInEditSessionException, JOUIInvalidInputException, JOUITargetNotFoundException {

		if ((this.getName() == null) || (this.getName().trim().length() == 0)) {
			// This message is a literal string, unlike the MessageFormat keys used for the other
			// errors in this class.
			throw new JOUIInvalidInputException("Cluster Name is null or empty");
		}

		if (!isCluster()) {
			logger.log(Level.SEVERE, "Cluster '" + this.getName() + "' does not exist");
			throw new JOUITargetNotFoundException(MessageFormat.formatKey("cluster.does.not.exist", this.getName()));
		}

		final StringBuffer clusterAddressValue = new StringBuffer("");
		String serverName = null;
		String listenPort = null;
		String listenAddress = null;
		// Becomes true when some member's name matches targetName; if none matches, no address is
		// written.
		boolean serverFound = false;
		// Holds only the matching member's "address:port", with no comma, so it can lead the final
		// string.
		final StringBuilder first = new StringBuilder();

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
			wfact.initializeEditConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final MBeanServerConnection editConnection = WeblogicFactory.getEditConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection == null) || (domainObject == null)) {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}

		if (editConnection == null) {
			logger.log(Level.SEVERE, "Unable to get connection to Edit service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.edit.service"));
		}

		final ObjectName clusterObj = (ObjectName) domainConnection.invoke(domainObject, "lookupCluster",
				new Object[] { this.getName() }, new String[] { "java.lang.String" });

		if (clusterObj == null) {
			logger.log(Level.SEVERE, "Cluster '" + this.getName() + "' does not exist");
			throw new JOUITargetNotFoundException(MessageFormat.formatKey("cluster.does.not.exist", this.getName()));
		}

		final ObjectName[] servers = (ObjectName[]) domainConnection.getAttribute(clusterObj, "Servers");

		if (servers.length == 0) {
			logger.log(Level.SEVERE, "Cluster '" + this.getName() + "' does not have any member servers");
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("cluster.does.not.have.members",
					this.getName()));
		}

		for (final ObjectName server : servers) {
			serverName = (String) domainConnection.getAttribute(server, "Name");
			final Target targ = new Target(serverName);

			// The comparison ignores case, so targetName "MS2" matches a member named "ms2".
			if (serverName.equalsIgnoreCase(targetName)) {
				listenPort = targ.getListenPort();
				listenAddress = targ.getListenAddress();
				serverFound = true;
				if (CoreUtils.isEmpty(listenAddress)) {
					logger.log(Level.SEVERE, "Listen address for server '" + serverName + "' is not configured");
					throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("listen.address.for.server",
							serverName));
				}

				first.append(listenAddress).append(":").append(listenPort);
			} else {
				// Every other member is appended as ",address:port" in Servers order.
				listenPort = targ.getListenPort();
				listenAddress = targ.getListenAddress();

				if (CoreUtils.isEmpty(listenAddress)) {
					logger.log(Level.SEVERE, "Listen address for server '" + serverName + "' is not configured");
					throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("listen.address.for.server",
							serverName));
				}
				clusterAddressValue.append(",").append(listenAddress).append(":").append(listenPort);
			}
		}

		// serverName still holds the last member looked at, so the error message names that member
		// and not targetName.
		if (!serverFound) {
			logger.log(Level.SEVERE, "Server '" + serverName + "' not found");
			throw new JOUITargetNotFoundException(MessageFormat.formatKey("server.not.found", serverName));
		}
		// With ms1 at hostA:7001, ms2 at hostB:7002 and targetName "ms2", the result is
		// "hostB:7002" + ",hostA:7001", giving "hostB:7002,hostA:7001".
		final String newClusterAddress = first.toString() + clusterAddressValue.toString();
		logger.log(Level.INFO, "Setting attribute ClusterAddress to '" + newClusterAddress + "'");
		final Attribute clusterAddressAttr = new Attribute("ClusterAddress", newClusterAddress);
		editConnection.setAttribute(clusterObj, clusterAddressAttr);
	}

	/**
	 * Returns the names of the cluster's configured members, each followed by a comma, such as
	 * "ms1,ms2,". A target that is not a cluster, a cluster that cannot be found or one with no
	 * members throws JOUIUnabletoGetMbeanObjectException.
	 */
	public String getClusterMembers() throws AttributeNotFoundException, InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException,
			NullPointerException, JOUIUnabletoConnectException {

		// Callers that may hold a server name test isCluster first, because this method throws
		// instead of returning an empty list.
		if (!isCluster()) {
			logger.log(Level.INFO, this.getName() + " is not a cluster");
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("target.not.cluster", this.getName()));
		}

		final StringBuffer serverList = new StringBuffer();

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection != null) && (domainObject != null)) {
			final ObjectName clusterObj = (ObjectName) domainConnection.invoke(domainObject, "lookupCluster",
					new Object[] { this.getName() }, new String[] { "java.lang.String" });

			if (clusterObj == null) {
				logger.log(Level.FINER, "Cluster '" + this.getName() + "' not exist");
				throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("cluster.does.not.exist",
						this.getName()));
			}

			final ObjectName[] servers = (ObjectName[]) domainConnection.getAttribute(clusterObj, "Servers");

			// An empty Servers array throws here, so a successful call always returns at least one
			// name.
			if (servers.length == 0) {
				logger.log(Level.INFO, "Cluster '" + this.getName() + "' does not have any member servers");
				throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("cluster.does.not.have.members",
						this.getName()));
			}

			// Names follow the Servers array order and include stopped members, because they come
			// from configuration rather than from runtimes.
			for (final ObjectName server : servers) {
				serverList.append((String) domainConnection.getAttribute(server, "Name"));
				serverList.append(",");
			}
		} else {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		return serverList.toString();
	}

	/**
	 * Returns the running members of the cluster with this target's name, sorted and each followed
	 * by a comma, or an empty string when none are running. It does not check that the target is a
	 * cluster, so a server name simply yields an empty string.
	 */
	public String getClusterMembersRunning() throws NullPointerException, JOUIUnabletoConnectException,
			JOUINotInEditSessionException, AttributeNotFoundException, InstanceNotFoundException, MBeanException,
			ReflectionException, IOException {

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName service = WeblogicFactory.getDomainService();

		if ((domainConnection != null) && (service != null)) {
			final StringBuffer memberList = new StringBuffer();
			final ArrayList<String> list = new ArrayList<String>();
			String serverName = null;
			String state = null;
			String cluster = null;
			ObjectName clusterRuntime = null;
			ObjectName[] runtimes = null;

			// Scans every server runtime in the domain and picks out the members by their cluster
			// runtime, rather than starting from the cluster's configuration.
			runtimes = (ObjectName[]) domainConnection.getAttribute(service, "ServerRuntimes");
			for (final ObjectName runtime : runtimes) {
				serverName = (String) domainConnection.getAttribute(runtime, "Name");
				state = (String) domainConnection.getAttribute(runtime, "State");
				// ClusterRuntime is null for a server that is not in a cluster, and such servers
				// are skipped below.
				clusterRuntime = (ObjectName) domainConnection.getAttribute(runtime, "ClusterRuntime");

				// Only the state text RUNNING counts, in any case; servers in states such as
				// STARTING or ADMIN are left out.
				if ((clusterRuntime != null) && ("RUNNING".equalsIgnoreCase(state))) {
					cluster = (String) domainConnection.getAttribute(clusterRuntime, "Name");
					// The cluster name is compared ignoring case, so runtimes of "Cluster1" match
					// a target named "cluster1".
					if (cluster.equalsIgnoreCase(this.getName())) {
						list.add(serverName);
					}
				}
			}
			// Sorting gives a stable order, so getSingleServerRuntime takes the alphabetically
			// first running member, for example "ms1" from runtimes found as ms2, ms1.
			Collections.sort(list);
			for (final String name : list) {
				memberList.append(name).append(",");
			}

			return memberList.toString();
		} else {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
	}

	/**
	 * Returns how many configured members the cluster has, or -1 when the target is not a cluster,
	 * instead of letting getClusterMembers throw.
	 */
	public int getClusterMembersCount() throws AttributeNotFoundException, InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException,
			NullPointerException, JOUIUnabletoConnectException {

		if (!isCluster()) {
			logger.log(Level.INFO, this.getName() + " is not a cluster");
			return -1;
		}
		// For "ms1,ms2," the trailing empty piece is dropped by split, giving 2; getClusterMembers
		// never returns an empty list, so a cluster always counts at least 1.
		return (this.getClusterMembers().trim().split(",")).length;
	}

	/**
	 * Classifies the name as "cluster", "server" or "unknown" from two configuration lookups; an
	 * unknown name is returned as a value, not thrown.
	 */
	public String getTargetType() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			MalformedObjectNameException, AttributeNotFoundException, NullPointerException,
			JOUIUnabletoGetMbeanObjectException, JOUIUnabletoConnectException, NamingException,
			JOUINotInEditSessionException {
		String targetType = "";

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection != null) && (domainObject != null)) {

			// The cluster lookup runs first, so a name that matches both a cluster and a server is
			// reported as "cluster" and the server lookup is skipped.
			ObjectName lookupObj = (ObjectName) domainConnection.invoke(domainObject, "lookupCluster",
					new Object[] { this.getName() }, new String[] { "java.lang.String" });
			if (lookupObj == null) {
				lookupObj = (ObjectName) domainConnection.invoke(domainObject, "lookupServer",
						new Object[] { this.getName() }, new String[] { "java.lang.String" });
				if (lookupObj == null) {
					targetType = "unknown";
				} else {
					targetType = "server";
				}
			} else {
				targetType = "cluster";
			}

		} else {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}

		return targetType;
	}

	/**
	 * Starts the target through its lifecycle runtime and polls the returned task until it
	 * completes (true), reports FAILED with its running flag false (false), or reaches the poll
	 * limit (JOUIOperationTimedOutException).
	 */
	public boolean startTarget() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			MalformedObjectNameException, AttributeNotFoundException, NullPointerException,
			JOUIUnabletoGetMbeanObjectException, JOUIUnabletoConnectException, InterruptedException,
			JOUIOperationTimedOutException, JOUINotInEditSessionException {
		boolean success = false;

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		// Only the connection is checked here; the domain runtime object comes from a new Domain
		// rather than from the factory getters.
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();

		if (domainConnection == null) {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}

		final Domain domain = new Domain();
		final ObjectName serverLifeCycleRuntime = (ObjectName) domainConnection.invoke(domain.getDomainRuntimeObject(),
				"lookupServerLifeCycleRuntime", new Object[] { this.getName() }, new String[] { "java.lang.String" });
		// A null lifecycle runtime means the domain runtime has no server or cluster of this name
		// to start.
		if (serverLifeCycleRuntime == null) {
			logger.log(Level.SEVERE, "Unable to get server life cycle runtime for target '" + this.getName() + "'");
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("unable.to.get.server.rt",
					this.getName()));
		}
		logger.log(Level.INFO, "Starting target " + this.getName());

		// The start operation takes no arguments and returns the ObjectName of a task MBean, which
		// is the only thing polled afterwards.
		final ObjectName serverLifeCycleTaskRuntimeBean = (ObjectName) domainConnection.invoke(serverLifeCycleRuntime,
				"start", null, null);
		// The timeout is counted in units of the two-second poll: each poll stands for two of
		// these units.
		int timeOut = 300;

		if (this.getStartupTimeout() != null) {
			timeOut = Integer.parseInt(this.getStartupTimeout());
		}

		int pollCount = 1;
		// With a startup timeout of 60, pollDiv is 30; pollCount reaches 30 after 29 polls, about
		// 58 seconds. A timeout below 4 gives a pollDiv of 1 or 0, so the first poll that finds
		// the task unfinished already times out.
		final int pollDiv = timeOut / 2;
		boolean loopContinue = true;

		do {
			// Sleeping before the first read gives the task two seconds to update its status
			// before it is inspected.
			Thread.sleep(2000);
			pollCount++;
			final String operationName = (String) domainConnection.getAttribute(serverLifeCycleTaskRuntimeBean,
					"Operation");
			final String operationStatus = (String) domainConnection.getAttribute(serverLifeCycleTaskRuntimeBean,
					"Status");
			final Boolean runningFlag = (Boolean) domainConnection.getAttribute(serverLifeCycleTaskRuntimeBean,
					"Running");

			logger.log(Level.INFO, "Operation '" + operationName + "' is having running flag '" + runningFlag
					+ "' and current status is '" + operationStatus + "'");
			// Status is tested with contains, so any status text that includes COMPLETED ends the
			// loop with success.
			if (operationStatus.contains("COMPLETED")) {
				loopContinue = false;
				success = true;
				logger.log(Level.INFO, "Startup completed for target '" + this.getName() + "'");
			} else if ((!runningFlag) && (operationStatus.equalsIgnoreCase("FAILED"))) {
				loopContinue = true;
				success = false;
				logger.log(Level.INFO, "Startup failed for target '" + this.getName() + "'");
				break;
			} else if (pollCount >= pollDiv) {
				loopContinue = false;
				logger.log(Level.SEVERE, "Startup timed out for target '" + this.getName() + "'");
				throw new JOUIOperationTimedOutException(MessageFormat.formatKey("startup.timed.out.for.target",
						this.getName()));
			}
		} while (loopContinue);

		return success;
	}

	/**
	 * Returns true only when the lifecycle runtime's State, trimmed, equals RUNNING ignoring case;
	 * a missing lifecycle runtime is logged and returns false rather than throwing.
	 */
	public boolean isTargetRunning() throws MalformedObjectNameException, NullPointerException, IOException,
			JOUIUnabletoGetMbeanObjectException, JOUIUnabletoConnectException, JOUINotInEditSessionException,
			InstanceNotFoundException, AttributeNotFoundException, MBeanException, ReflectionException {
		boolean status = false;
		// The domain runtime object for the lookup comes from a new Domain, created before any
		// dynamic connection set-up.
		final Domain domain = new Domain();

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();

		if (domainConnection == null) {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		final ObjectName serverLifeCycleRuntime = (ObjectName) domainConnection.invoke(domain.getDomainRuntimeObject(),
				"lookupServerLifeCycleRuntime", new Object[] { this.getName() }, new String[] { "java.lang.String" });

		if (serverLifeCycleRuntime == null) {
			logger.log(Level.SEVERE, "Unable to get Server Life Cycle Runtime for target '" + this.getName() + "'");
			return status;
		}

		final String state = (String) domainConnection.getAttribute(serverLifeCycleRuntime, "State");

		logger.log(Level.INFO, this.getName() + " status is " + state);

		// Lower-casing both sides before equalsIgnoreCase compares the same thing twice; " running
		// " still passes because it is trimmed first.
		if ((!CoreUtils.isEmpty(state))
				&& (state.trim().toLowerCase().equalsIgnoreCase("RUNNING".toLowerCase()))) {
			status = true;
		}
		return status;
	}

	/**
	 * Returns true only when the lifecycle runtime's State, trimmed, equals SHUTDOWN ignoring
	 * case; states such as SHUTTING_DOWN or FAILED return false.
	 */
	public boolean isTargetShutdown() throws MalformedObjectNameException, NullPointerException, IOException,
			JOUIUnabletoGetMbeanObjectException, JOUIUnabletoConnectException, JOUINotInEditSessionException,
			InstanceNotFoundException, AttributeNotFoundException, MBeanException, ReflectionException {
		boolean status = false;
		final Domain domain = new Domain();

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();

		if (domainConnection == null) {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}

		final ObjectName serverLifeCycleRuntime = (ObjectName) domainConnection.invoke(domain.getDomainRuntimeObject(),
				"lookupServerLifeCycleRuntime", new Object[] { this.getName() }, new String[] { "java.lang.String" });

		// Unlike isTargetRunning, a missing lifecycle runtime throws
		// JOUIUnabletoGetMbeanObjectException here instead of returning false.
		if (serverLifeCycleRuntime == null) {
			logger.log(Level.SEVERE, "Unable to get Server Life Cycle Runtime for target '" + this.getName() + "'");
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("unable.to.get.server.rt",
					this.getName()));
		}

		final String state = (String) domainConnection.getAttribute(serverLifeCycleRuntime, "State");

		logger.log(Level.INFO, this.getName() + " status is '" + state + "'");

		if ((!CoreUtils.isEmpty(state))
				&& (state.trim().toLowerCase().equalsIgnoreCase("SHUTDOWN".toLowerCase()))) {
			status = true;
		}
		return status;
	}

	/**
	 * Shuts the target down through its lifecycle runtime, passing the shutdown timeout and
	 * ignore-sessions flag, and polls the task as startTarget does; shutting down the admin server
	 * returns true at once without polling.
	 */
	public boolean shutdownTarget() throws MalformedObjectNameException, NullPointerException,
			AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			JOUIUnabletoGetMbeanObjectException, InterruptedException, JOUIOperationTimedOutException,
			JOUIUnabletoConnectException, JOUINotInEditSessionException, NamingException {
		boolean success = false;

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		// This Domain is built from this target's connection values, which are null for a
		// name-only target, and supplies both the admin server name and the domain runtime object.
		final Domain domain = new Domain(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
				this.getKeyStore());
		final String adminServerName = domain.getAdminServerName();

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();

		if (domainConnection == null) {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}

		final ObjectName serverLifeCycleRuntime = (ObjectName) domainConnection.invoke(domain.getDomainRuntimeObject(),
				"lookupServerLifeCycleRuntime", new Object[] { this.getName() }, new String[] { "java.lang.String" });

		if (serverLifeCycleRuntime == null) {
			logger.log(Level.SEVERE, "Unable to get Server Life Cycle Runtime for target '" + this.getName() + "'");
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("unable.to.get.server.rt",
					this.getName()));
		}

		logger.log(Level.INFO, "Initiating shutdown for target '" + this.getName() + "'");

		// The same value serves as the remote shutdown timeout and as the base of the local poll
		// limit.
		int timeOut = 300;

		if (this.getShutdownTimeout() != null) {
			timeOut = Integer.parseInt(this.getShutdownTimeout());
		}

		// Defaults to true, so without a setting the shutdown call is asked to ignore sessions.
		Boolean ignoreSessionFlag = true;

		if (this.getIgnoreSessions() != null) {
			ignoreSessionFlag = Boolean.parseBoolean(this.getIgnoreSessions());
		}

		// The operation is invoked with an Integer and a Boolean, matched by the signature array,
		// and returns the task MBean polled below.
		final ObjectName serverLifeCycleTaskRuntimeBean = (ObjectName) domainConnection.invoke(serverLifeCycleRuntime,
				"shutdown", new Object[] { Integer.valueOf(timeOut), ignoreSessionFlag }, new String[] {
						"java.lang.Integer", "java.lang.Boolean" });

		// The admin server's name is compared ignoring case; for that target the method reports
		// success as soon as the request is sent and does not poll.
		if (this.getName().equalsIgnoreCase(adminServerName)) {
			logger.log(Level.INFO, "Request to shutdown the Administration server of this domain is complete");
			return true;
		}

		boolean loopContinue = true;
		int pollCount = 1;
		// This uses the same polling arithmetic as startTarget: the default 300 gives up after 149
		// two-second polls. The timeout check sits in the last else-if, so a poll that sees
		// completion or failure never times out.
		final int pollDiv = timeOut / 2;
		do {
			Thread.sleep(2000);
			pollCount++;
			final String operationName = (String) domainConnection.getAttribute(serverLifeCycleTaskRuntimeBean,
					"Operation");
			final String operationStatus = (String) domainConnection.getAttribute(serverLifeCycleTaskRuntimeBean,
					"Status");
			final Boolean runningFlag = (Boolean) domainConnection.getAttribute(serverLifeCycleTaskRuntimeBean,
					"Running");
			// The lifecycle runtime's own State is read on each poll as well, so a server already
			// at SHUTDOWN counts as done even if the task status lacks COMPLETED.
			final String serverStatus = (String) domainConnection.getAttribute(serverLifeCycleRuntime, "State");

			logger.log(Level.INFO, "Task '" + operationName + "' Running flag  '" + runningFlag + "' Current status '"
					+ operationStatus + "' Target State '" + serverStatus + "'");
			if ((operationStatus.contains("COMPLETED")) || ("SHUTDOWN".equalsIgnoreCase(serverStatus))) {
				loopContinue = false;
				success = true;
				logger.log(Level.INFO, "Shutdown completed for target '" + this.getName() + "'");
			} else if ((!runningFlag) && (operationStatus.equalsIgnoreCase("FAILED"))) {
				loopContinue = false;
				success = false;
				logger.log(Level.INFO, "Shutdown failed for target " + this.getName());
			} else if (pollCount >= pollDiv) {
				logger.log(Level.SEVERE, "Shutdown timed out for target '" + this.getName() + "'");
				throw new JOUIOperationTimedOutException(MessageFormat.formatKey("shutdown.timed.out.for.target",
						this.getName()));
			}
		} while (loopContinue);

		return success;
	}

	/**
	 * Reads the Enabled flag of the server's SSL MBean; only server names are looked up, so a
	 * cluster name throws JOUITargetNotFoundException.
	 */
	public boolean isSSLEnabled() throws MalformedObjectNameException, AttributeNotFoundException,
			InstanceNotFoundException, NullPointerException, MBeanException, ReflectionException,
			JOUIUnabletoGetMbeanObjectException, IOException, JOUIUnabletoConnectException, NamingException,
			JOUITargetNotFoundException, JOUINotInEditSessionException {

		boolean enabled = false;

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection == null) || (domainObject == null)) {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}

		final ObjectName server = (ObjectName) domainConnection.invoke(domainObject, "lookupServer",
				new Object[] { this.getName() }, new String[] { "java.lang.String" });

		if (server == null) {
			logger.log(Level.SEVERE, "Target '" + this.getName() + "' not found");
			throw new JOUITargetNotFoundException(MessageFormat.formatKey("target.not.found", this.getName()));
		}

		final ObjectName ssl = (ObjectName) domainConnection.getAttribute(server, "SSL");
		// The attribute is cast to Boolean and unboxed.
		enabled = ((Boolean) domainConnection.getAttribute(ssl, "Enabled")).booleanValue();

		return enabled;
	}

	/**
	 * Turns SSL on or off for a server or for every configured cluster member according to
	 * enableFlag. When turning SSL on, it sets a listen port from baseSSLPort plus an increment,
	 * or from the member's current port or a free domain port when baseSSLPort is empty.
	 */
	public void changeSSL(final String baseSSLPort, final String enableFlag) throws InstanceNotFoundException,
			MBeanException, ReflectionException, IOException, JOUITargetNotFoundException,
			AttributeNotFoundException, JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException,
			InvalidAttributeValueException, JOUICreateMethodFailedException, NullPointerException,
			JOUIUnabletoConnectException, MalformedObjectNameException, JOUIInvalidInputException {

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
			wfact.initializeEditConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final MBeanServerConnection editConnection = WeblogicFactory.getEditConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection == null) || (domainObject == null)) {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}

		if (editConnection == null) {
			logger.log(Level.SEVERE, "Unable to get connection to Edit service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.edit.service"));
		}

		// Boolean.parseBoolean turns anything other than "true" in any case, including null, into
		// false, which means disable.
		final boolean sslEnable = Boolean.parseBoolean(enableFlag);
		// Counts how many targets have been enabled so far in this call; it is added to the base
		// port so that members enabled together get consecutive ports.
		int portIncr = 0;

		// For a cluster the per-member work uses lookupServer on each member name; a cluster
		// without members fails inside getClusterMembers before this loop.
		if (isCluster()) {
			final String members = getClusterMembers();

			if (members != null) {
				final String[] memberArray = members.split(",");

				for (final String member : memberArray) {
					final ObjectName server = (ObjectName) domainConnection.invoke(domainObject, "lookupServer",
							new Object[] { member }, new String[] { "java.lang.String" });

					final ObjectName ssl = (ObjectName) domainConnection.getAttribute(server, "SSL");
					final boolean alreadyEnabled = ((Boolean) domainConnection.getAttribute(ssl, "Enabled"))
							.booleanValue();

					// The four branches cover every combination of current state and request:
					// already in the wanted state is skipped, enabled but unwanted is disabled,
					// and disabled but wanted gets a port and is enabled.
					if ((alreadyEnabled) && (sslEnable)) {
						logger.log(Level.INFO, "SSL already enabled for target '" + member + "'. Skipping");
					} else if ((alreadyEnabled) && (!sslEnable)) {
						logger.log(Level.INFO, "SSL already enabled for target '" + member + "'. Disabling");
						final Attribute enabled = new Attribute("Enabled", Boolean.parseBoolean("false"));
						editConnection.setAttribute(ssl, enabled);
					} else if ((!alreadyEnabled) && (sslEnable)) {
						logger.log(Level.INFO, "SSL disabled at present for target '" + member + "'. Enabling");
						// This name-only target is used only to read the member's current SSL port
						// when no base port is given.
						final Target targ = new Target(member);
						String sslPort = baseSSLPort;
						// This attribute is built from baseSSLPort first and replaced below when
						// baseSSLPort is empty, so with a base of 7002 and three disabled members
						// the ports become 7002, 7003 and 7004.
						Attribute port = new Attribute("ListenPort", CoreUtils.convertToInt(sslPort) + portIncr);

						if (CoreUtils.isEmpty(baseSSLPort)) {
							sslPort = targ.getSSLListenPort();

							// The member's current SSL port is checked against every plain and SSL
							// listen port configured in the domain.
							if (isListenPortAlreadyConfigured(sslPort)) {
								// The replacement is one past the highest configured port plus the
								// increment: with a highest port of 7101 and portIncr 1 this gives
								// 7103.
								final Integer newPort = Integer.valueOf(getUniquePortInDomain().intValue() + portIncr);
								logger.log(Level.INFO,
										"Default SSL port is already in use,"
												+ " using a unique port in the domain '" + newPort + "'");
								port = new Attribute("ListenPort", newPort);
							} else {
								port = new Attribute("ListenPort", CoreUtils.convertToInt(sslPort) + portIncr);
							}
						}

						// The listen port is written before Enabled, both through the edit
						// connection, so the SSL MBean already has its new port when it is
						// switched on.
						editConnection.setAttribute(ssl, port);

						// Only targets that are actually enabled advance the increment; a member
						// that is skipped or disabled does not use up a port number.
						portIncr++;

						final Attribute enabled = new Attribute("Enabled", Boolean.parseBoolean("true"));
						editConnection.setAttribute(ssl, enabled);

						logger.log(Level.INFO, "SSL is now enabled for target '" + member + "'");
					} else if ((!alreadyEnabled) && (!sslEnable)) {
						logger.log(Level.INFO, "SSL already disabled for target '" + member + "'. Skipping");
					}
				}
			}
		} else {
			// A non-cluster name must also be a configured server, otherwise
			// JOUITargetNotFoundException is thrown before anything is changed.
			if (!isServer()) {
				logger.log(Level.SEVERE, "Target '" + this.getName() + "' not found");
				throw new JOUITargetNotFoundException(MessageFormat.formatKey("target.not.found", this.getName()));
			}
			final ObjectName server = (ObjectName) domainConnection.invoke(domainObject, "lookupServer",
					new Object[] { this.getName() }, new String[] { "java.lang.String" });

			final ObjectName ssl = (ObjectName) domainConnection.getAttribute(server, "SSL");
			final boolean alreadyEnabled = ((Boolean) domainConnection.getAttribute(ssl, "Enabled")).booleanValue();

			if ((alreadyEnabled) && (sslEnable)) {
				logger.log(Level.INFO, "SSL already enabled for target '" + this.getName() + "'. Skipping");
			} else if ((alreadyEnabled) && (!sslEnable)) {
				logger.log(Level.INFO, "SSL already enabled for target '" + this.getName() + "'. Disabling");

				final Attribute enabled = new Attribute("Enabled", Boolean.parseBoolean("false"));
				editConnection.setAttribute(ssl, enabled);
			} else if ((!alreadyEnabled) && (sslEnable)) {
				logger.log(Level.INFO, "SSL disabled at present for target '" + this.getName() + "'. Enabling");
				final Target targ = new Target(this.getName());
				String sslPort = baseSSLPort;
				// A single server uses the same port rules with portIncr still 0, so the base port
				// is used as given.
				Attribute port = new Attribute("ListenPort", CoreUtils.convertToInt(sslPort) + portIncr);

				if (CoreUtils.isEmpty(baseSSLPort)) {
					sslPort = targ.getSSLListenPort();

					if (isListenPortAlreadyConfigured(sslPort)) {
						final Integer newPort = Integer.valueOf(getUniquePortInDomain().intValue() + portIncr);
						logger.log(Level.INFO, "Default SSL port is already in use, using a unique port in the domain '"
								+ newPort + "'");
						port = new Attribute("ListenPort", newPort);
					} else {
						port = new Attribute("ListenPort", CoreUtils.convertToInt(sslPort) + portIncr);
					}
				}

				editConnection.setAttribute(ssl, port);

				portIncr++;
				final Attribute enabled = new Attribute("Enabled", Boolean.parseBoolean("true"));
				editConnection.setAttribute(ssl, enabled);

				logger.log(Level.INFO, "SSL is now enabled for target '" + this.getName() + "'");
			} else if ((!alreadyEnabled) && (!sslEnable)) {
				logger.log(Level.INFO, "SSL already disabled for target '" + this.getName() + "'. Skipping");
			}
		}
	}

	/**
	 * Reports whether the given port string matches the plain or SSL listen port of any server in
	 * the domain configuration, stopped servers included; the match is a string comparison, so
	 * "7001" matches but "07001" does not.
	 */
	public boolean isListenPortAlreadyConfigured(final String listenPort) throws AttributeNotFoundException,
			InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException, NullPointerException,
			JOUIUnabletoConnectException {

		String portNumber = "";

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection != null) && (domainObject != null)) {
			// Servers is read from the domain configuration object, so every configured server is
			// checked, not just running ones.
			final ObjectName[] servers = (ObjectName[]) domainConnection.getAttribute(domainObject, "Servers");

			for (int i = 0; i < servers.length; i++) {
				// String.valueOf turns the Integer into its decimal text, for example 7001 into
				// "7001", for the comparison below.
				portNumber = String.valueOf(domainConnection.getAttribute(servers[i], "ListenPort"));
				if (portNumber == null) {
					logger.log(Level.SEVERE, "Unable to read Listen port for server '" + servers[i] + "'");
					throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey(
							"unable.to.retrieve.listen.port", servers[i]));
				}
				// The first match returns true at once, so plain ports of all servers are checked
				// before any SSL port.
				if (portNumber.equalsIgnoreCase(listenPort)) {
					return true;
				}
			}

			// A second pass covers each server's SSL child MBean, so a port used only for SSL also
			// counts as configured.
			for (int i = 0; i < servers.length; i++) {
				final ObjectName ssl = (ObjectName) domainConnection.getAttribute(servers[i], "SSL");
				portNumber = domainConnection.getAttribute(ssl, "ListenPort").toString();

				if (portNumber == null) {
					logger.log(Level.SEVERE, "Unable to read Listen port for server '" + servers[i] + "'");
					throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey(
							"unable.to.retrieve.listen.port", servers[i]));
				}
				if (portNumber.equalsIgnoreCase(listenPort)) {
					return true;
				}
			}
		} else {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		return false;
	}

	/**
	 * Returns one more than the highest plain or SSL listen port configured in the domain, for
	 * example 7102 when the ports are 7001, 7002 and 7101.
	 */
	public Integer getUniquePortInDomain() throws AttributeNotFoundException, InstanceNotFoundException,
			MBeanException, ReflectionException, IOException, JOUIUnabletoGetMbeanObjectException,
			JOUINotInEditSessionException, NullPointerException, JOUIUnabletoConnectException {

		Integer uniquePort = 7900;
		final ArrayList<Integer> portList = getAllListenPorts();
		// Collections.max over an empty list throws NoSuchElementException, which would happen
		// only if the domain had no configured servers.
		uniquePort = Collections.max(portList);
		uniquePort = Integer.valueOf(uniquePort.intValue() + 1);
		return uniquePort;
	}

	/**
	 * Collects the plain listen port of every configured server, then the SSL listen port of every
	 * server, into one list; duplicates are kept and the order is all plain ports first.
	 */
	public ArrayList<Integer> getAllListenPorts() throws AttributeNotFoundException, InstanceNotFoundException,
			MBeanException, ReflectionException, IOException, JOUIUnabletoGetMbeanObjectException,
			JOUINotInEditSessionException, NullPointerException, JOUIUnabletoConnectException {

		Integer portNumber = 0;
		final ArrayList<Integer> portList = new ArrayList<Integer>();

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection != null) && (domainObject != null)) {
			final ObjectName[] servers = (ObjectName[]) domainConnection.getAttribute(domainObject, "Servers");

			for (int i = 0; i < servers.length; i++) {
				// A null port is reported with the server's ObjectName, not its Name attribute, in
				// the message.
				portNumber = (Integer) domainConnection.getAttribute(servers[i], "ListenPort");
				if (portNumber == null) {
					logger.log(Level.SEVERE, "Unable to read listener port for server '" + servers[i] + "'");
					throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey(
							"unable.to.retrieve.listen.port", servers[i]));
				}
				portList.add(portNumber);
			}

			// Running the SSL pass separately keeps plain and SSL ports grouped, so two servers
			// give four entries in the order plain, plain, SSL, SSL.
			for (int i = 0; i < servers.length; i++) {
				final ObjectName ssl = (ObjectName) domainConnection.getAttribute(servers[i], "SSL");
				portNumber = (Integer) domainConnection.getAttribute(ssl, "ListenPort");

				if (portNumber == null) {
					logger.log(Level.SEVERE, "Unable to read listener port for server '" + servers[i] + "'");
					throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey(
							"unable.to.retrieve.listen.port", servers[i]));
				}
				portList.add(portNumber);
			}
		} else {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		return portList;
	}

	/**
	 * Checks whether an application with exactly this name is deployed on the server, or on any
	 * member of the cluster; the member search stops at the first hit.
	 */
	public boolean isApplicationExist(final String appName) throws IOException, JOUIUnabletoConnectException,
			MalformedObjectNameException, NullPointerException, AttributeNotFoundException, InstanceNotFoundException,
			MBeanException, ReflectionException, JOUIUnabletoGetMbeanObjectException, NamingException,
			JOUINotInEditSessionException, JOUITargetNotFoundException {
		boolean appExist = false;

		if (isCluster()) {
			final String members = getClusterMembers();
			final String[] memberList = members.split(",");
			// Members are tried in configuration order; one that has no runtime makes
			// isApplicationExistImpl throw, which ends the search with that exception even if a
			// later member has the application.
			for (final String member : memberList) {
				final Target target = new Target(member);
				appExist = target.isApplicationExistImpl(appName);
				if (appExist) {
					break;
				}
			}
		} else {
			appExist = isApplicationExistImpl(appName);
		}
		return appExist;
	}

	/**
	 * Looks for this target's name among the running server runtimes and then among that server's
	 * ApplicationRuntimes; a server without a runtime throws JOUITargetNotFoundException, and no
	 * match returns false.
	 */
	public boolean isApplicationExistImpl(final String appName) throws IOException, JOUIUnabletoConnectException,
			MalformedObjectNameException, NullPointerException, AttributeNotFoundException, InstanceNotFoundException,
			MBeanException, ReflectionException, JOUIUnabletoGetMbeanObjectException, NamingException,
			JOUINotInEditSessionException, JOUITargetNotFoundException {

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName service = WeblogicFactory.getDomainService();

		if ((domainConnection != null) && (service != null)) {
			String serverName = null;
			boolean serverFound = false;
			ObjectName serverRuntime = null;
			ObjectName[] runtimes = null;

			runtimes = (ObjectName[]) domainConnection.getAttribute(service, "ServerRuntimes");
			for (final ObjectName runtime : runtimes) {
				serverName = (String) domainConnection.getAttribute(runtime, "Name");
				// The server name is matched ignoring case, and the first match ends the scan.
				if ((serverName != null) && (serverName.equalsIgnoreCase(this.getName()))) {
					serverRuntime = runtime;
					serverFound = true;
					break;
				}
			}

			if ((serverFound) && (serverRuntime != null)) {
				final ObjectName[] appRuntimes = (ObjectName[]) domainConnection.getAttribute(serverRuntime,
						"ApplicationRuntimes");
				String actualAppName = null;
				for (final ObjectName appRuntime : appRuntimes) {
					actualAppName = (String) domainConnection.getAttribute(appRuntime, "Name");
					// Application names must match exactly, case included, so "MyApp" does not
					// find "myapp" here, unlike getApplicationMBean.
					if ((actualAppName != null) && (actualAppName.equals(appName))) {
						return true;
					}
				}
			} else {
				logger.log(Level.SEVERE, "Unable to find target '" + this.getName() + "'");
				throw new JOUITargetNotFoundException(MessageFormat
						.formatKey("unable.to.find.target", this.getName()));
			}
		} else {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		return false;
	}

	/**
	 * Checks for a library on the server or on any cluster member, stopping at the first member
	 * that has it; the per-server rules are those of isLibExistImpl.
	 */
	public boolean isLibExist(final String libName) throws IOException, JOUIUnabletoConnectException,
			MalformedObjectNameException, NullPointerException, AttributeNotFoundException, InstanceNotFoundException,
			MBeanException, ReflectionException, JOUIUnabletoGetMbeanObjectException, NamingException,
			JOUINotInEditSessionException, JOUITargetNotFoundException {
		boolean libExist = false;

		if (isCluster()) {
			final String members = getClusterMembers();
			final String[] memberList = members.split(",");
			for (final String member : memberList) {
				final Target target = new Target(member);
				libExist = target.isLibExistImpl(libName);
				if (libExist) {
					break;
				}
			}
		} else {
			libExist = isLibExistImpl(libName);
		}
		return libExist;
	}

	/**
	 * Same runtime scan as isApplicationExistImpl, but over LibraryRuntimes and with a looser,
	 * substring match on the library name.
	 */
	public boolean isLibExistImpl(final String libName) throws IOException, JOUIUnabletoConnectException,
			MalformedObjectNameException, NullPointerException, AttributeNotFoundException, InstanceNotFoundException,
			MBeanException, ReflectionException, JOUIUnabletoGetMbeanObjectException, NamingException,
			JOUINotInEditSessionException, JOUITargetNotFoundException {
		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName service = WeblogicFactory.getDomainService();

		if ((domainConnection != null) && (service != null)) {
			String serverName = null;
			boolean serverFound = false;
			ObjectName serverRuntime = null;
			ObjectName[] runtimes = null;

			runtimes = (ObjectName[]) domainConnection.getAttribute(service, "ServerRuntimes");
			for (final ObjectName runtime : runtimes) {
				serverName = (String) domainConnection.getAttribute(runtime, "Name");
				if ((serverName != null) && (serverName.equalsIgnoreCase(this.getName()))) {
					serverRuntime = runtime;
					serverFound = true;
					break;
				}
			}

			if ((serverFound) && (serverRuntime != null)) {
				final ObjectName[] libRuntimes = (ObjectName[]) domainConnection.getAttribute(serverRuntime,
						"LibraryRuntimes");
				String actualLibName = null;
				for (final ObjectName libRuntime : libRuntimes) {
					actualLibName = (String) domainConnection.getAttribute(libRuntime, "Name");
					if ((actualLibName != null) && (actualLibName.contains(libName))) {
						return true;
					}
				}
			} else {
				logger.log(Level.SEVERE, "Unable to find target '" + this.getName() + "'");
				throw new JOUITargetNotFoundException(MessageFormat
						.formatKey("unable.to.find.target", this.getName()));
			}
		} else {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		return false;
	}

	/**
	 * Returns the ApplicationRuntime of the named application on this running server, or null when
	 * no runtime matches; a server without a runtime throws JOUITargetNotFoundException. The
	 * connection and service are used without a null check.
	 */
	ObjectName getApplicationMBean(final String appName) throws JOUIUnabletoConnectException,
			JOUINotInEditSessionException, MBeanException, AttributeNotFoundException, InstanceNotFoundException,
			ReflectionException, IOException, JOUITargetNotFoundException {
		ObjectName appMBean = null;

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName service = WeblogicFactory.getDomainService();
		String serverName = null;
		boolean serverFound = false;
		ObjectName serverRuntime = null;
		ObjectName[] runtimes = null;

		runtimes = (ObjectName[]) domainConnection.getAttribute(service, "ServerRuntimes");
		for (final ObjectName runtime : runtimes) {
			serverName = (String) domainConnection.getAttribute(runtime, "Name");
			if ((serverName != null) && (serverName.equalsIgnoreCase(this.getName()))) {
				serverRuntime = runtime;
				serverFound = true;
				break;
			}
		}

		if ((serverFound) && (serverRuntime != null)) {
			final ObjectName[] appRuntimes = (ObjectName[]) domainConnection.getAttribute(serverRuntime,
					"ApplicationRuntimes");
			String actualAppName = null;
			for (final ObjectName appRuntime : appRuntimes) {
				// Matching uses ApplicationName here, not the Name attribute used by
				// isApplicationExistImpl.
				actualAppName = (String) domainConnection.getAttribute(appRuntime, "ApplicationName");
				if (actualAppName.equalsIgnoreCase(appName)) {
					appMBean = appRuntime;
					break;
				}
				// A versioned name is cut at the first "#", so a runtime named "myapp#v2" matches
				// the request "MyApp", ignoring case.
				if ((actualAppName.contains("#")) && (actualAppName.split("#")[0].equalsIgnoreCase(appName))) {
					appMBean = appRuntime;
					break;
				}
			}

		} else {
			logger.log(Level.SEVERE, "Unable to find target '" + this.getName() + "'");
			throw new JOUITargetNotFoundException(MessageFormat.formatKey("unable.to.find.target", this.getName()));
		}
		return appMBean;
	}

	/**
	 * Returns the LibraryRuntime of the named library on this running server, or null when none
	 * matches; exact and pre-"#" matches are tried for each runtime in order.
	 */
	ObjectName getLibraryMBean(final String libName) throws JOUIUnabletoConnectException, JOUINotInEditSessionException,
			MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException,
			JOUITargetNotFoundException {

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName service = WeblogicFactory.getDomainService();
		ObjectName libraryMBean = null;

		String serverName = null;
		boolean serverFound = false;
		ObjectName serverRuntime = null;
		ObjectName[] runtimes = null;

		runtimes = (ObjectName[]) domainConnection.getAttribute(service, "ServerRuntimes");
		for (final ObjectName runtime : runtimes) {
			serverName = (String) domainConnection.getAttribute(runtime, "Name");
			if ((serverName != null) && (serverName.equalsIgnoreCase(this.getName()))) {
				serverRuntime = runtime;
				serverFound = true;
				break;
			}
		}

		if ((serverFound) && (serverRuntime != null)) {
			final ObjectName[] libRuntimes = (ObjectName[]) domainConnection.getAttribute(serverRuntime,
					"LibraryRuntimes");
			String actualLibName = null;
			for (final ObjectName libRuntime : libRuntimes) {
				actualLibName = (String) domainConnection.getAttribute(libRuntime, "Name");
				if (actualLibName.equalsIgnoreCase(libName)) {
					libraryMBean = libRuntime;
					break;
				}
				if ((actualLibName.contains("#")) && (actualLibName.split("#")[0].equalsIgnoreCase(libName))) {
					libraryMBean = libRuntime;
					break;
				}
			}

		} else {
			logger.log(Level.SEVERE, "Unable to find target '" + this.getName() + "'");
			throw new JOUITargetNotFoundException(MessageFormat.formatKey("unable.to.find.target", this.getName()));
		}
		return libraryMBean;
	}

	/**
	 * Returns the library's ImplementationVersion, or "" when the attribute is null; a library
	 * that cannot be found throws JOUIUnabletoFindException.
	 */
	public String getLibraryVersion(final String libName) throws JOUIUnabletoConnectException,
			JOUINotInEditSessionException, MBeanException, AttributeNotFoundException, InstanceNotFoundException,
			ReflectionException, IOException, JOUIUnabletoFindException, JOUITargetNotFoundException {

		String version = "";

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		// getLibraryMBean repeats the dynamic set-up and throws its own error when the server has
		// no runtime.
		final ObjectName libMBean = getLibraryMBean(libName);

		if (libMBean == null) {
			throw new JOUIUnabletoFindException(MessageFormat.formatKey("unable.to.find.the.library", libName));
		}

		version = (String) domainConnection.getAttribute(libMBean, "ImplementationVersion");

		if (version == null) {
			version = "";
		}
		return version;
	}

	/**
	 * Returns the application's ApplicationVersion, or "" when the attribute is null, using the
	 * same lookup rules as getApplicationMBean.
	 */
	public String getApplicationVersion(final String appName) throws JOUIUnabletoConnectException,
			JOUINotInEditSessionException, MBeanException, AttributeNotFoundException, InstanceNotFoundException,
			ReflectionException, IOException, JOUIUnabletoFindException, JOUITargetNotFoundException {

		String version = "";

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName appMBean = getApplicationMBean(appName);

		if (appMBean == null) {
			throw new JOUIUnabletoFindException(MessageFormat.formatKey("unable.to.find.the.application", appName));
		}

		version = (String) domainConnection.getAttribute(appMBean, "ApplicationVersion");

		if (version == null) {
			version = "";
		}
		return version;
	}

	/**
	 * Builds comma-separated access URLs from each server's listen address and port, adds an https
	 * URL per server when httpsAlso is set and SSL is enabled there, and appends a proxy line when
	 * the frontend settings give one.
	 */
	public String getApplicationUrls(final String contextRoot, final boolean httpsAlso)
			throws InstanceNotFoundException, AttributeNotFoundException, MBeanException, ReflectionException,
			IOException, JOUINotInEditSessionException, JOUIUnabletoGetMbeanObjectException, NullPointerException,
			JOUIUnabletoConnectException, MalformedObjectNameException, NamingException, JOUITargetNotFoundException {

		final String HTTP = "http://";
		final String HTTPS = "https://";

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainService = WeblogicFactory.getDomainService();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
		String host = null;

		if ((domainConnection != null) && (domainService != null) && (domainObject != null)) {

			final StringBuilder appUrls = new StringBuilder();
			// The server test runs first, so a name matching both a server and a cluster is
			// treated as a server.
			if (isServer()) {
				host = getListenAddress();
				final String port = getListenPort();

				appUrls.append(HTTP).append(host).append(":").append(port).append("/").append(contextRoot).append(",");

				// isSSLEnabled is evaluated only when httpsAlso is true, because of the
				// short-circuit &&.
				if ((httpsAlso) && (isSSLEnabled())) {
					final String sslPort = getSSLListenPort();

					if (sslPort != null) {
						appUrls.append(HTTPS).append(host).append(":").append(sslPort).append("/")
								.append(contextRoot).append(",");
					}
				}
			} else if (isCluster()) {
				final String clusterMembers = getClusterMembers();
				final String[] clusterArray = clusterMembers.split(",");

				for (final String member : clusterArray) {

					// Each member is a name-only target, so its address, ports and SSL state are
					// read over the connection already held by the factory.
					final Target target = new Target(member);
					host = target.getListenAddress();

					final String port = target.getListenPort();
					appUrls.append(HTTP).append(host).append(":").append(port).append("/").append(contextRoot)
							.append(",");

					if ((httpsAlso) && (target.isSSLEnabled())) {
						final String sslPort = target.getSSLListenPort();

						if (sslPort != null) {
							appUrls.append(HTTPS).append(host).append(":").append(sslPort).append("/")
									.append(contextRoot).append(",");
						}
					}
				}
			}

			final String normalUrl = (appUrls.length() > 0) ? appUrls.toString().substring(0,
					appUrls.toString().length() - 1) : "";

			appUrls.setLength(0);
			appUrls.append(normalUrl);

			// The proxy URL is appended on a new line after a fixed label, and only when
			// getProxyUrl does not return null.
			final String proxyUrl = getProxyUrl(contextRoot, httpsAlso);

			if (proxyUrl != null) {
				appUrls.append("\nProxy URL ==> ");
				appUrls.append(proxyUrl);
			}
			return appUrls.toString();
		}
		logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
		throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
	}

	/**
	 * Builds URLs from the target's frontend host and HTTP port, and the HTTPS port when httpsAlso
	 * is set; returns null when the frontend host or HTTP port is not configured.
	 */
	public String getProxyUrl(final String contextRoot, final boolean httpsAlso) throws InstanceNotFoundException,
			AttributeNotFoundException, MBeanException, ReflectionException, IOException,
			JOUINotInEditSessionException, JOUIUnabletoGetMbeanObjectException, NullPointerException,
			JOUIUnabletoConnectException, MalformedObjectNameException, NamingException, JOUITargetNotFoundException {

		final String HTTP = "http://";
		final String HTTPS = "https://";

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainService = WeblogicFactory.getDomainService();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
		String host = null;

		if ((domainConnection != null) && (domainService != null) && (domainObject != null)) {
			StringBuilder appUrls = null;
			host = getFrontendHost();
			Integer port = getFrontendHTTPPort();

			// A null host or HTTP port means no frontend is configured, and null tells
			// getApplicationUrls to leave out the proxy line.
			if ((host == null) || (port == null)) {
				return null;
			}

			appUrls = new StringBuilder();
			appUrls.append(HTTP).append(host).append(":").append(port).append("/").append(contextRoot).append(",");

			// A null HTTPS port is skipped quietly, leaving only the http URL.
			if (httpsAlso) {
				port = getFrontendHTTPSPort();
				if (port != null) {
					appUrls.append(HTTPS).append(host).append(":").append(port).append("/").append(contextRoot)
							.append(",");
				}
			}
			return (appUrls.length() > 0) ? appUrls.toString().substring(0, appUrls.toString().length() - 1) : "";
		}
		logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
		throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
	}

	/**
	 * Returns the frontend host, read from the cluster configuration for a cluster or from the
	 * server's WebServer child for a server; the value may be null when none is set.
	 */
	public String getFrontendHost() throws JOUIUnabletoConnectException, JOUINotInEditSessionException,
			InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			JOUIUnabletoGetMbeanObjectException, AttributeNotFoundException {

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection != null) && (domainObject != null)) {
			String frontendHost = null;
			ObjectName server = null;

			// For a cluster the attribute sits on the cluster MBean itself, while for a server it
			// sits on a child MBean.
			if (isCluster()) {
				server = (ObjectName) domainConnection.invoke(domainObject, "lookupCluster",
						new Object[] { this.getName() }, new String[] { "java.lang.String" });

				if (server == null) {
					logger.log(Level.SEVERE, server + " not found");
					throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("cluster.not.found", server));
				}

				frontendHost = (String) domainConnection.getAttribute(server, "FrontendHost");
			} else {
				server = (ObjectName) domainConnection.invoke(domainObject, "lookupServer",
						new Object[] { this.getName() }, new String[] { "java.lang.String" });

				if (server == null) {
					logger.log(Level.SEVERE, server + " not found");
					throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("server.not.found", this.getName()));
				}

				// WebServer is a child of the server configuration and holds the frontend settings
				// for a server.
				final ObjectName webServer = (ObjectName) domainConnection.getAttribute(server, "WebServer");
				frontendHost = (String) domainConnection.getAttribute(webServer, "FrontendHost");
			}
			return frontendHost;
		}
		logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
		throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
	}

	/**
	 * Same lookup as getFrontendHost, returning the FrontendHTTPPort Integer, which may be null.
	 */
	public Integer getFrontendHTTPPort() throws JOUIUnabletoConnectException, JOUINotInEditSessionException,
			InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			JOUIUnabletoGetMbeanObjectException, AttributeNotFoundException {

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection != null) && (domainObject != null)) {
			Integer frontendHTTPPort = null;
			ObjectName server = null;

			if (isCluster()) {
				server = (ObjectName) domainConnection.invoke(domainObject, "lookupCluster",
						new Object[] { this.getName() }, new String[] { "java.lang.String" });

				if (server == null) {
					logger.log(Level.SEVERE, server + " not found");
					throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("cluster.not.found", server));
				}

				// The cast expects an Integer; callers treat null as no frontend port.
				frontendHTTPPort = (Integer) domainConnection.getAttribute(server, "FrontendHTTPPort");
			} else {
				server = (ObjectName) domainConnection.invoke(domainObject, "lookupServer",
						new Object[] { this.getName() }, new String[] { "java.lang.String" });

				if (server == null) {
					logger.log(Level.SEVERE, server + " not found");
					throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("server.not.found", this.getName()));
				}

				final ObjectName webServer = (ObjectName) domainConnection.getAttribute(server, "WebServer");
				frontendHTTPPort = (Integer) domainConnection.getAttribute(webServer, "FrontendHTTPPort");
			}
			return frontendHTTPPort;
		}
		logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
		throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
	}

	/**
	 * Same lookup as getFrontendHost, returning the FrontendHTTPSPort Integer, which may be null.
	 */
	public Integer getFrontendHTTPSPort() throws JOUIUnabletoConnectException, JOUINotInEditSessionException,
			InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			JOUIUnabletoGetMbeanObjectException, AttributeNotFoundException {

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection != null) && (domainObject != null)) {
			Integer frontendHTTPSPort = null;
			ObjectName server = null;

			if (isCluster()) {
				server = (ObjectName) domainConnection.invoke(domainObject, "lookupCluster",
						new Object[] { this.getName() }, new String[] { "java.lang.String" });

				if (server == null) {
					logger.log(Level.SEVERE, server + " not found");
					throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("cluster.not.found", server));
				}

				frontendHTTPSPort = (Integer) domainConnection.getAttribute(server, "FrontendHTTPSPort");
			} else {
				server = (ObjectName) domainConnection.invoke(domainObject, "lookupServer",
						new Object[] { this.getName() }, new String[] { "java.lang.String" });

				if (server == null) {
					logger.log(Level.SEVERE, server + " not found");
					throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("server.not.found", this.getName()));
				}

				final ObjectName webServer = (ObjectName) domainConnection.getAttribute(server, "WebServer");
				frontendHTTPSPort = (Integer) domainConnection.getAttribute(webServer, "FrontendHTTPSPort");
			}
			return frontendHTTPSPort;
		}
		logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
		throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
	}

	/**
	 * Raises MaxStuckThreadTime of the server failure trigger under overload protection for a
	 * cluster or server, never lowering it. With setTuningAlso it also raises each server's
	 * StuckThreadMaxTime.
	 */
	public void setStuckThreadMaxTime(final int maxTime, final boolean setTuningAlso) throws InstanceNotFoundException,
			MBeanException, ReflectionException, IOException, JOUINotInEditSessionException, AttributeNotFoundException,
			JOUIUnabletoGetMbeanObjectException, InvalidAttributeValueException, NullPointerException,
			JOUIUnabletoConnectException, MalformedObjectNameException {

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
			wfact.initializeEditConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final MBeanServerConnection editConnection = WeblogicFactory.getEditConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		// Here the edit connection is checked only after the domain connection has been confirmed.
		if ((domainConnection != null) && (domainObject != null)) {
			if (editConnection == null) {
				logger.log(Level.SEVERE, "Unable to get connection to Edit service");
				throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.edit.service"));
			}

			Integer stuckThreadMaxTime = null;

			if (isCluster()) {
				final ObjectName cluster = (ObjectName) domainConnection.invoke(domainObject, "lookupCluster",
						new Object[] { this.getName() }, new String[] { "java.lang.String" });

				final ObjectName overloadProtection = (ObjectName) domainConnection.getAttribute(cluster,
						"OverloadProtection");
				// The trigger is read through the domain connection; a null value means it has not
				// been created yet.
				ObjectName serverFailureTrigger = (ObjectName) domainConnection.getAttribute(overloadProtection,
						"ServerFailureTrigger");

				// A missing ServerFailureTrigger is created through the edit connection, where its
				// value is then read.
				if (serverFailureTrigger == null) {
					serverFailureTrigger = (ObjectName) editConnection.invoke(overloadProtection,
							"createServerFailureTrigger", null, null);
				}

				// After creation the value is read through the edit connection, where a newly
				// created trigger is visible.
				stuckThreadMaxTime = (Integer) editConnection.getAttribute(serverFailureTrigger,
						"MaxStuckThreadTime");

				// Only raises the value: with 600 configured and maxTime 300 nothing changes,
				// while with 300 configured and maxTime 600 it is set to 600.
				if (stuckThreadMaxTime.intValue() >= maxTime) {
					logger.log(Level.INFO, "Cluster " + this.getName()
							+ ":Overload>MaxStuckThreadTime is already configured to a value >= " + maxTime);
				} else {
					final Attribute stuckThreadMaxTimeAttr = new Attribute("MaxStuckThreadTime", Integer.valueOf(maxTime));
					editConnection.setAttribute(serverFailureTrigger, stuckThreadMaxTimeAttr);
					logger.log(Level.INFO, "Cluster " + this.getName() + ":Overload>MaxStuckThreadTime changed to "
							+ maxTime);
				}

				// Tuning is applied to every configured member through name-only targets, which
				// use the connections already held by the factory.
				if (setTuningAlso) {
					final String clusterMembers = getClusterMembers();
					if (clusterMembers != null) {
						final String[] members = clusterMembers.split(",");
						for (final String member : members) {
							final Target target = new Target(member);
							target.setTuningStuckThreadMaxTime(maxTime);
						}
					}
				}
			} else {
				// The server branch follows the same trigger steps on the server's own
				// OverloadProtection MBean.
				final ObjectName server = (ObjectName) domainConnection.invoke(domainObject, "lookupServer",
						new Object[] { this.getName() }, new String[] { "java.lang.String" });

				final ObjectName overloadProtection = (ObjectName) domainConnection.getAttribute(server,
						"OverloadProtection");

				ObjectName serverFailureTrigger = (ObjectName) domainConnection.getAttribute(overloadProtection,
						"ServerFailureTrigger");

				if (serverFailureTrigger == null) {
					serverFailureTrigger = (ObjectName) editConnection.invoke(overloadProtection,
							"createServerFailureTrigger", null, null);
				}

				stuckThreadMaxTime = (Integer) editConnection.getAttribute(serverFailureTrigger,
						"MaxStuckThreadTime");

				if (stuckThreadMaxTime.intValue() >= maxTime) {
					logger.log(Level.INFO, "Server " + this.getName()
							+ ":Overload>MaxStuckThreadTime is already configured to a value >= " + maxTime);
				} else {
					final Attribute stuckThreadMaxTimeAttr = new Attribute("MaxStuckThreadTime", Integer.valueOf(maxTime));
					editConnection.setAttribute(serverFailureTrigger, stuckThreadMaxTimeAttr);
					logger.log(Level.INFO, "Server " + this.getName() + ":Overload>MaxStuckThreadTime changed to "
							+ maxTime);
				}

				// For a single server the tuning value is raised on this same target.
				if (setTuningAlso) {
					setTuningStuckThreadMaxTime(maxTime);
				}
			}

		} else {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
	}

	/**
	 * Raises the server's StuckThreadMaxTime to maxTime when it is lower, reading the current
	 * value through the domain connection and writing through the edit connection.
	 */
	private void setTuningStuckThreadMaxTime(final Integer maxTime) throws JOUINotInEditSessionException,
			InstanceNotFoundException, MBeanException, ReflectionException, IOException, AttributeNotFoundException,
			InvalidAttributeValueException, NullPointerException, JOUIUnabletoConnectException,
			MalformedObjectNameException {

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
			wfact.initializeEditConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final MBeanServerConnection editConnection = WeblogicFactory.getEditConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection != null) && (domainObject != null)) {
			if (editConnection == null) {
				logger.log(Level.SEVERE, "Unable to get connection to Edit service");
				throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.edit.service"));
			}

			final ObjectName server = (ObjectName) domainConnection.invoke(domainObject, "lookupServer",
					new Object[] { this.getName() }, new String[] { "java.lang.String" });

			// StuckThreadMaxTime is read straight from the server configuration MBean, not from
			// the overload protection child.
			final Integer stuckThreadMaxTime = (Integer) domainConnection.getAttribute(server, "StuckThreadMaxTime");

			// A current value already at or above maxTime is kept and only logged.
			if (stuckThreadMaxTime.intValue() >= maxTime.intValue()) {
				logger.log(Level.INFO, "Server " + this.getName()
						+ ":Tuning>StuckThreadMaxTime is already configured to a value >= " + maxTime);
			} else {
				final Attribute stuckThreadMaxTimeAttr = new Attribute("StuckThreadMaxTime", maxTime);
				editConnection.setAttribute(server, stuckThreadMaxTimeAttr);
				logger.log(Level.INFO, "Server " + this.getName() + ":Tuning>StuckThreadMaxTime changed to " + maxTime);
			}
		} else {
			logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
	}

	/**
	 * Returns the server's configured ListenAddress and throws JOUIUnabletoGetMbeanObjectException
	 * when the address is empty or the server cannot be found, so callers never get an empty
	 * address.
	 */
	public String getListenAddress() throws MalformedObjectNameException, AttributeNotFoundException,
			InstanceNotFoundException, NullPointerException, MBeanException, ReflectionException,
			JOUIUnabletoGetMbeanObjectException, IOException, JOUIUnabletoConnectException, NamingException,
			JOUINotInEditSessionException {

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection != null) && (domainObject != null)) {
			String listenAddress = "";

			final ObjectName server = (ObjectName) domainConnection.invoke(domainObject, "lookupServer",
					new Object[] { this.getName() }, new String[] { "java.lang.String" });

			if (server == null) {
				logger.log(Level.SEVERE, server + " not found");
				throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("server.not.found", this.getName()));
			}

			listenAddress = (String) domainConnection.getAttribute(server, "ListenAddress");
			// An empty address is an error here because the callers join it into host:port strings
			// and URLs.
			if (CoreUtils.isEmpty(listenAddress)) {
				logger.log(Level.SEVERE, "Listen address is not configured for server '" + this.getName() + "'");
				throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("listen.address.for.server",
						this.getName()));
			}
			return listenAddress;
		}
		logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
		throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
	}

	/**
	 * Writes a username line and a password line to
	 * domainHome/servers/targetName/security/boot.properties, creating the security directory when
	 * it is missing; the values are written exactly as passed.
	 */
	public void writeBootFile(final String domainHome, final String targetName, final String userName,
			final String password) throws IOException {
		BufferedWriter out = null;
		FileWriter fstream = null;
		try {
			// With domainHome "/d" and target "ms1" on a system using "/" as separator, the file
			// becomes "/d/servers/ms1/security/boot.properties".
			final String serverDir = domainHome + File.separator + "servers" + File.separator + targetName;
			final File dir = new File(serverDir + File.separator + "security");

			if (!dir.exists()) {
				logger.fine("Creating security directory");
				// mkdirs creates any missing parent directories as well, and a false result
				// becomes an IOException.
				if (!dir.mkdirs()) {
					logger.severe("Unable to create directory : " + dir.getAbsolutePath());
					throw new IOException(MessageFormat.formatKey("unable.to.create.directory", dir.getAbsolutePath()));
				}
				logger.fine("Created security directory");
			}

			final String bootFile = serverDir + File.separator + "security" + File.separator + "boot.properties";

			logger.info("Creating boot file in : " + bootFile);

			// FileWriter opens the file without append, so an existing boot.properties is
			// replaced, not added to.
			fstream = new FileWriter(bootFile);
			out = new BufferedWriter(fstream);

			// Lines end with the platform line separator read from the system property.
			out.append("username=" + userName).append(System.getProperty("line.separator"));
			out.append("password=" + password).append(System.getProperty("line.separator"));
			logger.info("Created boot file in : " + bootFile);
		} catch (final IOException e) {
			logger.severe("Error while creating boot.properties, " + e.getMessage());
			throw e;
		} finally {
			// Closing the BufferedWriter also closes the FileWriter it wraps and flushes the
			// buffered lines to disk.
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Encrypts the user name and password with WeblogicSecurityUtil and writes a boot file for
	 * this server, or one for each configured member when the target is not a server.
	 */
	public void createBootFile(final String userName, final String password) throws InstanceNotFoundException,
			MBeanException, ReflectionException, IOException, JOUINotInEditSessionException,
			JOUIUnabletoConnectException, AttributeNotFoundException, JOUIUnabletoGetMbeanObjectException,
			JOUIEncryptionFailedException {

		// The domain home comes from a new Domain, so it reflects the connection already held
		// rather than this target's own values.
		final String domainHome = new Domain().getDomainHome();

		if (CoreUtils.isEmpty(domainHome)) {
			logger.severe("Domain home is null or empty");
			throw new IllegalArgumentException(MessageFormat.formatKey("domain.home.is.null"));
		}

		// Both values are checked before any encryption or file write, and an empty one throws
		// IllegalArgumentException.
		if ((CoreUtils.isEmpty(userName)) || (CoreUtils.isEmpty(password))) {
			logger.severe("Username or password is null or empty");
			throw new IllegalArgumentException(MessageFormat.formatKey("username.or.password.is.null"));
		}

		final WeblogicSecurityUtil wsutil = new WeblogicSecurityUtil();

		String userNameEnc = userName;
		String passwordEnc = password;

		// Only the encrypted forms are written, and the same encrypted values go to every member's
		// file.
		userNameEnc = wsutil.getWebLogicEncryptedText(userName);
		passwordEnc = wsutil.getWebLogicEncryptedText(password);

		if (isServer()) {
			writeBootFile(domainHome, getName(), userNameEnc, passwordEnc);
		} else {
			// The else branch calls getClusterMembers, which throws
			// JOUIUnabletoGetMbeanObjectException when the name is neither a server nor a cluster.
			final String list = getClusterMembers();

			if (list != null) {
				final String[] members = list.split(",");
				for (final String member : members) {
					writeBootFile(domainHome, member, userNameEnc, passwordEnc);
				}
			}
		}
	}

	/**
	 * Returns the ObjectName that lookupTarget gives for this name, which can be null when no
	 * target matches.
	 */
	public ObjectName getTargetMbean() throws NullPointerException, JOUIUnabletoConnectException,
			JOUINotInEditSessionException, InstanceNotFoundException, MBeanException, ReflectionException, IOException {

		if (isDynamic()) {
			final WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(), this.getPort(), this.getUser(), this.getPassword(),
					this.getKeyStore());
		}

		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		if ((domainConnection != null) && (domainObject != null)) {
			return (ObjectName) domainConnection.invoke(domainObject, "lookupTarget", new Object[] { this.getName() },
					new String[] { "java.lang.String" });
		}
		logger.log(Level.SEVERE, "Unable to get connection to DomainRuntime service");
		throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
	}

	/**
	 * Sets SSL Enabled (ssl true) or ListenPortEnabled (ssl false) to enableFlag on this server or
	 * on each configured cluster member. It does no connection set-up of its own, so the factory
	 * must already hold both connections.
	 */
	public void manageServerPort(final String enableFlag, final boolean ssl) throws InstanceNotFoundException,
			MBeanException, ReflectionException, IOException, JOUITargetNotFoundException, AttributeNotFoundException,
			JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException, InvalidAttributeValueException,
			JOUICreateMethodFailedException, JOUIUnabletoConnectException {

		// No dynamic initialization happens here, even for a dynamic target, although isCluster
		// below does initialize one.
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		final boolean enable = Boolean.parseBoolean(enableFlag);

		// Starts as the target's own name and is replaced by the member list only for a cluster.
		String[] memberArray = { this.getName() };

		if (isCluster()) {
			final String members = getClusterMembers();

			if (members != null) {
				memberArray = members.split(",");
			}
		}

		for (final String member : memberArray) {

			// The domain connection is fetched from the factory on each iteration, not once before
			// the loop.
			final ObjectName server = (ObjectName) WeblogicFactory.getDomainConnection().invoke(domainObject,
					"lookupServer", new Object[] { member }, new String[] { "java.lang.String" });

			if (server == null) {
				throw new JOUITargetNotFoundException(MessageFormat.formatKey("server.not.found", member));
			}

			if (ssl) {
				// The SSL child is located through the edit connection, where the change is then
				// written.
				final ObjectName sslON = (ObjectName) WeblogicFactory.getEditConnection().getAttribute(server, "SSL");
				final Attribute enabled = new Attribute("Enabled", Boolean.valueOf(enable));
				WeblogicFactory.getEditConnection().setAttribute(sslON, enabled);
			} else {
				final Attribute enabled = new Attribute("ListenPortEnabled", Boolean.valueOf(enable));
				WeblogicFactory.getEditConnection().setAttribute(server, enabled);
			}
		}
	}

	/**
	 * Sets SecureReplicationEnabled on the cluster through the edit connection; a null flag throws
	 * IllegalArgumentException, and a target that is not a cluster is logged and left unchanged.
	 */
	public void updateClusterSecureReplication(final Boolean enable) throws Exception {
		if (enable == null) {
			logger.severe(MessageFormat.formatKey("target.updateClusterSecureReplication.flag.invalid"));
			throw new IllegalArgumentException(
					MessageFormat.formatKey("target.updateClusterSecureReplication.flag.invalid"));
		}

		// A server name is not an error here; the method returns without writing.
		if (!(isCluster())) {
			logger.info("Target " + this.getName() + " not a cluster");
			return;
		}

		logger.info("Updating SecureReplicationEnabled for target " + this.getName());

		// The cluster is looked up directly through the factory's static connection without a null
		// check, after isCluster has confirmed it exists.
		final ObjectName cluster = (ObjectName) WeblogicFactory.getDomainConnection().invoke(
				WeblogicFactory.getDomainConfiguration(), "lookupCluster", new Object[] { this.getName() },
				new String[] { "java.lang.String" });

		final Attribute secureReplicationEnabledAttribute = new Attribute("SecureReplicationEnabled", enable);
		WeblogicFactory.getEditConnection().setAttribute(cluster, secureReplicationEnabledAttribute);

		logger.info("Updated SecureReplicationEnabled for target " + this.getName());
	}

	/**
	 * Reads one attribute from the target's single server runtime; a blank name throws
	 * IllegalArgumentException, and the value is cast to String, so a non-string attribute fails
	 * with ClassCastException.
	 */
	public String getServerRuntimeAttribute(final String attributeName) throws AttributeNotFoundException,
			InstanceNotFoundException, MBeanException, ReflectionException, JOUIUnabletoConnectException, IOException,
			JOUITargetNotFoundException, JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException {

		if (CoreUtils.isEmpty(attributeName)) {
			throw new IllegalArgumentException(MessageFormat.formatKey("target.getServerRuntimeAttribute"));
		}

		// The name is trimmed, so " State " reads the State attribute.
		return (String) WeblogicFactory.getDomainConnection().getAttribute(getSingleServerRuntime(),
				attributeName.trim());
	}

	/**
	 * Returns the runtime of this server, or for a cluster the runtime of its alphabetically first
	 * running member; no match throws JOUITargetNotFoundException.
	 */
	public ObjectName getSingleServerRuntime() throws AttributeNotFoundException, InstanceNotFoundException,
			MBeanException, ReflectionException, JOUIUnabletoConnectException, IOException,
			JOUITargetNotFoundException, JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException {
		// The full runtime map is built first, so a domain with no running servers throws before
		// the cluster check.
		final HashMap<String, ObjectName> runtimes = getServerRuntime();
		ObjectName runtime = null;

		if (isCluster()) {
			// Running members come sorted, so runtimes of ms2 and ms1 give "ms1,ms2," and ms1 is
			// chosen.
			final String runningServers = getClusterMembersRunning();

			// An empty running list means no member is up, which is reported as server not found.
			if (CoreUtils.isEmpty(runningServers) || CoreUtils.isEmpty(runningServers.split(",")[0])) {
				throw new JOUITargetNotFoundException(MessageFormat.formatKey("server.not.found", getName()));
			}

			runtime = runtimes.get(runningServers.split(",")[0]);
		} else {
			// For a server the exact, case-sensitive name is used as the key into the runtime map.
			runtime = runtimes.get(getName());
		}

		if (runtime == null) {
			throw new JOUITargetNotFoundException(MessageFormat.formatKey("server.not.found", getName()));
		}

		return runtime;
	}
}
