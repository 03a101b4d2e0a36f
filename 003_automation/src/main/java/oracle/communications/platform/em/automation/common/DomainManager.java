/*
 * Builds WLST offline scripts as Java strings and runs them through one WLSTInterpreterWrapper to
 * create a WebLogic domain from a template, add servers and clusters, extend it with templates and
 * assign targets. It also writes a server boot file with values encrypted by the domain's
 * encryption service, reads an application's intended state, deletes the domain directory and adds
 * an LDAP group member, the last two tasks working over an edit connection opened through inputs.
 * Every caller-supplied text value put into a script goes through pyString, except digit-only
 * attribute values and the port. Scripts that change an existing domain are made by substituting
 * their commands for COMMAND in WLSTHelper.getReadUpdateCloseCommand(domainHome). The domainHome
 * and inputs given at construction are shared by every instance method, and each failure is logged
 * and rethrown.
 */
package oracle.communications.platform.em.automation.common;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.ObjectName;

import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.rbo.Domain;
import oui.j2ee.core.rbo.Target;
import oui.j2ee.core.util.CoreUtils;
import oui.j2ee.core.util.FileUtils;
import oui.j2ee.core.wbo.EmbeddedLDAPUser;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

import weblogic.security.internal.SerializedSystemIni;
import weblogic.security.internal.encryption.ClearOrEncryptedService;
import weblogic.security.internal.encryption.EncryptionService;

/**
 * DomainManager manages the domain configuration of a target environment
 * This creates a new domain/deletes domain/extends a domain
 * 
 *
 */
public class DomainManager {
	private static final Logger logger = Logger.getLogger(DomainManager.class.getName());
	/**
	 * Passed as the source-class argument of every logp and throwing call, so log records name
	 * this class without stack inspection.
	 */
	private static final String sourceClass="DomainManager";

	/**
	 * The interpreter is created here, once per manager, and middlewareHome stays null until
	 * setMiddlewareHome is called.
	 */
	public DomainManager(WebLogicConnectionInputs inputs, String domainHome, String domainName) {
		System.out.println("before creating Weblogic Interpreter");
		 interpreter = new WLSTInterpreterWrapper();
		this.inputs = inputs;
		this.domainHome = domainHome;
		this.domainName = domainName;
	}

	/**
	 * Package-private and shared by every script this manager runs; each script is a separate
	 * execute call on it.
	 */
	WLSTInterpreterWrapper interpreter = null;

	private WebLogicConnectionInputs inputs;
	private String domainHome;
	private String domainName;
	/**
	 * Only read and written by its getter and setter; no script built here uses it.
	 */
	private String middlewareHome;

	/**
	 * @return the middlewareHome
	 */
	public String getMiddlewareHome() {
		return middlewareHome;
	}
	/**
	 * @param middlewareHome the middlewareHome to set
	 */
	public void setMiddlewareHome(String middlewareHome) {
		this.middlewareHome = middlewareHome;
	}
	/**
	 * @return the inputs
	 */
	public WebLogicConnectionInputs getInputs() {
		return inputs;
	}

	/**
	 * @param inputs the inputs to set
	 */
	public void setInputs(WebLogicConnectionInputs inputs) {
		this.inputs = inputs;
	}

	/**
	 * Masks a secret inside a text before it is logged
	 */
	private static String maskSecret(String text, String secret) {
		// A null or empty secret leaves the text as is. Both the escaped and raw forms are
		// replaced because scripts hold the pyEscape form, so a secret p'w appears there as p\'w
		// and a raw-only replace would miss it.
		if (CoreUtils.isEmpty(secret))
			return text;
		return text.replace(pyEscape(secret), "********").replace(secret, "********");
	}

