/*
 * Shared fixtures for the weblogic tests. props writes a domain.properties with the sample keys,
 * fresh free ports and short poll settings. setup builds a SetupDomain with its static handler
 * already set, and run passes a comma list of command names to CommandHelper together with the
 * tool object. stopAll ends the server processes that the started servers recorded in pid files.
 * domain gives the default DOMAIN_HOME that props writes.
 */
package oracle.communications.platform.em.automation.weblogic;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import oracle.communications.platform.em.automation.common.CommandHelper;
import oracle.communications.platform.em.automation.common.PropertyHandler;

/** A domain's properties file as the README's sample, on free ports, and the servers' cleanup. */
class Domains {

	/**
	 * Binding port 0 lets the OS pick a free port, which is freed again when the socket closes;
	 * nothing reserves it until a server binds it.
	 */
	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Writes dir/domain.properties: the sample's keys (every test writes all) with overrides. */
	static Path props(Path dir, String... overrides) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		// Keys and values alternate: an even index holds a key and the next index holds its value.
		// The template paths resolve against the working directory, so tests expect to run beside
		// the stubs folder.
		String[] base = { "DOMAIN_NAME", "d", "DOMAIN_HOME", dir.resolve("domain").toString(),
				"DOMAIN_TEMPLATE", new File("../stubs/templates/base").getAbsolutePath(),
				"TEMPLATES", new File("../stubs/templates/extension").getAbsolutePath(),
				"ADMIN_HOST", "localhost", "ADMIN_PORT", "" + freePort(), "ADMIN_USER", "weblogic",
				"ADMIN_PASSWORD", "welcome1", "CLUSTERS", "cluster1", "SERVERS", "ms1",
				"ms1.ListenAddress", "localhost", "ms1.ListenPort", "" + freePort(), "ms1.Cluster", "cluster1",
				"PROXIES", "proxy1", "proxy1.ListenPort", "" + freePort(), "WEBLOGIC_VERSION_FLAG", "false",
				"DB_HOST_NAME", "dbhost", "DB_HOST_PORT", "1521", "DB_SERVICE_NAME", "orclpdb",
				"MDS_USERNAME", "DEV", "MDS_PASSWORD", "dbpass1", "MEMBERS_GROUPS", "weblogic:Monitors",
				"TIME_TO_WAIT_BEFORE_DOMAIN_DELETE", "500" };
		for (int i = 0; i < base.length; i += 2) {
			p.put(base[i], base[i + 1]);
		}
		// Each of the four start and stop polls tries 120 times, 250 ms apart, so it waits at most
		// about 30 s.
		for (String k : new String[] { "ADMIN_SERVER_START", "ADMIN_SERVER_STOP", "MANAGED_SERVER_START", "MANAGED_SERVER_STOP" }) {
			p.put(k + "_POLL_N", "120");
			p.put(k + "_POLL_SLEEP", "250");
		}
		// Overrides are key/value pairs put after the defaults, so a pair replaces a default of
		// the same key. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < overrides.length; i += 2) {
			p.put(overrides[i], overrides[i + 1]);
		}
		// Properties is a hash table, so the file's key order need not follow the insertion order
		// of p.
		Properties props = new Properties();
		props.putAll(p);
		Path file = dir.resolve("domain.properties");
		try (FileWriter w = new FileWriter(file.toFile())) {
			props.store(w, null);
		}
		return file;
	}

	static File domain(Path dir) {
		return dir.resolve("domain").toFile();
	}

	/** A SetupDomain as main makes it: args[0] the properties file, args[1] the commands. */
	static SetupDomain setup(Path props, String... args) throws Exception {
		// propHandler is static and is set before the constructor runs. Each call replaces the
		// handler of any earlier SetupDomain.
		SetupDomain.propHandler = new PropertyHandler(props.toString());
		// The arguments are laid out as main gets them: setup(p, "in.py", "out.py") gives {p, "",
		// "in.py", "out.py"}.
		String[] all = new String[args.length + 2];
		all[0] = props.toString();
		all[1] = "";
		System.arraycopy(args, 0, all, 2, args.length);
		return new SetupDomain(all);
	}

	static void run(Object tool, String commands) throws Throwable {
		CommandHelper.processCommand("test", commands, tool);
	}

	/** Ends every server of the domain still running (pid files in DOMAIN/servers/S/tmp). */
	static void stopAll(Path dir) throws Exception {
		File servers = new File(domain(dir), "servers");
		if (!servers.isDirectory()) {
			return;
		}
		try (Stream<Path> files = Files.walk(servers.toPath())) {
			for (Path pid : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".pid"))::iterator) {
				// Each pid file holds a process id as text. ProcessHandle.of is empty for a
				// process that has already ended, so such servers are skipped. For a live one,
				// join waits until it has exited.
				ProcessHandle.of(Long.parseLong(new String(Files.readAllBytes(pid)).trim())).ifPresent(h -> {
					h.destroy();
					h.onExit().join();
				});
			}
		}
	}
}
