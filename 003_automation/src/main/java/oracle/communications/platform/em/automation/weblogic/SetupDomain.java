/*
 * Runs WebLogic domain setup steps from the command line. main loads the property file named by
 * the first argument into the shared static propHandler, builds a SetupDomain holding the full
 * argument array, and passes the comma-separated command list and that instance to
 * CommandHelper.processCommand. Each command method reads optional arguments from mainArgs index 2
 * and 3. When those are absent or empty, it falls back to values from the property file. The work
 * is handed to DomainManager for domain, template, boot file, deployment and WLST tasks, and to
 * TargetManager for starting, stopping and polling servers. propHandler must be set before the
 * constructor runs, because the constructor reads from it.
 */
package oracle.communications.platform.em.automation.weblogic;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.communications.platform.em.automation.common.CommandHelper;
import oracle.communications.platform.em.automation.common.DomainManager;
import oracle.communications.platform.em.automation.common.PropertyHandler;
import oracle.communications.platform.em.automation.common.TargetManager;
import oracle.communications.platform.em.automation.common.WLSTHelper;
import oracle.communications.platform.em.automation.common.WebLogicConnectionInputs;

import oui.j2ee.core.util.CoreUtils;
import oui.j2ee.core.wbo.WebLogicDeployable;

/**
 * The SetupDomain class provides a generic way of domain automation.
 * It utilizes the DomainManager and TargetManager classes for executing various domain management commands.
 *
 */
public class SetupDomain
{
  /**
   * Shared by every instance and assigned only in main. The constructor dereferences it, so
   * building a SetupDomain before it is set throws NullPointerException.
   */
  static PropertyHandler propHandler = null;
  private static final Logger logger = Logger.getLogger("SetupDomain");
  private static final String sourceClass = "SetupDomain";
  WebLogicConnectionInputs inputs;
  DomainManager dManager;
  TargetManager tManager;

  /**
   * The complete command line: index 0 is the property file and index 1 is the command list.
   * Indexes 2 and 3 carry per-command arguments that the command methods read.
   */
  String[] mainArgs = null;


  /**
   * Both managers are built once, from the same connection inputs object and the domain home read
   * from the property file.
   */
  public SetupDomain(String[] mainArgs) throws Exception
  {
    this.inputs = propHandler.getWebLogicConnectionInputs();
    String domainHome = propHandler.getDomainHome();
    this.dManager = new DomainManager(this.inputs, domainHome, propHandler.getDomainName());
    this.tManager = new TargetManager(domainHome, this.inputs);
    this.mainArgs = mainArgs;
  }

  /**
   * Main entry for the standalone apps
   * 
   * @param args Command line arguments
   * 
   * args[0] property file location
   * 
   * args[1] list of commands to be executed; comma separated, for example:
   *         "createDomain,createServers,createClusters"
   * 
   * args[2] ... args[n] arguments for commands defined in args[1]
   * 
   * @throws Throwable Throwable
   */
  public static void main(String[] args) throws Throwable
  {

    logger.entering(sourceClass, "main");

    try
    {

      if (logger.isLoggable(Level.FINER))
      {
        // Counting starts at 1, so the property file path is logged as arg # 1 and the command
        // list as arg # 2.
        int i = 1;
        for (String arg : args)
        {

          logger.logp(Level.FINER, sourceClass, "main", "arg # {0} =[{1}]", new Object[] { i, arg });
          i++;
        }
      }

      // setup

      if (args.length >=  1)
      {
        // With no arguments propHandler is left unset, but commands then stays null, so the check
        // below throws before the constructor can use it.
        propHandler = new PropertyHandler(args[0]);
      }

      String commands = null;
      if (args.length >=  2)
      {
        commands = args[1];
      }

      // Fails when only the property file is given, or when the command list is empty.
      if (CoreUtils.isEmpty(commands))
      {
        throw new IllegalArgumentException("Empty command arguments, nothing to execute");
      }

      SetupDomain setup = new SetupDomain(args);

      CommandHelper.processCommand(sourceClass, commands, setup);
    }
    catch (Throwable th)
    {
      // The throwable is logged and rethrown, so a failure leaves main through an uncaught
      // exception instead of reaching System.exit(0).
      logger.logp(Level.SEVERE, sourceClass, "main", th.getMessage());
      logger.throwing(sourceClass, "main", th);
      throw th;
    }

    // Reached only after every command returns. It ends the JVM at once, even if other non-daemon
    // threads are still running.
    System.exit(0);

    logger.exiting(sourceClass, "main");
  }

