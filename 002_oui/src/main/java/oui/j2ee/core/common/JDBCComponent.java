package oui.j2ee.core.common;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.pool.OracleDataSource;

import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.exception.JOUIUnabletoExecuteSqlException;
import oui.j2ee.core.message.MessageFormat;

/**
 * Class used for performing the relevant actions associated with an oracle
 * database.
 */
public class JDBCComponent {

    // logger instance
    private static final Logger logger = Logger.getLogger(JDBCComponent.class
            .getClass().getName());

    // The encryption types supported by Oracle JDBC. In case the first type
    // fails the second type will be tried successively and so on.
    private static final String[] ORACLE_JDBC_ENCR_ALGO_LIST = { "AES256",
            "AES192", "AES128", "3DES168", "3DES112" };

    // Constant String used to write separators in SQL logs 
    private static final String SQL_LOG_SEPARATOR = "---------------------------------------------";

    /**
     * This method forms the URL to connect to DB
     */
    public static String getDBUrl(String hostName, String portNum, String dbId) {
        return "jdbc:oracle:thin:@//" + hostName + ":" + portNum + "/" + dbId;
    }

    /**
     * Returns an Oracle DB connection
     */
    private Connection getDBConnection(String hostName, String portNum,
            String dbId, String userName, String userPassword,
            Properties props) throws SQLException {
        // Create an OracleDataSource instance and set properties
        OracleDataSource ods = new OracleDataSource();
        ods.setUser(userName);
        ods.setPassword(userPassword);
        ods.setURL(getDBUrl(hostName, portNum, dbId));
        ods.setConnectionProperties(props);

        // Connect to the database
        return ods.getConnection();
    }

    /**
     * This method tries to connect to Oracle DB with a certain algorithm
     */
    private DBConnection getEncryptedConnectionImpl(String hostName,
            String portNum, String dbId, String userName, String userPassword,
            String algorithm, boolean isSysDBA)
            throws JOUIUnabletoConnectException {
        DBConnection dbConnection = new DBConnection();

        // Set the requested encryption
        Properties props = null;

        try {
            props = new Properties();
            props.put("oracle.net.encryption_client", "required");
            props.put("oracle.net.encryption_types_client", algorithm);

            if (isSysDBA) {
                props.put("internal_logon", "SYSDBA");
                logger.log(Level.INFO, "SYSDBA login");
            }

            dbConnection.setOrclConn(getDBConnection(hostName, portNum, dbId,
                    userName, userPassword, props));
            dbConnection.setErrorMessage(null);
        } catch (SQLException e) {

            // If the connection was tried with an unsupported algorithm then
            // return a null connection and an error message
            if (e.getMessage().contains("Unknown Encryption")) {
                logger.log(Level.WARNING, "Encryption algorithm " + algorithm
                        + " not supported ");

                dbConnection.setOrclConn(null);
                dbConnection.setErrorMessage("Encryption algorithm "
                        + algorithm + " not supported");
            } else if (e.getMessage().contains("ORA-12660")) {

                // If the database is not configured for encryption then just
                // return a null connection and an error message
                logger
                        .log(Level.WARNING,
                                "Database rejected the JDBC encryption requested by the client");

                dbConnection.setOrclConn(null);
                dbConnection
                        .setErrorMessage("Database rejected the JDBC encryption requested by the client");
            } else {
                logger.log(Level.SEVERE, "SQL Exception: Error Code = "
                        + +e.getErrorCode() + ", SQL State = "
                        + e.getSQLState() + ", Oracle DB Message = "
                        + e.getMessage());
                throw new JOUIUnabletoConnectException(MessageFormat
                        .formatKey("sql.exception.errcode.state.msg",
                                e.getErrorCode(), e.getSQLState(), e
                                        .getMessage()));
            }
        }
        return dbConnection;
    }

    /**
     * Get the Oracle JDBC thin driver secured connection.
     */
    public Connection getEncryptedConnection(String hostName, String portNum,
            String dbId, String userName, String userPassword,
            boolean isSysDBA) throws JOUIUnabletoConnectException {
        DBConnection dbConnection = new DBConnection();

        for (String algoName : ORACLE_JDBC_ENCR_ALGO_LIST) {

            dbConnection = getEncryptedConnectionImpl(hostName, portNum, dbId,
                    userName, userPassword, algoName, isSysDBA);
                        
            // If we obtained a connection or we had a some other error other
            // than unsupported encryption algorithm then break out of the for
            // loop and return the connection and error message. Only retry 
            // connection in case of unsupported encryption algorithm error.
            if (dbConnection.getOrclConn() != null
                    || !dbConnection.getErrorMessage().startsWith(
                            "Encryption algorithm")) {
                break;
            }            
        }
        return dbConnection.getOrclConn();
    }

    /**
     * Get the Oracle JDBC thin driver connection unsecured connection.
     */
    private Connection getUnEncryptedConnection(String hostName,
            String portNum, String dbId, String userName, String userPassword,
            boolean isSysDBA) throws JOUIUnabletoConnectException {
        Connection orclConn = null;

        // Get simple JDBC connection
        try {

            Properties props = new Properties();
            props.put("user", userName);
            props.put("password", userPassword);

            if (isSysDBA) {
                props.put("internal_logon", "SYSDBA");
            }

            orclConn = getDBConnection(hostName, portNum, dbId, userName,
                    userPassword, props);

        } catch (SQLException e) {
            logger.log(Level.SEVERE, "SQL Exception: Error Code = "
                    + +e.getErrorCode() + ", SQL State = " + e.getSQLState()
                    + ", Oracle DB Message = " + e.getMessage());
            throw new JOUIUnabletoConnectException(MessageFormat.formatKey(
                    "sql.exception.errcode.state.msg", e.getErrorCode(), e
                            .getSQLState(), e.getMessage()));
        }
        return orclConn;
    }

