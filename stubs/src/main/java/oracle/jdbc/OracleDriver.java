// Stand-in for Oracle's JDBC thin driver: takes jdbc:oracle:thin: URLs and hands on to the H2 TCP
// server of standin.oracle.OracleServer at the URL's host and port (Oracle mode, database named
// after the service). The Oracle-only statements the code sends (alter system ... scope=spfile,
// create/drop [temporary] tablespace) are carried out on that server's own tables, H2's error
// codes are mapped to the ORA codes the code tests, and numbers are read as text in plain form.
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver {

  private static final String PREFIX = "jdbc:oracle:thin:";

  // @//host:port/service, then @host:port/service and @host:port:sid
  private static final Pattern EZCONNECT = Pattern.compile("@//([^:/]+):(\\d+)/(.+)");
  private static final Pattern HOST_PORT = Pattern.compile("@([^:/(]+):(\\d+)[:/](.+)");

  private static final int ALTER_SYSTEM = 0, DROP_TABLESPACE = 1, CREATE_TABLESPACE = 2;
  private static final Pattern[] ORACLE_ONLY = {
      Pattern.compile("\\s*alter\\s+system\\s+set\\s+(\\w+)\\s*=\\s*'?(.*?)'?\\s+scope\\s*=\\s*spfile\\s*",
          Pattern.CASE_INSENSITIVE | Pattern.DOTALL),
      Pattern.compile("\\s*drop\\s+tablespace\\s+(\\w+)(\\s.*)?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL),
      Pattern.compile("\\s*create\\s+(temporary\\s+)?tablespace\\s+(\\w+)\\s+(?:datafile|tempfile)\\s+'([^']*)'.*",
          Pattern.CASE_INSENSITIVE | Pattern.DOTALL) };

  // H2 error code -> ORA code and text, for the ORA codes the code tests
  private static final Map<Integer, Object[]> ORA_CODES = Map.ofEntries(
      Map.entry(42101, new Object[] { 955, "name is already used by an existing object" }),
      Map.entry(42111, new Object[] { 955, "name is already used by an existing object" }),
      Map.entry(90076, new Object[] { 955, "name is already used by an existing object" }),
      Map.entry(42102, new Object[] { 942, "table or view does not exist" }),
      Map.entry(42103, new Object[] { 942, "table or view does not exist" }),
      Map.entry(42104, new Object[] { 942, "table or view does not exist" }),
      Map.entry(90033, new Object[] { 1920, "user name conflicts with another user or role name" }),
      Map.entry(90032, new Object[] { 1918, "user does not exist" }),
      Map.entry(90077, new Object[] { 4043, "object does not exist" }),
      Map.entry(28000, new Object[] { 1017, "invalid username/password; logon denied" }),
      Map.entry(90067, new Object[] { 12541, "TNS:no listener" }));

  static {
    try {
      DriverManager.registerDriver(new OracleDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  @Override
  public boolean acceptsURL(String url) {
    // Only thin URLs are accepted here. Oracle's driver also takes its other URL forms, such as
    // jdbc:oracle:oci:.
    return url != null && url.startsWith(PREFIX);
  }

  /** Connects with the "user" and "password" properties; internal_logon and oracle.* are accepted and ignored. */
  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) return null;
    String address = url.substring(PREFIX.length());
    String host, port, service;
    Matcher m = EZCONNECT.matcher(address);
    if (!m.matches()) m = HOST_PORT.matcher(address);
    if (m.matches()) {
      host = m.group(1);
      port = m.group(2);
      service = m.group(3);
    } else if (address.startsWith("@(") && address.chars().filter(ch -> ch == '(').count()
        == address.chars().filter(ch -> ch == ')').count()) {
      host = descriptor(address, "HOST");
      port = descriptor(address, "PORT");
      service = descriptor(address, "SERVICE_NAME");
      if (service == null) service = descriptor(address, "SID");
    } else {
      host = port = service = null;
    }
    if (host == null || port == null || service == null) {
      throw new SQLException("ORA-17067: Invalid Oracle URL specified: " + url, "99999", 17067);
    }
    Properties h2 = new Properties();
    if (info.getProperty("user") != null) h2.setProperty("user", info.getProperty("user"));
    if (info.getProperty("password") != null) h2.setProperty("password", info.getProperty("password"));
    try {
      Connection c = org.h2.Driver.load().connect(
          "jdbc:h2:tcp://" + host + ":" + port + "/" + service + ";MODE=Oracle;NON_KEYWORDS=VALUE", h2);
      return (Connection) wrap(c, Connection.class, c, null);
    } catch (SQLException e) {
      throw oraError(e);
    }
  }

  private static String descriptor(String address, String key) {
    Matcher m = Pattern.compile("\\(\\s*" + key + "\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE).matcher(address);
    return m.find() ? m.group(1) : null;
  }

  /**
   * A proxy of a connection, statement or result set that maps errors, carries out the Oracle-only
   * statements and reads numbers as plain text.
   */
  private static Object wrap(Object target, Class<?> type, Connection c, String preparedSql) {
    InvocationHandler h = (proxy, method, args) -> {
      String name = method.getName();
      String sql = !name.startsWith("execute") ? null
          : args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : preparedSql;
      if (sql != null && kind(sql) >= 0) {
        int count = oracleOnly(c, sql);
        Class<?> r = method.getReturnType();
        return r == int.class ? count : r == long.class ? (Object) (long) count : r == boolean.class ? false : null;
      }
      if (name.equals("prepareStatement") && kind((String) args[0]) >= 0) {
        // nothing for H2 to prepare: a plain statement answers close() and the like
        return wrap(c.createStatement(), PreparedStatement.class, c, (String) args[0]);
      }
      if (!method.getDeclaringClass().isInstance(target)) {
        throw new SQLFeatureNotSupportedException(name + " on " + preparedSql);
      }
      Object result;
      try {
        result = method.invoke(target, args);
      } catch (InvocationTargetException e) {
        throw e.getCause() instanceof SQLException ? oraError((SQLException) e.getCause()) : e.getCause();
      }
      if (result instanceof Statement && Statement.class.isAssignableFrom(method.getReturnType())) {
        return wrap(result, method.getReturnType(), c, null);
      }
      if (result instanceof ResultSet) return wrap(result, ResultSet.class, c, null);
      if (name.equals("getString") && target instanceof ResultSet && result != null
          && ((String) result).matches("-?[0-9.]+E[+-]?[0-9]+")) {
        // a NUMBER without precision is H2's DECFLOAT, whose text reads "1E+1" for 10
        Object value = ResultSet.class.getMethod("getObject", method.getParameterTypes()).invoke(target, args);
        if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
      }
      return result;
    };
    return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { type }, h);
  }

  private static int kind(String sql) {
    for (int i = 0; i < ORACLE_ONLY.length; i++) {
      if (ORACLE_ONLY[i].matcher(sql).matches()) return i;
    }
    return -1;
  }

  /** Carries out an Oracle-only statement on the server's v$spparameter and dba_tablespaces tables. */
  private static int oracleOnly(Connection c, String sql) throws SQLException {
    int kind = kind(sql);
    Matcher m = ORACLE_ONLY[kind].matcher(sql);
    m.matches();
    if (kind == ALTER_SYSTEM) {
      try (PreparedStatement s = c.prepareStatement("update v$spparameter set value=? where name=?")) {
        s.setString(1, m.group(2));
        s.setString(2, m.group(1).toLowerCase());
        if (s.executeUpdate() == 0) {
          throw new SQLException("ORA-02065: illegal option for ALTER SYSTEM", "42000", 2065);
        }
      }
    } else if (kind == DROP_TABLESPACE) {
      try (PreparedStatement s = c.prepareStatement("delete from dba_tablespaces where tablespace_name=?")) {
        s.setString(1, m.group(1).toUpperCase());
        if (s.executeUpdate() == 0) {
          throw new SQLException("ORA-00959: tablespace '" + m.group(1).toUpperCase() + "' does not exist", "42000", 959);
        }
      }
    } else {
      try (PreparedStatement s = c.prepareStatement(
          "insert into dba_tablespaces(tablespace_name, contents, file_name) values(?,?,?)")) {
        s.setString(1, m.group(2).toUpperCase());
        s.setString(2, m.group(1) != null ? "TEMPORARY" : "PERMANENT");
        s.setString(3, m.group(3));
        s.executeUpdate();
      } catch (SQLException e) {
        if (e.getErrorCode() != 23505) throw oraError(e);
        throw new SQLException("ORA-01543: tablespace '" + m.group(2).toUpperCase() + "' already exists", "42000", 1543);
      }
    }
    return 0;
  }

  private static SQLException oraError(SQLException e) {
    Object[] ora = ORA_CODES.get(e.getErrorCode());
    if (ora == null) return e;
    return new SQLException(String.format("ORA-%05d: %s%n%s", ora[0], ora[1], e.getMessage()), e.getSQLState(),
        (Integer) ora[0], e);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  @Override
  public int getMajorVersion() {
    // This stub always reports version 1.0, where Oracle's driver reports its own release numbers.
    return 1;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public boolean jdbcCompliant() {
    // This stub answers false, unlike Oracle's driver, which answers true.
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
