/*
 * Runs SetupDomain commands as main does, on a domain under a temporary directory. Results are
 * checked by reading config.xml with ConfigBean, the security realm with Realm, and encrypted
 * values with the domain's own encryption service. Most tests only write files.
 * serversStartAnswerAndStop starts real processes and clears them in its finally block. Further
 * tests cover ProcessTask's foreground and background runs, bad command lists, a missing template
 * and a poll timeout.
 */
package oracle.communications.platform.em.automation.weblogic;

import static oracle.communications.platform.em.automation.weblogic.Domains.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.communications.platform.em.automation.common.DomainManager;
import oracle.communications.platform.em.automation.common.ProcessTask;
import oracle.communications.platform.em.automation.common.TargetManager;
import oui.j2ee.core.exception.JOUITargetNotFoundException;
import oui.j2ee.core.rbo.Target;
import standin.wls.ConfigBean;
import standin.wls.Realm;
import weblogic.security.internal.SerializedSystemIni;
import weblogic.security.internal.encryption.ClearOrEncryptedService;

/** SetupDomain's commands, as main runs them. */
class SetupDomainTest {
	@TempDir Path dir;

	/**
	 * A data source's driver settings sit two single-child levels down, under JDBCResource and
	 * then JDBCDriverParams.
	 */
	static ConfigBean driverParams(ConfigBean domain, String ds) {
		return domain.lookup("JDBCSystemResources", ds).single("JDBCResource").single("JDBCDriverParams");
	}

	@Test void offlineCommandsWriteTheDomain() throws Throwable {
		run(setup(props(dir)), "createDomain,createClusters,createServers,createProxyServers,extendDomain,"
				+ "createBootFileForAdminServer,createLocalBootFileForManagedServers");
		String home = domain(dir).getPath();
		ConfigBean d = ConfigBean.load(ConfigBean.configFile(domain(dir)));
		// Cluster holds a reference to the cluster bean rather than its name, hence the cast and
		// getName.
		assertEquals("cluster1", ((ConfigBean) d.lookup("Servers", "ms1").get("Cluster")).getName());
		assertNotNull(d.lookup("Servers", "proxy1"));
		ConfigBean params = driverParams(d, "opss-audit-DBDS");
		// The service is built from the domain's own key files, so it decodes only values
		// encrypted for this domain.
		ClearOrEncryptedService ces = new ClearOrEncryptedService(SerializedSystemIni.getEncryptionService(home));
		// The URL is built from DB_HOST_NAME, DB_HOST_PORT and DB_SERVICE_NAME as props writes
		// them: dbhost, 1521 and orclpdb.
		assertEquals("jdbc:oracle:thin:@dbhost:1521/orclpdb", params.get("Url"));
		assertEquals("dbpass1", ces.decrypt((String) params.get("PasswordEncrypted")));
		// The schema user is MDS_USERNAME with the schema's suffix: DEV gives DEV_IAU_APPEND.
		assertEquals("DEV_IAU_APPEND", params.single("Properties").lookup("Properties", "user").get("Value"));
		// Targets is an array of server and cluster beans, mapped to their names for comparison.
		assertEquals("[AdminServer, cluster1]", Arrays.toString(Arrays.stream((ConfigBean[]) d
				.lookup("JDBCSystemResources", "opss-data-source").get("Targets")).map(ConfigBean::getName).toArray()));
		assertTrue(Realm.checkAdmin(domain(dir), "weblogic", "welcome1"));
		String boot = Files.readString(Path.of(home, "servers", "ms1", "security", "boot.properties"));
		// The password line's value is taken after "password=" and must decrypt to ADMIN_PASSWORD.
		assertEquals("welcome1", ces.decrypt(boot.split("password=")[1].trim()));
	}