    /**
     * This is the main method which will return a connection to the DB
     */
    public Connection getConnection(String hostName, String portNum,
            String dbId, String userName, String userPassword,
            boolean secure, boolean isSysDBA)
            throws JOUIUnabletoConnectException {
        Connection orclConn = null;

        if (secure) {
            orclConn = getEncryptedConnection(hostName, portNum, dbId,
                    userName, userPassword, isSysDBA);

            if (orclConn == null) {
                logger
                        .log(Level.WARNING,
                                "Unable to get an encrypted connection");
                throw new JOUIUnabletoConnectException(MessageFormat
                        .formatKey("unable.to.obtain.db.connection"));
            }
        } else {
            orclConn = getUnEncryptedConnection(hostName, portNum, dbId,
                    userName, userPassword, isSysDBA);
        }

        return orclConn;
    }

    /**
     * Verifies the validity of a DB connection
     */
    public boolean isValidConnection(String hostName, String portNum,
            String dbId, String userName, String userPassword,
            boolean secure, boolean isSysDBA) {
        boolean valid = false;

        Connection orclConn = null;

        try {
            logger.log(Level.INFO, "Validating DB connection");

            orclConn = getConnection(hostName, portNum, dbId, userName,
                    userPassword, secure, isSysDBA);

            if (orclConn != null) {
                valid = true;
            }
        } catch (JOUIUnabletoConnectException e) {
            logger.log(Level.SEVERE, e.getMessage());
            valid = false;
        } finally {
            try {
                if (orclConn != null) {
                    orclConn.close();
                }
            } catch (SQLException e) {
                logger.log(Level.INFO, "Error while closing connections");
            }
        }
        return valid;
    }

    /**
     * This is main method to execute a query and return the first column of
     * the first row. Run in a secure connection mode.
     */
    public String executeQuery(String hostName, String portNum, String dbId,
            String userName, String userPassword, String query,
            boolean isSysDBA) throws JOUIUnabletoExecuteSqlException,
            JOUIUnabletoConnectException {
        String result = null;

        Connection orclConn = null;
        Statement statement = null;
        ResultSet resultSet = null;
        JDBCComponent jdbcComp = new JDBCComponent();
        try {
            logger.log(Level.INFO, "Query execution");
            orclConn = jdbcComp.getConnection(hostName, portNum, dbId,
                    userName, userPassword, true, isSysDBA);

            // check if a valid connection has been obtained
            if (orclConn == null || orclConn.isClosed()) {
                logger.log(Level.SEVERE, "Unable to obtain DB connection");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("unable.to.obtain.db.connection"));
            }

            // create a DB statement
            statement = orclConn.createStatement();

            // check if statement is obtained from connection
            if (statement == null) {
                logger.log(Level.SEVERE, "Unable to create DB statement");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("unable.to.create.db.statement"));
            }

            // use the statement to execute to query and get result set if any
            resultSet = statement.executeQuery(query);

