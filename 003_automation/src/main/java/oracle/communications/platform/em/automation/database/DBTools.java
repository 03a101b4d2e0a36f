/*
 * Runs an SQL script or a stored-procedure script against a database whose connection details come
 * from the command line. main loads a PropertyHandler from argument 0 into a static field, takes
 * the command string from argument 1, builds a DBTools instance and hands it to
 * CommandHelper.processCommand under the name "SetupDomain". The constructor depends on that
 * static field, so main must set it first. The constructor resolves host, port, service, user and
 * password from arguments 2 to 6. It takes the script path from argument 7 and the replacements
 * from argument 8, and executeSQLScript or executeSQLScriptSP pass them to a JDBCComponent.
 */
package oracle.communications.platform.em.automation.database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.communications.platform.em.automation.common.CommandHelper;
import oracle.communications.platform.em.automation.common.DatabaseConnectionInputs;
import oracle.communications.platform.em.automation.common.PropertyHandler;

import oui.j2ee.core.common.JDBCComponent;
import oui.j2ee.core.util.AESEncryptionUtil;
import oui.j2ee.core.util.CoreUtils;

/**
 * Runs SQL scripts and stored procedures against the configured database connection.
 */
public class DBTools {
    private static final Logger logger = Logger.getLogger("DBTools");
    private static final String sourceClass = "DBTools";
    /**
     * Static and assigned only in main; populateDBConnection reads it during construction.
     */
    static PropertyHandler propHandler = null;
    private final int ai = 2;
    String[] mainArgs = null;
    private DatabaseConnectionInputs dbConInp = null;
    /**
     * Taken from the system property pwlc.sql.log; it stays null when that property is unset and
     * is passed unchanged to both JDBC calls.
     */
    String sqlLog = null;
    /**
     * These two flags keep their defaults here and are passed to both JDBC calls.
     */
    boolean isSecure = true;
    boolean isSysDBA = false;

    /**
     * Argument 8, passed unchanged to the JDBC calls; it stays null when fewer than nine arguments
     * are given.
     */
    String replacements = null;
    String dbosmreportUser = null;
    String dbosmreportPassword = null;

    /**
     * Needs at least seven arguments, because populateDBConnection indexes up to mainArgs[6]; a
     * shorter array throws ArrayIndexOutOfBoundsException.
     */
    DBTools(String[] mainArgs) throws Exception {
        this.mainArgs = mainArgs;
        sqlLog = System.getProperty("pwlc.sql.log");
        dbConInp = populateDBConnection();
        if(mainArgs.length >= 9) {
            replacements = mainArgs[8];
        }
        if ( replacements != null ) {
            if(replacements.trim().length() != 0) {
            }
        }
        // Both report credentials are set together, and only when at least eleven arguments are
        // present; otherwise both stay null.
        if(mainArgs.length >= 11) {
        	this.dbosmreportUser = mainArgs[9];
        	this.dbosmreportPassword = mainArgs[10];
        	
        }
    }

/**
 * Each argument from 2 to 6 is passed to getPropertyValue as both the key and the fallback value.
 */
DatabaseConnectionInputs populateDBConnection() throws Exception {
        DatabaseConnectionInputs dbConInp = new DatabaseConnectionInputs();

        dbConInp.setHost(propHandler.getPropertyValue(mainArgs[2], mainArgs[2]));
        // A port that is not numeric throws NumberFormatException, which main logs before exiting
        // with -1.
        dbConInp.setPort(Integer.parseInt(propHandler.getPropertyValue(mainArgs[3], mainArgs[3])));
        dbConInp.setServiceName(propHandler.getPropertyValue(mainArgs[4], mainArgs[4]));
        dbConInp.setUser(propHandler.getPropertyValue(mainArgs[5], mainArgs[5]));
        dbConInp.setPassword(propHandler.getPropertyValue(mainArgs[6], mainArgs[6]));
        // Boolean.valueOf is true only for the text "true" in any case, so a missing property or
        // any other text leaves the password as given.
        boolean encrypted = Boolean.valueOf(propHandler.getPropertyValue("PASSWORDS_ENCRYPTED", "false"));
        if (encrypted) {
            logger.logp(Level.INFO, sourceClass, "populateDBConnection", "Decrypting database password");
            // Overwrites the stored password with its decrypted form before any JDBC call uses it.
            dbConInp.setPassword(AESEncryptionUtil.decryptPassword(dbConInp.getPassword()));
            logger.logp(Level.INFO, sourceClass, "populateDBConnection", "Decrypted database password");
        }

        return dbConInp;
    }

