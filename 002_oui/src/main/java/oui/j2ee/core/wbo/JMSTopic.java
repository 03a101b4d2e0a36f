package oui.j2ee.core.wbo;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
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
import oui.j2ee.core.exception.JOUIUnabletoGetMbeanObjectException;
import oui.j2ee.core.interfaces.ConfigObject;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

/**
 * This class will be used to create and manage a jmsTopic
 */

@BeanType(values=BeanType.Type.WL_STANDALONE)
public class JMSTopic implements ConfigObject {
	
	private final static Logger logger = Logger.getLogger(JMSTopic.class.getName());
	
	
	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the sysResource
	 */
	public String getSysResource() {
		return this.sysResource;
	}

	/**
	 * @param sysResource
	 *            the sysResource to set
	 */
	public void setSysResource(String sysResource) {
		this.sysResource = sysResource;
	}

	/**
	 * @return the jndiName
	 */
	public String getJndiName() {
		return this.jndiName;
	}

	/**
	 * @param jndiName
	 *            the jndiName to set
	 */
	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	/**
	 * @return the localJndiName
	 */
	public String getLocalJndiName() {
		return this.localJndiName;
	}

	/**
	 * @param localJndiName
	 *            the localJndiName to set
	 */
	public void setLocalJndiName(String localJndiName) {
		this.localJndiName = localJndiName;
	}

	/**
	 * @return the subDeployment
	 */
	public String getSubDeployment() {
		return this.subDeployment;
	}

	/**
	 * @param subDeployment
	 *            the subDeployment to set
	 */
	public void setSubDeployment(String subDeployment) {
		this.subDeployment = subDeployment;
	}

	/**
	 * @return the errorDestination
	 */
	public String getErrorDestination() {
		return this.errorDestination;
	}

	/**
	 * @param errorDestination
	 *            the errorDestination to set
	 */
	public void setErrorDestination(String errorDestination) {
		this.errorDestination = errorDestination;
	}

	/**
	 * @return the expirationPolicy
	 */
	public String getExpirationPolicy() {
		return this.expirationPolicy;
	}

	/**
	 * @param expirationPolicy
	 *            the expirationPolicy to set
	 */
	public void setExpirationPolicy(String expirationPolicy) {
		this.expirationPolicy = expirationPolicy;
	}

	/**
	 * @return the redeliveryLimit
	 */
	public String getRedeliveryLimit() {
		return this.redeliveryLimit;
	}

	/**
	 * @param redeliveryLimit
	 *            the redeliveryLimit to set
	 */
	public void setRedeliveryLimit(String redeliveryLimit) {
		this.redeliveryLimit = redeliveryLimit;
	}

	/**
	 * @return the redeliveryDelay
	 */
	public Long getRedeliveryDelay() {
		return this.redeliveryDelay;
	}

	/**
	 * @param redeliveryDelay
	 *            the redeliveryDelay to set
	 */
	public void setRedeliveryDelay(Long redeliveryDelay) {
		this.redeliveryDelay = redeliveryDelay;
	}

	/**
	 * Name - MBean Attribute Name
	 */
	private String name	= null;

	/**
	 * Name of the JMS System Resource holding the topic
	 */
	private String sysResource	= null;

	
	/**
	 * JNDIName - MBean Attribute Name
	 */
	private String jndiName	= null;


	/**
	 * LocalJNDIName - MBean Attribute Name
	 */
	private String localJndiName	= null;


	/**
	 *              SubDeploymentName - MBean Attribute Name
	 */
	private String subDeployment	= null;

	/**
	 *              ErrorDestination - WebLogic Attribute Name
	 */
	private String errorDestination	= null;

	/**
	 *              ExpirationPolicy - MBean Attribute Name
	 */
	private String expirationPolicy	= null;

	/**
	 *              RedeliveryLimit - MBean Attribute Name
	 */
	private String redeliveryLimit	= null;

	/**
	 *              RedeliveryDelay - MBean Attribute Name
	 */
	private Long redeliveryDelay	= null;

	
	/** This method will create a jmsTopic and set all the attributes
	 * passed into this class.
	 */
	public void create() throws	InstanceNotFoundException, MBeanException, 
	ReflectionException, IOException, JOUITargetNotFoundException, JOUICreateMethodFailedException, AttributeNotFoundException,
	InvalidAttributeValueException, JOUIDependantResourceNotFoundException, JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException {
		createImpl();
	}