            // check if a valid result set is obtained from statement
            if (resultSet == null) {
                logger.log(Level.SEVERE, "Unable to get DB resultset");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("unable.to.get.db.resultset"));
            }

            if (resultSet.next()) {
                result = resultSet.getString(1);
            }

            // check for returned value from query
            if (result == null) {
                logger.log(Level.SEVERE, "Query returned nothing");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("query.returned.nothing"));
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "SQL Exception: Error Code = "
                    + +e.getErrorCode() + ", SQL State = " + e.getSQLState()
                    + ", Oracle DB Message = " + e.getMessage());
            throw new JOUIUnabletoExecuteSqlException(MessageFormat.formatKey(
                    "sql.exception.errcode.state.msg", e.getErrorCode(), e
                            .getSQLState(), e.getMessage()));
        } catch (JOUIUnabletoExecuteSqlException e) {
            throw new JOUIUnabletoExecuteSqlException(e.getMessage());
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
                if (resultSet != null) {
                    resultSet.close();
                }
                if (orclConn != null) {
                    orclConn.close();
                }
            } catch (SQLException e) {
                logger.log(Level.INFO, "Error while closing connections");
            }
        }
        return result;
    }

    /**
     * Reads the script file into one string of executable SQL, skipping
     * comment and SQL*Plus lines, and appends the given tablespaces to
     * create table / create index statements.
     */
    private String getSPFromFile(String scriptFile, String tableTblSpace,
            String indexTblSpace) throws IOException {
        FileInputStream fileStream = null;

        fileStream = new FileInputStream(scriptFile);

        DataInputStream in = new DataInputStream(fileStream);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String sqlLine = "";

        StringBuilder queries = new StringBuilder("");

        // Read the content of the file --> Process, validate and format each
        // lines --> Finally get one single string that consists of all
        // executable SQL query

        try {
            while ((sqlLine = br.readLine()) != null) {
                if (!sqlLine.trim().toLowerCase().startsWith("--")
                        && !sqlLine.trim().toLowerCase().startsWith("-")
                        && !sqlLine.trim().toLowerCase().startsWith("rem")
                        && !((queries.length() == 0 || queries.toString().trim().endsWith(";"))
                                && sqlLine.trim().toLowerCase().startsWith("set"))
                        && !sqlLine.trim().toLowerCase().startsWith("//")
                        && !sqlLine.trim().toLowerCase().startsWith("define")
                        && sqlLine.trim().length() != 0) {
                    queries.append(sqlLine + "\n");
                }
            }
        } catch (IOException e) {
            throw new IOException(e.getMessage());
        } finally {
            try {
                in.close();
                br.close();
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Unable to close input streams");
            }
        }
        br.close();
        in.close();
        StringBuffer resultedQuery = new StringBuffer();
        int start = 0;
        int end = 0;
        StringBuffer queriesCopy = new StringBuffer(queries.toString()
                .toLowerCase());

        if (tableTblSpace != null && tableTblSpace.trim().length() > 0) {
            String createPattern = "create[\\s]+table.*";
            Pattern pattern = Pattern.compile(createPattern);

            Matcher matcher = pattern.matcher(queriesCopy);

            while (matcher.find()) {
                if (matcher.start() > 0) {
                    String firstQuote = String.valueOf(queriesCopy
                            .charAt(matcher.start() - 1));
                    int lastQuoteIndex = queriesCopy.indexOf(firstQuote,
                            matcher.start());
                    start = matcher.start() - 1;
                    if (start == 0) {
                        resultedQuery.append(queries.substring(start, matcher
                                .start() - 1));
                    } else {
                        resultedQuery.append(queries.substring(end, start));
                    }
                    end = lastQuoteIndex;
                    resultedQuery.append(queries.substring(start, end)
                            + " tablespace " + tableTblSpace);
                }
            }
            resultedQuery.append(queries.substring(end));
            queries = new StringBuilder(resultedQuery);
            queriesCopy = new StringBuffer(queries.toString().toLowerCase());
            resultedQuery = new StringBuffer();
            end = 0;
        }

        if (indexTblSpace != null && indexTblSpace.trim().length() > 0) {
            String indexPattern = "create[\\s]+index.*";
            Pattern pattern = Pattern.compile(indexPattern);

            Matcher matcher = pattern.matcher(queriesCopy);

            while (matcher.find()) {
                if (matcher.start() > 0) {
                    String firstQuote = String.valueOf(queriesCopy
                            .charAt(matcher.start() - 1));
                    int lastQuoteIndex = queriesCopy.indexOf(firstQuote,
                            matcher.start());
                    start = matcher.start() - 1;
                    if (start == 0) {
                        resultedQuery.append(queries.substring(start, matcher
                                .start() - 1));
                    } else {
                        resultedQuery.append(queries.substring(end, start));
                    }
                    end = lastQuoteIndex;
                    resultedQuery.append(queries.substring(start, end)
                            + " tablespace " + indexTblSpace);
                }
            }
        }

        resultedQuery.append(queries.substring(end));

        return resultedQuery.toString();

    }

    private static ArrayList<String> getSQLStatementFromFile(String scriptFile)
            throws IOException {
        FileInputStream fileStream = null;

        fileStream = new FileInputStream(scriptFile);

        DataInputStream in = null;
        BufferedReader br = null;
        String sqlLine = "";
        StringBuilder sqlQuery = new StringBuilder("");

        ArrayList<String> sqlList = new ArrayList<String>();

        try {
            in = new DataInputStream(fileStream);
            br = new BufferedReader(new InputStreamReader(in));
            while ((sqlLine = br.readLine()) != null) {
                sqlList.add(sqlLine);
            }
        } catch (IOException e) {
            throw new IOException(e.getMessage());
        } finally {
            try {
                in.close();
                br.close();
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Unable to close input streams");
            }
        }

        return sqlList;
    }

    private static ArrayList<String> getSQLFromFile(String scriptFile)
            throws IOException {
        FileInputStream fileStream = null;

        fileStream = new FileInputStream(scriptFile);

        DataInputStream in = null;
        BufferedReader br = null;
        String sqlLine = "";
        StringBuilder sqlQuery = new StringBuilder("");
        boolean quoteCompeted = true;
        boolean quotePresent = false;
        String[] sqlLineArr = new String[] { sqlQuery.toString() };

        ArrayList<String> sqlList = new ArrayList<String>();

        try {
            in = new DataInputStream(fileStream);
            br = new BufferedReader(new InputStreamReader(in));
            while ((sqlLine = br.readLine()) != null) {
                if (!sqlLine.trim().toLowerCase().startsWith("--")
                        && !sqlLine.trim().toLowerCase().startsWith("-")
                        && !sqlLine.trim().toLowerCase().startsWith("rem")
                        && !(sqlQuery.length() == 0 && sqlLine.trim().toLowerCase().startsWith("set"))
                        && !sqlLine.trim().toLowerCase().startsWith("//")
                        && !sqlLine.trim().toLowerCase().startsWith("define")
                        && sqlLine.trim().length() != 0) {
                    int quoteIndexLength = -1;
                    sqlQuery.append(sqlLine);
                    while ((quoteIndexLength = sqlLine.indexOf("'",
                            quoteIndexLength + 1)) > -1) {
                        quoteCompeted = !quoteCompeted;
                        quotePresent = true;
                    }

                    sqlLineArr = quoteCompeted ? sqlQuery.toString().trim()
                            .split(";") : new String[] { sqlQuery.toString() };
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < (sqlLineArr.length - 1); i++) {
                        if (quotePresent) {
                            buffer.append(sqlLineArr[i]);
                            if (sqlQuery.indexOf(";") > 0) {
                                buffer.append(";");
                            }
                        } else {
                            sqlList.add(sqlLineArr[i]);
                            if (sqlQuery.indexOf(";") > 0) {
                                buffer.append(";");
                            }
                            quoteCompeted = true;
                            quotePresent = false;
                        }
                    }
                    sqlQuery = new StringBuilder("");
                    if ((sqlLineArr[sqlLineArr.length - 1] + ";").trim()
                            .endsWith(sqlLine.trim())
                            || sqlLine.trim().endsWith(
                                    (sqlLineArr[sqlLineArr.length - 1] + ";")
                                            .trim())) {
                        if (quotePresent) {
                            sqlList.add(buffer
                                    .append(sqlLineArr[sqlLineArr.length - 1])
                                    .toString());
                            quoteCompeted = true;
                            quotePresent = false;
                        } else {
                            sqlList.add(sqlLineArr[sqlLineArr.length - 1]);
                            quoteCompeted = true;
                            quotePresent = false;
                        }
                    } else {
                        sqlQuery.append(sqlLineArr[sqlLineArr.length - 1] + " ");
                    }
                }
            }
        } catch (IOException e) {
            throw new IOException(e.getMessage());
        } finally {
            try {
                in.close();
                br.close();
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Unable to close input streams");
            }
        }

        return sqlList;
    }

    /**
     * This is the main method to execute an ETL script as a single
     * statement.
     */
    public void executeStoredProcedure(String hostName, String portNum,
            String dbId, String userName, String userPassword,
            String scriptFile, boolean secure, boolean isSysDBA,
            String replacements, String logLocation, String tableTblSpace,
            String indexTblSpace) throws JOUIUnabletoExecuteSqlException,
            JOUIUnabletoConnectException {
        Connection orclConn = null;
        Statement statement = null;
        File file = null;
        JDBCComponent jdbcComp = new JDBCComponent();
        String queries = null;

        // get the log handler for writing SQL logs
        SqlLogger sqlLogWriter = new SqlLoggerImpl(logger, logLocation);

        try {
            sqlLogWriter.writeLog(Level.INFO, SQL_LOG_SEPARATOR);
            sqlLogWriter.writeLog(Level.INFO, "Executing SQL script file ["
                    + scriptFile + "]");

            // check if file is accessible
            file = new File(scriptFile);
            if (!file.exists() || !file.isFile() || !file.canRead()) {
                sqlLogWriter.writeLog(Level.SEVERE, "Can't read SQL script file ["
                        + scriptFile + "]");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("cant.read.sql.script.file", scriptFile));
            }

            // check if the string for parameters to be replaced is null
            boolean hasTokensToReplace = false;
            String[] replacementArray = null;
            if (replacements != null && replacements.trim().length() != 0) {
                hasTokensToReplace = true;
                replacementArray = replacements.split(",");
            }

            // open a connection to DB
            orclConn = jdbcComp.getConnection(hostName, portNum, dbId,
                    userName, userPassword, secure, isSysDBA);

            // check if a valid connection has been obtained
            if (orclConn == null) {
                sqlLogWriter.writeLog(Level.SEVERE, "Unable to obtain DB connection");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("unable.to.obtain.db.connection"));
            }

            // create a DB statement
            statement = orclConn.createStatement();

            // check if statement is obtained from connection
            if (statement == null) {
                sqlLogWriter.writeLog(Level.SEVERE,
                        "Unable to create DB statement");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("unable.to.create.db.statement"));
            }

            // get the executable query string from the file
            queries = getSPFromFile(scriptFile, tableTblSpace, indexTblSpace);

            // replace tokens with their respective values
            if (hasTokensToReplace) {
                for (String replacement : replacementArray) {
                    queries = queries.replaceAll(replacement.split(":")[0],
                            replacement.split(":")[1]);
                }
            }

            // use the statement to execute the query
            int dbRet = statement.executeUpdate(queries);

            if (dbRet < 0) {
                sqlLogWriter.writeLog(Level.SEVERE,
                        "Error while executing SQL script from [" + scriptFile
                                + "]");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("error.while.exec.sql.script.from",
                                scriptFile));
            }

            sqlLogWriter.writeLog(Level.INFO, "SQL script from ["
                    + scriptFile + "] executed successfully");

        } catch (SQLException e) {
            sqlLogWriter.writeLog(Level.SEVERE, "SQL Exception: Error Code = "
                    + +e.getErrorCode() + ", SQL State = " + e.getSQLState()
                    + ", Oracle DB Message = " + e.getMessage());
            sqlLogWriter.writeLog(Level.SEVERE, "SQL script [" + scriptFile
                    + "] execution was unsuccessful.");
            throw new JOUIUnabletoExecuteSqlException(MessageFormat.formatKey(
                    "sql.exception.errcode.state.msg", e.getErrorCode(), e
                            .getSQLState(), e.getMessage()));
        } catch (IOException e) {
            sqlLogWriter.writeLog(Level.SEVERE, "IOException: " + e.getMessage());
            sqlLogWriter.writeLog(Level.SEVERE, "SQL script [" + scriptFile
                    + "] execution was unsuccessful.");
            throw new JOUIUnabletoExecuteSqlException("IOException: "
                    + e.getMessage());
        } catch (JOUIUnabletoConnectException e) {
            sqlLogWriter.writeLog(Level.SEVERE, "Exception: " + e.getMessage());
            sqlLogWriter.writeLog(Level.SEVERE, "SQL script [" + scriptFile
                    + "] execution was unsuccessful.");
            throw e;
        } finally {
            try {
                sqlLogWriter.closeLog();
                if (statement != null) {
                    statement.close();
                }
                if (orclConn != null) {
                    orclConn.close();
                }
            } catch (SQLException e) {
                logger.log(Level.INFO, "Error while closing connections");
            }
        }
    } // end of executeStoredProcedure

    /**
     * This is the main method to execute an SQL script statement by
     * statement.
     * 
     * @param String
     *            hostName - The hostName of database
     * @param String
     *            portNum - The portNumber of the database
     * @param String
     *            dbId - The name of the database
     * @param String
     *            userName - The name of user for connecting to database
     * @param String
     *            userPassword - The password of user for connecting to database
     * @param String
     *            scriptFile - The fileName of SQL script which will be
     *            executed.
     * @param boolean secure - false - unsecured connection true - secured
     *        connection
     * @param boolean isSysDBA - false - not a SYSDBA login true - SYSDBA login
     * @param String
     *            replacements - The parameters which will be replaced in SQL
     *            script before it is executed.
     * @param String
     *            loglocation - The location to which SQL log file will be
     *            generated after execution of SQL script.
     * @param String
     *            tableTblSpace - The table tablespace in which the table
     *            object in SQL script will be created.
     * @param String
     *            indexTblSpace - The index tablespace in which the index object
     *            in SQL script will be created.
     */
    public void executeSQLScript(String hostName, String portNum, String dbId,
            String userName, String userPassword, String scriptFile,
            boolean secure, boolean isSysDBA, String replacements,
            String logLocation, String tableTblSpace, String indexTblSpace)
            throws JOUIUnabletoExecuteSqlException,
            JOUIUnabletoConnectException {
        Connection orclConn = null;
        Statement statement = null;
        File file = null;
        String sqlQuery = null;
        boolean hasTokensToReplace = false;
        String[] replacementArray = null;

        // get the log handler for writing SQL logs
        SqlLogger sqlLogWriter = new SqlLoggerImpl(logger, logLocation);

        // checks if the string for parameters to be replaced is null
        if (replacements != null && replacements.trim().length() != 0) {
            hasTokensToReplace = true;
            replacementArray = replacements.split(",");
        }

        JDBCComponent jdbcComp = new JDBCComponent();

        try {
            sqlLogWriter.writeLog(Level.INFO, SQL_LOG_SEPARATOR);
            sqlLogWriter.writeLog(Level.INFO, "Executing SQL script file ["
                    + scriptFile + "]");

            // check if the SQL script is accessible
            file = new File(scriptFile);
            if (!file.exists() || !file.isFile() || !file.canRead()) {
                sqlLogWriter.writeLog(Level.SEVERE, "Cant read SQL script file ["
                        + scriptFile + "]");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("cant.read.sql.script.file", scriptFile));
            }

            // open a connection to DB
            orclConn = jdbcComp.getConnection(hostName, portNum, dbId,
                    userName, userPassword, secure, isSysDBA);

            // check if a valid connection has been obtained
            if (orclConn == null || orclConn.isClosed()) {
                sqlLogWriter.writeLog(Level.SEVERE, "Unable to obtain DB connection");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("unable.to.obtain.db.connection"));
            }

            // create a DB statement
            statement = orclConn.createStatement();

            // check if statement is obtained from connection
            if (statement == null) {
                sqlLogWriter.writeLog(Level.SEVERE,
                        "Unable to create DB statement");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("unable.to.create.db.statement"));
            }

            // store all the queries in SQL script in a array list of string
            ArrayList<String> sqlList = getSQLFromFile(scriptFile);

            for (String sql : sqlList) {
                String sqlCopy = sql.toLowerCase().trim();
                if (sqlCopy.toLowerCase().trim().startsWith("create")
                        && !sqlCopy.contains("tablespace")) {

                    // if the statement is for table creation, then create the
                    // table in tablespace given by the user
                    if (sqlCopy.matches("create[\\s]+table.*")) {
                        if (tableTblSpace != null
                                && tableTblSpace.trim().length() > 0) {
                            sql = sql + " tablespace " + tableTblSpace;
                        }
                    } else if (sqlCopy.matches("create[\\s]+index.*")) {

                        // if user wants to create indexes in a specified
                        // tablespace
                        if (indexTblSpace != null
                                && indexTblSpace.trim().length() > 0) {
                            sql = sql + " tablespace " + indexTblSpace;
                        }
                    }
                }

                sqlQuery = sql;

                // replace tokens with their respective values
                if (hasTokensToReplace) {
                    for (String replacement : replacementArray) {
                        sqlQuery = sqlQuery.replaceAll(replacement.split(":")[0],
                                replacement.split(":")[1]);
                    }
                }

                if (sqlQuery.length() > 0) {
                    try {
                        statement.executeUpdate(sqlQuery);
                    } catch (SQLException e) {
                        if (e.getMessage().contains("ORA-00955")
                                || e.getMessage().contains("ORA-01408")
                                || e.getMessage().contains("ORA-01920")
                                || e.getMessage().contains("ORA-04043")
                                || e.getMessage().contains("ORA-01918")) {
                            sqlLogWriter.writeLog(Level.SEVERE, "DB Object Exist: " + sqlQuery);
                            sqlLogWriter.writeLog(Level.SEVERE,
                                    "Error while executing : \n"
                                            + e.getMessage());
                        } else {
                            throw new SQLException(e.getMessage());
                        }
                    }
                }
            }

            sqlLogWriter.writeLog(Level.INFO, "SQL script [" + scriptFile
                    + "] execution completed successfully.");
            orclConn.commit();

        } catch (SQLException e) {
            sqlLogWriter.writeLog(Level.SEVERE, "SQL Exception: Error Code = "
                    + +e.getErrorCode() + ", SQL State = " + e.getSQLState()
                    + ", Oracle DB Message = " + e.getMessage());
            sqlLogWriter.writeLog(Level.SEVERE, "SQL script [" + scriptFile
                    + "] execution was unsuccessful.");
            throw new JOUIUnabletoExecuteSqlException(MessageFormat.formatKey(
                    "sql.exception.errcode.state.msg", e.getErrorCode(), e
                            .getSQLState(), e.getMessage()));
        } catch (IOException e) {
            sqlLogWriter.writeLog(Level.SEVERE, "IOException: " + e.getMessage());
            sqlLogWriter.writeLog(Level.SEVERE, "SQL script [" + scriptFile
                    + "] execution was unsuccessful.");
            throw new JOUIUnabletoExecuteSqlException("IOException: "
                    + e.getMessage());
        } catch (JOUIUnabletoConnectException e) {
            sqlLogWriter.writeLog(Level.SEVERE, "Exception: " + e.getMessage());
            sqlLogWriter.writeLog(Level.SEVERE, "SQL script [" + scriptFile
                    + "] execution was unsuccessful.");
            throw e;
        } catch (JOUIUnabletoExecuteSqlException e) {
            sqlLogWriter.writeLog(Level.SEVERE, "Exception: " + e.getMessage());
            sqlLogWriter.writeLog(Level.SEVERE, "SQL script [" + scriptFile
                    + "] execution was unsuccessful.");
            throw e;
        } finally {
            try {
                sqlLogWriter.closeLog();
                if (statement != null) {
                    statement.close();
                }
                if (orclConn != null) {
                    orclConn.close();
                }
            } catch (SQLException e) {
                logger.log(Level.INFO, "Error while closing DB connections");
            }
        }
    } // end of executeSQLScript.

    /**
     * This is main method to execute a query and get the list of upper-cased
     * first column values. Run in a secure connection mode.
     */
    public List<String> getResultedList(String hostName, String portNum,
            String dbId, String userName, String userPassword, String query,
            boolean isSysDBA) throws JOUIUnabletoExecuteSqlException,
            JOUIUnabletoConnectException {
        List<String> result = new ArrayList<String>();

        Connection orclConn = null;
        Statement statement = null;
        ResultSet resultSet = null;
        JDBCComponent jdbcComp = new JDBCComponent();
        try {
            logger.log(Level.INFO, "Query execution");
            orclConn = jdbcComp.getConnection(hostName, portNum, dbId,
                    userName, userPassword, true, isSysDBA);

            // check if a valid connection has been obtained
            if (orclConn == null || orclConn.isClosed()) {
                logger.log(Level.SEVERE, "Unable to obtain DB connection");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("unable.to.obtain.db.connection"));
            }

            // create a DB statement
            statement = orclConn.createStatement();

            // check if statement is obtained from connection
            if (statement == null) {
                logger.log(Level.SEVERE, "Unable to create DB statement");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("unable.to.create.db.statement"));
            }

            // use the statement to execute to query and get result set if any
            resultSet = statement.executeQuery(query);

            // check if a valid result set is obtained from statement
            if (resultSet == null) {
                logger.log(Level.SEVERE, "Unable to get DB resultset");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("unable.to.get.db.resultset"));
            }

            while (resultSet.next()) {
                result.add(resultSet.getString(1) != null ? resultSet
                        .getString(1).toUpperCase()
                        : "");
            }

            // check for returned value from query
            if (result.size() == 0) {
                logger.log(Level.SEVERE, "Query returned nothing");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("query.returned.nothing"));
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "SQL Exception: Error Code = "
                    + +e.getErrorCode() + ", SQL State = " + e.getSQLState()
                    + ", Oracle DB Message = " + e.getMessage());
            if (e.getMessage().contains("ORA-00942: table or view does not exist")) {
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("sql.exception.user.no.priv"));
            } else {
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("sql.exception.errcode.state.msg", e
                                .getErrorCode(), e.getSQLState(), e
                                .getMessage()));
            }
        } catch (JOUIUnabletoExecuteSqlException e) {
            throw new JOUIUnabletoExecuteSqlException(e.getMessage());
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
                if (resultSet != null) {
                    resultSet.close();
                }
                if (orclConn != null) {
                    orclConn.close();
                }
            } catch (SQLException e) {
                logger.log(Level.INFO, "Error while closing connections");
            }
        }
        return result;
    }

    /**
     * This is main method to execute a query with parameters. Run in a
     * secure connection mode
     */
    public String executeQuery(String hostName, String portNum, String dbId,
            String userName, String userPassword, String query,
            String[] sqlParams, boolean isSysDBA)
            throws JOUIUnabletoExecuteSqlException,
            JOUIUnabletoConnectException {
        String result = null;

        Connection orclConn = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        JDBCComponent jdbcComp = new JDBCComponent();
        try {
            logger.log(Level.INFO, "Query execution");
            orclConn = jdbcComp.getConnection(hostName, portNum, dbId,
                    userName, userPassword, true, isSysDBA);

            // check if a valid connection has been obtained
            if (orclConn == null || orclConn.isClosed()) {
                logger.log(Level.SEVERE, "Unable to obtain DB connection");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("unable.to.obtain.db.connection"));
            }

            // create a DB statement
            statement = orclConn.prepareStatement(query);

            // check if statement is obtained from connection
            if (statement == null) {
                logger.log(Level.SEVERE, "Unable to create DB statement");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("unable.to.create.db.statement"));
            }

            // set the SQL parameters
            if (sqlParams != null) {
                for (int i = 0; i < sqlParams.length; i++) {
                    statement.setString((i + 1), sqlParams[i]);
                }
            }

            // use the statement to execute to query and get result set if any
            resultSet = statement.executeQuery();

            // check if a valid result set is obtained from statement
            if (resultSet == null) {
                logger.log(Level.SEVERE, "Unable to get DB resultset");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("unable.to.get.db.resultset"));
            }

            if (resultSet.next()) {
                result = resultSet.getString(1);
            }

            // check for returned value from query
            if (result == null) {
                logger.log(Level.SEVERE, "Query returned nothing");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("query.returned.nothing"));
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "SQL Exception: Error Code = "
                    + +e.getErrorCode() + ", SQL State = " + e.getSQLState()
                    + ", Oracle DB Message = " + e.getMessage());
            throw new JOUIUnabletoExecuteSqlException(MessageFormat.formatKey(
                    "sql.exception.errcode.state.msg", e.getErrorCode(), e
                            .getSQLState(), e.getMessage()));
        } catch (JOUIUnabletoExecuteSqlException e) {
            throw new JOUIUnabletoExecuteSqlException(e.getMessage());
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
                if (resultSet != null) {
                    resultSet.close();
                }
                if (orclConn != null) {
                    orclConn.close();
                }
            } catch (SQLException e) {
                logger.log(Level.INFO, "Error while closing connections");
            }
        }
        return result;
    }

    /**
     * Checks the connectivity to every given RAC ONS service.
     */
    public void checkRACONSConnectivity(final Map<String, Integer> servers) {

        for (Map.Entry<String, Integer> server : servers.entrySet()) {
            checkONSService(server.getKey(), server.getValue());
        }

    }

    private void checkONSService(String host, int port) {
        boolean successTokenFound = false;
        String errorMessage = "Unabe to connect to Oracle RAC ONS service at "
                + host + ":" + port;

        try {
            byte[] connectmessage = "POST /connect HTTP/1.1\r\nVersion: 3\r\nFormFactor:"
                    .getBytes();
            byte[] endconnect = "\r\n\r\n".getBytes();
            byte[] selfid = "\r\nSelfId: java; Home=".getBytes();
            Socket socket = new Socket();
            InetSocketAddress inetsocketaddress = new InetSocketAddress(host,
                    port);
            socket.connect(inetsocketaddress, port);
            OutputStream socketOutputStream = socket.getOutputStream();
            OutputBuffer outputbuffer = new OutputBuffer(socketOutputStream);
            outputbuffer.putBytes(connectmessage, connectmessage.length);
            outputbuffer.putBytes(selfid, selfid.length);
            outputbuffer.putString("direct-connect");
            outputbuffer.putBytes(endconnect, endconnect.length);
            outputbuffer.flush();

            String response = "";
            BufferedReader br = new BufferedReader(new InputStreamReader(socket
                    .getInputStream()));

            while ((response = br.readLine()) != null) {
                if (response.toLowerCase().contains("success")) {
                    logger.info("Able to connect Oracle RAC ONS service at "
                            + host + ":" + port);
                    successTokenFound = true;
                    break;
                }
            }

            if (!successTokenFound) {
                throw new RuntimeException(errorMessage);
            }
        } catch (Exception e) {
            logger.severe(e.getMessage());
            throw new RuntimeException(errorMessage + ". " + e.getMessage());
        }
    }
    
    /**
     * Executes a single SQL statement and commits it.
     * 
     * @param String
     *            hostName - The hostName of database
     * @param String
     *            portNum - The portNumber of the database
     * @param String
     *            dbId - The name of the database
     * @param String
     *            userName - The name of user for connecting to database
     * @param String
     *            userPassword - The password of user for connecting to database
     * @param String
     *            query - The query which will be executed.
     * @param boolean secure - false - unsecured connection true - secured
     *        connection
     * @param boolean isSysDBA - false - not a SYSDBA login true - SYSDBA login
     * @param String
     *            replacements - not used by this method.
     * @param String
     *            loglocation - The location to which SQL log file will be
     *            generated after execution of the query.
     * @param String
     *            tableTblSpace - not used by this method.
     * @param String
     *            indexTblSpace - not used by this method.
     */
    public void executeSQLStatementfromResultList(String hostName, String portNum, String dbId,
            String userName, String userPassword, String query,
            boolean secure, boolean isSysDBA, String replacements,
            String logLocation, String tableTblSpace, String indexTblSpace)
            throws JOUIUnabletoExecuteSqlException,
            JOUIUnabletoConnectException {
        Connection orclConn = null;
        Statement statement = null;
        File file = null;
        boolean hasTokensToReplace = false;
        String[] replacementArray = null;

        // get the log handler for writing SQL logs
        SqlLogger sqlLogWriter = new SqlLoggerImpl(logger, logLocation);

        // checks if the string for parameters to be replaced is null
        if (replacements != null && replacements.trim().length() != 0) {
            hasTokensToReplace = true;
            replacementArray = replacements.split(",");
        }

        JDBCComponent jdbcComp = new JDBCComponent();

        try {

            // open a connection to DB
            orclConn = jdbcComp.getConnection(hostName, portNum, dbId,
                    userName, userPassword, secure, isSysDBA);

            // check if a valid connection has been obtained
            if (orclConn == null || orclConn.isClosed()) {
                sqlLogWriter.writeLog(Level.SEVERE, "Unable to obtain DB connection");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("unable.to.obtain.db.connection"));
            }

            // create a DB statement
            statement = orclConn.createStatement();

            // check if statement is obtained from connection
            if (statement == null) {
                sqlLogWriter.writeLog(Level.SEVERE,
                        "Unable to create DB statement");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("unable.to.create.db.statement"));
            }

            if (query.length() > 0) {
                try {
                    statement.executeUpdate(query);
                } catch (SQLException e) {
                    if (e.getMessage().contains("ORA-00955")
                            || e.getMessage().contains("ORA-01408")) {
                        sqlLogWriter.writeLog(Level.SEVERE, "DB Object Exist: " + query);
                        sqlLogWriter.writeLog(Level.SEVERE,
                                "Error while executing : \n"
                                        + e.getMessage());
                    } else {
                        throw new SQLException(e.getMessage());
                    }
                }
            }

             sqlLogWriter.writeLog(Level.INFO, "Query ["
                    + query + "] execution completed successfully.");
            orclConn.commit();

        } catch (SQLException e) {
            sqlLogWriter.writeLog(Level.SEVERE, "SQL Exception: Error Code = "
                    + +e.getErrorCode() + ", SQL State = " + e.getSQLState()
                    + ", Oracle DB Message = " + e.getMessage());
            sqlLogWriter.writeLog(Level.SEVERE, "SQL script [" + query
                    + "] execution was unsuccessful.");
            throw new JOUIUnabletoExecuteSqlException(MessageFormat.formatKey(
                    "sql.exception.errcode.state.msg", e.getErrorCode(), e
                            .getSQLState(), e.getMessage()));
        } catch (JOUIUnabletoConnectException e) {
            sqlLogWriter.writeLog(Level.SEVERE, "Exception: " + e.getMessage());
            sqlLogWriter.writeLog(Level.SEVERE, "SQL script [" + query
                    + "] execution was unsuccessful.");
            throw e;
        } catch (JOUIUnabletoExecuteSqlException e) {
            sqlLogWriter.writeLog(Level.SEVERE, "Exception: " + e.getMessage());
            sqlLogWriter.writeLog(Level.SEVERE, "SQL script [" + query
                    + "] execution was unsuccessful.");
            throw e;
        } finally {
            try {
                sqlLogWriter.closeLog();
                if (statement != null) {
                    statement.close();
                }
                if (orclConn != null) {
                    orclConn.close();
                }
            } catch (SQLException e) {
                logger.log(Level.INFO, "Error while closing DB connections");
            }
        }
    } // end of executeSQLStatementfromResultList.
    
    
    /**
     * Executes each line of an SQL script as a query and collects the first
     * column of every returned row into a list.
     * 
     * @param String
     *            hostName - The hostName of database
     * @param String
     *            portNum - The portNumber of the database
     * @param String
     *            dbId - The name of the database
     * @param String
     *            userName - The name of user for connecting to database
     * @param String
     *            userPassword - The password of user for connecting to database
     * @param String
     *            scriptFile - The fileName of SQL script which will be
     *            executed.
     * @param boolean isSysDBA - false - not a SYSDBA login true - SYSDBA login
     * @param String
     *            replacements - The parameters which will be replaced in SQL
     *            script before it is executed.
     * @param String
     *            loglocation - The location to which SQL log file will be
     *            generated after execution of SQL script.
     */
    public List<String> getResultedListfromSQLScript(String hostName, String portNum,
            String dbId, String userName, String userPassword,
            String scriptFile, boolean isSysDBA, String replacements,
            String logLocation) throws JOUIUnabletoExecuteSqlException,
            JOUIUnabletoConnectException {
    	List<String> result = new ArrayList<String>();
        Connection orclConn = null;
        Statement statement = null;
        ResultSet resultSet = null;
        File file = null;
        boolean hasTokensToReplace = false;
        String[] replacementArray = null;

        // get the log handler for writing SQL logs
        SqlLogger sqlLogWriter = new SqlLoggerImpl(logger, logLocation);

        // checks if the string for parameters to be replaced is null
        if (replacements != null && replacements.trim().length() != 0) {
            hasTokensToReplace = true;
            replacementArray = replacements.split(",");
        }

        JDBCComponent jdbcComp = new JDBCComponent();

        try {
            sqlLogWriter.writeLog(Level.INFO, SQL_LOG_SEPARATOR);
            sqlLogWriter.writeLog(Level.INFO, "Executing SQL script file ["
                    + scriptFile + "]");

            // check if the SQL script is accessible
            file = new File(scriptFile);
            if (!file.exists() || !file.isFile() || !file.canRead()) {
                sqlLogWriter.writeLog(Level.SEVERE, "Cant read SQL script file ["
                        + scriptFile + "]");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("cant.read.sql.script.file", scriptFile));
            }

            // open a secured connection to DB
            orclConn = jdbcComp.getConnection(hostName, portNum, dbId,
                    userName, userPassword, true, isSysDBA);

            // check if a valid connection has been obtained
            if (orclConn == null || orclConn.isClosed()) {
                sqlLogWriter.writeLog(Level.SEVERE, "Unable to obtain DB connection");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("unable.to.obtain.db.connection"));
            }

            // create a DB statement
            statement = orclConn.createStatement();

            // check if statement is obtained from connection
            if (statement == null) {
                sqlLogWriter.writeLog(Level.SEVERE,
                        "Unable to create DB statement");
                throw new JOUIUnabletoExecuteSqlException(MessageFormat
                        .formatKey("unable.to.create.db.statement"));
            }

            // store all the lines of the SQL script in a array list of string
            ArrayList<String> sqlList = getSQLStatementFromFile(scriptFile);

            for (String sql : sqlList) {
                String sqlQuery = sql.trim();
                // replace tokens with their respective values
                if (hasTokensToReplace) {
                    for (String replacement : replacementArray) {
                        sqlQuery = sqlQuery.replaceAll(replacement.split(":")[0],
                                replacement.split(":")[1]);
                    }
                }

                if (sqlQuery.length() > 0) {
                    try {
                    	resultSet = statement.executeQuery(sqlQuery);
                    	while (resultSet.next()) {
                    		result.add(resultSet.getString(1));
                        }
                    } catch (SQLException e) {
                        if (e.getMessage().contains("ORA-00955")
                                || e.getMessage().contains("ORA-01408")) {
                            sqlLogWriter.writeLog(Level.SEVERE, "DB Object Exist: " + sqlQuery);
                            sqlLogWriter.writeLog(Level.SEVERE,
                                    "Error while executing : \n"
                                            + e.getMessage());
                        } else {
                            throw new SQLException(e.getMessage());
                        }
                    }
                }
            }

            sqlLogWriter.writeLog(Level.INFO, "SQL script [" + scriptFile
                    + "] execution completed successfully.");
            orclConn.commit();

        } catch (SQLException e) {
            sqlLogWriter.writeLog(Level.SEVERE, "SQL Exception: Error Code = "
                    + +e.getErrorCode() + ", SQL State = " + e.getSQLState()
                    + ", Oracle DB Message = " + e.getMessage());
            sqlLogWriter.writeLog(Level.SEVERE, "SQL script [" + scriptFile
                    + "] execution was unsuccessful.");
            throw new JOUIUnabletoExecuteSqlException(MessageFormat.formatKey(
                    "sql.exception.errcode.state.msg", e.getErrorCode(), e
                            .getSQLState(), e.getMessage()));
        } catch (IOException e) {
            sqlLogWriter.writeLog(Level.SEVERE, "IOException: " + e.getMessage());
            sqlLogWriter.writeLog(Level.SEVERE, "SQL script [" + scriptFile
                    + "] execution was unsuccessful.");
            throw new JOUIUnabletoExecuteSqlException("IOException: "
                    + e.getMessage());
        } catch (JOUIUnabletoConnectException e) {
            sqlLogWriter.writeLog(Level.SEVERE, "Exception: " + e.getMessage());
            sqlLogWriter.writeLog(Level.SEVERE, "SQL script [" + scriptFile
                    + "] execution was unsuccessful.");
            throw e;
        } catch (JOUIUnabletoExecuteSqlException e) {
            sqlLogWriter.writeLog(Level.SEVERE, "Exception: " + e.getMessage());
            sqlLogWriter.writeLog(Level.SEVERE, "SQL script [" + scriptFile
                    + "] execution was unsuccessful.");
            throw e;
        } finally {
            try {
                sqlLogWriter.closeLog();
                if (statement != null) {
                    statement.close();
                }
                if (resultSet != null) {
                    resultSet.close();
                }
                if (orclConn != null) {
                    orclConn.close();
                }
            } catch (SQLException e) {
                logger.log(Level.INFO, "Error while closing DB connections");
            }
        }
        return result;
    } // end of getResultedListfromSQLScript.
    
    /**
     * Build the DB URL for data source property
     */
    public static String getDBURLForDataSource(String driverPrefix, String racUrl, String serviceName) {
        String[] racNodes = racUrl.split(",");
        StringBuilder dbUrl = new StringBuilder(driverPrefix).append("@(DESCRIPTION=(ADDRESS_LIST=");
        for (String racNode : racNodes) {
            dbUrl.append("(ADDRESS=(PROTOCOL=TCP)(HOST=").append(racNode.split(":")[0]).append(")(PORT=")
                    .append(racNode.split(":")[1]).append("))");
        }
        dbUrl.append(")(CONNECT_DATA=(SERVICE_NAME=").append(serviceName).append(")))");
        return dbUrl.toString();
    }
}
