/*
 * Checks that WBO config objects can be created, deleted and refused against the admin server that
 * StandInDomain starts in a temporary directory, which is set up once and shared by all tests of
 * the class. The first test creates every ConfigObject bean of the sample Spring file in one edit
 * session, restarts the server, and checks each still exists. It then deletes them in reverse
 * order, handing JMS modules, JMS servers and stores to a WebLogicCleanup. Each test gets a new
 * WeblogicFactory, but the domain's saved configuration carries over from one test to the next.
 */
package oui.j2ee.core.wbo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.communications.platform.installer.core.spring.SpringUtil;
import oui.j2ee.core.exception.JOUIDependantResourceNotFoundException;
import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.exception.JOUINotSupportedException;
import oui.j2ee.core.exception.JOUITargetNotFoundException;
import oui.j2ee.core.interfaces.ConfigObject;
import oui.j2ee.core.wlsimpl.StandInDomain;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

/** Every wbo resource of the sample file created, found after a restart, and deleted. */
class WboResourcesTest {
	/**
	 * JUnit makes one directory for the whole class, so the domain's files last across all tests.
	 */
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

	/**
	 * Edit session on AdminServer with the domain's free port and admin credentials.
	 */
	void openEditSession() throws Exception {
		factory.openEditSession("localhost", domain.port, StandInDomain.USER, StandInDomain.PASSWORD, "AdminServer",
				"false", null);
	}

	@Test
	void resourcesSurviveARestartAndAreDeleted() throws Exception {
		// Set before the Spring file is read; both paths are relative to the working directory, so
		// the test runs from the module root that holds samples.
		System.setProperty("OUI_DATA_PROPERTIES_LOC", new File("samples").getAbsolutePath());
		// Copied into a list so the beans can be walked backwards by index below.
		List<Object> beans = new ArrayList<Object>(SpringUtil.getBeansInDefinedOrder(
				new File("samples/weblogic-resources.xml").getAbsolutePath(), ConfigObject.class).values());
		openEditSession();
		for (Object bean : beans) {
			((ConfigObject) bean).create();
			// The bean's class name becomes the failure message, so a failed check names the
			// resource type.
			assertTrue(((ConfigObject) bean).exist(), bean.getClass().getSimpleName());
		}
		// Saving before the stop puts the changes into the domain configuration, which the
		// restarted server must load for the checks below to pass.
		factory.saveCloseEditSession();
		domain.admin.stop();
		domain.start();

		openEditSession();
		for (Object bean : beans) {
			assertTrue(((ConfigObject) bean).exist(), bean.getClass().getSimpleName());
		}
		assertNotNull(((ConfigObject) beans.get(0)).fetch());
		// Walks backwards so that a bean defined later, which may refer to an earlier one, is
		// deleted first.
		for (int i = beans.size() - 1; i >= 0; i--) {
			Object bean = beans.get(i);
			// These four types are not deleted one by one; the cleanup below removes them by name.
			if (!(bean instanceof JMSSystemResource || bean instanceof JMSServer || bean instanceof FileStore
					|| bean instanceof JDBCStore)) {
				((ConfigObject) bean).delete();
			}
		}
		WebLogicCleanup cleanup = new WebLogicCleanup();
		cleanup.setJmsModuleNames("SampleJMSModule");
		cleanup.setJmsServerNames("SampleJMSServer");
		// Several stores go in one comma-separated string.
		cleanup.setPersistentStoreNames("SampleFileStore,SampleJDBCStore");
		cleanup.create();
		factory.saveCloseEditSession();

		openEditSession();
		for (Object bean : beans) {
			// A topic or quota is looked up in its JMS module, which is gone with it.
			if (!(bean instanceof JMSTopic || bean instanceof JMSQuota)) {
				// A bean that still exists after the save fails here with its class name.
				assertFalse(((ConfigObject) bean).exist(), bean.getClass().getSimpleName());
			}
		}
		factory.saveCloseEditSession();
	}