	/**
	 * A topic of the same name is reused when one exists, and every non-null field is then applied
	 * to it. A rerun therefore overwrites those attributes and leaves the ones whose fields are
	 * null as they are. Steps run in order and are not undone if a later one throws.
	 */
	private void createImpl() throws InstanceNotFoundException, MBeanException, 
	ReflectionException, IOException, JOUITargetNotFoundException, JOUICreateMethodFailedException, AttributeNotFoundException,
	InvalidAttributeValueException, JOUIDependantResourceNotFoundException, JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException{
		logger.log(Level.INFO, "Creating JMS Topic '" + 
				getName() + "'");

		// The topic, its lookup and the error destination all live under the JMS resource of the
		// named system resource, not directly under the domain.
		ConfigObjectHelper helper = new ConfigObjectHelper();

		//-----------------------------------------------------------------//
		//STEP-1:Get handle of jmsSysRes object
		//-----------------------------------------------------------------//
		ObjectName jmsResource = helper.getJMSResource(this.getSysResource());

		//-----------------------------------------------------------------//
		//STEP-2:Create/Get JMSTopic Object
		//-----------------------------------------------------------------//
		ObjectName jmsTopic = fetch();
		if (jmsTopic == null){
			// createTopic is invoked on the JMS resource, so the topic belongs to that system
			// resource.
			jmsTopic = (ObjectName)WeblogicFactory.getEditConnection().invoke(jmsResource, "createTopic", new Object[]{getName()}, new String[]{"java.lang.String"});
		}
		//check whether object created or not
		if (jmsTopic == null){
			logger.log(Level.SEVERE, getName() + " JMS Topic creation failed"); 
			throw new JOUICreateMethodFailedException(MessageFormat.formatKey("jms.topic.creation.failed", getName()));
		}

		//-----------------------------------------------------------------//
		//STEP-3:Set the JNDIName attribute
		//-----------------------------------------------------------------//
		if(getJndiName() != null)
		{
			logger.log(Level.INFO, "Setting atribute JNDIName to '" + 
					getJndiName() + "'");
			Attribute jndiName = new Attribute("JNDIName", getJndiName());
			WeblogicFactory.getEditConnection().setAttribute(jmsTopic, jndiName);

		}
		//-----------------------------------------------------------------//
		//STEP-4:Set the LocalJNDIName attribute
		//-----------------------------------------------------------------//
		if(getLocalJndiName() != null)
		{

			logger.log(Level.INFO, "Setting atribute LocalJNDIName to '" + 
					getLocalJndiName() + "'");
			Attribute jndiName = new Attribute("LocalJNDIName", getLocalJndiName());
			WeblogicFactory.getEditConnection().setAttribute(jmsTopic, jndiName);

		}

		//-----------------------------------------------------------------//
		//STEP-5:Set the SubDeploymentName attribute
		//-----------------------------------------------------------------//
		if(getSubDeployment() != null)
		{    
			logger.log(Level.INFO, "Setting atribute SubDeploymentName to '" + 
					getSubDeployment() + "'");
			Attribute subDeplName = new Attribute("SubDeploymentName", getSubDeployment());
			WeblogicFactory.getEditConnection().setAttribute(jmsTopic, subDeplName);
		}

		//-----------------------------------------------------------------//
		//STEP-6:Get handle of DeliveryFailureParams Object
		//-----------------------------------------------------------------//
		ObjectName deliveryFailureParams = (ObjectName) WeblogicFactory.getEditConnection().getAttribute(jmsTopic, "DeliveryFailureParams");

		//-----------------------------------------------------------------//
		//STEP-7:Set ExpirationPolicy attribute for jmsTopic
		//-----------------------------------------------------------------//

		if(getExpirationPolicy() != null)
		{    
			// ExpirationPolicy is set on the DeliveryFailureParams child bean, as are
			// RedeliveryLimit and ErrorDestination, not on the topic itself. That bean is fetched
			// even when none of the three is set.
			logger.log(Level.INFO, "Setting attribute DeliveryFailureParams>ExpirationPolicy" + 
			" to '" + getExpirationPolicy() + "'");

			Attribute expPol = new Attribute("ExpirationPolicy", getExpirationPolicy());
			WeblogicFactory.getEditConnection().setAttribute(deliveryFailureParams, expPol);
		}

		//-----------------------------------------------------------------//
		//STEP-8:Set RedeliveryLimit attribute for jmsTopic
		//-----------------------------------------------------------------//
		if(getRedeliveryLimit() != null)
		{    
			logger.log(Level.INFO, "Setting attribute DeliveryFailureParams>RedeliveryLimit" + 
			" to '" + getRedeliveryLimit() + "'");

			// The limit is kept as a String but sent as an Integer, so "5" becomes 5. A
			// non-numeric value throws NumberFormatException after the JNDI names, subdeployment
			// and expiration policy have already been applied.
			Attribute redeliveryLimit = new Attribute("RedeliveryLimit", Integer.parseInt(getRedeliveryLimit()));
			WeblogicFactory.getEditConnection().setAttribute(deliveryFailureParams, redeliveryLimit);
		}

		//-----------------------------------------------------------------//
		//STEP-9:Get handle of DeliveryParamsOverrides Object
		//-----------------------------------------------------------------//
		ObjectName deliveryParamsOverrides = (ObjectName) WeblogicFactory.getEditConnection().getAttribute(jmsTopic, "DeliveryParamsOverrides");

		//-----------------------------------------------------------------//
		//STEP-10:Set RedeliveryDelay attribute for jmsTopic
		//-----------------------------------------------------------------//
		if(getRedeliveryDelay() != null)
		{    
			// RedeliveryDelay is set on DeliveryParamsOverrides, a different child bean from the
			// one above, and the Long is sent without conversion.
			logger.log(Level.INFO, "Setting attribute DeliveryParamsOverrides>RedeliveryDelay" + 
			" to '" + getRedeliveryDelay() + "'");

			Attribute redeliveryDelay = new Attribute("RedeliveryDelay", getRedeliveryDelay());
			WeblogicFactory.getEditConnection().setAttribute(deliveryParamsOverrides, redeliveryDelay);
		}

		//-----------------------------------------------------------------//
		//STEP-11:Get handle of error destination
		//-----------------------------------------------------------------//
		if(getErrorDestination() != null)
		{    
			ObjectName errDestObj = null;
			// The lookup uses lookupTopic in this same JMS resource, so a queue with that name, or
			// a topic in another resource, is not found.
			errDestObj = (ObjectName) WeblogicFactory.getEditConnection().invoke(jmsResource, "lookupTopic", new Object[]{getErrorDestination()}, new String[]{"java.lang.String"});
			//the error destination must be an existing topic in the same resource
			if (errDestObj == null) {
				logger.log(Level.INFO, "Error destination  '" + 
				getErrorDestination() + "' is not a Topic");
				// This is thrown after the earlier attributes have been set, so the topic keeps
				// them.
				throw new JOUIDependantResourceNotFoundException(MessageFormat.formatKey("err.destination.not.topic", getErrorDestination()));
			}

			logger.log(Level.INFO, "Setting attribute DeliveryFailureParams>ErrorDestination" + 
			" to '" + getErrorDestination() + "'");

			// The attribute takes the destination's ObjectName, not its name string, which is why
			// the lookup above is needed.
			Attribute errDestination = new Attribute("ErrorDestination", errDestObj);
			WeblogicFactory.getEditConnection().setAttribute(deliveryFailureParams, errDestination);
		}
		logger.log(Level.INFO, "JMS Topic '" + 
				getName() + "' created");
	}
	/**
	 * This method will delete the jmsTopic
	 */
	public void delete() throws	InstanceNotFoundException, MBeanException, 
	ReflectionException, IOException, JOUIDependantResourceNotFoundException, AttributeNotFoundException, JOUINotInEditSessionException {
		ConfigObjectHelper helper = new ConfigObjectHelper();
		// The JMS resource is resolved before the topic because destroyTopic is invoked on the
		// resource that holds the topic.
		ObjectName jmsResource = helper.getJMSResource(this.getSysResource());
		ObjectName jmsTopic = fetch();

		// A missing topic is only logged, so deleting twice does not fail.
		if(jmsTopic == null) {
			logger.log(Level.WARNING, "JMS Topic '" + this.getName() + 
			"' does not exist");
		}else {

			WeblogicFactory.getEditConnection().invoke(jmsResource, "destroyTopic", new Object[]{jmsTopic}, new String[]{"javax.management.ObjectName"});
			logger.log(Level.WARNING, "JMS Topic '" + this.getName() + 
			"' removed");
		}

	}

	/**
	 * Checks to see if this object already exist in the WLS domain
	 */
	public boolean exist() throws InstanceNotFoundException, MBeanException, 
	ReflectionException, IOException, AttributeNotFoundException, JOUINotInEditSessionException, JOUIDependantResourceNotFoundException {
		// Only the name is checked within the system resource; the topic's attributes are not
		// compared.
		if(fetch() == null){
			return false;
		}
		logger.log(Level.INFO, "JMS Topic '" + this.getName() + 
		"' exist.");
		return true;
	}

	/**
	 * Will get the ObjectName of the jmsTopic under the JMS resource of the
	 * JMSSystemResource
	 */
	public ObjectName fetch() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException, JOUINotInEditSessionException, AttributeNotFoundException, JOUIDependantResourceNotFoundException {
		ObjectName configObject = null;
		ConfigObjectHelper helper = new ConfigObjectHelper();
		ObjectName jmsResource = helper.getJMSResource(this.getSysResource());
		// Returns null when the resource holds no topic of this name. create, delete and exist
		// treat that null as absent.
		configObject = (ObjectName)WeblogicFactory.getEditConnection().invoke(jmsResource, "lookupTopic", new Object[]{getName()}, new String[]{"java.lang.String"});
		return configObject;
	}

}
