/*
 * Checks user input strings against regular expressions, and checks sets of database connection
 * parameters read from a Vector through VectorUtil.retItem. The pattern methods compile their
 * pattern on every call and return a boolean. The two parameter methods pick one of two modes:
 * connect-string mode or host/port/service mode. They reject input that mixes the two modes, then
 * require a user name and password, throwing JOUIInvalidInputException with a message built by
 * MessageFormat. A value counts as absent when it is null, blank after trimming, or "NA" in any
 * letter case.
 */
package oui.j2ee.core.util;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.message.MessageFormat;

/**
 * 
 * The class <code>InputValidationUtils</code> validates the user inputs.
 * <p>
 * 
 */
public class InputValidationUtils {

  public static final String HTTP_URL_TYPE = "HTTP_URL";
  private static final String HTTP_URL_PATT = "^http[s]?://[-a-zA-Z0-9_.:]+[-a-zA-Z0-9_:@&?=+,.!/~#*'%$]*$";
  public static final String INTEGER_TYPE = "INTEGER";
  /**
   * One or more digits and nothing else, so "007" passes but "-1", "1.5" and "" fail; there is no
   * upper bound, so a value too large for an int still passes.
   */
  private static final String INTEGER_PATTERN = "^\\d+$";
  public static final String RACDB_URL_TYPE = "RACDB_URL";
  /**
   * Needs at least two host:port:service groups, each optionally followed by a comma, so
   * "h1:1521:svc,h2:1521:svc" matches and a single group does not.
   */
  private static final String RACDB_URL_PATTERN = "([\\w.-]+:[0-9]+:[-\\w.]+,?){2,}";
  /**
   * Same as the pattern above without the service part, e.g. "h1:6200,h2:6200"; a lone "h1:6200"
   * fails the {2,} count.
   */
  private static final String RACDB_NEW_URL_PATTERN = "([\\w.-]+:[0-9]+,?){2,}";

  /**
   * The following methods are validates the http url.
   * 
   * @param url
   *          url to check.
   * @return true if the url is a valid http or https url.
   */
  public boolean isValidHttpUrl(String url) {
    boolean valid = false;

    Pattern p = Pattern.compile(HTTP_URL_PATT);
    // Pattern.matcher throws NullPointerException for a null url, so callers must pass a non-null
    // string.
    Matcher matcher = p.matcher(url);

    // find is enough here because the ^ and $ anchors force the match to cover the whole input.
    if (matcher.find()) {
      valid = true;
    }
    return valid;
  }

  public boolean isValidNumber(String number) {
    boolean valid = false;

    Pattern p = Pattern.compile(INTEGER_PATTERN);
    Matcher matcher = p.matcher(number);

    if (matcher.find()) {
      valid = true;
    }
    return valid;
  }

  public boolean isValidRACDBUrl(String url) {

    Pattern p = Pattern.compile(RACDB_URL_PATTERN);
    Matcher matcher = p.matcher(url);
    // matches requires the entire string to be consumed by the repeated groups, so any trailing
    // text makes this false.
    return matcher.matches();
  }

  public boolean isValidRACONSUrl(String url) {

    Pattern p = Pattern.compile(RACDB_NEW_URL_PATTERN);
    Matcher matcher = p.matcher(url);
    return matcher.matches();
  }

