/*
 * Tests DestroyDomain by running its commands through the shared run helper, the way the tool's
 * main hands a comma list to CommandHelper. Before constructing DestroyDomain, each test writes a
 * properties file with Domains.props and sets the tool's static propHandler by reflection. The
 * first test first starts a real admin server and managed server with SetupDomain, then stops and
 * deletes them. The second test replaces the TargetManager so that no process runs.
 */
package oracle.communications.platform.em.automation.weblogic;

import static oracle.communications.platform.em.automation.weblogic.Domains.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.communications.platform.em.automation.common.PropertyHandler;
import oracle.communications.platform.em.automation.common.TargetManager;

/** DestroyDomain stops the servers SetupDomain started and deletes the domain. */
class DestroyDomainTest {
	@TempDir Path dir;

	@Test void stopsServersAndDeletesTheDomain() throws Throwable {
		Path p = props(dir);
		try {
			// These commands start real server processes, so the finally block must end them even
			// when an assertion fails.
			run(setup(p), "createDomain,createClusters,createServers,startAdminServer,pollAdminServerStart,"
					+ "startManagedServers,pollManagedServerStart");
			// main sets the handler and then exits the JVM, so the test sets it as main does
			Field handler = DestroyDomain.class.getDeclaredField("propHandler");
			handler.setAccessible(true);
			handler.set(null, new PropertyHandler(p.toString()));
			DestroyDomain destroy = new DestroyDomain(new String[] { p.toString(), "" });
			run(destroy, "stopManagedServers,pollManagedServerStop,stopAdminServer,pollAdminServerStop");
			long start = System.currentTimeMillis();
			run(destroy, "deleteDomain"); // after TIME_TO_WAIT_BEFORE_DOMAIN_DELETE (500 ms)
			// Domains.props writes 500 for this wait, so less elapsed time would mean the delete
			// skipped its wait.
			assertTrue(System.currentTimeMillis() - start >= 500);
			assertFalse(domain(dir).exists());
		} finally {
			// Kills any server still listed in a pid file, so a failed stop leaves no process
			// behind for the next test.
			stopAll(dir);
		}
	}

	@Test void aFailedStopLeavesTheOtherServersToStop() throws Throwable {
		Path p = props(dir);
		Field handler = DestroyDomain.class.getDeclaredField("propHandler");
		handler.setAccessible(true);
		handler.set(null, new PropertyHandler(p.toString()));
		// The third argument names four managed servers for the stop to walk through.
		DestroyDomain destroy = new DestroyDomain(new String[] { p.toString(), "", "ms1,ms2,ms3,ms4" });
		// Checked against the real TargetManager before it is swapped out: the stop script lies
		// under the domain's bin directory.
		assertEquals(domain(dir) + "/bin/stopManagedWebLogic.sh", destroy.tManager.getManagedServerStopCommand("ms1", null));
		List<String> stopped = new ArrayList<String>();
		// The replacement records each server it is asked to stop and throws for ms1 (a checked
		// exception) and ms3 (an unchecked one).
		destroy.tManager = new TargetManager(domain(dir).getPath(), destroy.inputs) {
			@Override public void controlManagedServer(String server, CONTROL control, String script) throws Exception {
				stopped.add(server);
				if (server.equals("ms1")) throw new IOException("Connection refused");
				if (server.equals("ms3")) throw new IllegalStateException();
			}
		};
		run(destroy, "stopManagedServers");
		// run did not throw, and all four names appear in order, so neither failure ended the loop
		// or escaped stopManagedServers.
		assertEquals(Arrays.asList("ms1", "ms2", "ms3", "ms4"), stopped);
	}
}