  /**
   * Creates domain
   * 
   * @throws Exception exception
   */
  public void createDomain() throws Exception
  {

    logger.entering(sourceClass, "createDomain");

    String domainHome = propHandler.getDomainHome();
    String domainTemplate = propHandler.getDomainTemplate();

    File domain = new File(domainHome);
    // An existing path is reused as it is. mkdirs also creates any missing parent directories, and
    // a false result stops before the domain is created.
    if (!domain.exists())
    {
      if (!domain.mkdirs())
      {
        throw new Exception("Failed to create directory structure at " + domainHome);
      }
    }

    dManager.createWebLogicDomain(domainTemplate, propHandler.getTemplateSourceDomain());

    logger.exiting(sourceClass, "createDomain");
  }

  /**
   *
   * Create WebLogic Servers
   * 
   * @throws Exception exception
   */
  public void createServers() throws Exception
  {
    logger.entering(sourceClass, "createServers");

    // A null server list skips creation entirely rather than failing.
    if (propHandler.getServers() != null)
    {
      dManager.createServers(propHandler.getEntityPropertiesArray(propHandler.getServers()));
    }

    logger.exiting(sourceClass, "createServers");

  }

  /**
   *
   * Create WebLogic Clusters
   * 
   * @throws Exception exception
   */
  public void createClusters() throws Exception
  {
    logger.entering(sourceClass, "createClusters");

     if (propHandler.getClusters() != null)
     {
       dManager.createClusters(propHandler.getEntityPropertiesArray(propHandler.getClusters()));
     }

    logger.exiting(sourceClass, "createClusters");

  }

  /**
   * Creates proxy servers
   * 
   * @throws Exception
   */
  public void createProxyServers() throws Exception
  {
    logger.entering(sourceClass, "createProxyServers");

    if (propHandler.getProxyServers() != null)
    {
      // Proxy servers go through the same createServers call as managed servers; only the property
      // list they are read from differs.
      dManager.createServers(propHandler.getEntityPropertiesArray(propHandler.getProxyServers()));
    }

    logger.exiting(sourceClass, "createProxyServers");

  }

  /**
   *
   * Extend WebLogic domain
   * 
   * @throws Exception exception
   */
  public void extendDomain() throws Exception
  {
    logger.entering(sourceClass, "extendDomain");

    String[] templates = null;

    // Templates given in args[2] have their variable references resolved against the properties.
    // Templates taken from the property fallback below are passed to applyTemplates without that
    // resolution.
    if (this.mainArgs.length >=  3)
    {
      templates = PropertyHandler.getPropertyArray(this.mainArgs[2]);
      templates = CommandHelper.resolveVariablePathFromProperties(propHandler.getProperties(), templates);
    }

    if (CoreUtils.isEmpty(templates))
    {
      templates = propHandler.getTemplates();
    }

    String check = propHandler.getWeblogicVersionCheck();

    // The assign-all target is computed from the properties and the configured server list. The
    // database host, port, service and MDS credentials are passed alongside the version check
    // value.
    dManager.applyTemplates(templates, CommandHelper.computeAssignAllTarget(propHandler.getProperties(), propHandler.getServers()), check,
                            propHandler.getDatabaseHost(),
                            propHandler.getDatabasePort(),
                            propHandler.getDatabaseService(),
                            propHandler.getDatabaseMDSUser(),
                            propHandler.getDatabaseMDSPasswd());

    logger.exiting(sourceClass, "extendDomain");

  }

  /**
   *
   * Create boot.properties for admin server
   * 
   * @throws Exception exception
   */
  public void createBootFileForAdminServer() throws Exception
  {
    logger.entering(sourceClass, "createBootFileForAdminServer");

    // The admin server's boot file is named by the connection inputs' target name and uses the
    // same user and password as the connection.
    DomainManager.createBootFileOffline(propHandler.getDomainHome(), inputs.getTargetName(), inputs.getUser(), inputs.getPassword());

    logger.exiting(sourceClass, "createBootFileForAdminServer");

  }