	@Test void variablesInPathsAreResolved() throws Throwable {
		// DOMAIN_HOME names another property, and DOMAIN_TEMPLATE embeds one. Both must be
		// substituted for createDomain to find the template and write to the expected directory.
		run(setup(props(dir, "DOMAIN_HOME", "$DOMAIN_DIR", "DOMAIN_DIR", domain(dir).getPath(), "TEMPLATE_DIR_NAME", "templates",
				"DOMAIN_TEMPLATE", new File("../stubs").getAbsolutePath() + "/$TEMPLATE_DIR_NAME/base")), "createDomain");
		assertTrue(ConfigBean.configFile(domain(dir)).exists());
	}

	@Test void serversAndClustersGetOnlyTheirOwnProperties() throws Throwable {
		// osm1 and osm10 share a prefix. The asserts check that osm10's key is matched by whole
		// server name, so it is not copied onto osm1 or onto the cluster osm.
		run(setup(props(dir, "CLUSTERS", "osm", "SERVERS", "osm1,osm10", "osm1.Cluster", "osm", "osm10.ListenPort", "" + freePort())),
				"createDomain,createClusters,createServers");
		ConfigBean d = ConfigBean.load(ConfigBean.configFile(domain(dir)));
		assertFalse(d.lookup("Clusters", "osm").has("osm10.ListenPort"));
		assertFalse(d.lookup("Servers", "osm1").has("osm10.ListenPort"));
	}

	@Test void versionFlagLeavesTheTemplateDataSources() throws Throwable {
		// With the flag true, extendDomain keeps the template's data source: no Url is written
		// from the database settings in props.
		run(setup(props(dir, "WEBLOGIC_VERSION_FLAG", "true")), "createDomain,createClusters,extendDomain");
		ConfigBean params = driverParams(ConfigBean.load(ConfigBean.configFile(domain(dir))), "opss-data-source");
		assertNull(params.get("Url"));
		assertEquals("DEV_OPSS", params.single("Properties").lookup("Properties", "user").get("Value"));
	}

	@Test void serversStartAnswerAndStop() throws Throwable {
		Path p = props(dir);
		SetupDomain setup = setup(p);
		List<Object> ids = new ArrayList<Object>();
		// Collects the first parameter of ProcessTask's "Spawned a process with ID" records, which
		// is the id of each spawned server process.
		Handler h = new Handler() {
			public void publish(LogRecord r) {
				if (r.getMessage().startsWith("Spawned a process with ID")) ids.add(r.getParameters()[0]);
			}
			public void flush() {}
			public void close() {}
		};
		Logger log = Logger.getLogger(ProcessTask.class.getName());
		log.addHandler(h);
		try {
			run(setup, "createDomain,createClusters,createServers,startAdminServer,pollAdminServerStart,"
					+ "addMemberToGroup,startManagedServers,pollManagedServerStart");
			// The first spawned id must be positive. The message shows all ids collected if it is
			// not.
			assertTrue((Integer) ids.get(0) > 0, "" + ids);
			assertTrue(Realm.isMember(domain(dir), "Monitors", "weblogic", false));
			run(setup, "stopManagedServers");
			// Probes ms1 at the port that setup.inputs reports, with the admin credentials from
			// props.
			Target ms1 = new Target("ms1", "localhost", "" + setup.inputs.getPort(), "weblogic", "welcome1", null);
			assertFalse(ms1.isTargetRunning());
			TargetManager tm = new TargetManager(domain(dir).getPath(), setup.inputs);
			// With ms1 stopped, waiting for RUNNING must throw JOUITargetNotFoundException instead
			// of returning.
			assertThrows(JOUITargetNotFoundException.class, () -> tm.ensureServerState("ms1", "RUNNING", 3000));
		} finally {
			// The logger is shared by name across tests, so the handler is removed whatever the
			// outcome.
			log.removeHandler(h);
			stopAll(dir);
		}
	}

