package oracle.communications.platform.em.automation.weblogic;

import static oracle.communications.platform.em.automation.weblogic.Domains.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.communications.platform.em.automation.common.PropertyHandler;

/** Job 34: DestroyDomain stops the servers SetupDomain started and deletes the domain. */
class DestroyDomainTest {
	@TempDir Path dir;

	@Test void stopsServersAndDeletesTheDomain() throws Throwable {
		Path p = props(dir);
		try {
			run(setup(p), "createDomain,createClusters,createServers,startAdminServer,pollAdminServerStart,"
					+ "startManagedServers,pollManagedServerStart");
			// main sets the handler and then exits the JVM, so the test sets it as main does
			Field handler = DestroyDomain.class.getDeclaredField("propHanlder");
			handler.setAccessible(true);
			handler.set(null, new PropertyHandler(p.toString()));
			run(new DestroyDomain(new String[] { p.toString(), "" }),
					"stopManagedServers,pollManagedServerStop,stopAdminServer,pollAdminServerStop,deleteDomain");
			assertFalse(domain(dir).exists());
		} finally {
			stopAll(dir);
		}
	}

	@Test void deleteDomainWaitsTheTimeGiven() throws Throwable {
		Path p = props(dir, "TIME_TO_WAIT_BEFORE_DOMAIN_DELETE", "1500");
		run(setup(p), "createDomain");
		Field handler = DestroyDomain.class.getDeclaredField("propHanlder");
		handler.setAccessible(true);
		handler.set(null, new PropertyHandler(p.toString()));
		long start = System.currentTimeMillis();
		run(new DestroyDomain(new String[] { p.toString(), "" }), "deleteDomain");
		assertTrue(System.currentTimeMillis() - start >= 1500);
		assertFalse(domain(dir).exists());
	}
}
