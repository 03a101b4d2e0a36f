/*
 * Runs Domain, Target, MigratableTarget and CustomRuntimeMBean against a test domain started once
 * in the temporary directory. Before each group of calls an edit session or a target runtime
 * connection is opened through WeblogicFactory, and it is closed afterwards; the rbo objects built
 * with no connection details use whatever WeblogicFactory currently holds. The first test walks
 * ms1 from shutdown to running and back and changes AdminServer's SSL settings. The second calls
 * platform beans of this JVM through the admin server's runtime connection.
 */
package oui.j2ee.core.rbo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;

import javax.management.ObjectName;

import com.sun.management.HotSpotDiagnosticMXBean;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oui.j2ee.core.exception.JOUITargetNotFoundException;
import oui.j2ee.core.exception.JOUIUnabletoGetMbeanObjectException;
import oui.j2ee.core.wlsimpl.StandInDomain;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

/** rbo Domain, Target, MigratableTarget and CustomRuntimeMBean against the WebLogic stand-in. */
class DomainTargetTest {
	static final String U = StandInDomain.USER, PW = StandInDomain.PASSWORD;
	@TempDir
	static File dir;
	static StandInDomain domain;
	/**
	 * A new factory for each test instance. The connections it opens are read back through static
	 * WeblogicFactory methods, so they are shared and must be closed before another test opens its
	 * own.
	 */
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
	void queriesStartsAndStopsTargets() throws Exception {
		factory.openEditSession("localhost", domain.port, U, PW, "AdminServer", "false", null);
		// Built with no arguments, so it works on the edit session opened just above.
		Domain d = new Domain();
		assertEquals("test_domain", d.getDomainName());
		assertEquals(dir.getPath(), d.getDomainHome());
		assertTrue(d.isUserAdmin(U));
		// Each target is listed as name(Type-STATE) followed by a comma, the last one included.
		assertEquals("AdminServer(Server-RUNNING),ms1(Server-SHUTDOWN),cluster1(Cluster-SHUTDOWN),", d.getTargets("SHOW_ALL"));

		Target ms1 = new Target("ms1");
		ms1.setStartupTimeout("120");
		assertTrue(ms1.startTarget());
		// Once ms1 runs, cluster1 reports it as its single running member, again with a trailing
		// comma.
		assertEquals("ms1,", new Target("cluster1").getClusterMembersRunning());
		// the empty cluster2 is listed neither as running nor at all, and has no members
		assertEquals("Cluster 'cluster2' does not have any member servers", assertThrows(
				JOUIUnabletoGetMbeanObjectException.class, new Target("cluster2")::getClusterMembers).getMessage());
		assertEquals("AdminServer(Server-RUNNING),ms1(Server-RUNNING),cluster1(Cluster-RUNNING),", d.getTargets("SHOW_ALL_RUNNING"));
		// The result is a map keyed by server name; the test expects ms1's entry to equal this
		// JVM's java.version.
		assertEquals(System.getProperty("java.version"), ms1.getJavaVersion().get("ms1"));

		// A custom operation on a bean of the managed server's own JVM, through its runtime connection.
		factory.openTargetRuntimeConnection("localhost", domain.port, U, PW, "cluster1", null, "ms1");
		CustomRuntimeMBean custom = new CustomRuntimeMBean();
		custom.setMbeanObjectName("java.util.logging:type=Logging");
		custom.setoperationName("setLoggerLevel");
		// Parameter types, like the parameter values below, are separated by "-,". Here that gives
		// two String parameters, and "global-,FINE" becomes ("global", "FINE").
		custom.setoperationSignature("java.lang.String-,java.lang.String");
		custom.setoperationParameters("global-,FINE");
		custom.callCustomOperation();
		// The logger level is read back through the same runtime connection before it is closed.
		assertEquals("FINE", WeblogicFactory.getTargetRuntimeConnection().invoke(
				new ObjectName("java.util.logging:type=Logging"), "getLoggerLevel", new Object[] { "global" },
				new String[] { "java.lang.String" }));
		factory.closeTargetRuntimeConnection();

		factory.openEditSession("localhost", domain.port, U, PW, "AdminServer", "false", null);
		// shutdownTarget connects by itself, so it takes a Target made with the connection details.
		ms1 = new Target("ms1", "localhost", domain.port, U, PW, null);
		ms1.setShutdownTimeout("60");
		// Shutdown returns true, and isTargetShutdown then confirms the stopped state.
		assertTrue(ms1.shutdownTarget());
		assertTrue(ms1.isTargetShutdown());

		// The unknown server is found missing only when its listen port is asked for; the message
		// comes from the server.not.found text.
		JOUITargetNotFoundException missing = assertThrows(JOUITargetNotFoundException.class, new Target("nosuch")::getListenPort);
		assertEquals("Server 'nosuch' not found", missing.getMessage());
		Target admin = new Target("AdminServer");
		assertEquals(domain.port, admin.getListenPort());
		assertFalse(admin.isSSLEnabled());
		// Port and flag are both passed as strings; afterwards SSL is on and the SSL listen port
		// reads back as "7102".
		admin.changeSSL("7102", "true");
		assertTrue(admin.isSSLEnabled());
		assertEquals("7102", admin.getSSLListenPort());
		// Writes boot.properties under servers/AdminServer/security in the domain home, and the
		// user name there is stored in {AES} form.
		admin.createBootFile(U, PW);
		String boot = new String(Files.readAllBytes(new File(dir, "servers/AdminServer/security/boot.properties").toPath()));
		assertTrue(boot.startsWith("username={AES}"), boot);

		MigratableTarget migratable = new MigratableTarget();
		migratable.setName("ms1 (migratable)");
		// The migratable target named "ms1 (migratable)" reports the manual policy; an unknown
		// name throws instead of returning a value.
		assertEquals("manual", migratable.retrieveServiceMigrationPolicy());
		migratable.setName("nosuch");
		assertThrows(JOUIUnabletoGetMbeanObjectException.class, migratable::retrieveServiceMigrationPolicy);
		factory.saveCloseEditSession();
	}

