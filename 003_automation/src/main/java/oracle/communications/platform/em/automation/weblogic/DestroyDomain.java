/*
 * Shuts down a WebLogic domain and deletes it. main loads a PropertyHandler from argument 0 into a
 * static field, builds the instance and passes the command string from argument 1 to
 * CommandHelper.processCommand under "DestroyDomain". The constructor builds the connection
 * inputs, a DomainManager and a TargetManager from that static field, so main must set it first.
 * The instance methods stop the managed servers and the admin server, poll until they are down,
 * then wait and delete the domain. The managed-server list comes from argument 2 when it is given
 * and not empty, and from the properties otherwise.
 */
package oracle.communications.platform.em.automation.weblogic;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.communications.platform.em.automation.common.CommandHelper;
import oracle.communications.platform.em.automation.common.DomainManager;
import oracle.communications.platform.em.automation.common.PropertyHandler;
import oracle.communications.platform.em.automation.common.TargetManager;
import oracle.communications.platform.em.automation.common.WebLogicConnectionInputs;

import oui.j2ee.core.util.CoreUtils;

/**
 * Stops the servers of a domain and deletes the domain.
 */
public class DestroyDomain {

    /**
     * Set in main before construction; the constructor and the polling and delete methods read
     * their settings from it.
     */
    private static PropertyHandler propHandler = null;
    private static final String sourceClass = "DestroyDomain";
    private static final Logger logger = Logger.getLogger("SetupDomain");

    WebLogicConnectionInputs inputs;
    DomainManager dManager;
    TargetManager tManager;

    /**
     * The static propHandler must be set before this runs, or the first line throws
     * NullPointerException.
     */
    public DestroyDomain(String[] mainArgs) throws Exception {
        inputs = propHandler.getWebLogicConnectionInputs();
        dManager = new DomainManager(inputs, propHandler.getDomainHome(), propHandler.getDomainName());
        tManager = new TargetManager(propHandler.getDomainHome(), inputs);
        this.mainArgs = mainArgs;
    }

    /**
     * Argument 2 holds an optional server list and argument 3 an optional script name for stopping
     * managed servers.
     */
    String[] mainArgs = null;

    public static void main(String[] mainArgs) throws Exception {
        final String sMethod = "main";

        logger.entering(sourceClass, sMethod);
        try {
            propHandler = new PropertyHandler(mainArgs[0]);
            String commands = mainArgs[1];
            DestroyDomain destroy = new DestroyDomain(mainArgs);
            CommandHelper.processCommand("DestroyDomain", commands, destroy);
            // Exits with 0 inside the try; any Throwable is logged and exits with -1 instead.
            System.exit(0);
        } catch (Throwable th) {
            logger.logp(Level.SEVERE, sourceClass, sMethod, th.getMessage());
            logger.throwing(sourceClass, sMethod, th);
            System.exit(-1);
        }
        logger.exiting(sourceClass, sMethod);
    }

    public void stopManagedServers() throws Exception {
        final String sMethod = "stopManagedServers";
        logger.entering(sourceClass, sMethod);
        String servers[] = null, scriptName = null;
        // When there are fewer than four arguments, scriptName stays null and is passed that way
        // to controlManagedServer.
        if (mainArgs.length >= 3) {
            servers = PropertyHandler.getPropertyArray(mainArgs[2]);
        }
        if (mainArgs.length >= 4) {
            scriptName = mainArgs[3];
        }
        if (CoreUtils.isEmpty(servers)) {
            servers = propHandler.getServers();
        }
        // A failed stop does not end the loop; the following servers are still stopped. A failure
        // whose message reports the SHUTDOWN state is rethrown and ends the method.
        for (String target : servers) {
            try {
                tManager.controlManagedServer(target, TargetManager.CONTROL.STOP, scriptName);
            } catch (Exception e) {
                // The null check keeps a failure without a message from raising
                // NullPointerException; such failures, and all others not matching the text, are
                // dropped.
                if (e.getMessage() != null && e.getMessage().contains("Server is in SHUTDOWN state")) {
                    throw e;
                }
            }
        }
        logger.exiting(sourceClass, sMethod);
    }

    public void stopAdminServer() throws Exception {
        final String sMethod = "stopAdminServer";
        logger.entering(sourceClass, sMethod);
        tManager.controlAdminServer(TargetManager.CONTROL.STOP);
        logger.exiting(sourceClass, sMethod);
    }

    public void pollAdminServerStop() throws Exception {
        final String sMethod = "pollAdminServerStop";
        logger.entering(sourceClass, sMethod);
        // The number of polls and the sleep between them both come from the properties.
        tManager.pollAdminServerStop(propHandler.getAdminServerStopPollTimes(), propHandler.getAdminServerStopPollSleep());
        logger.exiting(sourceClass, sMethod);
    }

    public void pollManagedServerStop() throws Exception {
        final String sMethod = "pollManagedServerStop";
        logger.entering(sourceClass, sMethod);
        String servers[] = null;
        if (mainArgs.length >= 3) {
            servers = PropertyHandler.getPropertyArray(mainArgs[2]);
        }
        if (CoreUtils.isEmpty(servers)) {
            servers = propHandler.getServers();
        }
        // tManager is shared, so each server is set as its target just before polling; polling
        // without that call would check the previously set server.
        for (String target : servers) {
            tManager.setTargetName(target);
            tManager.pollManagedServerStop(propHandler.getManagedServerStopPollTimes(), propHandler.getManagedServerStopPollSleep());
        }
        logger.exiting(sourceClass, sMethod);
    }

    public void deleteDomain() throws Exception {
        final String sMethod = "deleteDomain";
        logger.entering(sourceClass, sMethod);
        // Thread.sleep takes milliseconds, so the configured wait is read in milliseconds; an
        // interruption propagates and the domain is not deleted.
        Thread.sleep(propHandler.getTimeToWaitBeforeDomainDelete());
        dManager.deleteDomain();
        logger.exiting(sourceClass, sMethod);
    }
}
