/*
 * Deploys, redeploys, undeploys and reconfigures applications or shared libraries on a WebLogic
 * domain, driven by bean properties that callers set before invoking an operation. create() pairs
 * comma-separated names with comma-separated archive paths, asks a Domain whether each item
 * already exists, and builds one Deployer per item to distribute, redeploy or deploy it. delete()
 * builds a Deployer for each name in the same way and undeploys it.
 * updateApplicationDeploymentParams() uses the edit connection and service held by
 * WeblogicFactory, picks one application or library MBean by name and version, and writes targets,
 * sub-deployment, order, principal and notes to it. Host, port, user, password, key store and
 * targets are shared by all these operations.
 */
package oui.j2ee.core.wbo;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeMBeanException;
import javax.naming.NamingException;

import oracle.communications.platform.installer.core.security.SSLSession;
import oracle.communications.platform.installer.core.spring.BeanType;

import oui.j2ee.core.deployer.Deployer;
import oui.j2ee.core.deployer.WeblogicDeployerBuilder;
import oui.j2ee.core.exception.JOUIDependantResourceNotFoundException;
import oui.j2ee.core.exception.JOUIDeploymentException;
import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.exception.JOUITargetNotFoundException;
import oui.j2ee.core.exception.JOUIUnDeploymentException;
import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.exception.JOUIUnabletoFindException;
import oui.j2ee.core.exception.JOUIUnabletoGetMbeanObjectException;
import oui.j2ee.core.interfaces.ConfigObject;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.rbo.Domain;
import oui.j2ee.core.rbo.Target;
import oui.j2ee.core.util.CoreUtils;
import oui.j2ee.core.util.FileUtils;
import oui.j2ee.core.util.ManifestReader;
import oui.j2ee.core.util.VersionUtil;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

@BeanType(values = { BeanType.Type.WL_BOTH })
public class WebLogicDeployable implements ConfigObject
{
    private static final Logger logger = Logger.getLogger(WebLogicDeployable.class.getName());

    // Orders version identifiers part by part as numbers, so "1.9" comes before "1.10".
    private static final Comparator<String> VERSION_ORDER = (v1, v2) -> VersionUtil.compare(v1, v2, "<").equals("pass") ? -1
            : VersionUtil.compare(v1, v2, "==").equals("pass") ? 0 : 1;
    
    /**
     * Application Name
     */
    private String name = null;

    /**
     * Host Name
     */
    private String hostName = null;

    /**
     * Port Number
     */
    private Integer portNumber = null;

    /**
     * User Name
     */
    private String userName = null;

    /**
     * User Password
     */
    private String userPassword = null;

    /**
     * Application Location
     */
    private String archiveLocation = null;

    /**
     * Target Server Name
     */
    private String target = null;

    // Passed unchanged to the deployer builder by create(); delete() does not use it.
    private String securityModel = null;

    // When true, create() only distributes an item that does not exist yet, leaving it prepared
    // but not active; an item that already exists is still redeployed.
    private boolean distributeOnly = false;

    // If this is null and the system property secure.weblogic.connection is set, create() and
    // delete() fill it from SSLSession and keep it, so later calls reuse that key store.
    private String keyStore = null;

    // Passed to the builder's setEnableUpload by create() only.
    private boolean upload = false;

    // Used by delete() for every name it undeploys, and by updateApplicationDeploymentParams() to
    // choose which version to change; a null or blank value there means the highest existing
    // version is chosen.
    private String implVersion = null;

    public String getSecurityModel()
    {
        return securityModel;
    }

    public void setSecurityModel(String securityModel)
    {
        this.securityModel = securityModel;
    }

    // Optional deployment plan path; when set, create() requires the file to exist and be
    // readable, or it fails the current item.
    private String plan = null;

    public String getPlan()
    {
        // Callers, create() among them, get the value converted by FileUtils.pathify, not the raw
        // string given to setPlan.
        return FileUtils.pathify(plan);
    }

    public void setPlan(String plan)
    {
        this.plan = plan;
    }
    
    public Boolean getStageEnabled()
    {
        return stageEnabled;
    }

    public void setStageEnabled(Boolean stageEnabled)
    {
        this.stageEnabled = stageEnabled;
    }

    // Must stay non-null: create() unboxes it through getStageEnabled() for every item, and a null
    // value would throw NullPointerException there.
    private Boolean stageEnabled=false;

    public boolean isApp() {
		return isApp;
	}

	public void setIsApp(boolean isApp) {
		this.isApp = isApp;
	}