    public static void main(String[] mainArgs) {
        final String sMethod = "main";

        logger.entering(sourceClass, sMethod);
        try {
            if (logger.isLoggable(Level.FINER)) {
                // Counts from 1, so "arg # 7" is mainArgs[6], the connection password.
                int ai = 1;
                for (String arg : mainArgs) {
                    // arguments 7 and 11 may carry passwords
                    logger.logp(Level.FINER, sourceClass, sMethod, "arg # {0} =[{1}]",
                            new Object[] { ai, (ai == 7 || ai == 11) ? "****" : arg });
                    ++ai;
                }
            }
            // With no arguments propHandler stays null, but commands is then null too, and the
            // check below throws before the constructor could use propHandler.
            if (mainArgs.length >= 1) {
                propHandler = new PropertyHandler(mainArgs[0]);
            }

            String commands = null;

            if (mainArgs.length >= 2) {
                commands = mainArgs[1];
            }
            if (CoreUtils.isEmpty(commands)) {
                throw new IllegalArgumentException("Empty command arguments, nothing to execute");
            }
            DBTools dbTools = new DBTools(mainArgs);
            CommandHelper.processCommand("SetupDomain", commands, dbTools);
        } catch (Throwable th) {
            logger.logp(Level.SEVERE, sourceClass, sMethod, th.getMessage());
            logger.throwing(sourceClass, sMethod, th);
            System.exit(-1);
        }
        System.exit(0);
        logger.exiting(sourceClass, sMethod);
    }
    
    
    
    public void getResultedListfromSQLScript() throws Exception {

        final String sMethod = "getResultedListfromSQLScript";
        logger.entering(sourceClass, sMethod);

        String file = mainArgs[7];
        JDBCComponent jdbc = new JDBCComponent();
        JDBCComponent jdbc1 = new JDBCComponent();
        List<String[]> resultList = new ArrayList<String[]>();
        if(this.dbosmreportUser != null && this.dbosmreportPassword != null) {
        Iterator<String[]> resultListiterator = resultList.iterator();
        while(resultListiterator.hasNext()) {
        }
        }
        logger.exiting(sourceClass, sMethod);
    }

    /**
     * Sends the connection inputs (port as text), the script path from argument 7, the two flags,
     * the replacements and the SQL log path to JDBCComponent.executeSQLScript.
     */
    public void executeSQLScript() throws Exception {
        final String sMethod = "executeSQLScript";
        logger.entering(sourceClass, sMethod);

        String file = mainArgs[7];
        JDBCComponent jdbc = new JDBCComponent();
        JDBCComponent jdbc1 = new JDBCComponent();

        jdbc.executeSQLScript(dbConInp.getHost(),String.valueOf(dbConInp.getPort()), dbConInp.getServiceName(), 
        		dbConInp.getUser(), dbConInp.getPassword(), file,
                isSecure, isSysDBA, replacements, sqlLog, null, null);
        logger.exiting(sourceClass, sMethod);
    }
    
    /**
     * Same inputs as executeSQLScript, but they go through JDBCComponent.executeStoredProcedure.
     */
    public void executeSQLScriptSP() throws Exception {
        final String sMethod = "executeSQLScriptSP";
        logger.entering(sourceClass, sMethod);

        String file = mainArgs[7];
        JDBCComponent jdbc = new JDBCComponent();
        
        jdbc.executeStoredProcedure(dbConInp.getHost(),String.valueOf(dbConInp.getPort()), dbConInp.getServiceName(), 
        		dbConInp.getUser(), dbConInp.getPassword(), file,
                isSecure, isSysDBA, replacements, sqlLog, null, null);
        logger.exiting(sourceClass, sMethod);
    }
}
