/*
 * Checks DBTools' two script commands against an H2 Server that OracleServer starts fresh for each
 * test, running them through CommandHelper.processCommand with the argument layout main uses.
 * Results are checked through rows read back over JDBC and through the SQL log file named by the
 * pwlc.sql.log property. Arguments may be property keys, as in the first runs, or literal values.
 */
package oracle.communications.platform.em.automation.database;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.communications.platform.em.automation.common.CommandHelper;
import oracle.communications.platform.em.automation.common.PropertyHandler;
import oui.j2ee.core.common.JDBCComponent;
import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.exception.JOUIUnabletoExecuteSqlException;
import oui.j2ee.core.util.AESEncryptionUtil;
import standin.oracle.OracleServer;

/** DBTools' executeSQLScript and executeSQLScriptSP, as main runs them, on the README's samples. */
class DBToolsTest {

	@TempDir
	Path dir;
	Server server;
	String port;

	@BeforeEach
	void startDatabase() throws Exception {
		// Port 0 lets the server pick a free port, read back on the next line.
		server = OracleServer.start(0, "ORCL", "syspw", dir.resolve("oradata").toFile());
		port = String.valueOf(server.getPort());
		// Each test writes its SQL log into its own temporary directory.
		System.setProperty("pwlc.sql.log", dir.resolve("sql.log").toString());
	}

	@AfterEach
	void stopDatabase() throws Exception {
		server.stop();
		System.clearProperty("pwlc.sql.log");
		// PropertyHandler's properties are shared by every later test in this JVM
		new PropertyHandler(props("PASSWORDS_ENCRYPTED", "false").toString());
	}

	@Test
	void scriptAndProcedureWithClearAndEncryptedPasswords() throws Throwable {
		Path props = props("DB_HOST", "localhost", "DB_PORT", port, "DB_SERVICE", "ORCL", "DB_USER", "sys",
				"DB_PASSWORD", "syspw");
		// Substitutions are token:value pairs separated by commas.
		run(props, "executeSQLScript", "DB_HOST", "DB_PORT", "DB_SERVICE", "DB_USER", "DB_PASSWORD",
				"samples/db_schema.sql", "%OWNER%:report,%PW%:secret");
		run(props, "executeSQLScriptSP", "DB_HOST", "DB_PORT", "DB_SERVICE", "DB_USER", "DB_PASSWORD",
				"samples/db_orders.sql", "%ITEM%:pen");
		// The user and password set by the schema script, now read as an encrypted password.
		Path encrypted = props("PASSWORDS_ENCRYPTED", "true", "DB_USER", "report", "DB_PASSWORD",
				AESEncryptionUtil.encryptPassword("secret"));
		run(encrypted, "executeSQLScript", "localhost", port, "ORCL", "DB_USER", "DB_PASSWORD", "samples/db_report.sql");

		// Reads the rows left by the sample scripts, ordered by id.
		assertEquals(List.of("PEN", "INK"), new JDBCComponent().getResultedList("localhost", port, "ORCL", "sys",
				"syspw", "select item from orders order by id", false));
		String log = Files.readString(dir.resolve("sql.log"));
		assertTrue(log.contains("SQL script from [samples/db_orders.sql] executed successfully"), log);
		assertTrue(log.contains("SQL script [samples/db_report.sql] execution completed successfully."), log);
		// a clear password where encrypted ones are expected fails before any connection
		assertThrows(Exception.class, () -> run(encrypted, "executeSQLScript", "localhost", port, "ORCL", "DB_USER",
				"secret", "samples/db_report.sql"));
	}

	@Test
	void wrongPasswordFailingStatementAndBadPort() throws Throwable {
		// Only the flag is set, so every connection value below is given literally.
		Path props = props("PASSWORDS_ENCRYPTED", "false");
		// The misspelt keyword makes the statement fail when executed.
		String bad = Files.writeString(dir.resolve("bad.sql"), "create tabel t(id number);\n").toString();
		assertTrue(assertThrows(JOUIUnabletoConnectException.class, () -> run(props, "executeSQLScript", "localhost",
				port, "ORCL", "sys", "wrong", "samples/db_report.sql")).getMessage().contains("ORA-01017"));
		assertThrows(JOUIUnabletoExecuteSqlException.class, () -> run(props, "executeSQLScript", "localhost", port,
				"ORCL", "sys", "syspw", bad));
		assertTrue(Files.readString(dir.resolve("sql.log")).contains("SQL script [" + bad + "] execution was unsuccessful."));
		// With the server stopped, the same port refuses connections; the stop in AfterEach runs
		// again afterwards.
		server.stop();
		assertThrows(JOUIUnabletoConnectException.class, () -> run(props, "executeSQLScriptSP", "localhost", port,
				"ORCL", "sys", "syspw", "samples/db_orders.sql"));
	}

	/** What main does, without its System.exit. */
	private static void run(Path props, String command, String... args) throws Throwable {
		String[] all = new String[args.length + 2];
		all[0] = props.toString();
		all[1] = command;
		System.arraycopy(args, 0, all, 2, args.length);
		// The static handler is replaced on each run so each command reads the properties file
		// passed to it.
		DBTools.propHandler = new PropertyHandler(props.toString());
		CommandHelper.processCommand("DBTools", command, new DBTools(all));
	}

	/**
	 * Writes the arguments as key=value lines, taken two at a time; an odd count throws on the
	 * missing value. A temp file gives each call its own name.
	 */
	private Path props(String... pairs) throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			text.append(pairs[i]).append('=').append(pairs[i + 1]).append('\n');
		}
		return Files.writeString(Files.createTempFile(dir, "db", ".properties"), text);
	}
}