  /**
   *
   * Create boot.properties for managed servers
   * 
   * @throws Exception exception
   */
  public void createLocalBootFileForManagedServers() throws Exception
  {
    logger.entering(sourceClass, "createLocalBootFileForManagedServers");

    String[] servers = null;

    if (this.mainArgs.length >=  3)
    {
      servers = PropertyHandler.getPropertyArray(this.mainArgs[2]);
    }

    // If neither args[2] nor the property file supplies servers and getServers returns null, the
    // loop below throws NullPointerException.
    if (CoreUtils.isEmpty(servers))
    {
      servers = propHandler.getServers();
    }

    for (String target : servers)
    {
      // Every managed server gets the same user and password, taken from the admin connection
      // inputs.
      DomainManager.createBootFileOffline(propHandler.getDomainHome(), target, inputs.getUser(), inputs.getPassword());
    }

    logger.exiting(sourceClass, "createLocalBootFileForManagedServers");

  }

  /**
   * Create boot.properties for the given managed servers, or for the configured servers if none are given
   * 
   * @param servers managed server names
   * @throws Exception exception
   */
  public void createLocalBootFileForManagedServers(String[] servers) throws Exception
  {
    // Called by startManagedServers with the list it already resolved, so boot files are written
    // for exactly the servers about to be started.
    logger.entering(sourceClass, "createLocalBootFileForManagedServers");

    if (CoreUtils.isEmpty(servers))
    {
      servers = propHandler.getServers();
    }

    for (String target : servers)
    {
      DomainManager.createBootFileOffline(propHandler.getDomainHome(), target, inputs.getUser(), inputs.getPassword());
    }

    logger.exiting(sourceClass, "createLocalBootFileForManagedServers");

  }

  /**
   *
   * Start admin server
   * 
   * @throws Exception
   */
  public void startAdminServer() throws Exception
  {
    logger.entering(sourceClass, "startAdminServer");

    // Only the admin server is started; pollAdminServerStart is the separate command that waits
    // for it.
    tManager.controlAdminServer(TargetManager.CONTROL.START);

    logger.exiting(sourceClass, "startAdminServer");
  }

  /**
   *
   * Start managed servers
   * 
   * @throws Exception
   */
  public void startManagedServers() throws Exception
  {
    logger.entering(sourceClass, "startManagedServers");

    String[] servers = null;
    String scriptName = null;
    
    // args[2] is the server list and args[3] an optional script name. When args[3] is absent,
    // scriptName stays null and is passed to controlManagedServer as null.
    if (this.mainArgs.length >=  3)
    {
      servers = PropertyHandler.getPropertyArray(this.mainArgs[2]);
    }

    if (this.mainArgs.length >=  4)
    {
      scriptName = this.mainArgs[3];
    }

    if (CoreUtils.isEmpty(servers))
    {
      servers = propHandler.getServers();
    }

    // Boot files are written before any server is started. For example, with args[2] listing ms1
    // and ms2, boot files are created for both, and then ms1 and ms2 are started in that order.
    createLocalBootFileForManagedServers(servers);

    for (String server : servers)
    {
      tManager.controlManagedServer(server, TargetManager.CONTROL.START, scriptName);
    }

    logger.exiting(sourceClass, "startManagedServers");
  }

  /**
   *
   * Stop managed servers
   * 
   * @throws Exception
   */
  public void stopManagedServers() throws Exception
  {
    logger.entering(sourceClass, "stopManagedServers");

    String[] servers = null;
    String scriptName = null;
    
    if (this.mainArgs.length >=  3)
    {
      servers = PropertyHandler.getPropertyArray(this.mainArgs[2]);
    }

    if (this.mainArgs.length >=  4)
    {
      scriptName = this.mainArgs[3];
    }

    if (CoreUtils.isEmpty(servers))
    {
      servers = propHandler.getServers();
    }

    // Unlike the start path, stopping writes no boot files.
    for (String server : servers)
    {
      tManager.controlManagedServer(server, TargetManager.CONTROL.STOP, scriptName);
    }

    logger.exiting(sourceClass, "stopManagedServers");
  }

