// Stand-in for Oracle's JDBC data source: connects through the stand-in oracle.jdbc.OracleDriver
// with the URL, user, password and connection properties set on it.
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.OracleDriver;

public class OracleDataSource {

  private String url;
  private String user;
  private String password;
  private Properties connectionProperties = new Properties();

  public void setURL(String url) {
    this.url = url;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setConnectionProperties(Properties connectionProperties) {
    this.connectionProperties = connectionProperties;
  }

  public Connection getConnection() throws SQLException {
    Properties info = new Properties();
    if (connectionProperties != null) info.putAll(connectionProperties);
    if (user != null) info.setProperty("user", user);
    if (password != null) info.setProperty("password", password);
    return new OracleDriver().connect(url, info);
  }
}
