/*
 * Starts one admin server for all tests from a domain configuration written into a temporary
 * directory, then deploys, updates, stops, starts and removes applications and libraries through
 * WebLogicDeployable and WeblogicDeployerBuilder. Each outcome is checked two ways: by reloading
 * the configuration file the server saved, and by asking the domain runtime for an application's
 * intended state. Static helpers build the archives, the deployables and the builders, all with
 * the same host, port and login. The tests share the one server and its saved configuration, so a
 * library left deployed by one test would change the library count another test asserts.
 */
package oui.j2ee.core.deployer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oui.j2ee.core.exception.DeployerException;
import oui.j2ee.core.exception.JOUIDeploymentException;
import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.rbo.Domain;
import oui.j2ee.core.wbo.WebLogicDeployable;
import oui.j2ee.core.wlsimpl.WeblogicFactory;
import standin.wls.ConfigBean;
import standin.wls.Realm;
import standin.wls.WebLogicServer;

/** WebLogicDeployable and WeblogicDeployerBuilder against the admin server stand-in. */
class DeployTest {
	/**
	 * One directory shared by every test; it holds the domain configuration, the admin realm,
	 * every archive built by jar and the deployment plan.
	 */
	@TempDir
	static File dir;
	static WebLogicServer admin;
	/**
	 * Free port found in start and then given to the domain's AdminServer, the deployables and the
	 * builders.
	 */
	static int port;

	@BeforeAll
	static void start() throws Exception {
		// Binding to port 0 makes the operating system pick a free port; the socket is closed
		// again at once so the admin server can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The domain has a single server, AdminServer, on localhost at the chosen port. It is
		// saved into dir before the server is started from that same directory.
		ConfigBean domain = new ConfigBean("Domain", "deploy_domain");
		ConfigBean server = domain.create("Servers", "Server", "AdminServer");
		server.set("ListenAddress", "localhost");
		server.set("ListenPort", port);
		domain.save(ConfigBean.configFile(dir));
		// Creates the admin login that every helper below and every Domain built in the tests
		// connect with.
		Realm.createAdmin(dir, "weblogic", "welcome1");
		admin = WebLogicServer.start(dir, null, null);
	}

	@AfterAll
	static void stop() {
		// Closes the read session left open by the Domain queries, and does so before the server
		// it is connected to goes away.
		new WeblogicFactory().closeReadSession();
		admin.stop();
	}