	@Test void translatedScriptDecryptsThePasswordOffline() throws Throwable {
		Path p = props(dir);
		run(setup(p), "createDomain");
		Path src = dir.resolve("in.py"), dst = dir.resolve("out.py"), out = dir.resolve("pw.txt");
		// The script holds the password encrypted with the domain's key. It calls connect in three
		// forms: at the start of a line, indented under an if, and through an object attribute.
		// Each call writes the password it receives to pw.txt, so the file keeps what the last
		// call, through con, received.
		Files.writeString(src, "domainHome = '" + domain(dir) + "'\npassword = '"
				+ DomainManager.getWebLogicEncryptedText("welcome1", domain(dir).getPath()) + "'\n"
				+ "def connect(user, pw, url):\n    f = open('" + out + "', 'w')\n    f.write(pw)\n    f.close()\n"
				+ "connect('weblogic', password, 't3://localhost:7001')\n" // at the start of its line
				+ "if password:\n    connect('weblogic', password, 't3://localhost:7001')\n"
				+ "class Con:\n    pass\ncon = Con()\ncon.connect = connect\n" // through an object reference
				+ "con.connect('weblogic', password, 't3://localhost:7001')\n");
		run(setup(p, src.toString(), dst.toString()), "translatePYScript");
		// Runs the translated script offline. Plain text in pw.txt shows that the translation
		// decrypted the password before the call.
		run(setup(p, "execfile('" + dst + "')"), "executeOfflineWLST");
		assertEquals("welcome1", Files.readString(out));
	}

	@Test void backgroundTasksDoNotBlockAndForegroundTasksAreAwaited() throws Throwable {
		// The background process writes 300000 bytes to stdout and then to stderr before touching
		// bg.done. It can only finish if its output is drained while it runs, because a full pipe
		// blocks the writer.
		ProcessTask bg = new ProcessTask("bg", dir.toString(), new ArrayList<String>(Arrays.asList("/bin/sh", "-c",
				"head -c 300000 /dev/zero; head -c 300000 /dev/zero >&2; touch bg.done")));
		bg.execute();
		// Waits at most 100 rounds of 100 ms, about 10 s.
		for (int i = 0; i < 100 && !Files.exists(dir.resolve("bg.done")); i++) {
			Thread.sleep(100);
		}
		assertTrue(Files.exists(dir.resolve("bg.done")));
		ProcessTask fg = new ProcessTask("fg", dir.toString(), new ArrayList<String>(Arrays.asList("/bin/sh", "-c", "sleep 1; touch fg.done")));
		fg.setRunInBackround(false);
		fg.execute();
		// No wait is needed here: a foreground execute returns only after the process has ended,
		// one second in.
		assertTrue(Files.exists(dir.resolve("fg.done")));
		ProcessTask failing = new ProcessTask("failing", dir.toString(), new ArrayList<String>(Arrays.asList("/bin/sh", "-c", "exit 3")));
		failing.setRunInBackround(false);
		// A foreground process that exits with status 3 makes execute throw IOException.
		assertThrows(IOException.class, () -> failing.execute());
	}

	@Test void emptyOrUnknownCommandsFail() throws Throwable {
		String p = props(dir).toString();
		// Only the properties path, with no command list, is refused with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> SetupDomain.main(new String[] { p }));
		// A misspelled command name surfaces as NoSuchMethodException.
		assertThrows(NoSuchMethodException.class, () -> SetupDomain.main(new String[] { p, "createDomian" }));
	}

	@Test void missingTemplateFails() throws Throwable {
		Exception e = assertThrows(Exception.class,
				() -> run(setup(props(dir, "DOMAIN_TEMPLATE", dir.resolve("none").toString())), "createDomain"));
		// The message must name the cause; it is also shown if the assertion fails.
		assertTrue(e.getMessage().contains("Template not found"), e.getMessage());
	}

	@Test void adminServerThatNeverStartsTimesOut() throws Throwable {
		// No admin server is running, so two polls 100 ms apart end in TimeoutException after
		// about 200 ms.
		SetupDomain setup = setup(props(dir, "ADMIN_SERVER_START_POLL_N", "2", "ADMIN_SERVER_START_POLL_SLEEP", "100"));
		assertThrows(TimeoutException.class, () -> run(setup, "pollAdminServerStart"));
	}
}