	@Test
	void clusterSessionDeletesTheSingleStoresAndServerItMade() throws Exception {
		factory.openEditSession("localhost", domain.port, StandInDomain.USER, StandInDomain.PASSWORD, "cluster1",
				"false", null);
		FileStore fileStore = new FileStore();
		fileStore.setName("ClusterFileStore");
		fileStore.setTarget("cluster1");
		fileStore.setClusterAllowedOverrride(false);
		JDBCStore jdbcStore = new JDBCStore();
		jdbcStore.setName("ClusterJDBCStore");
		// The JDBC store gets "NA" as both target and system resource, unlike the two
		// cluster-targeted beans.
		jdbcStore.setTarget("NA");
		jdbcStore.setSystemResource("NA");
		JMSServer jmsServer = new JMSServer();
		jmsServer.setName("ClusterJMSServer");
		jmsServer.setTarget("cluster1");
		jmsServer.setClusterAllowedOverrride(false);
		ConfigObject[] beans = { fileStore, jdbcStore, jmsServer };
		for (ConfigObject bean : beans) {
			bean.create();
		}
		for (ConfigObject bean : beans) {
			assertTrue(bean.exist(), bean.getClass().getSimpleName());
			// Each bean is deleted in the same session that created it, right after its existence
			// is checked.
			bean.delete();
		}
		factory.saveCloseEditSession();
		// looked up again by the names they were made with
		fileStore.setName("ClusterFileStore");
		// Resetting the names means the checks in the next session look for the names used at
		// create time, whatever the beans hold after delete.
		jdbcStore.setName("ClusterJDBCStore");
		jmsServer.setName("ClusterJMSServer");
		openEditSession();
		for (ConfigObject bean : beans) {
			assertFalse(bean.exist(), bean.getClass().getSimpleName());
		}
		factory.saveCloseEditSession();
	}

	@Test
	void missingTargetDependencyOrSessionIsRefused() throws Exception {
		// Clears any read or edit session an earlier test left, since JUnit does not fix the order
		// of tests; create then runs with no session.
		factory.closeReadSession();
		factory.cleanupEditSession();
		FileStore store = new FileStore();
		store.setName("NoSessionStore");
		assertThrows(JOUINotInEditSessionException.class, store::create);
		openEditSession();
		// A target missing from the domain is refused once a session is open.
		store.setTarget("nosuch");
		assertThrows(JOUITargetNotFoundException.class, store::create);
		JDBCStore jdbcStore = new JDBCStore();
		jdbcStore.setName("NoDataSourceStore");
		// A data source that does not exist makes the JDBC store's dependency missing.
		jdbcStore.setSystemResource("nosuch");
		assertThrows(JOUIDependantResourceNotFoundException.class, jdbcStore::create);
		JMSTopic topic = new JMSTopic();
		topic.setName("NoModuleTopic");
		topic.setSysResource("nosuch");
		JOUIDependantResourceNotFoundException e = assertThrows(JOUIDependantResourceNotFoundException.class, topic::create);
		assertEquals("Unable to find JMS system resource 'nosuch'", e.getMessage());
		EmbeddedLDAPUser user = new EmbeddedLDAPUser();
		user.setName("orphan");
		user.setPassword("Orphan123");
		user.setParentGroup("nosuchgroup");
		e = assertThrows(JOUIDependantResourceNotFoundException.class, user::create);
		assertEquals("Group 'nosuchgroup' does not exist", e.getMessage());
		LDAPAuthenticationProvider provider = new LDAPAuthenticationProvider();
		provider.setName("NoSuchTypeProvider");
		provider.setProviderTypeName("NoSuchAuthenticator");
		// An unknown provider type gives a not-supported error instead of a missing-dependency
		// one.
		assertThrows(JOUINotSupportedException.class, provider::create);
		factory.saveCloseEditSession();
	}
}
