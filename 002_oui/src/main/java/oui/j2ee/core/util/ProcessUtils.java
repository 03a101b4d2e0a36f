/*
 * Starts external processes with ProcessBuilder and collects their merged stdout and stderr line
 * by line: a PATH probe, a plain command that returns its output, a timed command with optional
 * extra environment variables, and two sqlplus runners. The sqlplus runners build an argument list
 * from an SQLPlus object, run a script or a generated test query, and judge the result by markers
 * in the output. The runners read the merged stream to its end; the two plain command runners then
 * wait for the exit code, while the sqlplus runners look only at the output text. Every runner
 * destroys the child and closes its streams in finally, and turns I/O, interrupt and timeout
 * failures into the module's own exception types. The only instance state is the secure-variable
 * map set before a timed run.
 */
package oui.j2ee.core.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oui.j2ee.core.common.SQLPlus;
import oui.j2ee.core.common.SqlLogger;
import oui.j2ee.core.common.SqlLoggerImpl;
import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUIOperationTimedOutException;
import oui.j2ee.core.exception.JOUIUnableToExecuteException;
import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.message.MessageFormat;

/** Description
 *   This class contains utility methods to determine check and run command in OS
 */

public class ProcessUtils {
    private static final Logger logger = Logger.getLogger(ProcessUtils.class.getName());
    /**
     * Written as the first SQL log entry of each runSQLPlusCommand call, before the readability
     * check, so even a rejected script leaves a marker.
     */
    private static final String SQL_LOG_SEPARATOR = "---------------------------------------------";
    /**
     * Null until setSecureVars is called; only the timed runCommand(String[], long) reads it, so
     * the sqlplus methods never pass these variables to their child.
     */
    private Map<String, String> secureVars = null;

    /**
     * Construct an instance of the class
     */
    public ProcessUtils() {
    }

    /**
     * Set Secure environment variables
     *
     * @param secureVars environment variable map
     * @see #getSecureVars()
     */
    public void setSecureVars(Map<String, String> secureVars) {
        // Keeps the caller's map reference as is, so later changes to that map affect the next
        // timed run; null or an empty map disables the merge.
        this.secureVars = secureVars;
    }

    /**
     * Get secure environment variables
     *
     * @return environment variable map
     * @see #setSecureVars(Map)
     */
    public Map<String, String> getSecureVars() {
        return secureVars;
    }

    /**
     * Method to check if an executable exists in current PATH
     *
     * @param command executable
     * @return true if executable exists, otherwise false
     */
    public boolean isExecutableInPath(String command) {
        boolean inPath = false;
        Process child = null;
        try {
            // The whole argument becomes the program name with no splitting, so a value like
            // "isainfo -b" is looked up as one executable whose name contains a space, and the
            // probe returns false.
            ProcessBuilder pb = new ProcessBuilder(command);
            pb.redirectErrorStream(true);
            // A successful start is the test: the program really launches, which is why finally
            // destroys it at once; a missing program makes start throw IOException and leaves
            // inPath false.
            child = pb.start();
            inPath = true;
        } catch (IOException e) {
            logger.log(Level.SEVERE, command + " cant be executed");
        } finally {
            if (child != null) {
                child.destroy();
            }
        }
        return inPath;
    }