  /**
   * The following method validates the database input parameters given for racdb.
   * 
   * @param vector
   *          input parameters.
   * @return true if a RAC connect string is given, false otherwise.
   * @throws JOUIInvalidInputException
   */
  public boolean isValidParameterForRACDB(Vector vector) throws JOUIInvalidInputException {
    // Each value is cast to String, so a non-String entry under one of these keys fails with
    // ClassCastException.
    String DB_CONNECT_STRING = (String) VectorUtil.retItem(vector, "DB_CONNECT_STRING");
    String DB_HOST_NAME = (String) VectorUtil.retItem(vector, "DB_HOST_NAME");
    String DB_HOST_PORT = (String) VectorUtil.retItem(vector, "DB_HOST_PORT");
    String DB_SYS_ID = (String) VectorUtil.retItem(vector, "DB_SYS_ID");
    String DB_USER_NAME = (String) VectorUtil.retItem(vector, "DB_USER_NAME");
    String DB_USER_PASSWORD = (String) VectorUtil.retItem(vector, "DB_USER_PASSWORD");
    boolean isRACDbConnection = true;

    // A usable connect string selects connect-string mode; the result returned at the end reports
    // this choice.
    if (DB_CONNECT_STRING != null
            && (!DB_CONNECT_STRING.equalsIgnoreCase("NA") && DB_CONNECT_STRING.trim().length() != 0)) {
      isRACDbConnection = true;
    } else {
      isRACDbConnection = false;
    }
    if (isRACDbConnection) {
      // In connect-string mode, a usable value in any one of host, port or service is an error, so
      // the two modes cannot be combined; for example, DB_HOST_NAME "NA" passes but "db1" throws.
      if (DB_HOST_NAME != null && (!DB_HOST_NAME.equalsIgnoreCase("NA") && DB_HOST_NAME.trim().length() != 0)
              || DB_HOST_PORT != null && (!DB_HOST_PORT.equalsIgnoreCase("NA") && DB_HOST_PORT.trim().length() != 0)
              || DB_SYS_ID != null && (!DB_SYS_ID.equalsIgnoreCase("NA") && DB_SYS_ID.trim().length() != 0)) {
        throw new JOUIInvalidInputException(MessageFormat.formatKey("ERROR_InvalidDBParam_MSG"));
      }
    }

    if (!isRACDbConnection) {
      // In host mode, all three values are required and are checked in the order host, port,
      // service, so only the first missing one is reported. Only presence is checked, not format.
      if (DB_HOST_NAME == null || DB_HOST_NAME.equalsIgnoreCase("NA") || DB_HOST_NAME.trim().length() == 0) {
        throw new JOUIInvalidInputException(
                MessageFormat.formatMessage("${1} ${2}", MessageFormat.formatKey("db.host.name"),
                        MessageFormat.formatKey("ERROR_NullOrEmpty")));
      }
      if (DB_HOST_PORT == null || DB_HOST_PORT.equalsIgnoreCase("NA") || DB_HOST_PORT.trim().length() == 0) {
        throw new JOUIInvalidInputException(
                MessageFormat.formatMessage("${1} ${2}", MessageFormat.formatKey("db.host.port"),
                        MessageFormat.formatKey("ERROR_NullOrEmpty")));
      }
      if (DB_SYS_ID == null || DB_SYS_ID.equalsIgnoreCase("NA") || DB_SYS_ID.trim().length() == 0) {
        throw new JOUIInvalidInputException(
                MessageFormat.formatMessage("${1} ${2}", MessageFormat.formatKey("db.service.name"),
                        MessageFormat.formatKey("ERROR_NullOrEmpty")));
      }
    }

    // Credentials are required in both modes and are checked only after the mode checks have
    // passed.
    if (DB_USER_NAME == null || DB_USER_NAME.equalsIgnoreCase("NA") || DB_USER_NAME.trim().length() == 0) {
      throw new JOUIInvalidInputException(
              MessageFormat.formatMessage("${1} ${2}", MessageFormat.formatKey("db.user.name"),
                      MessageFormat.formatKey("ERROR_NullOrEmpty")));
    }
    if (DB_USER_PASSWORD == null || DB_USER_PASSWORD.equalsIgnoreCase("NA")
            || DB_USER_PASSWORD.trim().length() == 0) {
      throw new JOUIInvalidInputException(
              MessageFormat.formatMessage("${1} ${2}", MessageFormat.formatKey("db.user.password"),
                      MessageFormat.formatKey("ERROR_NullOrEmpty")));
    }
    // true means connect-string mode and false means host/port/service mode.
    return isRACDbConnection;
  }

