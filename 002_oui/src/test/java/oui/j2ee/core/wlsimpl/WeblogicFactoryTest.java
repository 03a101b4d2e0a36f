/*
 * Checks how WeblogicFactory opens and closes edit, read and target runtime connections, how it
 * reports bad passwords, closed ports and unknown targets, how an edit session is rolled back, and
 * how the sample Spring file is installed and uninstalled. One StandInDomain serves the whole
 * class. Current connections are read through WeblogicFactory's static getters, so session state
 * is not held by the factory instance alone. What a saved session persisted is checked by reading
 * config.xml straight from disk.
 */
package oui.j2ee.core.wlsimpl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.util.CoreUtils;
import oui.j2ee.core.wbo.FileStore;
import oui.j2ee.core.wbo.JMSTopic;
import standin.wls.ConfigBean;

/** WeblogicFactory sessions and install operations against the WebLogic stand-in. */
class WeblogicFactoryTest {
	/**
	 * Short names for the admin credentials that StandInDomain writes into the domain.
	 */
	static final String U = StandInDomain.USER, PW = StandInDomain.PASSWORD;
	@TempDir
	static File dir;
	static StandInDomain domain;
	WeblogicFactory factory = new WeblogicFactory();

	@BeforeAll
	static void start() throws Exception {
		domain = new StandInDomain(dir);
	}

	@AfterAll
	static void stop() throws Exception {
		domain.close();
	}

	@Test
	void opensAndClosesEditReadAndTargetSessions() throws Exception {
		// checkT3Connection takes the port as an int, while the session methods take it as a
		// String.
		assertTrue(factory.checkT3Connection("localhost", Integer.parseInt(domain.port), U, PW));
		factory.openEditSession("localhost", domain.port, U, PW, "cluster1", "false", null);
		// cluster1 holds only ms1 in the domain StandInDomain writes, so the member list has
		// exactly one entry.
		assertTrue(WeblogicFactory.isSessionTargetCluster());
		assertArrayEquals(new String[] { "ms1" }, WeblogicFactory.getSessionMemeberServerList());
		assertEquals("test_domain", WeblogicFactory.getEditConnection().getDefaultDomain());
		factory.closeEditSession();
		// closeEditSession alone is not enough: only after cleanupEditSession does
		// getEditConnection throw.
		factory.cleanupEditSession();
		assertThrows(JOUINotInEditSessionException.class, WeblogicFactory::getEditConnection);

		factory.openReadSession("localhost", domain.port, U, PW, null);
		assertNotNull(WeblogicFactory.getRuntimeConnection());
		factory.closeReadSession();
		// Once the read session is closed, asking for the domain connection fails with the
		// not-in-session exception.
		assertThrows(JOUINotInEditSessionException.class, WeblogicFactory::getDomainConnection);

		factory.openTargetRuntimeConnection("localhost", domain.port, U, PW, "AdminServer", null, null);
		assertEquals("test_domain", WeblogicFactory.getTargetRuntimeConnection().getDefaultDomain());
		factory.closeTargetRuntimeConnection();

		// secure connections set and no key store given: the target's connection is t3s too
		List<String> logged = new ArrayList<String>();
		// Collects every message WeblogicFactory logs, so the protocol it picked can be checked.
		Handler handler = new Handler() {
			public void publish(LogRecord record) { logged.add(record.getMessage()); }
			public void flush() { }
			public void close() { }
		};
		Logger.getLogger(WeblogicFactory.class.getName()).addHandler(handler);
		// Set only inside the try; the finally clears it and removes the handler, so later tests
		// get neither.
		System.setProperty("secure.weblogic.connection", "true");
		try {
			factory.openTargetRuntimeConnection("localhost", domain.port, U, PW, "AdminServer", null, null);
			factory.closeTargetRuntimeConnection();
		} finally {
			System.clearProperty("secure.weblogic.connection");
			Logger.getLogger(WeblogicFactory.class.getName()).removeHandler(handler);
		}
		// The collected messages go into the failure text, to show what was logged instead.
		assertTrue(logged.contains("Using [t3s] for connecting to weblogic."), logged.toString());
	}

