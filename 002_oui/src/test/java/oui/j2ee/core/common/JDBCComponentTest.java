/*
 * Runs JDBCComponent and ProcessUtils against a database that OracleServer.start serves, keeping
 * its data in a temporary oradata folder and reading the port back from the returned H2 Server;
 * each test gets a fresh server and stops it afterwards. The first test runs scripts and
 * procedures with token substitution and logging, then checks connections, queries and URL
 * builders. The second drives the sqlplus executable under ../stubs, and the third covers wrong
 * passwords, failing statements, tablespace placement and a stopped server.
 */
package oui.j2ee.core.common;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.jdbc.pool.OracleDataSource;
import oui.j2ee.core.exception.JOUIUnableToExecuteException;
import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.exception.JOUIUnabletoExecuteSqlException;
import oui.j2ee.core.util.ProcessUtils;
import standin.oracle.OracleServer;

/** JDBCComponent and ProcessUtils' sqlplus runs against the database stand-in. */
class JDBCComponentTest {

	@TempDir
	Path dir;
	Server server;
	String port;
	JDBCComponent jdbc = new JDBCComponent();

	@BeforeEach
	void startDatabase() throws Exception {
		server = OracleServer.start(0, "ORCL", "syspw", dir.resolve("oradata").toFile());
		port = String.valueOf(server.getPort());
	}

	@AfterEach
	void stopDatabase() {
		server.stop();
	}

	@Test
	void scriptsProcedureQueriesAndUrls() throws Exception {
		String log = dir.resolve("sql.log").toString();
		// The script mixes a comment line, a set command, a statement spread over two lines and a
		// quoted default holding a semicolon; the test expects it all to run, so splitting must
		// respect line breaks and quotes.
		String script = write("schema.sql", "-- the shop's schema\nset echo off\n"
				+ "create user %OWNER% password '%PW%';\n"
				+ "create table orders(id number primary key,\n  item varchar2(30) default 'a;b');\n"
				+ "create index orders_item on orders(item);\ngrant select on orders to %OWNER%;\n");
		// the second run meets ORA-01920 and ORA-00955 and goes on, as SYSDBA
		for (int run = 0; run < 2; run++) {
			// Tokens go in as comma-separated name:value pairs, turning %OWNER% into shop and %PW%
			// into secret; the shop/secret logins below depend on it, and both runs append to the
			// same log.
			jdbc.executeSQLScript("localhost", port, "ORCL", "sys", "syspw", script, true, run == 1,
					"%OWNER%:shop,%PW%:secret", log, null, null);
		}
		// Uses H2's create alias with Java source, then two calls; the token list turns %ITEM%
		// into pen.
		String procedure = write("orders.sql", "create alias add_order as $$\n"
				+ "void add(java.sql.Connection c, int id, String item) throws java.sql.SQLException {\n"
				+ "  c.createStatement().executeUpdate(\"insert into orders values(\" + id + \", '\" + item + \"')\");\n"
				+ "} $$;\ncall add_order(1, '%ITEM%');\ncall add_order(2, 'ink');\n");
		jdbc.executeStoredProcedure("localhost", port, "ORCL", "sys", "syspw", procedure, false, false,
				"%ITEM%:pen", log, null, null);

		assertTrue(jdbc.isValidConnection("localhost", port, "ORCL", "shop", "secret", true, false));
		assertEquals("2", jdbc.executeQuery("localhost", port, "ORCL", "shop", "secret", "select count(*) from orders", false));
		assertEquals("ink", jdbc.executeQuery("localhost", port, "ORCL", "sys", "syspw",
				"select item from orders where id = ?", new String[] { "2" }, true));
		// getResultedList is expected to upper-case values (PEN, INK), while executeQuery returned
		// ink as stored.
		assertEquals(List.of("PEN", "INK"), jdbc.getResultedList("localhost", port, "ORCL", "sys", "syspw",
				"select item from orders order by id", false));
		String text = Files.readString(Path.of(log));
		// The second run's existing-object errors land in the log with the DB Object Exist prefix
		// and the statement.
		assertTrue(text.contains("DB Object Exist: create table orders"), text);
		assertTrue(text.contains("SQL script from [" + procedure + "] executed successfully"), text);
		// statements whose SET clause begins a line, run statement by statement and as one
		jdbc.executeSQLScript("localhost", port, "ORCL", "sys", "syspw", write("update.sql",
				"update orders\n  set item = 'pencil'\n  where id = 1;\n"), false, false, null, log, null, null);
		jdbc.executeStoredProcedure("localhost", port, "ORCL", "sys", "syspw", write("update_sp.sql",
				"update orders\nset item = 'quill' where id = 2\n"), false, false, null, log, null, null);
		// Both updates took effect, so a line beginning with set stayed part of its statement
		// instead of being taken for a command like set echo off.
		assertEquals(List.of("PENCIL", "QUILL"), jdbc.getResultedList("localhost", port, "ORCL", "sys", "syspw",
				"select item from orders order by id", false));

		assertEquals("jdbc:oracle:thin:@//db1:1521/ORCL", JDBCComponent.getDBUrl("db1", "1521", "ORCL"));
		OracleDataSource ods = new OracleDataSource();
		// The host list puts the live server first and db2:1521 second; a valid connection shows
		// the built URL reaches the live localhost entry.
		ods.setURL(JDBCComponent.getDBURLForDataSource("jdbc:oracle:thin:", "localhost:" + port + ",db2:1521", "ORCL"));
		ods.setUser("shop");
		ods.setPassword("secret");
		try (Connection c = ods.getConnection()) {
			assertTrue(c.isValid(5));
		}
	}

