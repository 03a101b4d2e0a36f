// Stand-in for the Oracle database server: H2's TCP server holding one database per service name
// (a file SERVICE.mv.db in the data folder), with the catalog the tools read: v$spparameter (the
// instance parameters in the spfile), sys.props$ (NLS_CHARACTERSET) and dba_tablespaces. Clients
// connect through the stand-in oracle.jdbc.OracleDriver (jdbc:oracle:thin:@//localhost:PORT/SERVICE).
package standin.oracle;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.tools.Server;

/**
 * Usage: {@code OracleServer [--port N] [--service NAME] [--password PW] [--dir DIR]}; defaults 1521,
 * ORCL, the password "oracle" for the user SYS, the current folder. Port 0 takes a free port. The
 * catalog is made when the database is new; the database keeps its data between runs. Runs until killed.
 */
public class OracleServer {

  /** The instance parameters of a new database (name, spfile value). */
  private static final String[][] PARAMETERS = {
      { "db_block_size", "8192" }, { "sga_target", "1073741824" }, { "processes", "300" },
      { "log_buffer", "7340032" }, { "sort_area_size", "65536" }, { "o7_dictionary_accessibility", "FALSE" },
      { "sessions", "472" }, { "db_file_multiblock_read_count", "128" }, { "distributed_lock_timeout", "60" },
      { "dml_locks", "2076" }, { "job_queue_processes", "1000" }, { "open_cursors", "300" } };

  public static void main(String[] args) throws Exception {
    int port = 1521;
    String service = "ORCL";
    String password = "oracle";
    File dir = new File(".");
    for (int i = 0; i + 1 < args.length; i += 2) {
      switch (args[i]) {
        case "--port": port = Integer.parseInt(args[i + 1]); break;
        case "--service": service = args[i + 1]; break;
        case "--password": password = args[i + 1]; break;
        case "--dir": dir = new File(args[i + 1]); break;
        default: throw new IllegalArgumentException("unknown option " + args[i]);
      }
    }
    if (args.length % 2 != 0) {
      throw new IllegalArgumentException("option " + args[args.length - 1] + " needs a value");
    }
    Server server = start(port, service, password, dir);
    System.out.println("Oracle database stand-in: service " + service + " on port " + server.getPort()
        + " (jdbc:oracle:thin:@//localhost:" + server.getPort() + "/" + service + "), user SYS, data in "
        + dir.getAbsolutePath());
    Thread.currentThread().join();
  }

  /** Makes the database and its catalog when new, then starts the TCP server; stop() ends it. */
  public static Server start(int port, String service, String password, File dir) throws SQLException {
    dir.mkdirs();
    String url = "jdbc:h2:" + new File(dir, service).getAbsolutePath() + ";MODE=Oracle;NON_KEYWORDS=VALUE";
    try (Connection c = DriverManager.getConnection(url, "SYS", password); Statement s = c.createStatement()) {
      s.execute("set db_close_delay 5");
      s.execute("create table if not exists v$spparameter(name varchar_ignorecase(80) primary key, value varchar(4000))");
      s.execute("create schema if not exists sys");
      s.execute("create table if not exists sys.props$(name varchar(128) primary key, value$ varchar(4000))");
      s.execute("create table if not exists dba_tablespaces(tablespace_name varchar(30) primary key,"
          + " contents varchar(9), file_name varchar(513))");
      ResultSet r = s.executeQuery("select count(*) from v$spparameter");
      r.next();
      if (r.getInt(1) == 0) {
        try (PreparedStatement p = c.prepareStatement("insert into v$spparameter(name, value) values(?,?)")) {
          for (String[] parameter : PARAMETERS) {
            p.setString(1, parameter[0]);
            p.setString(2, parameter[1]);
            p.executeUpdate();
          }
        }
        try (PreparedStatement p = c.prepareStatement("insert into sys.props$(name, value$) values(?,?)")) {
          p.setString(1, "NLS_CHARACTERSET");
          p.setString(2, "AL32UTF8");
          p.executeUpdate();
        }
      }
    }
    return Server.createTcpServer("-tcpPort", String.valueOf(port), "-baseDir", dir.getAbsolutePath(), "-ifExists")
        .start();
  }
}