  /**
   * 
   * Checks whether admin server has started
   * 
   * @throws Exception
   */
  public void pollAdminServerStart() throws Exception
  {
    logger.entering(sourceClass, "pollAdminServerStart");

    // The number of poll attempts and the sleep between them come from the property file.
    tManager.pollAdminServerStart(propHandler.getAdminServerStartPollTimes(),
                                  propHandler.getAdminServerStartPollSleep());

    logger.exiting(sourceClass, "pollAdminServerStart");
  }

  /**
   * 
   * Checks state of deployments
   * 
   * @throws Exception
   */
  public void checkDeploymentsState() throws Exception
  {
    logger.entering(sourceClass, "checkDeploymentsState");

    String[] deployments = null;

    String actualState = null;
    
    if (this.mainArgs.length >=  3)
    {
      deployments = PropertyHandler.getPropertyArray(this.mainArgs[2]);
    }

    // Deployments and their expected states fall back to the property file independently. A list
    // given on the command line can therefore be paired with states from the properties.
    if (CoreUtils.isEmpty(deployments))
    {
      deployments = propHandler.getDeployments();
    }

    String[] deploymentStates = null;

    if (this.mainArgs.length >=  4)
    {
      deploymentStates = PropertyHandler.getPropertyArray(this.mainArgs[3]);
    }

    if (CoreUtils.isEmpty(deploymentStates))
    {
      deploymentStates = propHandler.getDeploymentStates();
    }
    
    // Names and states are paired by index, and the shorter list sets the count. For example, 3
    // deployments with 2 states checks only the first two, and the third is never checked.
    for (int i = 0; i < deployments.length && i < deploymentStates.length; i++)
    {
      actualState = dManager.getAppState(deployments[i]);
      
      // if app is not deployed, throw an exception
      if (actualState == null)
      {
        // A null state from getAppState is treated as "not deployed". Checking stops at the first
        // failure, so later deployments are not examined.
        throw new Exception(deployments[i] + " is not deployed");        
      }
      
      // The comparison ignores case, so an actual state of "active" matches an expected "ACTIVE".
      if (!actualState.equalsIgnoreCase(deploymentStates[i]))
      {
        logger.logp(Level.INFO, sourceClass, "checkDeploymentsState", "Deployment {0} is not in an expected state {1}",
                    new Object[] { deployments[i], deploymentStates[i] });
        throw new Exception("Deployment " + deployments[i] + " is not in an expected state " + deploymentStates[i]);
      }
      else
      {
        logger.logp(Level.INFO, sourceClass, "checkDeploymentsState", "Deployment {0} is in an expected state {1}",
                    new Object[] { deployments[i], deploymentStates[i] });
      }
    }
    logger.exiting(sourceClass, "checkDeploymentsState");
  }

  /**
   * 
   * 
   * Deploy applications/libraries to domain
   * 
   * @throws Exception
   */
  public void deployApplications() throws Exception
  {
    logger.entering(sourceClass, "deployApplications");
        
    // One deployable is reused for every entry. The connection details are set once here, while
    // name, archive and target are overwritten on each iteration before create is called.
    WebLogicDeployable deployable = new WebLogicDeployable();

    deployable.setHostName(inputs.getHost());
    deployable.setPortNumber(inputs.getPort());
    deployable.setUserName(inputs.getUser());
    deployable.setUserPassword(inputs.getPassword());
    String[] appEntry = null;
    String[] appsListFordeploy = null;
    String appFordeploy = null;

    if (this.mainArgs.length >= 3)
    {
      // An argument starting with "$" is treated as a single property name. Every "$" is stripped,
      // so "$APPS" looks up property APPS, and its value becomes the only entry.
      if (this.mainArgs[2].startsWith("$"))
      {
        appFordeploy = propHandler.getProperties().getProperty(this.mainArgs[2].replace("$", ""));
        appsListFordeploy = new String[1];
        appsListFordeploy[0] = appFordeploy;
      }
      else
      {
        appsListFordeploy = PropertyHandler.getPropertyArray(this.mainArgs[2]);
        appsListFordeploy = CommandHelper.resolveVariablePathFromProperties(propHandler.getProperties(), appsListFordeploy);
      }
    }

    if (CoreUtils.isEmpty(appsListFordeploy))
    {
      appsListFordeploy = propHandler.getAppsListForDeployment();
    }
    
    for (String appList : appsListFordeploy)
    {
      // Null entries are skipped, such as a property that was named by "$" but is missing from the
      // file.
      if (appList != null)
      {
        // Each entry has the form name:archive:target. For example, "app1:$DIR/app1.ear:ms1"
        // deploys app1 from the resolved archive path to ms1. Fewer than three parts throws
        // ArrayIndexOutOfBoundsException, and parts beyond the third are ignored.
        appEntry = appList.split(":");
        deployable.setName(appEntry[0]);
        deployable.setArchiveLocation(CommandHelper.resolveVariablePathFromProperties(propHandler.getProperties(), appEntry[1]));
        deployable.setTarget(appEntry[2]);
        deployable.create();
      }
    }
   
    logger.exiting(sourceClass, "deployApplications");
  }