	/**
	 * Escapes a value for use inside a single-quoted WLST string literal
	 */
	private static String pyEscape(String value) {
		// Backslashes must be doubled first: escaping quotes first would turn a'b into a\'b, and
		// doubling afterwards would give a\\'b, which ends the literal early.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Returns a value as a single-quoted WLST string literal
	 */
	private static String pyString(String value) {
		// String.valueOf makes a null value the text null, giving the literal 'null' instead of
		// throwing.
		return "'" + pyEscape(String.valueOf(value)) + "'";
	}

	/**
	 * Create a domain
	 * @param domainTemplateLocation
	 * @throws Exception
	 */
	public void createWebLogicDomain(String domainTemplateLocation,String templateSourceDomain) throws Exception {


		try
		{
			logger.logp(Level.INFO, sourceClass, "createWebLogicDomain", "Creating a WebLogic domain at {0} from template located at {1}",
			new Object[]{
					domainHome, domainTemplateLocation});

			//create domain
			StringBuffer command = new StringBuffer();
			// The script opens the template, switches on production mode, sets the admin password
			// and the listen port and address of the server named by inputs.getTargetName(),
			// writes the domain to domainHome and closes the template; writeDomain must come after
			// every set so the changes reach disk.
			command.append("readTemplate(" + pyString(domainTemplateLocation) + ")\n");
			command.append("cd('/')\n");
			command.append("set('ProductionModeEnabled', true) \n");
			// The user path uses the security realm named after templateSourceDomain, so that
			// argument must match the domain name stored inside the template.
			command.append("cd(" + pyString("/Security/" + templateSourceDomain + "/User/weblogic") + ")\n");
			command.append("cmo.setPassword(" + pyString(inputs.getPassword()) + ") \n");
			command.append("cd(" + pyString("/Servers/" + inputs.getTargetName()) + ") \n");
			// The port is appended unquoted so WLST receives a number, not a string.
			command.append("set('ListenPort', " + inputs.getPort() + ") \n");
			command.append("set('ListenAddress'," + pyString(inputs.getHost()) + ") \n");
			command.append("writeDomain(" + pyString(domainHome) + ")\n");
			command.append("closeTemplate()\n");
			// The password is masked in the logged copy only; the unmasked script is what runs.
			logger.logp(Level.FINE, sourceClass, "createWebLogicDomain", "WLST Offline command = {0}", maskSecret(command.toString(), inputs.getPassword()));
			this.interpreter.execute(command.toString());

			logger.logp(Level.INFO, sourceClass, "createWebLogicDomain", "Created a WebLogic domain at {0} from template located at {1}",
			new Object[]{
					domainHome, domainTemplateLocation});

		}
		catch(Exception e)
		{
			logger.throwing(sourceClass, "createWebLogicDomain", e);
			logger.logp(Level.SEVERE, sourceClass, "createWebLogicDomain",e.getMessage());
			throw e;
		}

	}

	/**
	 * Commands for all servers are appended to one buffer and run as a single script, so an empty
	 * array still runs the wrapper script with no commands.
	 */
	public void createServers(Properties[] serverInputs) throws Exception {
		StringBuffer command = new StringBuffer();
		String attr = null;
		String serverName = null;

		try{
			for (Properties p : serverInputs) {
				serverName = p.getProperty("Entity-Name");
				logger.logp(Level.INFO, sourceClass, "createServers", "Creating server {0}",serverName);
				command.append("cd('/')\n");
				command.append("create(" + pyString(serverName) + ", 'Server')\n");
				command.append("cd(" + pyString("Servers/" + serverName) + ")\n");
				// This removes Entity-Name from the caller's Properties, so passing the same
				// objects again yields a null name, which pyString turns into 'null'.
				p.remove("Entity-Name");

				for (Map.Entry<Object,Object> entry : p.entrySet()) {
					attr = entry.getKey().toString();
					String value = entry.getValue().toString();
					logger.logp(Level.FINEST, sourceClass, "createServers", "Attribute={0}, Value={1}",new Object[]{attr,value});
					// Only all-digit values go in unquoted as numbers: ListenPort=7003 gives
					// set('ListenPort',7003), while -1, 1.5 or an empty value are quoted as
					// strings.
					if (Pattern.matches("\\d+", value))
						command.append("set(" + pyString(attr) + "," + value + ")\n");
					else
						command.append("set(" + pyString(attr) + "," + pyString(value) + ")\n");
				}
			}
			// quoteReplacement is needed because replaceAll treats backslash and dollar in the
			// replacement as special, and pyEscape output contains backslashes that would
			// otherwise be consumed.
			String wlstCommand = WLSTHelper.getReadUpdateCloseCommand(domainHome).replaceAll("COMMAND", Matcher.quoteReplacement(command.toString()));
			logger.logp(Level.FINE, sourceClass, "createServers", "WLST Offline command = {0}", wlstCommand);
			this.interpreter.execute(wlstCommand);
			logger.logp(Level.INFO, sourceClass, "createServers", "Created servers");

		}
		catch(Exception e)
		{
			logger.throwing(sourceClass, "createServers", e);
			logger.logp(Level.SEVERE, sourceClass, "createServers",e.getMessage());
			throw e;
		}

	}

	/**
	 * Works like createServers, creating Cluster entries under Clusters/ and likewise removing
	 * Entity-Name from each caller's Properties.
	 */
	public void createClusters(Properties[] clusterInputs) throws Exception {
		StringBuffer command = new StringBuffer();
		logger.logp(Level.INFO, sourceClass, "createClusters", "Creating clusters");
		String attr = null;
		String clusterName = null;

		try{
			for (Properties p : clusterInputs) {
				clusterName = p.getProperty("Entity-Name");
				logger.logp(Level.INFO, sourceClass, "createClusters", "Creating cluster {0}",clusterName);
				command.append("cd('/')\n");
				command.append("create(" + pyString(clusterName) + ", 'Cluster')\n");
				command.append("cd(" + pyString("Clusters/" + clusterName) + ")\n");
				p.remove("Entity-Name");

				for (Map.Entry<Object,Object> entry : p.entrySet()) {
					attr = entry.getKey().toString();
					String value = entry.getValue().toString();
					logger.logp(Level.FINEST, sourceClass, "createServers", "Attribute={0}, Value={1}",new Object[]{attr,value});
					if (Pattern.matches("\\d+", value))
						command.append("set(" + pyString(attr) + "," + value + ")\n");
					else
						command.append("set(" + pyString(attr) + "," + pyString(value) + ")\n");
				}
			}
			String wlstCommand = WLSTHelper.getReadUpdateCloseCommand(domainHome).replaceAll("COMMAND", Matcher.quoteReplacement(command.toString()));
			logger.logp(Level.FINE, sourceClass, "createClusters", "WLST Offline command = {0}", wlstCommand);
			this.interpreter.execute(wlstCommand);
			logger.logp(Level.INFO, sourceClass, "createClusters", "Created clusters");
		}
		catch(Exception e)
		{
			logger.throwing(sourceClass, "createClusters", e);
			logger.logp(Level.SEVERE, sourceClass, "createClusters",e.getMessage());
			throw e;
		}
	}

	/**
	 * Templates are added first. The four datasources are rewired only when weblogicVersionCheck equals
	 * "false" in any case; any other value skips that step, and null throws. After the script
	 * runs, assignAll(targets) is a separate run.
	 */
	public void applyTemplates(String[] templates, String[] targets, String weblogicVersionCheck, String dbhost, String dbport, String dbsid, String schemaname, String schemapwd) throws Exception {

		try{
			StringBuffer command = new StringBuffer();
			
    	    // Built from the raw parts with no checks: db1, 1521 and orcl give
    	    // jdbc:oracle:thin:@db1:1521/orcl, and a null part appears as the text null.
    	    String connectionstring = "jdbc:oracle:thin:@" + dbhost + ":" + dbport +
                                  "/" + dbsid;
			logger.info("Extending a WebLogic domain at " + domainHome);
			logger.logp(Level.INFO, sourceClass, "applyTemplates", "Extending a WebLogic domain at {0}", domainHome);

			// addTemplate lines follow the array order and all run within the one script.
			for(String t : templates)
			{
				logger.logp(Level.INFO, sourceClass, "applyTemplates", "Applying template {0}",t);
				command.append("addTemplate(" + pyString(t) + ")\n");
			}
			
			if(weblogicVersionCheck.equalsIgnoreCase("false")){
			// Each of the four blocks moves to a datasource's driver parameters by absolute path,
			// sets the Oracle driver, the shared URL and the encrypted password, then sets the
			// user property to schemaname plus a suffix, for example APP gives APP_OPSS.
			command.append("cd('/JDBCSystemResource/opss-data-source/JdbcResource/opss-data-source/JDBCDriverParams/NO_NAME_0')\n");
            command.append("set('DriverName','oracle.jdbc.OracleDriver')\n");
            command.append("set('URL'," + pyString(connectionstring) + ")\n");
            command.append("cmo.setPasswordEncrypted(" + pyString(schemapwd) + ")\n");
            command.append("cd('Properties/NO_NAME_0')\n");
            command.append("cd('Property/user')\n");
            command.append("cmo.setValue(" + pyString(schemaname + "_OPSS") + ")\n");
            
            command.append("cd('/')\n");
            command.append("cd('/JDBCSystemResource/LocalSvcTblDataSource/JdbcResource/LocalSvcTblDataSource/JDBCDriverParams/NO_NAME_0')\n");
            command.append("set('DriverName','oracle.jdbc.OracleDriver')\n");
            command.append("set('URL'," + pyString(connectionstring) + ")\n");
            command.append("cmo.setPasswordEncrypted(" + pyString(schemapwd) + ")\n");
            command.append("cd('Properties/NO_NAME_0')\n");
            command.append("cd('Property/user')\n");
            command.append("cmo.setValue(" + pyString(schemaname + "_STB") + ")\n");
            
            command.append("cd('/')\n");
            command.append("cd('/JDBCSystemResource/opss-audit-viewDS/JdbcResource/opss-audit-viewDS/JDBCDriverParams/NO_NAME_0')\n");
            command.append("set('DriverName','oracle.jdbc.OracleDriver')\n");
            command.append("set('URL'," + pyString(connectionstring) + ")\n");
            command.append("cmo.setPasswordEncrypted(" + pyString(schemapwd) + ")\n");
            command.append("cd('Properties/NO_NAME_0')\n");
            command.append("cd('Property/user')\n");
            command.append("cmo.setValue(" + pyString(schemaname + "_IAU_VIEWER") + ")\n");
            
            command.append("cd('/')\n");
            command.append("cd('/JDBCSystemResource/opss-audit-DBDS/JdbcResource/opss-audit-DBDS/JDBCDriverParams/NO_NAME_0')\n");
            command.append("set('DriverName','oracle.jdbc.OracleDriver')\n");
            command.append("set('URL'," + pyString(connectionstring) + ")\n");
            command.append("cmo.setPasswordEncrypted(" + pyString(schemapwd) + ")\n");
            command.append("cd('Properties/NO_NAME_0')\n");
            command.append("cd('Property/user')\n");
            command.append("cmo.setValue(" + pyString(schemaname + "_IAU_APPEND") + ")\n");                      
			// Runs once, after all four datasource blocks, and only in the same branch as them.
			command.append("getDatabaseDefaults()\n");
			}

			String wlstCommand = WLSTHelper.getReadUpdateCloseCommand(domainHome).replaceAll("COMMAND", Matcher.quoteReplacement(command.toString()));
			// Only schemapwd is masked here; the other values appear in the log as given.
			logger.logp(Level.FINE, sourceClass, "applyTemplates", "WLST Offline command = {0}", maskSecret(wlstCommand, schemapwd));
			this.interpreter.execute(wlstCommand);
			assignAll(targets);

			logger.logp(Level.INFO, sourceClass, "applyTemplates", "Applied all templates for a domain at {0}", domainHome);

		}
		catch(Exception e)
		{
			logger.throwing(sourceClass, "applyTemplates", e);
			logger.logp(Level.SEVERE, sourceClass, "applyTemplates",e.getMessage());
			throw e;
		}
	}

	
	/**
	 * Assign all libraries,services and application deployments to the given list of targets
	 * @param targets
	 * @throws Exception
	 */
	public void assignAll(String[] targets) throws Exception
	{
		StringBuffer command = new StringBuffer();
		try{
			//Assign All to Admin by default
			String targetName = inputs.getTargetName();
			logger.logp(Level.INFO, sourceClass, "assignAll", "Assigning all Services,Library,AppDeployment to target {0}",targetName);
			command.append("assignAll(\"Services\", \"Target\", " + pyString(targetName) + ")\n");
			command.append("assignAll(\"Library\", \"Target\", " + pyString(targetName) + ")\n");
			command.append("assignAll(\"AppDeployment\", \"Target\", " + pyString(targetName) + ")\n");

			// Each extra target gets the same three calls, so a target repeated or equal to the
			// admin target has its commands repeated.
			for(String target : targets)
			{
				logger.info("Applying template to "+target);
				logger.logp(Level.INFO, sourceClass, "assignAll", "Assigning all Services,Library,AppDeployment to target {0}",target);
				command.append("assignAll(\"Services\", \"Target\", " + pyString(target) + ")\n");
				command.append("assignAll(\"Library\", \"Target\", " + pyString(target) + ")\n");
				command.append("assignAll(\"AppDeployment\", \"Target\", " + pyString(target) + ")\n");
			}
			String wlstCommand = WLSTHelper.getReadUpdateCloseCommand(domainHome).replaceAll("COMMAND", Matcher.quoteReplacement(command.toString()));
			logger.logp(Level.FINE, sourceClass, "assignAll", "WLST Offline command = {0}", wlstCommand);
			this.interpreter.execute(wlstCommand);
			logger.logp(Level.INFO, sourceClass, "assignAll", "Assigned all Services,Library,AppDeployment");
		}
		catch(Exception e)
		{
			logger.throwing(sourceClass, "assignAll", e);
			logger.logp(Level.SEVERE, sourceClass, "assignAll",e.getMessage());
			throw e;
		}

	}
	
    /**
     * Rejects an empty domain home, server, user or password before any encryption, then writes
     * both user and password into the boot file in the form produced by the domain's encryption
     * service.
     */
    public static void createBootFileOffline(String domainHome, String server, String user, String password) throws Exception{
        if(CoreUtils.isEmpty(domainHome)){
            logger.logp(Level.SEVERE, sourceClass, "createBootFileOffline", "Domain home is either null or empty");
            throw new IllegalArgumentException(MessageFormat.formatKey("domain.home.is.null", new Object[]{}));
        }
        if(CoreUtils.isEmpty(server)){
            logger.logp(Level.SEVERE, sourceClass, "createBootFileOffline", "Server name is either null or empty");
            throw new IllegalArgumentException("Server name is null or empty");
        }
        if(CoreUtils.isEmpty(user) || CoreUtils.isEmpty(password)){
            logger.logp(Level.SEVERE, sourceClass, "createBootFileOffline", "Username and/or password name is either null or empty");
            throw new IllegalArgumentException(MessageFormat.formatKey("username.or.password.is.null", new Object[]{}));
        }

        Target targ = new Target(server);
        String encrPassword = getWebLogicEncryptedText(password, domainHome);
        String encrUser = getWebLogicEncryptedText(user, domainHome);
        targ.writeBootFile(domainHome,server, encrUser == null ? user: encrUser, encrPassword== null ? password: encrPassword);
    }
	
    public static String getWebLogicEncryptedText(String decryptedText, String domainHome) throws Exception{
        String encryptedText = null;
        
        // This sets a JVM-wide system property that stays set after the method returns; it points
        // the encryption service lookup at the domain under domainHome.
        System.setProperty("weblogic.RootDirectory", domainHome);
        EncryptionService es = SerializedSystemIni.getExistingEncryptionService();
        // A null service means no encryption service could be obtained for that domain, so the
        // method fails instead of writing clear text.
        if(es == null){
            logger.log(Level.SEVERE, "Unable to initialize encryption service.");
            throw new Exception("Unable to initialize WebLogic encryption service");
        }
        ClearOrEncryptedService ces = new ClearOrEncryptedService(es);
        // Null input is returned as null without encrypting; other text is returned as the string
        // form of the encrypted value.
        if(decryptedText != null)
          encryptedText = ces.encrypt(decryptedText).toString();
        return encryptedText;
    }	

	/**
	 * The edit connection is always closed, even when the lookup throws. The returned state is the
	 * intended state, not the current one.
	 */
	public String getAppState(String appname) throws Exception{
		String state = null;
		try{
			inputs.openEditConnection();

			Domain domain = new Domain();
			ObjectName domainRuntime = domain.getDomainRuntimeObject();

			// The domain runtime's AppRuntimeStateRuntime attribute names the MBean whose
			// getIntendedState operation takes the application name and gives its state.
			ObjectName appStateRuntimeMBean = (ObjectName) WeblogicFactory.getDomainConnection().getAttribute(domainRuntime, "AppRuntimeStateRuntime");

			state = (String) WeblogicFactory.getDomainConnection().invoke(appStateRuntimeMBean, "getIntendedState", new Object[] { appname }, new String[] { "java.lang.String" });
			logger.logp(Level.INFO, sourceClass, "getAppState", "Deployment {0} is in {1} state",new Object[]{appname,state});
		}
		finally {
			inputs.closeEditConnection();
		}
		return state;
	}
	
	public void deleteDomain() 
	{
		// Errors from deleting are not thrown; success is judged only by whether domainHome still
		// exists afterwards, and the result is only logged.
		logger.logp(Level.INFO, sourceClass, "deleteDomain", "Deleting domain at {0}",domainHome);
		FileUtils utils = new FileUtils();
		utils.deleteFileDir(domainHome);
		String status = new File(domainHome).exists() ? " failed" : " succeded";

		logger.logp(Level.INFO, sourceClass, "deleteDomain", "Deleting domain at {0} {1}" ,new Object[]{domainHome,status});
	}
	
	public void addMemberToGroup(String userName, String groupName) throws Exception
	{
		try{
			inputs.openEditConnection();
			EmbeddedLDAPUser user = new EmbeddedLDAPUser();
			user.addMemberToGroup(userName, groupName);
		}finally{
			// Runs in finally, so the save-and-close is attempted whether or not adding the member
			// threw.
			inputs.saveCloseEditConnection();
		}
	}
	
	/**
	 * Execute wlst offline command
	 * @param command
	 * @throws Exception
	 */
	public void executeOfflineWLST(String command) throws Exception
	{
		// Runs the command exactly as given: no read-update wrapper, no escaping, and no masking
		// in the log.
		try{
			logger.logp(Level.FINE, sourceClass, "executeOfflineWLST", "WLST Offline command = {0}", command);
			this.interpreter.execute(command);

		}
		catch(Exception e)
		{
			logger.throwing(sourceClass, "executeOfflineWLST", e);
			logger.logp(Level.SEVERE, sourceClass, "executeOfflineWLST",e.getMessage());
			throw e;
		}

	}
}
