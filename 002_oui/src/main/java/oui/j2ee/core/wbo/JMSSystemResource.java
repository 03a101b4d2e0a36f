/*
 * Creates, finds, checks and removes a JMS system resource in a WebLogic domain by invoking
 * operations on the domain configuration MBean through the edit connection from WeblogicFactory.
 * The setters must run before create, since name, target, subDeployments and jmsServer are read
 * only there. create reuses a resource that fetch already finds, adds the target only if it is not
 * yet associated, and looks up or creates each named subdeployment. It then targets each
 * subdeployment at one JMS server, or at one numbered server per member when the target is a
 * cluster and jmsClustered is true. delete and exist both rest on fetch, which looks the resource
 * up by name.
 */
package oui.j2ee.core.wbo;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import oracle.communications.platform.installer.core.spring.BeanType;

import oui.j2ee.core.common.ConfigObjectHelper;
import oui.j2ee.core.exception.JOUICreateMethodFailedException;
import oui.j2ee.core.exception.JOUIDependantResourceNotFoundException;
import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.exception.JOUITargetNotFoundException;
import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.exception.JOUIUnabletoGetMbeanObjectException;
import oui.j2ee.core.interfaces.ConfigObject;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.rbo.Target;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

/**
 * This class will be used to create and manage a JMSSystemResource
 * 
 */
@BeanType(values=BeanType.Type.WL_BOTH)
public class JMSSystemResource implements ConfigObject {
	
	private final static Logger logger = Logger.getLogger(JMSSystemResource.class.getName());
    
    /**
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * @return the target
     */
    public String getTarget() {
        return this.target;
    }
    /**
     * @param target the target to set
     */
    public void setTarget(String target) {
        this.target = target;
    }
    /**
     * @return the jmsServer
     */
    public String getJmsServer() {
        return this.jmsServer;
    }
    /**
     * @param jmsServer the jmsServer to set
     */
    public void setJmsServer(String jmsServer) {
        this.jmsServer = jmsServer;
    }
    /**
     * @return the subDeployments
     */
    public String[] getSubDeployments() {
        return this.subDeployments;
    }
    /**
     * @param subDeploymentList the subDeployments to set
     */
    public void setSubDeployments(String[] subDeploymentList) {
        this.subDeployments = subDeploymentList;
    }
    /**
     *          Name - MBean Attribute Name
     */
    private String name	= null;

    /**
     *          Target - MBean Attribute Name
     */
    private String target = null;

    /**
     * Names of the subdeployments to look up or create under this resource; null, or a first entry
     * equal to "NA" in any case, means none are configured.
     */
    private String[] subDeployments = null;
    
    /**
     *          Name of the JMS Server the subdeployments are targeted to
     */
    private String jmsServer = null;

    
    /**
     * Defaults to true, so a cluster target gets one JMS server per member unless a caller sets
     * this to false.
     */
    private boolean jmsClustered = true;
    
    
    /**
	 * @return whether the jms resources should be clustered or not when a cluster target is specified.
	 */
	public boolean isJmsClustered() {
		return jmsClustered;
	}

	/**
	 * @param jmsClustered -  Set to true so that when a cluster target is specified the subdeployments are targeted to one jmsServer per cluster member.
	 */
	public void setJmsClustered(boolean jmsClustered) {
		this.jmsClustered = jmsClustered;
	}
	
	/**
     * This method will create a JMSSystemResource and set all the attributes
     * passed into this class.
     */
    public void create() throws	InstanceNotFoundException, MBeanException, 
    ReflectionException, IOException, JOUITargetNotFoundException, JOUICreateMethodFailedException, AttributeNotFoundException,
    InvalidAttributeValueException, JOUIDependantResourceNotFoundException, JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException, NullPointerException, JOUIUnabletoConnectException {
        
        createImpl();
    }