  /**
   * Checks whether the managed server has started
   * 
   * @throws Exception
   */
  public void pollManagedServerStart() throws Exception
  {
    logger.entering(sourceClass, "pollManagedServerStart");

    String[] servers = null;

    if (this.mainArgs.length >=  3)
    {
      servers = PropertyHandler.getPropertyArray(this.mainArgs[2]);
    }

    if (CoreUtils.isEmpty(servers))
    {
      servers = propHandler.getServers();
    }
   
    for (String target : servers)
    {
      // The target name is shared state in tManager, so it must be set before each poll. After the
      // loop it is left at the last server polled.
      tManager.setTargetName(target);
      tManager.pollManagedServerStart(propHandler.getManagedServerStartPollTimes(),
                                      propHandler.getManagedServerStartPollSleep());
    }
    
    logger.exiting(sourceClass, "pollManagedServerStart");
  }

  /**
   * Add member to group
   * 
   * @throws Exception
   */
  public void addMemberToGroup() throws Exception
  {
    logger.entering(sourceClass, "addMemberToGroup");

    String[] entry = null;
    String[] userGroupList = null;

    if (this.mainArgs.length >= 3)
    {
      userGroupList = PropertyHandler.getPropertyArray(this.mainArgs[2]);
    }

    if (CoreUtils.isEmpty(userGroupList))
    {
      userGroupList = propHandler.getAddMemberToGroupList();
    }

    for (String list : userGroupList)
    {
      // Each entry splits on ":"; its first and second parts are passed to addMemberToGroup in
      // that order, and any further parts are ignored.
      entry = list.split(":");
      dManager.addMemberToGroup(entry[0], entry[1]);
    }

    logger.exiting(sourceClass, "addMemberToGroup");
  }

  /**
   * 
   * Run WLST commands offline
   * 
   * @throws Exception
   */
  public void executeOfflineWLST() throws Exception
  {
    logger.entering(sourceClass, "executeOfflineWLST");

    String[] commands = null;

    if (this.mainArgs.length >= 3)
    {
      commands = PropertyHandler.getPropertyArray(this.mainArgs[2]);
    }

    // There is no property fallback here; the commands must be supplied in args[2].
    if (CoreUtils.isEmpty(commands))
    {
      throw new IllegalArgumentException("Empty arguments, nothing to execute");
    }

    for (String command : commands)
    {
      // Only commands containing "$" go through variable resolution; all others are executed
      // exactly as given.
      if (command.contains("$"))
      {
        command = CommandHelper.resolveVariablePathFromProperties(propHandler.getProperties(), command);
      }
      dManager.executeOfflineWLST(command);
    }

    logger.exiting(sourceClass, "executeOfflineWLST");
  }

  /**
   * Translate WLST python script
   * 
   * @throws Exception
   */
  public void translatePYScript() throws Exception
  {
    logger.entering(sourceClass, "translatePYScript");

    // Both args[2] and args[3] are required, and they are passed to translatePYScript in that
    // order.
    if (this.mainArgs.length < 4)
    {
      throw new IllegalArgumentException("Incorrect number of arguments, nothing to execute");
    }

    WLSTHelper.translatePYScript(this.mainArgs[2],this.mainArgs[3]);

    logger.exiting(sourceClass, "translatePYScript");
  }

}
