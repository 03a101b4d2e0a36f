/*
 * Reports whether the host uses a 32- or 64-bit data model by running a platform command through
 * ProcessUtils.runCommand and looking for "64" in its output. Solaris/SunOS and Linux are queried,
 * Windows gets an empty result, and any other os.name raises JOUIUnsupportedOSException.
 */
package oui.j2ee.core.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import oui.j2ee.core.exception.JOUIUnableToExecuteException;
import oui.j2ee.core.exception.JOUIUnsupportedOSException;
import oui.j2ee.core.message.MessageFormat;

/** Description
 *   This class contains utility methods to determine OS Data Model.
 */

public class OSUtils {
    private static final Logger logger = Logger.getLogger(OSUtils.class.getName());

    /**
     * Returns the data model 32 or 64 if supported
     *
     * @throws JOUIUnsupportedOSException
     */
    public String getOsDataModel() throws JOUIUnsupportedOSException, JOUIUnableToExecuteException {
        String dataModel = "";
        String cmdReturn = "";

        String os = System.getProperty("os.name");

        if (os.contains("Solaris")
                || os.contains("SunOS")) {
            logger.log(Level.INFO, " Operating System is " + os);
            cmdReturn = runCommand("isainfo -b");
            if (cmdReturn != null) {
                if (cmdReturn.contains("64")) {
                    dataModel = "64";
                } else {
                    dataModel = "32";
                }
            }
        } else if (os.contains("Linux")) {
            logger.log(Level.INFO, " Operating System is " + os);
            cmdReturn = runCommand("uname -m");
            if (cmdReturn != null) {
                // Any "64" in the output counts, so uname -m printing "x86_64" gives "64", while
                // "i686" gives "32".
                if (cmdReturn.contains("64")) {
                    dataModel = "64";
                } else {
                    dataModel = "32";
                }
            }
        } else if (os.contains("Windows")) {
            // No command is run and no exception is thrown, so the method returns the empty string
            // for Windows.
            logger.log(Level.INFO, " Operating System is '" + os + "'. But not supported in this version");

        } else {
            logger.log(Level.INFO, " Unrecognized Operating System " + os);
            throw new JOUIUnsupportedOSException(MessageFormat.formatKey("os.not.supported.for.query", os));
        }


        return dataModel;
    }

    /**
     * Creates a fresh ProcessUtils for each call; the command string is split on whitespace there,
     * and a nonzero exit raises JOUIUnableToExecuteException.
     */
    public String runCommand(String command) throws JOUIUnableToExecuteException {
        ProcessUtils utils = new ProcessUtils();

        return utils.runCommand(command);
    }
}