	/**
	 * A bean wrapper addressed only by its object name; callers set either an operation or
	 * attributes.
	 */
	static CustomRuntimeMBean custom(String mbean) {
		CustomRuntimeMBean custom = new CustomRuntimeMBean();
		custom.setMbeanObjectName(mbean);
		return custom;
	}

	@Test
	void customOperationsTakeEmptyValuesAndAttributesTheirTypes() throws Exception {
		// The admin server runs in this JVM: its runtime connection reaches this JVM's beans.
		factory.openTargetRuntimeConnection("localhost", domain.port, U, PW, "AdminServer", null, "AdminServer");
		try {
			CustomRuntimeMBean gc = custom("java.lang:type=Memory");
			gc.setoperationName("gc");
			// An empty signature with empty parameters calls gc with no arguments.
			gc.setoperationSignature("");
			gc.setoperationParameters("");
			gc.callCustomOperation();
			// an empty last parameter: the heap dump path is set, then cleared
			CustomRuntimeMBean option = custom("com.sun.management:type=HotSpotDiagnostic");
			option.setoperationName("setVMOption");
			option.setoperationSignature("java.lang.String-,java.lang.String");
			option.setoperationParameters("HeapDumpPath-," + dir);
			option.callCustomOperation();
			// The trailing separator still yields a second parameter, the empty string, which
			// clears the option.
			option.setoperationParameters("HeapDumpPath-,");
			option.callCustomOperation();
			assertEquals("", ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).getVMOption("HeapDumpPath").getValue());

			CustomRuntimeMBean verbose = custom("java.lang:type=Memory");
			// Attributes are written as Name-:value and applied by the no-argument
			// setCustomAttributes.
			verbose.setCustomAttributes("Verbose-:false");
			verbose.setCustomAttributes();
			ObjectName adminBean = new ObjectName("com.bea:Name=AdminServer,Type=Server");
			CustomRuntimeMBean notes = custom(adminBean.toString());
			// The value starts with "true" and holds a space, yet it is stored whole as the
			// string, matching the Notes attribute's type.
			notes.setCustomAttributes("Notes-:trueup host");
			notes.setCustomAttributes();
			assertEquals("trueup host", WeblogicFactory.getTargetRuntimeConnection().getAttribute(adminBean, "Notes"));
			// An empty value after the separator sets Notes to the empty string.
			notes.setCustomAttributes("Notes-:");
			notes.setCustomAttributes();
			assertEquals("", WeblogicFactory.getTargetRuntimeConnection().getAttribute(adminBean, "Notes"));
		} finally {
			// Closes the shared runtime connection even when an assertion fails, so the next test
			// does not reuse it.
			factory.closeTargetRuntimeConnection();
		}
	}
}