    /**
     * Method to run an unix command, exit code has to be 0, otherwise exception is thrown
     *
     * @param command Command to run
     * @return output if command ran successfully
     * @throws JOUIUnableToExecuteException exception raised if unable to run
     */
    public String runCommand(String command) throws JOUIUnableToExecuteException {
        Process child = null;
        InputStream stdin = null;
        InputStreamReader stdinStreamReader = null;
        BufferedReader stdinBufferedReader = null;
        StringBuffer commandResultsOut = new StringBuffer("");
        String line = null;
        try {
            // the command line is split so that program and arguments are passed separately
            ProcessBuilder pb = new ProcessBuilder(command.trim().split("\\s+"));
            // Merging stderr into stdout lets one reader drain everything, so the child cannot
            // stall on a full stderr pipe, and error text also ends up in the returned output.
            pb.redirectErrorStream(true);
            child = pb.start();
            stdinBufferedReader =
                    new BufferedReader(stdinStreamReader = new InputStreamReader(stdin = child.getInputStream()));
            // The stream is drained to end of file before waitFor, because a child blocked writing
            // to a full pipe would never exit; each line is stored with a trailing newline.
            while ((line = stdinBufferedReader.readLine()) != null) {
                commandResultsOut.append(line + "\n");
            }

            try {
                // A nonzero exit discards the collected output and raises an exception carrying
                // the command and the exit code.
                if (child.waitFor() != 0) {
                    logger.log(Level.SEVERE,
                            "Unable to execute command '" + command + "'. Process exited with exit code " +
                                    child.exitValue());
                    throw new JOUIUnableToExecuteException(
                            MessageFormat.formatKey("unable.to.execute.command.exit.code", command, child.exitValue()));
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag, then rethrows as IOException so the catch below
                // reports it as the generic unable.to.execute.command failure.
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
        } catch (IOException e) {
            // Reached when the program cannot be started, for example when it is not on PATH, or
            // when reading its output fails.
            logger.log(Level.SEVERE, "Unable to execute command '" + command + "'");
            throw new JOUIUnableToExecuteException(MessageFormat.formatKey("unable.to.execute.command", command));
        } finally {
            try {
                // Cleanup runs on every path; a failure while closing is only logged, so it does
                // not replace the result or an exception already being thrown.
                if (child != null) {
                    child.destroy();
                }

                if (stdin != null) {
                    stdin.close();
                }

                if (stdinStreamReader != null) {
                    stdinStreamReader.close();
                }

                if (stdinBufferedReader != null) {
                    stdinBufferedReader.close();
                }
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Unable to close input streams");
            }
        }

        // Returns the merged output, or an empty string when the command printed nothing; this
        // path does not return null.
        return commandResultsOut.toString();
    }

    /**
     * Method to run an unix command with timeout
     *
     * @param command the command as String Array
     * @param timeOut timeout in seconds
     * @throws JOUIUnableToExecuteException exception raised if unable to run
     */
    public void runCommand(String[] command, long timeOut) throws JOUIUnableToExecuteException {
        Process child = null;
        StringBuffer commandResultsOut = new StringBuffer("");
        InputStream stdin = null;
        InputStreamReader stdinStreamReader = null;
        BufferedReader stdinBufferedReader = null;

        try {
            // Whole seconds, truncated, so timing is coarse: a start at 100.9 s becomes 100, and a
            // line at 106.2 s gives elapsed 6.
            long startTime = System.nanoTime() / 1000000000;
            long elapsed = 0;
            ProcessBuilder pb = new ProcessBuilder(command);
            pb.redirectErrorStream(true);

            // The builder's environment starts as a copy of this JVM's environment; putAll adds
            // the secure entries for the child only and overrides inherited variables of the same
            // name.
            if ((getSecureVars() != null) && (!getSecureVars().isEmpty())) {
                logger.info("Adding secure variables");
                Map<String, String> env = pb.environment();
                env.putAll(getSecureVars());
                logger.info("Secure variables added");
            }

            child = pb.start();
            stdinBufferedReader =
                    new BufferedReader(stdinStreamReader = new InputStreamReader(stdin = child.getInputStream()));
            String line = null;
            // The timeout is checked only when a line arrives, so it limits how long output keeps
            // coming rather than stopping a silent process; blank lines are kept in the output but
            // skip the check.
            while ((line = stdinBufferedReader.readLine()) != null) {
                elapsed = (System.nanoTime() / 1000000000) - startTime;
                commandResultsOut.append(line + "\n");
                if (line.trim().length() == 0) {
                    continue;
                }
                // With timeOut 5, an elapsed of 6 throws but 5 does not, since the comparison is
                // strictly greater.
                if (elapsed > timeOut) {
                    logger.log(Level.INFO, commandResultsOut.toString());
                    logger.log(Level.SEVERE, "Operation timed out after '" + elapsed + "' sec");
                    throw new JOUIOperationTimedOutException(
                            MessageFormat.formatKey("operation.timed.out.after", elapsed));
                }
            }
            // The collected output is only logged; this overload returns nothing, so callers see
            // just success or an exception.
            logger.log(Level.INFO, commandResultsOut.toString());
            logger.log(Level.INFO, "Elapsed time in seconds " + elapsed);
            try {
                if (child.waitFor() != 0) {
                    logger.log(Level.SEVERE, "Process exited with exit code " + child.exitValue());
                    throw new JOUIUnableToExecuteException(
                            MessageFormat.formatKey("process.exited.with.exit.code", child.exitValue()));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
        } catch (IOException e) {
            // Both failure kinds are rethrown as JOUIUnableToExecuteException with only the
            // message kept, so callers handle one type; after a timeout, finally destroys the
            // still-running child.
            throw new JOUIUnableToExecuteException(e.getMessage());
        } catch (JOUIOperationTimedOutException e) {
            throw new JOUIUnableToExecuteException(e.getMessage());
        } finally {
            try {
                if (child != null) {
                    child.destroy();
                }

                if (stdin != null) {
                    stdin.close();
                }

                if (stdinStreamReader != null) {
                    stdinStreamReader.close();
                }

                if (stdinBufferedReader != null) {
                    stdinBufferedReader.close();
                }
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Unable to close input streams");
            }
        }
    }

    /**
     * Method to run SQL Script in sqlplus
     *
     * @param sqlPlus sql params
     * @throws JOUIUnableToExecuteException exception raised if unable to run
     */
    public void runSQLPlusCommand(SQLPlus sqlPlus) throws JOUIUnableToExecuteException, JOUIInvalidInputException,
                                                                  IOException {
        SqlLogger sqlLogWriter = new SqlLoggerImpl(logger, sqlPlus.getLogFile());
        sqlLogWriter.writeLog(Level.INFO, SQL_LOG_SEPARATOR);
        File file = new File(sqlPlus.getScriptFile());

        // The script must exist and be readable; otherwise no process starts and
        // JOUIInvalidInputException is raised.
        if (file.exists() && file.canRead()) {
            sqlLogWriter.writeLog(Level.INFO, "Executing SQL script file [" + sqlPlus.getScriptFile() + "]");
            List<String> commands = new ArrayList<String>();
            // Argument order is the executable, the connection string, "@" plus the script's absolute path,
            // then script arguments split on whitespace.
            commands.add(sqlPlus.getSqlPlusExec());
            commands.add(sqlPlus.getConnectionString());
            // The absolute path keeps the reference valid even though the child's working
            // directory is changed below.
            commands.add("@" + file.getAbsolutePath());
            // A null or blank argument string adds nothing; otherwise each whitespace-separated
            // token becomes its own argument, so "a  b" adds a and b.
            if ((sqlPlus.getScriptArgs() != null) && (sqlPlus.getScriptArgs().trim().length() != 0)) {
                String[] arguments = sqlPlus.getScriptArgs().split("\\s+");
                for (String arg : arguments) {
                    commands.add(arg);
                }
            }

            Process child = null;
            StringBuffer commandResultsOut = new StringBuffer("");
            InputStream stdin = null;
            InputStreamReader stderrStreamReader = null;
            BufferedReader stdinBufferedReader = null;
            try {
                long startTime = System.nanoTime() / 1000000000;
                long elapsed = 0;
                ProcessBuilder pb =
                        new ProcessBuilder(commands).directory(new File(sqlPlus.getScriptFile()).getParentFile());
                pb.redirectErrorStream(true);
                child = pb.start();
                stdinBufferedReader = new BufferedReader(new InputStreamReader(stdin = child.getInputStream()));
                String line = null;
                while ((line = stdinBufferedReader.readLine()) != null) {
                    elapsed = (System.nanoTime() / 1000000000) - startTime;
                    commandResultsOut.append(line + "\n");
                    if (line.trim().length() == 0) {
                        continue;
                    }
                    // Same rule as the timed runCommand: checked only on non-blank lines, and only
                    // when elapsed is strictly greater than getTimeOut() seconds.
                    if (elapsed > sqlPlus.getTimeOut()) {
                        sqlLogWriter.writeLog(Level.SEVERE, "Operation timed out after '" + elapsed + "' sec");
                        sqlLogWriter.writeLog(Level.INFO, commandResultsOut.toString());
                        sqlLogWriter.writeLog(Level.SEVERE,
                                "SQL script [" + sqlPlus.getScriptFile() + "] execution was un-successful.");
                        throw new JOUIOperationTimedOutException(
                                MessageFormat.formatKey("operation.timed.out.after", elapsed));
                    }
                }
                sqlLogWriter.writeLog(Level.INFO, commandResultsOut.toString());
                // The exit code is never read here; success is judged by output text. A non-blank
                // success string must appear somewhere in the output, compared case-sensitively.
                if ((sqlPlus.getSuccessString() != null) && (sqlPlus.getSuccessString().trim().length() != 0)) {
                    if (!commandResultsOut.toString().contains(sqlPlus.getSuccessString())) {
                        sqlLogWriter.writeLog(Level.SEVERE, "Command execution failed");
                        sqlLogWriter.writeLog(Level.SEVERE,
                                "SQL script [" + sqlPlus.getScriptFile() + "] execution was un-successful.");
                        throw new JOUIUnableToExecuteException(MessageFormat.formatKey("command.execution.failed"));
                    }
                }
                // Checked after the success string, so output holding both markers still fails;
                // with success "DONE" and error "ORA-", output containing both fails here.
                if ((sqlPlus.getErrorString() != null) && (sqlPlus.getErrorString().trim().length() != 0)) {
                    if (commandResultsOut.toString().contains(sqlPlus.getErrorString())) {
                        sqlLogWriter.writeLog(Level.SEVERE, "Command execution failed");
                        sqlLogWriter.writeLog(Level.SEVERE,
                                "SQL script [" + sqlPlus.getScriptFile() + "] execution was un-successful.");
                        throw new JOUIUnableToExecuteException(MessageFormat.formatKey("command.execution.failed"));
                    }
                }

                sqlLogWriter.writeLog(Level.INFO, "Elapsed time in seconds " + elapsed);
                sqlLogWriter.writeLog(Level.INFO,
                        "SQL script from [" + sqlPlus.getScriptFile() + "] executed successfully");
            } catch (IOException e) {
                sqlLogWriter.writeLog(Level.SEVERE, "Exception : " + e.getMessage());
                sqlLogWriter.writeLog(Level.SEVERE,
                        "SQL script [" + sqlPlus.getScriptFile() + "] execution was un-successful.");
                // I/O and timeout failures are written to the SQL log and rethrown as
                // JOUIUnableToExecuteException carrying only the message.
                throw new JOUIUnableToExecuteException(e.getMessage());
            } catch (JOUIOperationTimedOutException e) {
                sqlLogWriter.writeLog(Level.SEVERE, "Exception : " + e.getMessage());
                sqlLogWriter.writeLog(Level.SEVERE,
                        "SQL script [" + sqlPlus.getScriptFile() + "] execution was un-successful.");
                throw new JOUIUnableToExecuteException(e.getMessage());
            } finally {
                // Closing the SQL log in finally covers every outcome of the try block, including
                // the marker-check failures.
                sqlLogWriter.closeLog();
                try {
                    if (child != null) {
                        child.destroy();
                    }

                    if (stdin != null) {
                        stdin.close();
                    }

                    if (stdinBufferedReader != null) {
                        stdinBufferedReader.close();
                    }

                    if (stderrStreamReader != null) {
                        stderrStreamReader.close();
                    }
                } catch (IOException e) {
                    logger.log(Level.SEVERE, "Unable to close input streams");
                }
            }
        } else {
            sqlLogWriter.writeLog(Level.SEVERE, "Can,t read SQL Script file [" + sqlPlus.getScriptFile() + "]");
            throw new JOUIInvalidInputException(
                    MessageFormat.formatKey("cant.read.sql.script.file", sqlPlus.getScriptFile()));
        }
    }

    /**
     * Method to check database connection for SQLPlus
     *
     * @throws JOUIUnabletoConnectException exception raised if unable to run
     */
    public void checkSQLPlus(SQLPlus sqlPlus, long timeOut) throws JOUIUnabletoConnectException {
        Process child = null;
        StringBuffer commandResultsOut = new StringBuffer("");
        // A relative name, so the file is written in the JVM's current directory, which is also
        // the child's working directory because none is set below.
        String testSqlFile = "ouisqltest.tmp";
        // quit ends the sqlplus session after the query so the output stream reaches end of file;
        // the column alias is the text successString looks for.
        String testSqlContent = "select 1 as OUISQLTEST from dual;\nquit;";
        String successString = "OUISQLTEST";
        InputStream stdin = null;
        InputStreamReader stdinStreamReader = null;
        BufferedReader stdinBufferedReader = null;

        try {
            long startTime = System.nanoTime() / 1000000000;
            long elapsed = 0;

            Writer output = null;
            File file = new File(testSqlFile);
            if (file.exists()) {
                file.delete();
            }
            output = new BufferedWriter(new FileWriter(file));
            output.write(testSqlContent);
            // Closing before the process starts flushes the content, so sqlplus reads the whole
            // test script.
            output.close();

            List<String> commands = new ArrayList<String>();
            commands.add(sqlPlus.getSqlPlusExec());
            commands.add(sqlPlus.getConnectionString());
            commands.add("@" + testSqlFile);
            // Script arguments from the SQLPlus object are appended here too, after the test file
            // reference.
            if ((sqlPlus.getScriptArgs() != null) && (sqlPlus.getScriptArgs().trim().length() != 0)) {
                String[] arguments = sqlPlus.getScriptArgs().split("\\s+");
                for (String arg : arguments) {
                    commands.add(arg);
                }
            }
            ProcessBuilder pb = new ProcessBuilder(commands);
            pb.redirectErrorStream(true);
            child = pb.start();
            stdinBufferedReader =
                    new BufferedReader(stdinStreamReader = new InputStreamReader(stdin = child.getInputStream()));
            String line = null;
            while ((line = stdinBufferedReader.readLine()) != null) {
                elapsed = (System.nanoTime() / 1000000000) - startTime;
                commandResultsOut.append(line + "\n");
                if (line.trim().length() == 0) {
                    continue;
                }
                // Any line containing "ora-" in any case ends the check at once with that line as
                // the message, before the timeout test; "ORA-01017: invalid username/password"
                // would become the exception text.
                if (line.trim().toLowerCase().contains("ora-")) {
                    logger.log(Level.INFO, commandResultsOut.toString());
                    throw new JOUIUnabletoConnectException(line);
                }
                if (elapsed > timeOut) {
                    logger.log(Level.SEVERE, "Operation timed out after '" + elapsed + "' sec");
                    logger.log(Level.INFO, commandResultsOut.toString());
                    throw new JOUIOperationTimedOutException(
                            MessageFormat.formatKey("operation.timed.out.after", elapsed));
                }
            }
            logger.log(Level.INFO, commandResultsOut.toString());
            // successString is a non-empty constant, so this test always applies: output without
            // the OUISQLTEST column header fails.
            if ((successString != null) && (successString.trim().length() != 0)) {
                if (!commandResultsOut.toString().contains(successString)) {
                    logger.log(Level.SEVERE, "Command execution failed");
                    throw new JOUIUnabletoConnectException(MessageFormat.formatKey("command.execution.failed"));
                }
            }
            // Any "error" in the output, in any case and on any line, also fails, even when the
            // success marker is present.
            if (commandResultsOut.toString().toLowerCase().contains("error")) {
                logger.log(Level.SEVERE, "Command execution failed");
                throw new JOUIUnabletoConnectException(MessageFormat.formatKey("command.execution.failed"));
            }
            logger.log(Level.INFO, "Elapsed time in seconds " + elapsed);
        } catch (JOUIUnabletoConnectException e) {
            throw new JOUIUnabletoConnectException(e.getMessage());
        } catch (IOException e) {
            throw new JOUIUnabletoConnectException(e.getMessage());
        } catch (JOUIOperationTimedOutException e) {
            throw new JOUIUnabletoConnectException(e.getMessage());
        } finally {
            try {
                if (child != null) {
                    child.destroy();
                }

                // The test file is deleted on every path, after the child is destroyed.
                File file = new File(testSqlFile);
                if (file.exists()) {
                    file.delete();
                }

                if (stdin != null) {
                    stdin.close();
                }

                if (stdinStreamReader != null) {
                    stdinStreamReader.close();
                }

                if (stdinBufferedReader != null) {
                    stdinBufferedReader.close();
                }
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Unable to close input streams");
            }
        }
    }
}
