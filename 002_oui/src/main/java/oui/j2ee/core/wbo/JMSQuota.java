/*
 * Manages a quota inside a JMS system resource through MBean operations on the edit connection.
 * Each method first resolves the system resource named by sysResource through ConfigObjectHelper.
 * It then calls lookupQuota, createQuota or destroyQuota on that resource with the quota name.
 * create reuses a quota that fetch finds and creates one only when none exists, then optionally
 * sets Shared; delete only logs a warning when the quota is absent. Both name and sysResource must
 * therefore be set before create, delete, exist or fetch is called.
 */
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
import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.exception.JOUITargetNotFoundException;
import oui.j2ee.core.exception.JOUIUnabletoGetMbeanObjectException;
import oui.j2ee.core.interfaces.ConfigObject;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

@BeanType(values = { BeanType.Type.WL_BOTH })
public class JMSQuota implements ConfigObject {
  private static final Logger logger = Logger.getLogger(JMSQuota.class.getName());

private String name = null;
  
  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

public String getSysResource() {
	return sysResource;
}

public void setSysResource(String sysResource) {
	this.sysResource = sysResource;
}

public String getIsShareableFlag() {
	return isShareableFlag;
}

public void setIsShareableFlag(String isShareableFlag) {
	
	this.isShareableFlag = isShareableFlag;
}
// Name of the JMS system resource passed to getJMSResource; every operation resolves it again, so
// it must be set before any of them runs.
private String sysResource=null;

// Raw text for the Shared attribute; null or "NA" (in any case) leaves Shared untouched, and any
// other value is parsed with Boolean.valueOf.
private String isShareableFlag=null;

  
  public void create() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException, JOUITargetNotFoundException, JOUICreateMethodFailedException, AttributeNotFoundException, InvalidAttributeValueException, JOUIDependantResourceNotFoundException, JOUIUnabletoGetMbeanObjectException, JOUIInvalidInputException, JOUINotInEditSessionException {
   
	  logger.log(Level.INFO, "Creating JMS Quota '"+this.getName()+"'");
  
    ConfigObjectHelper helper = new ConfigObjectHelper();

    ObjectName jmsResource = helper.getJMSResource(this.getSysResource());
    //Find if object already exists
    ObjectName jmsQuota = fetch();
    // Creating only when the lookup returned null lets create be run again: a second run reuses
    // the existing quota and still reapplies Shared.
    if(jmsQuota==null){
    	jmsQuota=(ObjectName) WeblogicFactory.getEditConnection().invoke(jmsResource, 
        		"createQuota", new Object[] { this.getName()}, 
        		new String[] { "java.lang.String" });
}

  // Reached with null only when the lookup found nothing and createQuota also returned null; this
  // is reported as a creation failure.
  if(jmsQuota==null){
	  
	  logger.log(Level.SEVERE, this.getName()+" JMS Quota creation failed");  
	  throw new JOUICreateMethodFailedException(MessageFormat.formatKey("jms.quota.creation.failed",this.getName()));
            }

  if(this.getIsShareableFlag()!=null && !(this.getIsShareableFlag().equalsIgnoreCase("NA")))
  {
	  logger.log(Level.INFO, "Setting attribute Shared to '"+this.getIsShareableFlag()+"'");   
	  // Boolean.valueOf gives true only for "true" in any case, so values such as "yes" or "1" set
	  // Shared to false instead of failing.
	  Attribute isshared= new Attribute("Shared" , Boolean.valueOf(this.getIsShareableFlag()));
	  WeblogicFactory.getEditConnection().setAttribute(jmsQuota, isshared);
  }
    
    logger.log(Level.INFO, "JMS Quota '"+this.getName()+"' created");    
      
  }
  
  public void delete() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException, JOUIInvalidInputException, JOUIDependantResourceNotFoundException, AttributeNotFoundException, JOUINotInEditSessionException {
    
    ConfigObjectHelper helper = new ConfigObjectHelper();

    ObjectName jmsResource = helper.getJMSResource(this.getSysResource());	      
    // destroyQuota takes the quota name rather than this ObjectName; fetch is used only to skip
    // destroying a quota that is absent.
    ObjectName jmsQuota = fetch();
    
    if(jmsQuota==null)
		{
		logger.log(Level.WARNING, "JMS Quota Started '"+this.getName()+"' does not exist");      
		}
	else{
		WeblogicFactory.getEditConnection().invoke(jmsResource,
    		    "destroyQuota", new Object[]{this.getName()},
    		    new String[]{"java.lang.String"});
	    logger.log(Level.WARNING, "JMS Quota '"+this.getName()+"' removed");
	}
	  
  }
  
  public boolean exist() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException, AttributeNotFoundException, JOUIDependantResourceNotFoundException, JOUINotInEditSessionException {

    if(fetch()==null ) {
        return false;
      }

    logger.log(Level.INFO, "JMS Quota '"+this.getName()+"' exist.");        
    return true;
  }

  // Returns what lookupQuota returns, null when the resource has no quota of this name; the system
  // resource is looked up again on every call.
  public ObjectName fetch()
  throws InstanceNotFoundException, AttributeNotFoundException, MBeanException, ReflectionException, JOUINotInEditSessionException, IOException, JOUIDependantResourceNotFoundException {
	  ObjectName configObject = null;
	  ConfigObjectHelper helper = new ConfigObjectHelper();
	    //Find JMS resource
	    ObjectName jmsResource = helper.getJMSResource(this.getSysResource());
	        
	    configObject = (ObjectName)WeblogicFactory.getEditConnection().invoke(jmsResource,
	        		"lookupQuota", new Object[] { this.getName()},
	        		new String[] { "java.lang.String" });
	       
	  return configObject;
  }

 
}