	static File jar(String name, String spec, String impl) throws Exception {
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		if (spec != null) {
			mf.getMainAttributes().put(Attributes.Name.SPECIFICATION_VERSION, spec);
			mf.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, impl);
		}
		File f = new File(dir, name);
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(f), mf)) {
			out.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
			out.write("<web-app/>".getBytes());
		}
		return f;
	}

	/**
	 * A deployable with the shared connection details. The tests pass a null target only when
	 * updating deployment parameters inside an edit session.
	 */
	static WebLogicDeployable deployable(String name, String archive, String target) {
		WebLogicDeployable d = new WebLogicDeployable();
		d.setHostName("localhost");
		d.setPortNumber(port);
		d.setUserName("weblogic");
		d.setUserPassword("welcome1");
		d.setName(name);
		d.setArchiveLocation(archive);
		d.setTarget(target);
		return d;
	}

	/**
	 * Sets only the connection and the module name; each test adds the source, target, plan or
	 * library settings it needs before calling buildDeployer.
	 */
	static WeblogicDeployerBuilder builder(String module) {
		WeblogicDeployerBuilder b = new WeblogicDeployerBuilder();
		b.setHost("localhost");
		b.setPort(port);
		b.setUser("weblogic");
		b.setPassword("welcome1");
		b.setModuleName(module);
		return b;
	}

	/**
	 * Reads the configuration file back from disk on every call, so assertions see what the server
	 * saved and not any object held in memory.
	 */
	static ConfigBean saved() throws Exception {
		return ConfigBean.load(ConfigBean.configFile(dir));
	}

	/**
	 * The answer of isApplicationExist is discarded. The call is made for the domain connection it
	 * leaves behind, which getDomainConnection then returns. The state is read from DomainRuntime,
	 * then AppRuntimeStateRuntime, then getIntendedState(app); once the application has been
	 * removed, the tests expect null.
	 */
	static String intendedState(String app) throws Exception {
		new Domain("localhost", "" + port, "weblogic", "welcome1", null).isApplicationExist(app);
		MBeanServerConnection c = WeblogicFactory.getDomainConnection();
		ObjectName rt = (ObjectName) c.getAttribute(WeblogicFactory.getDomainService(), "DomainRuntime");
		return (String) c.invoke((ObjectName) c.getAttribute(rt, "AppRuntimeStateRuntime"), "getIntendedState",
				new Object[] { app }, new String[] { String.class.getName() });
	}

	@Test
	void applicationIsDeployedRedeployedStoppedStartedAndUndeployed() throws Exception {
		File v1 = jar("shop.war", null, null), v2 = jar("shop2.war", null, null);
		deployable("shop", v1.getPath(), "AdminServer").create();
		ConfigBean app = saved().lookup("AppDeployments", "shop");
		assertEquals(v1.getAbsolutePath(), app.get("SourcePath"));
		assertEquals("AdminServer", ((ConfigBean[]) app.get("Targets"))[0].getName());
		assertEquals("STATE_ACTIVE", intendedState("shop"));
		// deployed without a version: its version is ""
		assertEquals(":AdminServer", new Domain("localhost", "" + port, "weblogic", "welcome1", null).getLatestModuleVersion("shop"));
		// updateApplicationDeploymentParams works inside an edit session. The notes reach the file
		// only after saveCloseEditSession, which is why the session is closed before saved() is
		// read.
		new WeblogicFactory().openEditSession("localhost", "" + port, "weblogic", "welcome1", "AdminServer", "false", null);
		WebLogicDeployable params = deployable("shop", v1.getPath(), null);
		params.setNotes("unversioned");
		params.updateApplicationDeploymentParams();
		new WeblogicFactory().saveCloseEditSession();
		assertEquals("unversioned", saved().lookup("AppDeployments", "shop").get("Notes"));

		// Creating under a name that is already deployed redeploys it: the same AppDeployment
		// entry now points at the second archive.
		deployable("shop", v2.getPath(), "AdminServer").create();
		assertEquals(v2.getAbsolutePath(), saved().lookup("AppDeployments", "shop").get("SourcePath"));
		File plan = new File(dir, "plan.xml");
		Files.writeString(plan.toPath(), "<deployment-plan/>");
		// A builder update given a plan file records the plan's absolute path on the deployment.
		WeblogicDeployerBuilder update = builder("shop");
		update.setSource(v2);
		update.setTarget("AdminServer");
		update.setSourcePlan(plan);
		assertTrue(update.buildDeployer().update());
		assertEquals(plan.getAbsolutePath(), saved().lookup("AppDeployments", "shop").get("PlanPath"));

		// Stopping leaves the application prepared but not active; starting makes it active again.
		assertTrue(builder("shop").buildDeployer().stop());
		assertEquals("STATE_PREPARED", intendedState("shop"));
		assertTrue(builder("shop").buildDeployer().start());
		assertEquals("STATE_ACTIVE", intendedState("shop"));

		// An empty archive location is enough for delete. Afterwards the configuration has no
		// entry and the runtime reports no intended state.
		deployable("shop", "", "AdminServer").delete();
		assertNull(saved().lookup("AppDeployments", "shop"));
		assertNull(intendedState("shop"));
	}

	@Test
	void libraryGetsItsManifestVersionsAndANewVersionDeploysBeside() throws Exception {
		WebLogicDeployable lib = deployable("mylib", jar("mylib.jar", "1.0", "1.0.2").getPath(), "AdminServer");
		lib.setIsApp(false);
		lib.create();
		// Keeps the current System.out so the test can check that a skipped create leaves the
		// standard output stream as it found it.
		PrintStream out = System.out;
		lib.create(); // this version is there: skipped
		assertSame(out, System.out);
		// The second archive carries other manifest versions, so it deploys as a second library
		// entry named name#spec@impl, beside the first.
		lib.setArchiveLocation(jar("mylib2.jar", "2.0", "2.0.1").getPath());
		lib.create();
		assertEquals("1.0@1.0.2", saved().lookup("Libraries", "mylib#1.0@1.0.2").get("VersionIdentifier"));
		assertEquals("2.0@2.0.1", saved().lookup("Libraries", "mylib#2.0@2.0.1").get("VersionIdentifier"));
		// a library with no manifest versions: deployed once, then skipped
		File plain = jar("plainlib.jar", null, null);
		WebLogicDeployable unversioned = deployable("plainlib", plain.getPath(), "AdminServer");
		unversioned.setIsApp(false);
		unversioned.create();
		unversioned.create();
		Domain d = new Domain("localhost", "" + port, "weblogic", "welcome1", null);
		assertEquals(":AdminServer", d.getLatestModuleVersion("plainlib"));
		assertEquals(plain.getAbsolutePath(), d.getDeploymentSource("plainlib", null, null));
		// Three entries: two versions of mylib and one plainlib, because the second plainlib
		// create added nothing. The speclib and verlib tests remove their libraries, so they do
		// not change this count whatever order the tests run in.
		assertEquals(3, saved().collection("Libraries").size());
	}

	@Test
	void libraryWithASpecificationVersionOnlyHasThatVersion() throws Exception {
		WeblogicDeployerBuilder b = builder("speclib");
		// The archive's manifest has no versions; the spec version comes from the builder alone,
		// and the recorded version is "3.0" with no implementation part.
		b.setSource(jar("speclib.jar", null, null));
		b.setTarget("AdminServer");
		b.setLibrary(true);
		b.setSpecVersion("3.0");
		assertTrue(b.buildDeployer().deploy());
		assertEquals("3.0", new Domain("localhost", "" + port, "weblogic", "welcome1", null).getLibraryVersion("speclib"));
		assertTrue(b.buildDeployer().undeploy()); // the other cases count the libraries
	}

	@Test
	void libraryListGoesOnPastAnExistingVersionAndParamsGoToTheLatest() throws Exception {
		// The notes later land on 1.10, which is both the version deployed last and the higher one
		// numerically, although the string "1.10" sorts before "1.9".
		String v19 = jar("verlib19.jar", "1.0", "1.9").getPath(), v110 = jar("verlib110.jar", "1.0", "1.10").getPath();
		WebLogicDeployable lib = deployable("verlib", v19, "AdminServer");
		lib.setIsApp(false);
		lib.create();
		// Comma-separated names and archives are paired by position, so this list covers verlib
		// 1.9 and verlib 1.10.
		WebLogicDeployable list = deployable("verlib,verlib", v19 + "," + v110, "AdminServer");
		list.setIsApp(false);
		list.create(); // 1.9 is there: skipped, 1.10 deployed
		assertNotNull(saved().lookup("Libraries", "verlib#1.0@1.10"));

		new WeblogicFactory().openEditSession("localhost", "" + port, "weblogic", "welcome1", "AdminServer", "false", null);
		WebLogicDeployable params = deployable("verlib", v110, null);
		params.setNotes("latest");
		params.updateApplicationDeploymentParams();
		new WeblogicFactory().saveCloseEditSession();
		assertEquals("latest", saved().lookup("Libraries", "verlib#1.0@1.10").get("Notes"));
		assertNull(saved().lookup("Libraries", "verlib#1.0@1.9").get("Notes"));

		// Two names in the list, and both library versions are removed.
		deployable("verlib,verlib", "", "AdminServer").delete();
		assertNull(saved().lookup("Libraries", "verlib#1.0@1.9"));
		assertNull(saved().lookup("Libraries", "verlib#1.0@1.10"));
	}

	@Test
	void failedDeploymentsChangeNothing() throws Exception {
		// Snapshot of the whole saved configuration; the test ends by checking that three failed
		// operations left it unchanged.
		String before = saved().toXml();
		// The archive file was never written, and this is reported as invalid input.
		assertThrows(JOUIInvalidInputException.class,
				() -> deployable("gone", new File(dir, "gone.war").getPath(), "AdminServer").create());
		// The archive exists but the target does not, and this is reported as a deployment
		// failure.
		assertThrows(JOUIDeploymentException.class,
				() -> deployable("app", jar("app.war", null, null).getPath(), "nosuch").create());
		WeblogicDeployerBuilder b = builder("app");
		// app.war exists, because jar inside the previous lambda wrote it before create failed. So
		// the redeploy fails only because app is not deployed.
		b.setSource(new File(dir, "app.war"));
		b.setTarget("AdminServer");
		DeployerException e = assertThrows(DeployerException.class, () -> b.buildDeployer().redeploy());
		assertTrue(e.getMessage().endsWith("Application app is not deployed"), e.getMessage());
		assertEquals(before, saved().toXml());
	}
}
