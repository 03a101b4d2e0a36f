/*
 * Stand-in for a WebLogic Server instance (admin server or managed server) of a domain, as far as
 * the project's code talks to it: over JMX.
 *
 * Start (detached, output to a log file):
 *   java -cp <stubs classes and their libs> standin.wls.WebLogicServer <domainDir>
 *       the admin server (the domain's AdminServerName, default "AdminServer")
 *   java -cp <...> standin.wls.WebLogicServer <domainDir> <serverName> <adminUrl>
 *       a managed server; adminUrl is t3://host:port of the admin server, which must be up
 *
 * The server reads DOMAIN/config/config.xml (format: see ConfigBean) and listens on its Server's
 * ListenAddress (empty: all, and clients use localhost) and ListenPort (default 7001). It serves one
 * MBeanServer through the JDK's RMI connector under the JNDI names
 * weblogic.management.mbeanservers.domainruntime, ...edit and ...runtime; clients reach it with
 * service:jmx:t3://host:port/jndi/<name> through weblogic.management.remote.t3.ClientProvider.
 * Logins are checked against the realm (see Realm): the user must be in Administrators.
 *
 * Files it keeps, for server S:
 *   DOMAIN/servers/S/tmp/S.pid     the JVM's process id while it runs (removed at stop)
 *   DOMAIN/servers/S/data/S.state  properties: State (RUNNING, SHUTDOWN), Pid, ListenAddress,
 *                                  ListenPort and the JVM's JavaVersion/JavaVendor/JavaVMVendor/HeapSizeMax;
 *                                  the admin server reads the managed servers' state from here
 *
 * Stop: SIGTERM to the pid in DOMAIN/servers/S/tmp/S.pid (e.g. kill $(cat ...)): the port closes,
 * State becomes SHUTDOWN and the pid file goes. A managed server is also stopped by the admin
 * server's ServerLifeCycleRuntime shutdown() (which does the same).
 * The admin server starts a managed server (ServerLifeCycleRuntime start()) with
 * DOMAIN/bin/startManagedWebLogic.sh <server> <adminUrl> when that exists, else with this class.
 */
package standin.wls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.MBeanServer;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;

public class WebLogicServer {

	public static final String[] JNDI_NAMES = { "weblogic.management.mbeanservers.domainruntime",
			"weblogic.management.mbeanservers.edit", "weblogic.management.mbeanservers.runtime" };

	final File domainDir;
	final String serverName;
	final String adminUrl;
	final boolean admin;
	/** The configuration as last read or activated. */
	ConfigBean config;
	int port;
	String host;
	private Registry registry;
	private final List<JMXConnectorServer> connectors = new ArrayList<JMXConnectorServer>();
	MBeanServer mbeanServer;
	private volatile boolean stopped;
	/** Servers running in this JVM, by domain folder and server name. */
	private static final Map<String, WebLogicServer> IN_THIS_JVM = new ConcurrentHashMap<String, WebLogicServer>();

	WebLogicServer(File domainDir, String serverName, String adminUrl) throws IOException {
		this.domainDir = domainDir.getAbsoluteFile();
		this.config = ConfigBean.load(ConfigBean.configFile(this.domainDir));
		this.admin = serverName == null;
		this.serverName = admin ? adminServerName(config) : serverName;
		this.adminUrl = adminUrl;
	}