    private void createImpl() throws InstanceNotFoundException, MBeanException, 
    ReflectionException, IOException, JOUITargetNotFoundException, JOUICreateMethodFailedException, AttributeNotFoundException,
    InvalidAttributeValueException, JOUIDependantResourceNotFoundException, JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException, NullPointerException, JOUIUnabletoConnectException{
    	logger.log(Level.INFO, "Creating JMS System Resource '" + 
                getName() + "'"); 
        // Parent MBean for creating, looking up and destroying JMS system resources, and for
        // looking up JMS servers further down.
        ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
        ConfigObjectHelper helper = new ConfigObjectHelper();
        ObjectName targetServerObj = null;
        
        // A null target leaves targetServerObj null, which later skips the addTarget step and
        // leaves the resource untargeted.
        if(getTarget() != null){
            targetServerObj = helper.getTarget(getTarget());
        }

        //if the object already exists there is no need to create it
        ObjectName jmsSysResObj = fetch();
        // Because fetch runs first, calling create again for the same name reuses the existing
        // resource instead of asking the domain to create a duplicate.
        if (jmsSysResObj == null){
        	jmsSysResObj = (ObjectName) WeblogicFactory.getEditConnection().invoke(domainObject, "createJMSSystemResource", new Object[]{getName()}, new String[]{"java.lang.String"});
        }
        //check for object is it created or not
        if(jmsSysResObj == null) {
        	logger.log(Level.SEVERE, getName() + " JMS System Resource creation failed"); 
        	throw new JOUICreateMethodFailedException(MessageFormat.formatKey("jms.system.resource.creation.failed", getName()));
        }

        // The association check keeps a repeated create from adding the same target a second time.
        if(targetServerObj != null && (!helper.isTargetAssociated(jmsSysResObj, targetServerObj))){
        	logger.log(Level.INFO, "Setting attribute Target to '" + 
                    getTarget() + "'");        

        	WeblogicFactory.getEditConnection().invoke(jmsSysResObj, "addTarget", new Object[]{targetServerObj}, new String[]{"javax.management.ObjectName"});
        }
        //Call the Create Subdeployment method
        String subDeploymentName = "" ;
        // Only the first element is tested, so an array of one or more entries is expected; for
        // example {"na"} skips all subdeployment work, while {"SubA","SubB"} processes both.
        if (getSubDeployments() != null  && (!getSubDeployments()[0].equalsIgnoreCase("NA"))){
        	logger.log(Level.INFO, "Configuring subdeployment"); 
        	//Getting handle of already created objects.
        	for(int i = 0 ; i < getSubDeployments().length ; i++){
        		subDeploymentName = this.subDeployments[i];                    
        		// Looking up first lets existing subdeployments be reused, so only names not yet
        		// present are created.
        		ObjectName subDepObj = (ObjectName) WeblogicFactory.getEditConnection().invoke(jmsSysResObj, "lookupSubDeployment", new Object[]{subDeploymentName}, new String[]{"java.lang.String"});
        		if (subDepObj == null) {
        			//object does not exist so creating it
        			subDepObj = (ObjectName) WeblogicFactory.getEditConnection().invoke(jmsSysResObj, "createSubDeployment", new Object[]{subDeploymentName}, new String[]{"java.lang.String"});
        		}

        		//check for object created or not
        		if(subDepObj == null) {
        			logger.log(Level.SEVERE, getSubDeployments()[i] + " JMS Subdeployment creation failed"); 
                    throw new JOUICreateMethodFailedException(MessageFormat.formatKey("jms.subdeployment.creation.failed", getSubDeployments()[i]));
        		}
                
                // With no JMS server name set, each subdeployment is created or reused but left
                // without targets.
                if(getJmsServer() != null){
                    //Check if the target if cluster
                    Target target = new Target(getTarget());
                    if(target.isCluster() && isJmsClustered()){
                        //Add multiple JMSServer to this subdeployment
                    	logger.log(Level.INFO, "Target is a cluster hence adding multiple JMS Server to subdeployment."); 
                        // Member count drives the server names: with jmsServer "JmsSrv" and 3
                        // members, the loop looks up JmsSrv-0, JmsSrv-1 and JmsSrv-2.
                        for(int k = 0 ; k < target.getClusterMembersCount() ; k++){
                            ObjectName jmsServerObj = null;
                            String jmsServerName = getJmsServer() + "-" + k;
                            jmsServerObj = (ObjectName)
                            WeblogicFactory.getEditConnection().invoke(domainObject, "lookupJMSServer", new Object[]{jmsServerName}, new String[]{"java.lang.String"});
                            // JMS servers are never created here; each numbered server must
                            // already exist in the domain or the whole create stops with this
                            // exception.
                            if(jmsServerObj == null){
                            	logger.log(Level.SEVERE, "Unable to find JMS Server '" + 
                                        jmsServerName + "'");
                                throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("unable.to.find.jms.server", jmsServerName));
                            }

                            // Skipping servers already associated lets create run again without
                            // adding duplicate subdeployment targets.
                            if (!helper.isTargetAssociated(subDepObj, jmsServerObj)){
                            	logger.log(Level.INFO, "Setting JMS Server attribute for " + 
                                        "subdeployment '" + this.subDeployments[i] + 
                                        "' to '" + jmsServerName );
                            	WeblogicFactory.getEditConnection().invoke(subDepObj, "addTarget", new Object[]{jmsServerObj}, new String[]{"javax.management.ObjectName"});

                            }
                        }
                    }else{
                        //Add a single JMSServer to this subdeployment
                        String jmsServerName = getJmsServer();
                        // Reached when the target is not a cluster or jmsClustered is false; the
                        // server name is used as given, with no member suffix.
                        ObjectName jmsServerObj = null;
                        jmsServerObj = (ObjectName)
                        WeblogicFactory.getEditConnection().invoke(domainObject, "lookupJMSServer", new Object[]{jmsServerName}, new String[]{"java.lang.String"});
                        // As in the cluster branch, a missing JMS server stops create rather than
                        // leaving the subdeployment untargeted.
                        if(jmsServerObj == null){
                        	logger.log(Level.SEVERE, "Unable to find JMS Server '" + 
                                    jmsServerName + "'");
                            throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("unable.to.find.jms.server", jmsServerName));
                        }
                        if (!helper.isTargetAssociated(subDepObj, jmsServerObj)){
                        	logger.log(Level.INFO, "Setting JMS Server attribute for " + 
                        			"subdeployment '" + this.subDeployments[i] + 
                        			"' to '" + jmsServerName );
                        	WeblogicFactory.getEditConnection().invoke(subDepObj, "addTarget", new Object[]{jmsServerObj}, new String[]{"javax.management.ObjectName"});
                        }

                    }
                }
            }
        }
        logger.log(Level.INFO, "JMS System Resource '" + 
                getName() + "' created");
    }
    /**
     * This method will delete the JMSSystem Resource
    */
    public void delete() throws	InstanceNotFoundException, MBeanException, 
    ReflectionException, IOException, JOUINotInEditSessionException {
        // Destruction is an operation of the domain configuration MBean, so the parent is needed
        // alongside the resource handle.
        ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
        ObjectName jmsSysRes = fetch();
        // An absent resource is only logged as a warning, so deleting something that does not
        // exist returns normally.
        if(jmsSysRes == null) {
        	logger.log(Level.WARNING, "JMS System Resource '" + this.getName() 
                    + "' does not exist");
            
        }else {
        	// destroyJMSSystemResource takes the ObjectName found by fetch, not the resource name.
        	WeblogicFactory.getEditConnection().invoke(domainObject, "destroyJMSSystemResource", new Object[]{jmsSysRes}, new String[]{"javax.management.ObjectName"});
        	logger.log(Level.WARNING, "JMS System Resource '" + this.getName() 
                    + "' removed");
        }
       
    }
    /**
     * Checks to see if this object already exist in the WLS domain
     */
    public boolean exist() throws InstanceNotFoundException, MBeanException, 
    ReflectionException, IOException, JOUINotInEditSessionException {
        // Existence depends only on whether the lookup by name returns a non-null ObjectName.
        if(fetch() == null){
            return false;
        }
        logger.log(Level.INFO, "JMS System Resource '" + this.getName() + 
                "' exist.");
        return true;
    }
    /**
     * Will get the ObjectName of the JMSSystemResource under the domain configuration
        */
    public ObjectName fetch() throws JOUINotInEditSessionException, InstanceNotFoundException, MBeanException, ReflectionException, IOException {
        ObjectName configObject = null;
        ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
        logger.log(Level.INFO, "Lookup of JMS System Resource  " + this.getName() + " in progress ");
        // A null result means no resource with this name exists; create, delete and exist all read
        // null this way.
        configObject = (ObjectName)WeblogicFactory.getEditConnection().invoke(domainObject, "lookupJMSSystemResource", new Object[]{getName()}, new String[]{"java.lang.String"});
        return configObject;
    }

	
}