	// True for an application, false for a shared library; it decides which existence check
	// create() runs, whether library version matching applies, and what is passed to the builder's
	// setLibrary.
	private boolean isApp = true;

    public String getHostName()
    {
        return hostName;
    }

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public Integer getPortNumber()
    {
        return portNumber;
    }

    public void setPortNumber(Integer portNumber)
    {
        this.portNumber = portNumber;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getUserPassword()
    {
        return userPassword;
    }

    public void setUserPassword(String userPassword)
    {
        this.userPassword = userPassword;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getArchiveLocation()
    {
        return archiveLocation;
    }

    public void setArchiveLocation(String archiveLocation)
    {
        this.archiveLocation = archiveLocation;
    }

    public String getTarget()
    {
        return target;
    }

    public void setTarget(String target)
    {
        this.target = target;
    }
    
    public boolean isDistributeOnly()
    {
        return distributeOnly;
    }
    
    public void setDistributeOnly(boolean distributeOnly)
    {
        this.distributeOnly = distributeOnly;
    }
    
    public String getKeyStore()
    {
        return keyStore;
    }
    
    public void setKeyStore(String keyStore)
    {
        this.keyStore = keyStore;
    }

    // The value -1 means updateApplicationDeploymentParams() leaves DeploymentOrder untouched.
    private int deploymentOrder = -1;

    // Written by updateApplicationDeploymentParams() only when non-blank.
    private String deploymentPrincipalName;

    // Written as the Notes attribute only when non-blank.
    private String notes;

    public boolean isStopBeforeUndeploy() {
        return stopBeforeUndeploy;
    }

    public void setStopBeforeUndeploy(boolean stopBeforeUndeploy) {
        this.stopBeforeUndeploy = stopBeforeUndeploy;
    }

    // Passed to the builder only by delete().
    private boolean stopBeforeUndeploy =false;

    // Sub-deployment name that updateApplicationDeploymentParams() creates on the chosen
    // deployment when a lookup finds none by that name.
    private String subdeployment;

    public String getSubdeployment() {
        return subdeployment;
    }

    public void setSubdeployment(String subdeployment) {
        this.subdeployment = subdeployment;
    }

    public int getDeploymentOrder() {
        return deploymentOrder;
    }

    public void setDeploymentOrder(int deploymentOrder) {
        this.deploymentOrder = deploymentOrder;
    }

    public String getDeploymentPrincipalName() {
        return deploymentPrincipalName;
    }

    public void setDeploymentPrincipalName(String deploymentPrincipalName) {
        this.deploymentPrincipalName = deploymentPrincipalName;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    // Deploys each name and location pair in list order: the n-th name goes with the n-th path, so
    // names "a,b" with paths "/x.ear,/y.ear" deploy a from /x.ear and then b from /y.ear. Name,
    // archive location and target must be non-null. The first failing item ends the loop with an
    // exception, and items deployed before it stay deployed.
    public void create() throws JOUIInvalidInputException, JOUIDeploymentException, MalformedObjectNameException,
            NullPointerException, JOUIUnabletoConnectException, NamingException, JOUINotInEditSessionException,
            AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, IOException {

        logger.log(Level.INFO, "Application deployment started ");

        // Kept so that stdout can be restored after each deployer run, which redirects it to
        // stderr.
        PrintStream actualOut = System.out;

        FileUtils futils = new FileUtils();
        String[] appNameList = null;
        String[] archiveLocList = null;

        // The parts are not trimmed, so "a, b" gives " b", with its leading space, as the second
        // name.
        appNameList = getName().split(",");
        archiveLocList = getArchiveLocation().split(",");
        String appName = null;
        int nameLen = appNameList.length;
        int locLen = archiveLocList.length;

        // Checked before any item is handled, so a count mismatch means nothing is deployed.
        if (nameLen != locLen) {
            logger.log(Level.SEVERE,
                    "Application name list and application location list mismatch. Unable to proceed with the deployment");

            throw new JOUIInvalidInputException(MessageFormat.formatKey("application.name.list.and.location.mismatch"));
        }


        int appCnt = 1;
        for (int i = 0; i < locLen; i++)
        {

            boolean isDeployableExist  = false;
            appName = appNameList[i];
            // A new Domain is built for each item from the shared connection settings.
            Domain domain = new Domain(this.getHostName(), String.valueOf(this.getPortNumber()), this.getUserName(), this.getUserPassword(), this.getKeyStore());
        	if(isApp()) {
                isDeployableExist = domain.isApplicationExist(appName);
        	} else {
        		isDeployableExist = domain.isLibExist(appName);
        		
        		if(isDeployableExist) {
    				//lib exist , check this the required version
    				Manifest mf = ManifestReader.getManifestFromMFFile(archiveLocList[i]);
                    // This local variable hides the implVersion field, which create() leaves
                    // unchanged. A null manifest leaves both versions null for the library lookup
                    // below.
                    String implVersion = mf ==null? null : mf.getMainAttributes().getValue("Implementation-Version");
                    String specVersion = mf ==null? null : mf.getMainAttributes().getValue("Specification-Version");
                	logger.info("The source path " + archiveLocList[i] + " for " + appName + " contains Specification-Version : " + specVersion + " and Implementation-Version : " + implVersion);
                	try {
                		// If a library with this name and version is found, it is skipped and the
                		// next one in the list follows. JOUIUnabletoFindException means no matching
                		// version, so deployment goes on.
                		String existingLibVersion = domain.getLibraryVersion(appName, specVersion, implVersion);
                		logger.info("Existing version found for " +  appName + " is ["  + existingLibVersion + "]");
                		logger.info("Library " + appName + " already exist. Skipping deployment.");
                		continue;
                	} catch(JOUIUnabletoFindException e) {
                		//lib does not exist, proceed for deployment.
                		logger.info("Library " + appName + " does not exist. proceeding for deployment.");
                	}
        		}
	    	}
        	// For a library that reaches this point, true means a library with this name exists
        	// but no matching version was found.
        	logger.log(Level.INFO, "Application [" + appName + "] exist : " + isDeployableExist);
            // Skipped libraries never reach this check, because they leave the loop iteration
            // earlier.
            if (!futils.checkFileExist(archiveLocList[i])) {
                logger.log(Level.SEVERE, "Unable to find application archive in  - " + archiveLocList[i]);
                throw new JOUIInvalidInputException(
                        MessageFormat.formatKey("unable.to.find.application.archive", new Object[] { archiveLocList[i] }));
            }

            // appCnt counts from 1 and is not raised for skipped libraries, so if the first of
            // three items is skipped, the next one logs "Deploying ( 1/3 )".
            logger.log(Level.INFO, new StringBuilder().append("Deploying ( ").append(appCnt).append("/").append(locLen).append(" )").append("application").toString());

            WeblogicDeployerBuilder builder = new WeblogicDeployerBuilder();

            builder.setHost(this.getHostName());
            builder.setPort(this.getPortNumber());
            builder.setUser(this.getUserName());
            builder.setPassword(this.getUserPassword());
            builder.setModuleName(appName);
            builder.setSource(new File(FileUtils.pathify(archiveLocList[i])));

            // The same comma-separated target list is used for every item.
            builder.setTargets(Arrays.asList(this.getTarget().split(",")));
            // Fills the key store from the current SSL session once; later items and later calls
            // see the stored value and skip this step.
            if(System.getProperty("secure.weblogic.connection")!=null && this.getKeyStore() ==null)
            {
	            logger.info("Securing WebLogic connection");
	            this.keyStore=SSLSession.getCurrentKeyStore();
            }
            builder.setKeyStore(this.getKeyStore());
            builder.setLibrary(!isApp());
            
            // Sets a stage mode only when staging is enabled; otherwise no stage mode is set on
            // the builder.
            if(getStageEnabled())
            {
            	builder.setStageMode("stage");
            }
            builder.setEnableUpload(this.isUpload());
            builder.setSecurityModel(this.getSecurityModel());

            Deployer deployer = null;
            // stdout is sent to stderr while the deployer is built and run; the finally block
            // restores it even when the step fails.
            System.setOut(System.err);
            try {
                // The plan is checked inside the try block, so a missing or unreadable plan also
                // ends up as a JOUIDeploymentException for this item.
                if (this.getPlan() != null) {
                    File planFile = new File(this.getPlan().trim());
                    if(!planFile.exists() || !planFile.canRead())
                    {
                    	throw new Exception("Deployment plan located at "+this.getPlan()+" either doesnot exist or not readable");
                    }
                    logger.info("Deployment plan location :" + this.getPlan());
                    builder.setSourcePlan(planFile);
                }
                deployer= builder.buildDeployer();

                // Chooses the action: distribute when the item is new and distributeOnly is set,
                // redeploy whenever it already exists (distributeOnly is ignored then), and deploy
                // otherwise.
                if (!isDeployableExist && this.isDistributeOnly()) {
                    logger.info("Distributing application, wont come active after this operation instead move to prepared state");
                    deployer.distribute();
                } else if (isDeployableExist) {
                    logger.info("Application already exist, attempting a redeployment");
                    deployer.redeploy();
                } else {
                    logger.info("Application dont exist, attempting a deployment");
                    deployer.deploy();
                }
            } catch (Exception e) {
                // Only the message of the original exception is logged; the rethrown exception
                // carries just the item name.
                logger.severe(e.getMessage());
                throw new JOUIDeploymentException("Unable to deploy "+appName);
            } finally
            {
               System.setOut(actualOut);
            }

            // Reached only for items that were deployed, so skipped libraries are not counted.
            appCnt++;
        }

        logger.log(Level.INFO, "Application Deployment completed ");

    }

    // Undeploys each comma-separated name in list order with the shared targets, key store and
    // implVersion. No existence check is made first. The first failure ends the loop with
    // JOUIUnDeploymentException, and names undeployed before it stay undeployed.
    public void delete()
            throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
            JOUIInvalidInputException, JOUIUnDeploymentException, MalformedObjectNameException,
            AttributeNotFoundException, NullPointerException, JOUIUnabletoConnectException, JOUIUnabletoGetMbeanObjectException,
            NamingException, JOUINotInEditSessionException, JOUITargetNotFoundException {

        logger.log(Level.INFO, "Application undeployment Started ");

        // Saved so that stdout can be restored after each undeploy, which runs with stdout sent to
        // stderr.
        PrintStream actualOut = System.out;

        String[] appNameList = this.getName().split(",");

        int appCnt = 1;
        String appName = null;
        for (int i = 0; i < appNameList.length; i++) {
            appName = appNameList[i];

            logger.log(Level.INFO,
                    new StringBuilder().append("Undeploying (").append(appCnt).append("/").append(appNameList.length).append(")")
                            .append("application.").toString());

            WeblogicDeployerBuilder builder = new WeblogicDeployerBuilder();

            builder.setHost(this.getHostName());
            builder.setPort(this.getPortNumber());
            builder.setUser(this.getUserName());
            builder.setPassword(this.getUserPassword());
            builder.setModuleName(appName);
            builder.setTargets(Arrays.asList(this.getTarget().split(",")));
            // The same implVersion applies to every name in the list.
            builder.setImplVersion(this.getImplVersion());
            builder.setStopBeforeUndeploy(this.isStopBeforeUndeploy());
            // Same lazy key store fill as in create(); once set, it is kept for later calls.
            if(System.getProperty("secure.weblogic.connection")!=null && this.getKeyStore() ==null)
            {
	            logger.info("Securing WebLogic connection");
	            this.keyStore=SSLSession.getCurrentKeyStore();
            }
            builder.setKeyStore(this.getKeyStore());
            Deployer deployer = null;
            System.setOut(System.err);
            try {
                deployer = builder.buildDeployer();

                deployer.undeploy();
            } catch (Exception e) {
                // Any failure, including one while building the deployer, is logged by its message
                // and rethrown naming only the current item.
                logger.severe(e.getMessage());
                throw new JOUIUnDeploymentException("Unable to undeploy "+appName);
            } finally
            {
                System.setOut(actualOut);
            }

            appCnt++;
        }

        logger.log(Level.INFO, "Application undeployment completed ");

    }

    // Always returns null; no MBean lookup is made.
    public ObjectName fetch() {

        return null;
    }

    // Asks a Target built from the shared settings whether the configured name exists on it; the
    // whole name string is passed as it is, without splitting on commas.
    public boolean exist() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
            AttributeNotFoundException, JOUIDependantResourceNotFoundException, RuntimeMBeanException,
            JOUINotInEditSessionException, JOUIInvalidInputException, MalformedObjectNameException,
            NullPointerException, JOUIUnabletoConnectException, JOUIUnabletoGetMbeanObjectException, NamingException,
            JOUITargetNotFoundException {
        Target target = new Target(this.getTarget(), this.getHostName(), String.valueOf(this.getPortNumber()), this.getUserName(), this.getUserPassword(), this.getKeyStore());

        return target.isApplicationExist(this.getName());
    }


    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public boolean isUpload() {
        return upload;
    }

    // Finds one deployment to change, first among AppDeployments and then, if none matches, among
    // Libraries. Names match without regard to case, either exactly or on the part before '#', so
    // "app" matches "APP" and "app#2.0". An explicit implVersion picks the version; otherwise the
    // highest existing version is used. Each optional setting that has a value is then written to
    // that MBean. If nothing matches, a RuntimeException is thrown.
    public void updateApplicationDeploymentParams() throws JOUINotInEditSessionException, AttributeNotFoundException,
            InstanceNotFoundException, MBeanException, ReflectionException, JOUIUnabletoConnectException, IOException, InvalidAttributeValueException
    {
    	// we should always update the correct version of deployment.
    	ObjectName deployable = null;

            MBeanServerConnection editConnection = WeblogicFactory.getEditConnection();
            ObjectName service = WeblogicFactory.getEditService();

            // Both must already be held by WeblogicFactory; this method does not open an edit
            // session itself.
            if ((editConnection == null) || (service == null)) {
                logger.log(Level.SEVERE, "Unable to get connection to edit service");
                throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.edit.service"));
            }
            // Reads the domain configuration from the edit service, then lists its application
            // deployments.
            ObjectName domainConfiguration = (ObjectName) editConnection.getAttribute(service, "DomainConfiguration");
            ObjectName[] deployments = (ObjectName[]) editConnection.getAttribute(domainConfiguration, "AppDeployments");
            String actualAppName = null;
            List<ObjectName> validDeployments = new ArrayList<ObjectName>();
            for (ObjectName deployment : deployments) {
                actualAppName= (String) editConnection.getAttribute(deployment, "Name");
                if(actualAppName.equalsIgnoreCase(this.getName()) ||(actualAppName.contains("#")&& actualAppName.split("#")[0].equalsIgnoreCase(this.getName()))) {
                    validDeployments.add(deployment);
                }
            }

            String moduleVersion=null;
            // A non-blank implVersion is used as it is, even if no deployment carries that
            // version; the loop below then matches nothing.
            if(getImplVersion()!=null && getImplVersion().trim().length() > 0)
            {
                moduleVersion = getImplVersion();
            } else {
                Map<String, String> versionMap = new TreeMap<String, String>(VERSION_ORDER);
                for(ObjectName deployment : validDeployments)
                {
                    String deployVersionId = CoreUtils.convertToEmptyIfNull((String) editConnection.getAttribute(deployment, "VersionIdentifier"));
                    String versionId = (deployVersionId.indexOf("@") > 0) ? deployVersionId.substring(deployVersionId.indexOf("@") + 1):deployVersionId;
                    // Only the keys are read later; the stored names are not used.
                    versionMap.put(versionId, (String) editConnection.getAttribute(deployment, "Name"));
                }

                if(versionMap.keySet().size() > 0) {
                    // TreeMap orders keys as versions, part by part, and the last key is taken.
                    // For example, with "1.9" and "1.10" the last key is "1.10". Equal versions
                    // collapse into a single key.
                    moduleVersion = (String) versionMap.keySet().toArray()[versionMap.keySet().size() - 1];
                }
            }
            // Takes the first candidate whose version equals the chosen one under VersionUtil's
            // "==" check.
            for(ObjectName deployment : validDeployments)
            {
                String existingModuleVersion = CoreUtils.convertToEmptyIfNull((String) editConnection.getAttribute(deployment, "VersionIdentifier"));
                String implVersion = (existingModuleVersion.indexOf("@") > 0) ? existingModuleVersion.substring(existingModuleVersion.indexOf("@") + 1):existingModuleVersion;
                if(moduleVersion == implVersion || VersionUtil.compare(moduleVersion, implVersion, "==").equals("pass"))
                {
                    deployable = deployment;
                    logger.info("Matching application found for "+this.getName()+"("+moduleVersion+")");
                    break;
                }
            }

            // Repeats the same name and version selection over Libraries, and only when no
            // application deployment matched.
            if(deployable == null) {
                //check in library list
                List<ObjectName> validLibDeployments = new ArrayList<ObjectName>();
                deployments = (ObjectName[]) editConnection.getAttribute(domainConfiguration, "Libraries");
                String actualLibName = null;
                for (ObjectName deployment : deployments) {
                    actualLibName= (String) editConnection.getAttribute(deployment, "Name");
                    if(actualLibName.equalsIgnoreCase(this.getName()) ||(actualLibName.contains("#")&& actualLibName.split("#")[0].equalsIgnoreCase(this.getName()))) {
                        validLibDeployments.add(deployment);
                    }
                }

                String moduleLibVersion=null;
                if(getImplVersion()!=null && getImplVersion().trim().length() > 0)
                {
                    moduleLibVersion = getImplVersion();
                } else {
                    Map<String, String> versionMap = new TreeMap<String, String>(VERSION_ORDER);
                    for(ObjectName deployment : validLibDeployments)
                    {
                        String deployVersionId = CoreUtils.convertToEmptyIfNull((String) editConnection.getAttribute(deployment, "VersionIdentifier"));
                        String versionId = (deployVersionId.indexOf("@") > 0) ? deployVersionId.substring(deployVersionId.indexOf("@") + 1):deployVersionId;
                        versionMap.put(versionId, (String) editConnection.getAttribute(deployment, "Name"));
                    }

                    if(versionMap.keySet().size() > 0) {
                        // As with applications, the last key of the version-ordered map is the
                        // highest version.
                        moduleLibVersion = (String) versionMap.keySet().toArray()[versionMap.keySet().size() - 1];
                    }
                }

                for(ObjectName deployment : validLibDeployments)
                {
                    String existingModuleVersion = CoreUtils.convertToEmptyIfNull((String) editConnection.getAttribute(deployment, "VersionIdentifier"));
                    String implVersion = (existingModuleVersion.indexOf("@") > 0) ? existingModuleVersion.substring(existingModuleVersion.indexOf("@") + 1):existingModuleVersion;
                    if(moduleLibVersion == implVersion || VersionUtil.compare(moduleLibVersion, implVersion, "==").equals("pass"))
                    {
                        deployable = deployment;
                        logger.info("Matching library found for "+this.getName()+"("+moduleLibVersion+")");
                        break;
                    }
                }
            }

            // Reached with no match in either list, for example when the name exists but no
            // deployment has the requested implVersion.
            if(deployable == null)
            {
                throw new RuntimeException(MessageFormat.formatKey("deployment.with.name.not.found", this.getName()));
            }
            logger.log(Level.SEVERE, "Deployment " + this.getName() + " found.");

            //Adjust Targets
            if(this.getTarget() != null && this.getTarget().trim().length() > 0) {
                Target target = new Target(this.getTarget());
                ObjectName targetMBean = target.getTargetMbean();
                logger.log(Level.INFO, "Adding attribute Target to '" + this.getTarget() + "'");
                WeblogicFactory.getEditConnection().invoke(deployable, "addTarget", new Object[]{targetMBean}, new String[]{"javax.management.ObjectName"});
            }

            //Adjust SubDeployments
            if(this.getSubdeployment() != null && this.getSubdeployment().trim().length() > 0) {
                // A sub-deployment is created only when the lookup returns null, so running this
                // again does not add a second one with the same name.
                ObjectName subDeployment = (ObjectName) WeblogicFactory.getEditConnection().invoke(deployable, "lookupSubDeployment",new Object[] { this.getSubdeployment() }, new String[] { "java.lang.String" });
                if (subDeployment == null) {
                    logger.log(Level.INFO, "Adding attribute SubDeployment to '" + this.getSubdeployment() + "'");
                    WeblogicFactory.getEditConnection().invoke(deployable, "createSubDeployment",new Object[] { this.getSubdeployment() }, new String[] { "java.lang.String" });
                }
            }

            //Adjust DeploymentOrder
            if(getDeploymentOrder() != -1) {
                logger.log(Level.INFO, "Setting attribute DeploymentOrder to '" + getDeploymentOrder() + "'");
                Attribute deployOrder = new Attribute("DeploymentOrder", getDeploymentOrder());
                WeblogicFactory.getEditConnection().setAttribute(deployable, deployOrder);
            }

            //Adjust DeploymentPrincipalName
            if(getDeploymentPrincipalName() != null && getDeploymentPrincipalName().trim().length() > 0) {
                logger.log(Level.INFO, "Setting attribute DeploymentPrincipalName to '" + getDeploymentPrincipalName() + "'");
                Attribute deployPrinciple = new Attribute("DeploymentPrincipalName", getDeploymentPrincipalName());
                WeblogicFactory.getEditConnection().setAttribute(deployable, deployPrinciple);
            }

            //Adjust Notes
            if(getNotes() != null && getNotes().trim().length() > 0) {
                logger.log(Level.INFO, "Setting attribute Notes to '" + getNotes() + "'");
                Attribute notes= new Attribute("Notes", getNotes());
                WeblogicFactory.getEditConnection().setAttribute(deployable, notes);
            }
    }

    public String getImplVersion() {
        return implVersion;
    }

    public void setImplVersion(String implVersion) {
        this.implVersion = implVersion;
    }
}
