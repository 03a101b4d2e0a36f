/*
 * Runs CartridgeTools commands the way its main would, building the argument array and sending it
 * through CommandHelper.processCommand while System.out is captured. One test builds a domain from
 * a template, starts its admin server, deploys two cartridge archives and checks the listing and a
 * failed login. Another runs main in a child JVM with FINER logging to check the password is
 * masked in the log.
 */
package oracle.communications.platform.em.automation.cartridgemanagement;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.communications.platform.em.automation.common.CommandHelper;
import oracle.communications.platform.em.automation.common.DomainManager;
import oracle.communications.platform.em.automation.common.PropertyHandler;
import oracle.communications.platform.em.automation.common.WebLogicConnectionInputs;
import standin.wls.WebLogicServer;

/** CartridgeTools deploy and list against the admin server stand-in. */
class CartridgeToolsTest {
	/**
	 * A new directory for each test, since the field is not static.
	 */
	@TempDir Path dir;

	/**
	 * Builds a .par zip whose only entry, META-INF/cartridge.xml, names the cartridge and its
	 * version.
	 */
	Path archive(String name, String version) throws IOException {
		Path f = dir.resolve(name + ".par");
		try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(f))) {
			z.putNextEntry(new ZipEntry("META-INF/cartridge.xml"));
			z.write(("<cartridge name='" + name + "' version='" + version + "'/>").getBytes(StandardCharsets.UTF_8));
		}
		return f;
	}

	/** Runs the commands as main does: args[0] the properties file, args[1] the commands. */
	String run(String commands, String... args) throws Throwable {
		Path props = dir.resolve("cartridge.properties");
		// The tests pass CMWS_USER as the user argument, the key written here.
		Files.writeString(props, "CMWS_USER=weblogic\n");
		// propHandler is static and set before CartridgeTools is built from the arguments.
		CartridgeTools.propHandler = new PropertyHandler(props.toString());
		// Layout: properties file, commands, then the rest; seven extra arguments give an array of
		// nine.
		String[] all = new String[args.length + 2];
		all[0] = props.toString();
		all[1] = commands;
		System.arraycopy(args, 0, all, 2, args.length);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output goes to the buffer; the finally restores System.out even when the command throws.
		System.setOut(new PrintStream(buf, true));
		try {
			CommandHelper.processCommand("test", commands, new CartridgeTools(all));
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test void deployedCartridgesAreListed() throws Throwable {
		WebLogicConnectionInputs in = new WebLogicConnectionInputs();
		// A port found free and released so the new domain's admin server can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			in.setPort(s.getLocalPort());
		}
		in.setHost("localhost");
		in.setPassword("welcome1");
		in.setTargetName("AdminServer");
		File domain = dir.resolve("domain").toFile();
		new DomainManager(in, domain.getPath(), "domain").createWebLogicDomain(new File("../stubs/templates/base").getAbsolutePath(), "base_domain");
		WebLogicServer server = WebLogicServer.start(domain, null, null);
		try {
			String port = "" + in.getPort();
			run("deploy", "localhost", port, "CMWS_USER", "welcome1", "OSM", "AdminServer", archive("OrderMgmt", "1.0.0").toString());
			run("deploy", "localhost", port, "CMWS_USER", "welcome1", "OSM", "AdminServer", archive("Billing", "2.1.0").toString(), "TIMEOUT=60");
			// Billing is listed before OrderMgmt even though it was deployed second.
			assertEquals("+ Deployed cartridges\n\t- Billing 2.1.0\n\t- OrderMgmt 1.0.0\n",
					run("list", "localhost", port, "CMWS_USER", "welcome1", "OSM", "AdminServer"));
			IOException e = assertThrows(IOException.class, () -> run("list", "localhost", port, "CMWS_USER", "wrong", "OSM", "AdminServer"));
			assertTrue(e.getMessage().contains("Authentication failed"), e.getMessage());
		} finally {
			// Stopped in a finally so a failed assertion leaves no server running.
			server.stop();
		}
	}

	@Test void passwordIsNotLoggedAtFiner() throws Exception {
		Path props = dir.resolve("cartridge.properties"), config = dir.resolve("logging.properties");
		Files.writeString(props, "CMWS_USER=weblogic\n");
		Files.writeString(config, "handlers=java.util.logging.ConsoleHandler\n"
				+ "java.util.logging.ConsoleHandler.level=FINER\nCartridgeTools.level=FINER\n");
		// A child JVM, so the logging file applies from startup and the exit code can be read;
		// port 1 means no server answers.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.util.logging.config.file=" + config,
				"-cp", System.getProperty("java.class.path"), CartridgeTools.class.getName(), props.toString(), "list",
				"localhost", "1", "CMWS_USER", "s3cret", "OSM", "AdminServer").redirectErrorStream(true).start();
		String log = new String(p.getInputStream().readAllBytes());
		assertEquals(255, p.waitFor(), log);
		// Arguments are counted from 1 here: the properties file is 1, so the password s3cret is
		// 6.
		assertTrue(log.contains("arg # 6 =[****]"), log);
		assertFalse(log.contains("s3cret"), log);
	}

	@Test void missingArchiveFails() throws Throwable {
		// The archive path does not exist, so no server is needed.
		assertThrows(FileNotFoundException.class,
				() -> run("deploy", "localhost", "1", "weblogic", "welcome1", "OSM", "AdminServer", dir.resolve("none.par").toString()));
	}
}