	@Test
	void sqlplusRunsScriptsAgainstTheDatabase() throws Exception {
		SQLPlus sqlPlus = new SQLPlus();
		sqlPlus.setSqlPlusExec(Path.of("../stubs/sqlplus").toAbsolutePath().toString());
		sqlPlus.setConnectionString("sys/syspw@//localhost:" + port + "/ORCL as sysdba");
		sqlPlus.setTimeOut(60);
		sqlPlus.setSuccessString("Table created.");
		sqlPlus.setErrorString("ERROR");
		sqlPlus.setLogFile(dir.resolve("sqlplus.log").toString());
		ProcessUtils processUtils = new ProcessUtils();
		// Logs in once with a 60-second limit to check the executable and credentials; the same
		// check with a wrong password fails below.
		processUtils.checkSQLPlus(sqlPlus, 60);

		// a path that holds from the current folder, while sqlplus runs in the script's folder
		Path table = Files.createDirectories(Path.of("target/sub")).resolve("table.sql");
		// sqlplus replaces &1 with the first script argument, parts, so the table is parts and
		// holds 250; exit ends the session.
		sqlPlus.setScriptFile(Files.writeString(table, "create table &1(id number);\ninsert into &1 values(250);\nexit;\n").toString());
		sqlPlus.setScriptArgs("parts");
		processUtils.runSQLPlusCommand(sqlPlus);
		assertEquals("250", jdbc.executeQuery("localhost", port, "ORCL", "sys", "syspw", "select id from parts", false));
		// the second run fails with ORA-00955
		assertThrows(JOUIUnableToExecuteException.class, () -> processUtils.runSQLPlusCommand(sqlPlus));
		assertTrue(Files.readString(dir.resolve("sqlplus.log")).contains("ORA-00955"));

		sqlPlus.setConnectionString("sys/wrong@//localhost:" + port + "/ORCL");
		// A login failure gives the connect exception, not JOUIUnableToExecuteException as a
		// failing script does.
		assertTrue(assertThrows(JOUIUnabletoConnectException.class, () -> processUtils.checkSQLPlus(sqlPlus, 60))
				.getMessage().startsWith("ORA-01017"));
	}

	@Test
	void wrongPasswordFailingStatementAndBadPort() throws Exception {
		// The second statement misspells table, so it fails with a syntax error while the first
		// still creates t1, which the empty-result query below relies on.
		String script = write("bad.sql", "create table t1(id number);\ncreate tabel t2(id number);\n");
		// With a wrong password executeSQLScript throws the connect exception, while
		// isValidConnection just returns false.
		assertThrows(JOUIUnabletoConnectException.class, () -> jdbc.executeSQLScript("localhost", port, "ORCL",
				"sys", "wrong", script, true, false, null, null, null, null));
		assertFalse(jdbc.isValidConnection("localhost", port, "ORCL", "sys", "wrong", false, false));

		String log = dir.resolve("sql.log").toString();
		Exception e = assertThrows(JOUIUnabletoExecuteSqlException.class, () -> jdbc.executeSQLScript("localhost",
				port, "ORCL", "sys", "syspw", script, false, false, null, log, null, null));
		assertTrue(e.getMessage().contains("Syntax error"), e.getMessage());
		assertTrue(Files.readString(Path.of(log)).contains("SQL script [" + script + "] execution was unsuccessful."));
		assertEquals("The database user lacks the privilege to read the table or view (ORA-00942)",
				assertThrows(JOUIUnabletoExecuteSqlException.class, () -> jdbc.getResultedList("localhost", port,
						"ORCL", "sys", "syspw", "select * from nothing", false)).getMessage());
		// t1 exists but is empty, so executeQuery reports the missing row as an exception.
		assertEquals("Query returned nothing", assertThrows(JOUIUnabletoExecuteSqlException.class,
				() -> jdbc.executeQuery("localhost", port, "ORCL", "sys", "syspw", "select id from t1", false)).getMessage());

		// both tablespaces, an index made before a table: each clause in its place (the stand-in refuses the block)
		String block = write("block.sql", "begin\nexecute immediate 'create index t1_id on t1(id)';\n"
				+ "execute immediate 'create table t3(id number)';\nend;\n");
		// DATA and IDX are the last two arguments; the error message quotes the rewritten block,
		// which is how the test sees where each tablespace clause went.
		e = assertThrows(JOUIUnabletoExecuteSqlException.class, () -> jdbc.executeStoredProcedure("localhost", port,
				"ORCL", "sys", "syspw", block, false, false, null, log, "DATA", "IDX"));
		assertTrue(e.getMessage().contains("'create index t1_id on t1(id) tablespace IDX';\n"
				+ "execute immediate 'create table t3(id number) tablespace DATA';"), e.getMessage());

		// Once the server is stopped, isValidConnection returns false and executeStoredProcedure
		// throws with ORA-12541 in its message.
		server.stop();
		assertFalse(jdbc.isValidConnection("localhost", port, "ORCL", "sys", "syspw", true, false));
		assertTrue(assertThrows(JOUIUnabletoConnectException.class, () -> jdbc.executeStoredProcedure("localhost", port,
				"ORCL", "sys", "syspw", script, true, false, null, null, null, null)).getMessage().contains("ORA-12541"));
	}

	/**
	 * Writes the text to a file in the temporary folder and returns its path as a String for the
	 * component calls.
	 */
	private String write(String name, String text) throws Exception {
		return Files.writeString(dir.resolve(name), text).toString();
	}
}
