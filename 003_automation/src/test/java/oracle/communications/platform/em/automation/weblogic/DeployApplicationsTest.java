/*
 * Builds two web archives and a properties file, creates a domain with createDomain through the
 * helpers imported from Domains, and starts its admin server once for the class. The tests deploy
 * from the properties and from an argument, then check deployment states and the saved
 * configuration.
 */
package oracle.communications.platform.em.automation.weblogic;

import static oracle.communications.platform.em.automation.weblogic.Domains.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oui.j2ee.core.wlsimpl.WeblogicFactory;
import standin.wls.ConfigBean;
import standin.wls.WebLogicServer;

/** deployApplications and checkDeploymentsState on a domain made by createDomain. */
class DeployApplicationsTest {
	@TempDir
	static Path dir;
	static Path props;
	static WebLogicServer admin;

	@BeforeAll
	static void start() throws Throwable {
		// Each archive holds only an empty index.html.
		for (String app : new String[] { "a.war", "b.war" }) {
			try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(dir.resolve(app)))) {
				out.putNextEntry(new ZipEntry("index.html"));
			}
		}
		// Each deployment is name:path:target; $DOMAIN_HOME/../a.war points at dir/a.war, as the
		// normalized path checked below shows.
		props = props(dir, "APPS_LIST_FOR_DEPLOY", "appA:$DOMAIN_HOME/../a.war:AdminServer",
				"DEPLOYMENTS_NAME_TO_VERIFY", "appA,appB", "DEPLOYMENTS_STATE_TO_VERIFY", "STATE_ACTIVE,STATE_ACTIVE");
		run(setup(props), "createDomain");
		admin = WebLogicServer.start(domain(dir), null, null);
	}

	@AfterAll
	static void stop() {
		// Closes the read session the state checks may have left before the server stops.
		new WeblogicFactory().closeReadSession();
		admin.stop();
	}

	@Test
	void deploysFromThePropertiesAndFromTheArgumentAndChecksTheirStates() throws Throwable {
		run(setup(props), "deployApplications");
		// The extra argument adds appB, targeted at AdminServer.
		run(setup(props, "appB:" + dir.resolve("b.war") + ":AdminServer"), "deployApplications");
		run(setup(props), "checkDeploymentsState");
		ConfigBean d = ConfigBean.load(ConfigBean.configFile(domain(dir)));
		assertEquals(dir.resolve("a.war"), Path.of((String) d.lookup("AppDeployments", "appA").get("SourcePath")).normalize());
		assertEquals("AdminServer", ((ConfigBean[]) d.lookup("AppDeployments", "appB").get("Targets"))[0].getName());
	}

	@Test
	void wrongStateOrNoDeploymentFailsTheCheck() throws Throwable {
		run(setup(props), "deployApplications");
		// Overriding the name and expected state makes the check fail with its own message.
		Exception e = assertThrows(Exception.class, () -> run(setup(props, "appA", "STATE_PREPARED"), "checkDeploymentsState"));
		assertEquals("Deployment appA is not in an expected state STATE_PREPARED", e.getMessage());
		e = assertThrows(Exception.class, () -> run(setup(props, "nosuch", "STATE_ACTIVE"), "checkDeploymentsState"));
		assertEquals("nosuch is not deployed", e.getMessage());
	}
}