	@Test
	void wrongPasswordClosedPortAndUnknownTargetGiveTheLibrarysErrors() throws Exception {
		// Each failure has its own message key, compared with the formatted text.
		JOUIUnabletoConnectException e = assertThrows(JOUIUnabletoConnectException.class,
				() -> factory.openReadSession("localhost", domain.port, U, "wrong", null));
		assertEquals(MessageFormat.formatKey("unable.to.connect.weblogic.credentials.invalid"), e.getMessage());
		// The port was bound and released at once, so nothing listens on it.
		int closed = StandInDomain.freePort();
		e = assertThrows(JOUIUnabletoConnectException.class, () -> factory.checkT3Connection("localhost", closed, U, PW));
		assertEquals(MessageFormat.formatKey("wl.unable.connect.invalid.port"), e.getMessage());
		// The same closed port gives the io-exception message here but the invalid-port message
		// from checkT3Connection.
		e = assertThrows(JOUIUnabletoConnectException.class,
				() -> factory.initializeDomainRuntimeConnection("localhost", String.valueOf(closed), U, PW, null));
		assertEquals(MessageFormat.formatKey("unable.to.connect.weblogic.io.exception"), e.getMessage());

		assertThrows(JOUIInvalidInputException.class,
				() -> factory.openEditSession("localhost", domain.port, U, PW, "nosuch", "false", null));
		// Clears what the failed open may have left, so later tests start with no session.
		factory.closeEditSession();
		factory.cleanupEditSession();
		factory.closeReadSession();
	}

	@Test
	void rolledBackSessionUndoesItsChanges() throws Exception {
		// Snapshot of config.xml, compared after the rollback.
		String before = new String(Files.readAllBytes(ConfigBean.configFile(dir).toPath()));
		factory.openEditSession("localhost", domain.port, U, PW, "AdminServer", "true", null);
		FileStore store = new FileStore();
		store.setName("RolledBackStore");
		store.setTarget("AdminServer");
		store.create();
		assertTrue(store.exist());
		factory.closeEditSession();
		// Checked after closeEditSession but before cleanupEditSession, while the connection still
		// exists; the created store is gone.
		assertFalse(store.exist());
		factory.cleanupEditSession();
		assertEquals(before, new String(Files.readAllBytes(ConfigBean.configFile(dir).toPath())));
		// saved and activated: the close that follows has nothing to roll back
		factory.openEditSession("localhost", domain.port, U, PW, "AdminServer", "true", null);
		store.create();
		// After saving and closing, the edit connection is gone and the store is written to
		// config.xml.
		factory.saveCloseEditSession();
		assertThrows(JOUINotInEditSessionException.class, WeblogicFactory::getEditConnection);
		assertTrue(new String(Files.readAllBytes(ConfigBean.configFile(dir).toPath())).contains("RolledBackStore"));
	}

	@Test
	void installsAndUninstallsTheBeansOfTheSampleSpringFile() throws Exception {
		// Relative to the working directory, so the test runs from the module root.
		String xml = new File("samples/weblogic-resources.xml").getAbsolutePath();
		String props = new File("samples").getAbsolutePath();
		factory.openEditSession("localhost", domain.port, U, PW, "AdminServer", "false", null);
		// A clustered install skips the WL_STANDALONE topic.
		factory.performWebLogicInstallOperations(xml, "WL_CLUSTER=true,DB_RAC=false", props, "", false);
		// Saved so the results can be read from config.xml below.
		factory.saveCloseEditSession();
		// secure variables, as the install operations read them: a value may hold "="
		assertEquals("pa=ss", CoreUtils.getPropertyMap("ORDERS_PW=pa=ss").get("ORDERS_PW"));
		String config = new String(Files.readAllBytes(ConfigBean.configFile(dir).toPath()));
		assertTrue(config.contains("name=\"SampleJMSServer\""), config);
		// The topic only for standalone installs is absent after the clustered run.
		assertFalse(config.contains("SampleTopic"));

		factory.openEditSession("localhost", domain.port, U, PW, "AdminServer", "false", null);
		// With WL_CLUSTER=false the standalone topic is created in SampleJMSModule.
		factory.performWebLogicInstallOperations(xml, "WL_CLUSTER=false,DB_RAC=false", props, "", false);
		JMSTopic topic = new JMSTopic();
		topic.setName("SampleTopic");
		topic.setSysResource("SampleJMSModule");
		assertTrue(topic.exist());
		factory.performWebLogicUnInstallOperations(xml, "WL_CLUSTER=false,DB_RAC=false", props, "", false);
		factory.saveCloseEditSession();
		config = new String(Files.readAllBytes(ConfigBean.configFile(dir).toPath()));
		// No resource name containing Sample is left, including those from the earlier clustered
		// install.
		assertFalse(config.contains("Sample"), config);
	}
}