  /**
   * The following method validates the database input parameters given for racdb using sqlPlus.
   * 
   * @param inputs
   *          input parameters.
   * @return true if a RAC connect string is given, false otherwise.
   * @throws JOUIInvalidInputException
   */
  public boolean isValidParameterForRACDBSQLPlus(Vector inputs) throws JOUIInvalidInputException {
    boolean isRACDbConnection = true;
    String SQLPLUS_EXECUTABLE = (String) VectorUtil.retItem(inputs, "SQLPLUS_EXECUTABLE");
    String DB_CONNECT_STRING = (String) VectorUtil.retItem(inputs, "DB_CONNECT_STRING");
    String DB_HOST_NAME = (String) VectorUtil.retItem(inputs, "DB_HOST_NAME");
    String DB_HOST_PORT = (String) VectorUtil.retItem(inputs, "DB_HOST_PORT");
    String DB_SYS_ID = (String) VectorUtil.retItem(inputs, "DB_SYS_ID");
    String DB_USER_NAME = (String) VectorUtil.retItem(inputs, "DB_USER_NAME");
    String DB_USER_PASSWORD = (String) VectorUtil.retItem(inputs, "DB_USER_PASSWORD");
    // Same mode rules as isValidParameterForRACDB; only the added executable check differs.
    if (DB_CONNECT_STRING == null
            || (DB_CONNECT_STRING.equalsIgnoreCase("NA") || DB_CONNECT_STRING.trim().length() == 0)) {
      isRACDbConnection = false;
    } else {
      isRACDbConnection = true;
    }
    if (isRACDbConnection) {
      if (DB_HOST_NAME != null && (!DB_HOST_NAME.equalsIgnoreCase("NA") && DB_HOST_NAME.trim().length() != 0)
              || DB_HOST_PORT != null && (!DB_HOST_PORT.equalsIgnoreCase("NA") && DB_HOST_PORT.trim().length() != 0)
              || DB_SYS_ID != null && (!DB_SYS_ID.equalsIgnoreCase("NA") && DB_SYS_ID.trim().length() != 0)) {
        throw new JOUIInvalidInputException(MessageFormat.formatKey("ERROR_InvalidDBParam_MSG"));
      }
    }
    if (!isRACDbConnection) {
      if (DB_HOST_NAME == null || DB_HOST_NAME.equalsIgnoreCase("NA") || DB_HOST_NAME.trim().length() == 0) {
        throw new JOUIInvalidInputException(
                MessageFormat.formatMessage("${1} ${2}", MessageFormat.formatKey("db.host.name"),
                        MessageFormat.formatKey("ERROR_NullOrEmpty")));
      }
      if (DB_HOST_PORT == null || DB_HOST_PORT.equalsIgnoreCase("NA") || DB_HOST_PORT.trim().length() == 0) {
        throw new JOUIInvalidInputException(
                MessageFormat.formatMessage("${1} ${2}", MessageFormat.formatKey("db.host.port"),
                        MessageFormat.formatKey("ERROR_NullOrEmpty")));
      }
      if (DB_SYS_ID == null || DB_SYS_ID.equalsIgnoreCase("NA") || DB_SYS_ID.trim().length() == 0) {
        throw new JOUIInvalidInputException(
                MessageFormat.formatMessage("${1} ${2}", MessageFormat.formatKey("db.service.name"),
                        MessageFormat.formatKey("ERROR_NullOrEmpty")));
      }
    }

    // The executable is checked after the mode checks, so a mixed or incomplete connection setting
    // is reported before a missing executable.
    if (SQLPLUS_EXECUTABLE == null || (SQLPLUS_EXECUTABLE.equalsIgnoreCase("NA") || SQLPLUS_EXECUTABLE.trim().length() == 0)) {
      throw new JOUIInvalidInputException(
              MessageFormat.formatMessage("${1} ${2}", MessageFormat.formatKey("sqlplus.executable"),
                      MessageFormat.formatKey("ERROR_NullOrEmpty")));
    }
    if (DB_USER_NAME == null || DB_USER_NAME.equalsIgnoreCase("NA") || DB_USER_NAME.trim().length() == 0) {
      throw new JOUIInvalidInputException(
              MessageFormat.formatMessage("${1} ${2}", MessageFormat.formatKey("db.user.name"),
                      MessageFormat.formatKey("ERROR_NullOrEmpty")));
    }
    if (DB_USER_PASSWORD == null || DB_USER_PASSWORD.equalsIgnoreCase("NA")
            || DB_USER_PASSWORD.trim().length() == 0) {
      throw new JOUIInvalidInputException(
              MessageFormat.formatMessage("${1} ${2}", MessageFormat.formatKey("db.user.password"),
                      MessageFormat.formatKey("ERROR_NullOrEmpty")));
    }
    // As above, true means the connect string is used instead of host, port and service.
    return isRACDbConnection;
  }
}
