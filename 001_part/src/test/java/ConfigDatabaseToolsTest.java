/*
 * Runs the config_businessunit, config_pricelist and config_osm_db mains against a database server
 * started fresh for each test, then checks the rewritten property files or the server's tables.
 * startDatabase creates the two lookup tables the first two tools read and puts one row in each.
 * The update and query helpers open a new sys connection per call, so with JDBC's default
 * auto-commit every statement is committed on its own. stopDatabase stops the server after each
 * test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.oracle.OracleServer;

/** config_businessunit, config_pricelist and config_osm_db against the database stand-in. */
class ConfigDatabaseToolsTest {

  @TempDir
  Path dir;
  Server server;
  String port;

  @BeforeEach
  void startDatabase() throws SQLException {
    // Port 0 lets the server pick a free port, which is read back for the JDBC URL and the tools'
    // arguments; the data lives in this test's temp folder, so nothing carries over between tests.
    server = OracleServer.start(0, "ORCL", "syspw", dir.resolve("oradata").toFile());
    port = String.valueOf(server.getPort());
    // Only the row_id and name columns are created.
    update("create table s_org_ext(row_id varchar(15) primary key, name varchar(100))");
    update("create table s_pri_lst(row_id varchar(15) primary key, name varchar(100))");
    update("insert into s_org_ext values(?, ?)", "0-R9NH", "Default Organization");
    update("insert into s_pri_lst values(?, ?)", "1-2ABC3D", "NA Pricelist");
  }

  @AfterEach
  void stopDatabase() {
    server.stop();
  }

  @Test
  void businessUnitSetsBothPropertiesWhenTheRowIdIsShorter() throws Exception {
    // The A value is longer than the new row id and the B value is shorter, so replacements of
    // both lengths must come out right, with the surrounding text unchanged.
    File xml = write("<P>\n<Property name=\"Siebel.A.BusinessUnit\">0-OLDOLDOLDOLDOLDOLDOLDOLDOLDOLD</Property>\n"
        + "<Property name=\"Siebel.B.BusinessUnit\">0-OLD</Property>");
    config_businessunit.main(new String[] { "localhost", port, "ORCL", "sys", "syspw", xml.getPath() });
    assertEquals("<P>\n<Property name=\"Siebel.A.BusinessUnit\">0-R9NH</Property>\n"
        + "<Property name=\"Siebel.B.BusinessUnit\">0-R9NH</Property>", Files.readString(xml.toPath()));
  }

  @Test
  void businessUnitWithoutRowLeavesTheFileAlone() throws Exception {
    // With the table empty the tool throws SQLException, and a wrong password must fail at login
    // with the checked code at the start of the message.
    update("delete from s_org_ext");
    String text = "<Property name=\"Siebel.A.BusinessUnit\">x</Property>\n<Property name=\"Siebel.B.BusinessUnit\">y</Property>";
    File xml = write(text);
    assertThrows(SQLException.class,
        () -> config_businessunit.main(new String[] { "localhost", port, "ORCL", "sys", "syspw", xml.getPath() }));
    SQLException e = assertThrows(SQLException.class,
        () -> config_businessunit.main(new String[] { "localhost", port, "ORCL", "sys", "wrong", xml.getPath() }));
    assertTrue(e.getMessage().startsWith("ORA-01017"), e.getMessage());
    // The file is compared after both failed runs, so a partial write by either run would show.
    assertEquals(text, Files.readString(xml.toPath()));
  }

  @Test
  void pricelistSetsTheFirstPriceListId() throws Exception {
    // Only the first PriceList.ID property takes the row id; the second keeps old.
    File xml = write("<Property name=\"Siebel.X.PriceList.ID\">old</Property>\n<Property name=\"Siebel.Y.PriceList.ID\">old</Property>");
    config_pricelist.main(new String[] { "localhost", port, "ORCL", "sys", "syspw", xml.getPath() });
    assertEquals("<Property name=\"Siebel.X.PriceList.ID\">1-2ABC3D</Property>\n<Property name=\"Siebel.Y.PriceList.ID\">old</Property>",
        Files.readString(xml.toPath()));
  }

  @Test
  void osmDbRaisesParametersAndRecreatesTablespacesOnEveryRun() throws Exception {
    // Two runs in a row: the second must not fail on the parameters or tablespaces left by the
    // first.
    for (int run = 0; run < 2; run++) {
      osmDb();
    }
    // Ordered by name descending gives sga_target, o7_dictionary_accessibility,
    // job_queue_processes, db_file_multiblock_read_count, hence 2097152000, TRUE, 1000, 16.
    assertEquals("[2097152000, TRUE, 1000, 16]", query("select value from v$spparameter where name in"
        + " ('sga_target', 'job_queue_processes', 'o7_dictionary_accessibility', 'db_file_multiblock_read_count')"
        + " order by name desc").toString());
    // After two runs there are still exactly two tablespaces, each on the file path given as an
    // argument.
    assertEquals("[OSM_DATA PERMANENT /d/osm_data.dbf, OSM_TEMP TEMPORARY /d/osm_temp.dbf]",
        query("select tablespace_name || ' ' || contents || ' ' || file_name from dba_tablespaces order by 1").toString());
  }

  @Test
  void osmDbStopsOnASmallBlockSizeOrAnotherCharacterSet() throws Exception {
    // A 4096 db_block_size must stop the tool before it changes anything, so sga_target keeps the
    // server's starting 1073741824.
    update("update v$spparameter set value=? where name=?", "4096", "db_block_size");
    assertThrows(IllegalStateException.class, this::osmDb);
    assertEquals("[1073741824]", query("select value from v$spparameter where name='sga_target'").toString());

    update("update v$spparameter set value=? where name=?", "8192", "db_block_size");
    // With the block size back at 8192, a different NLS_CHARACTERSET must also stop it, leaving
    // the parameter FALSE and no tablespace created.
    update("update sys.props$ set value$=? where name=?", "WE8ISO8859P1", "NLS_CHARACTERSET");
    assertThrows(IllegalStateException.class, this::osmDb);
    assertEquals("[FALSE]", query("select value from v$spparameter where name='o7_dictionary_accessibility'").toString());
    assertEquals("[]", query("select tablespace_name from dba_tablespaces").toString());
  }

  private void osmDb() throws SQLException {
    // The two trailing paths are the data and temp files that dba_tablespaces must later report.
    config_osm_db.main(new String[] { "localhost", port, "ORCL", "osm", "sys", "syspw", "/d/osm_data.dbf", "/d/osm_temp.dbf" });
  }

  private File write(String text) throws Exception {
    // Each call overwrites the same props.xml in the temp folder.
    return Files.writeString(dir.resolve("props.xml"), text).toFile();
  }

  private Connection connect() throws SQLException {
    // Each helper call logs in as sys over the thin URL to the ORCL service on the chosen port.
    return DriverManager.getConnection("jdbc:oracle:thin:@//localhost:" + port + "/ORCL", "sys", "syspw");
  }

  private void update(String sql, String... params) throws SQLException {
    try (Connection c = connect(); PreparedStatement s = c.prepareStatement(sql)) {
      // JDBC parameter indexes start at 1, hence i + 1.
      for (int i = 0; i < params.length; i++) s.setString(i + 1, params[i]);
      s.executeUpdate();
    }
  }

  private List<String> query(String sql) throws SQLException {
    List<String> rows = new ArrayList<>();
    // Only the first column of each row is collected, as a string, in the order the query returns
    // them.
    try (Connection c = connect(); ResultSet r = c.prepareStatement(sql).executeQuery()) {
      while (r.next()) rows.add(r.getString(1));
    }
    return rows;
  }
}
