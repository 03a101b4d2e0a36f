/*
 * Calls the utility classes with the arguments their callers use: process execution, OS data
 * model, zip archives, file helpers, version comparison, server argument merging, property lookup
 * and input validation. The failure test checks the exact bundle texts of the exceptions, and that
 * an interrupt during a command is kept on the thread. Several checks read /proc or run sh, so
 * they expect a Linux system.
 */
package oui.j2ee.core.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oui.j2ee.core.common.ServerArgumentHandler;
import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUIProcessFileException;
import oui.j2ee.core.exception.JOUIUnableToExecuteException;

/** The utilities, each called the way the library's callers call it. */
class UtilitiesTest {
	@TempDir
	Path dir;

	@Test
	void utilitiesWorkAsCallersUseThem() throws Exception {
		// The command's standard output is returned as is, trailing newline included.
		assertEquals("hello world\n", new ProcessUtils().runCommand("echo hello world"));
		assertTrue(Map.of("32", 1, "64", 1).containsKey(new OSUtils().getOsDataModel()));

		Files.createDirectories(dir.resolve("stage/conf"));
		Files.writeString(dir.resolve("stage/conf/app.properties"), "a=1\n");
		ArchiveUtil archives = new ArchiveUtil();
		// Entries are stored relative to stage, so extracting into out gives
		// out/conf/app.properties.
		archives.createArchive(dir.toString(), "app.zip", "stage");
		Files.createDirectory(dir.resolve("out"));
		archives.extractArchive(dir.resolve("app.zip").toString(), dir.resolve("out").toString());
		assertEquals("a=1\n", Files.readString(dir.resolve("out/conf/app.properties")));
		// Every open file of this process appears in /proc/self/fd as a symbolic link; none of
		// them may point at app.zip once both calls have returned.
		try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
			assertFalse(fds.anyMatch(fd -> dir.resolve("app.zip").toString().equals(link(fd))), "the archive is closed");
		}

		FileUtils files = new FileUtils();
		// "2" climbs two levels: /a/b/c goes to /a/b, then to /a.
		assertEquals("/a", files.getParentDir("/a/b/c", "2"));
		files.deleteFileDir(dir.resolve("out").toString());
		assertFalse(files.checkFileExist(dir.resolve("out").toString()));

		// "pass" means the relation holds; versions are compared part by part as numbers, since 9
		// is less than 10 while the string "9.1" sorts after "10.2".
		assertEquals("pass", VersionUtil.compare("9.1", "10.2", "<"));
		// -Xmx1g replaces -Xmx512m and -Xms256m is kept; every argument is followed by a space.
		assertEquals("-Xms256m -Xmx1g ",
				new ServerArgumentHandler("-Xmx512m -Xms256m", "-Xmx1g", true).getResultedString());
		// dotted versions are not numbers; a value with a size inside it is kept whole
		assertEquals("-Dapp.version=1.2.4 -Dlog.file=server1g.log ", new ServerArgumentHandler(
				"-Dapp.version=1.2.3 -Dlog.file=server1g.log", "-Dapp.version=1.2.4", true).getResultedString());
		// The property string is split into a map, and *{db.pw} is replaced by that key's value.
		assertEquals("secret", CoreUtils.getSecuredValueIfPresent(
				CoreUtils.getPropertyMap("db.pw=secret, x=y"), "*{db.pw}"));
		assertTrue(new InputValidationUtils().isValidHttpUrl("https://host:7001/console"));
	}

	@Test
	void failuresCarryTheBundleTexts() {
		Exception e = assertThrows(JOUIUnableToExecuteException.class, () -> new ProcessUtils().runCommand("false"));
		assertEquals("Unable to execute command 'false'. Process exited with exit code 1", e.getMessage());
		// interrupted while waiting for a child that has closed its output
		Thread.currentThread().interrupt();
		assertThrows(JOUIUnableToExecuteException.class,
				() -> new ProcessUtils().runCommand(new String[] { "sh", "-c", "exec >&- 2>&-; sleep 1; exit 3" }, 60));
		// Thread.interrupted also clears the flag, so later tests on this thread do not start
		// interrupted.
		assertTrue(Thread.interrupted(), "the interrupt is kept");
		e = assertThrows(JOUIProcessFileException.class,
				() -> new ArchiveUtil().extractArchive(dir.resolve("none.zip").toString(), dir.toString()));
		assertEquals("File not found: " + dir.resolve("none.zip"), e.getMessage());
		// An argument without its leading dash is rejected while the handler is being built.
		e = assertThrows(JOUIInvalidInputException.class, () -> new ServerArgumentHandler("", "Xmx1g", true));
		assertEquals("Invalid server argument : Xmx1g", e.getMessage());
	}

	/**
	 * Returns "" for entries that are not links or that vanish while being read, so they never
	 * match the archive path.
	 */
	private static String link(Path fd) {
		try {
			return Files.readSymbolicLink(fd).toString();
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	void validationRules() throws Exception {
		InputValidationUtils rules = new InputValidationUtils();
		// Only http and https URLs pass, negative numbers fail, and a RAC URL needs more than one
		// host:port:sid entry.
		assertAll(() -> assertFalse(rules.isValidHttpUrl("ftp://host")),
				() -> assertFalse(rules.isValidNumber("-5")),
				() -> assertTrue(rules.isValidRACDBUrl("h1:1521:s1,h2:1521:s2")),
				() -> assertFalse(rules.isValidRACDBUrl("h1:1521:s1")));

		Vector<Object[]> inputs = new Vector<>();
		inputs.add(new Object[] { "DB_HOST_NAME", "db1" });
		inputs.add(new Object[] { "DB_HOST_PORT", "1521" });
		inputs.add(new Object[] { "DB_SYS_ID", "orcl" });
		inputs.add(new Object[] { "DB_USER_NAME", "scott" });
		inputs.add(new Object[] { "DB_USER_PASSWORD", "NA" });
		// The password "NA" is treated as missing, and the message says so.
		Exception e = assertThrows(JOUIInvalidInputException.class, () -> rules.isValidParameterForRACDB(inputs));
		assertEquals("Database user password is null or empty", e.getMessage());
		inputs.set(4, new Object[] { "DB_USER_PASSWORD", "tiger" });
		// With a real password and no connect string, the check returns false without throwing.
		assertFalse(rules.isValidParameterForRACDB(inputs));
		// A connect string is not allowed next to host, port and SID, so the same inputs now
		// throw.
		inputs.add(new Object[] { "DB_CONNECT_STRING", "h1:1521,h2:1521" });
		assertThrows(JOUIInvalidInputException.class, () -> rules.isValidParameterForRACDB(inputs),
				"a connect string excludes host, port and SID");
	}
}
