package oui.j2ee.core.wlsimpl;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import standin.wls.ConfigBean;
import standin.wls.Realm;
import standin.wls.WebLogicServer;
import weblogic.security.internal.SerializedSystemIni;

/**
 * Test domain for the WebLogic stand-in: config.xml written by hand (AdminServer and the cluster
 * member ms1 on free ports, the empty cluster2, the migratable target "ms1 (migratable)"), the admin user, the domain
 * key, and the admin server started in this JVM.
 */
public class StandInDomain implements AutoCloseable {
	public static final String USER = "weblogic", PASSWORD = "welcome1";
	public final File dir;
	public final String port, ms1Port;
	public WebLogicServer admin;

	public StandInDomain(File dir) throws IOException {
		this.dir = dir;
		port = String.valueOf(freePort());
		ms1Port = String.valueOf(freePort());
		ConfigBean domain = new ConfigBean("Domain", "test_domain");
		domain.set("AdminServerName", "AdminServer");
		ConfigBean admin = domain.create("Servers", "Server", "AdminServer");
		admin.set("ListenAddress", "localhost");
		admin.set("ListenPort", Integer.valueOf(port));
		ConfigBean cluster = domain.create("Clusters", "Cluster", "cluster1");
		ConfigBean ms1 = domain.create("Servers", "Server", "ms1");
		ms1.set("ListenAddress", "localhost");
		ms1.set("ListenPort", Integer.valueOf(ms1Port));
		ms1.set("Cluster", cluster);
		domain.create("Clusters", "Cluster", "cluster2");
		domain.create("MigratableTargets", "MigratableTarget", "ms1 (migratable)").set("MigrationPolicy", "manual");
		domain.save(ConfigBean.configFile(dir));
		Realm.createAdmin(dir, USER, PASSWORD);
		SerializedSystemIni.createEncryptionService(dir.getPath());
		start();
	}

	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Starts the admin server; after a stop in this JVM, RMI may hold the port a moment longer. */
	public void start() throws IOException {
		for (int tries = 1;; tries++) {
			try {
				admin = WebLogicServer.start(dir, null, null);
				return;
			} catch (java.rmi.server.ExportException e) {
				if (tries == 20) {
					throw e;
				}
				try {
					Thread.sleep(250);
				} catch (InterruptedException ie) {
					throw new IOException(ie);
				}
			}
		}
	}

	/** Stops the admin server and a managed server still running in its own process. */
	@Override
	public void close() throws IOException {
		admin.stop();
		File pid = WebLogicServer.pidFile(dir, "ms1");
		if (pid.isFile()) {
			ProcessHandle.of(Long.parseLong(new String(Files.readAllBytes(pid.toPath())).trim()))
					.ifPresent(ProcessHandle::destroy);
		}
	}
}