	/** The domain's AdminServerName, "AdminServer" when not set. */
	static String adminServerName(ConfigBean domain) {
		Object n = domain.get("AdminServerName");
		return n == null ? "AdminServer" : n.toString();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1 && args.length != 3) {
			System.err.println("Usage: WebLogicServer <domainDir> | <domainDir> <serverName> <adminUrl>");
			System.exit(2);
		}
		WebLogicServer server = start(new File(args[0]), args.length == 3 ? args[1] : null,
				args.length == 3 ? args[2] : null);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("<Notice> <WebLogicServer> <Server state changed to RUNNING: " + server.serverName
				+ " of domain " + server.config.getName() + " on port " + server.port + ">");
		server.awaitStop();
		System.exit(0);
	}

	/**
	 * Starts a server of the domain in this JVM: the admin server when serverName is null, else
	 * that managed server (adminUrl t3://host:port).
	 */
	public static WebLogicServer start(File domainDir, String serverName, String adminUrl) throws IOException {
		WebLogicServer s = new WebLogicServer(domainDir, serverName, adminUrl);
		s.startServing();
		return s;
	}

	private void startServing() throws IOException {
		ConfigBean server = config.lookup("Servers", serverName);
		if (server == null) {
			throw new IOException("Server " + serverName + " is not in " + ConfigBean.configFile(domainDir));
		}
		if (!admin) {
			checkAdminReachable();
		}
		Object p = server.get("ListenPort");
		port = p == null ? 7001 : Integer.parseInt(p.toString());
		Object a = server.get("ListenAddress");
		host = a == null || a.toString().isEmpty() ? "localhost" : a.toString();
		mbeanServer = new DomainMBeanServer(this).proxy();
		registry = LocateRegistry.createRegistry(port);
		Map<String, Object> env = new HashMap<String, Object>();
		env.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) this::authenticate);
		for (String name : JNDI_NAMES) {
			JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://" + host + ":" + port + "/jndi/rmi://" + host
					+ ":" + port + "/" + name);
			RMIConnectorServer cs = new RMIConnectorServer(url, env, mbeanServer);
			cs.start();
			connectors.add(cs);
		}
		CartridgeManagement.register(this);
		writeState("RUNNING");
		IN_THIS_JVM.put(domainDir.getPath() + "/" + serverName, this);
		File pid = pidFile(domainDir, serverName);
		pid.getParentFile().mkdirs();
		Files.write(pid.toPath(), (ProcessHandle.current().pid() + "\n").getBytes());
	}

	private void checkAdminReachable() throws IOException {
		String hp = adminUrl.replaceFirst("^[a-z0-9]+://", "");
		int colon = hp.lastIndexOf(':');
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(hp.substring(0, colon), Integer.parseInt(hp.substring(colon + 1))), 5000);
		} catch (IOException | RuntimeException e) {
			throw new IOException("Cannot reach the admin server at " + adminUrl + ": " + e.getMessage(), e);
		}
	}

	private Subject authenticate(Object credentials) {
		if (!(credentials instanceof String[]) || ((String[]) credentials).length != 2) {
			throw new SecurityException("Authentication failed: no user name and password given");
		}
		String[] c = (String[]) credentials;
		try {
			if (!Realm.checkAdmin(domainDir, c[0], c[1])) {
				throw new SecurityException("Authentication failed for user " + c[0]);
			}
		} catch (IOException e) {
			throw new SecurityException("Cannot read the realm: " + e.getMessage());
		}
		Subject s = new Subject();
		s.getPrincipals().add(new JMXPrincipal(c[0]));
		return s;
	}

	/** Closes the port, marks the server SHUTDOWN and removes its pid file. */
	public synchronized void stop() {
		if (stopped) {
			return;
		}
		stopped = true;
		for (JMXConnectorServer cs : connectors) {
			try {
				cs.stop();
			} catch (IOException e) {
				// the port goes with the registry below
			}
		}
		try {
			UnicastRemoteObject.unexportObject(registry, true);
		} catch (Exception e) {
			// already gone
		}
		try {
			writeState("SHUTDOWN");
		} catch (IOException e) {
			System.err.println("Cannot write the state file: " + e.getMessage());
		}
		pidFile(domainDir, serverName).delete();
		IN_THIS_JVM.remove(domainDir.getPath() + "/" + serverName, this);
		CartridgeManagement.unregister(this);
		notifyAll();
	}

	public synchronized void awaitStop() throws InterruptedException {
		while (!stopped) {
			wait();
		}
	}

	public boolean isStopped() {
		return stopped;
	}

	public int getPort() {
		return port;
	}

	public String getServerName() {
		return serverName;
	}

	public File getDomainDir() {
		return domainDir;
	}

	/** The server of the domain running in this JVM, or null. */
	static WebLogicServer inThisJvm(File domainDir, String server) {
		return IN_THIS_JVM.get(domainDir.getAbsoluteFile().getPath() + "/" + server);
	}

	public static File pidFile(File domainDir, String server) {
		return new File(new File(new File(new File(domainDir, "servers"), server), "tmp"), server + ".pid");
	}

	public static File stateFile(File domainDir, String server) {
		return new File(new File(new File(new File(domainDir, "servers"), server), "data"), server + ".state");
	}

	void writeState(String state) throws IOException {
		Properties p = stateProperties(state);
		File f = stateFile(domainDir, serverName);
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, "State of the stand-in server " + serverName);
		}
	}

	/** This server's state and JVM values, as written to its state file. */
	Properties stateProperties(String state) {
		Properties p = new Properties();
		p.setProperty("State", state);
		p.setProperty("Pid", String.valueOf(ProcessHandle.current().pid()));
		p.setProperty("ListenAddress", host);
		p.setProperty("ListenPort", String.valueOf(port));
		p.setProperty("JavaVersion", System.getProperty("java.version"));
		p.setProperty("JavaVendor", System.getProperty("java.vendor"));
		p.setProperty("JavaVMVendor", System.getProperty("java.vm.vendor"));
		p.setProperty("HeapSizeMax", String.valueOf(Runtime.getRuntime().maxMemory()));
		return p;
	}

	/** The state file of a server as written by it, empty when there is none. */
	static Properties readState(File domainDir, String server) {
		Properties p = new Properties();
		File f = stateFile(domainDir, server);
		if (f.exists()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (IOException e) {
				// treated as not running
			}
		}
		return p;
	}

	/** Whether the server runs: its state file says RUNNING and its process is alive. */
	static boolean isRunning(File domainDir, String server) {
		Properties p = readState(domainDir, server);
		if (!"RUNNING".equals(p.getProperty("State"))) {
			return false;
		}
		try {
			return ProcessHandle.of(Long.parseLong(p.getProperty("Pid"))).map(ProcessHandle::isAlive).orElse(false);
		} catch (NumberFormatException e) {
			return false;
		}
	}

}
