/*
 * Changes attributes of, or invokes an operation on, a named JMX MBean through the target runtime
 * connection that WeblogicFactory supplies. Callers first fill the string fields through the
 * setters, then call setCustomAttributes() or callCustomOperation(). Both build an ObjectName from
 * mbeanObjectName, so that name must be set and well formed. Lists inside the strings use "-,"
 * between entries, and attribute entries use "-:" between name and value.
 */
package oui.j2ee.core.rbo;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.exception.JOUITargetNotFoundException;
import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.exception.JOUIUnabletoGetMbeanObjectException;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.util.CoreUtils;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

public class CustomRuntimeMBean {
	private static final Logger logger = Logger.getLogger(CustomRuntimeMBean.class.getName());


	public String getoperationName() {
		return operationName;
	}

	public void setoperationName(String operationName) {
		this.operationName = operationName;
	}

	public String getoperationSignature() {
		return operationSignature;
	}

	public void setoperationSignature(String operationSignature) {
		this.operationSignature = operationSignature;
	}

	public String getoperationParameters() {
		return operationParameters;
	}

	public void setoperationParameters(String operationParameters) {
		this.operationParameters = operationParameters;
	}



	public boolean isCallOnAllTargetsForClusters() {
		return callOnAllTargetsForClusters;
	}

	public void setCallOnAllTargetsForClusters(boolean callOnAllTargetsForClusters) {
		this.callOnAllTargetsForClusters = callOnAllTargetsForClusters;
	}

	/**
	 * Operation name, signature and parameters are read only by callCustomOperation; signature and
	 * parameters are lists split on "-,".
	 */
	private String operationName=null;
	private String operationSignature=null;
	private String operationParameters=null;
	/**
	 * Kept for callers through its accessors; neither method here reads it.
	 */
	private boolean callOnAllTargetsForClusters=false;
	
	public String getMbeanObjectName() {
		return mbeanObjectName;
	}

	public void setMbeanObjectName(String mbeanObjectName) {
		this.mbeanObjectName = mbeanObjectName;
	}

	private String mbeanObjectName=null;
	
	
	
	public String getCustomAttributes() {
		return customAttributes;
	}

	public void setCustomAttributes(String customAttributes) {
		this.customAttributes = customAttributes;
	}

	/**
	 * List of name-:value pairs joined by "-,", consumed by the no-argument setCustomAttributes.
	 */
	private String customAttributes=null;

	/**
	 * Parses customAttributes and sends one setAttribute call per entry, in list order. A failure
	 * on any entry stops the loop, leaving earlier attributes already changed. customAttributes
	 * must be non-null.
	 */
	public void setCustomAttributes() throws MalformedObjectNameException, NullPointerException, JOUIUnabletoGetMbeanObjectException, InstanceNotFoundException, AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException, IOException, JOUINotInEditSessionException{
		ObjectName mbeanObjectName = new ObjectName(this.getMbeanObjectName());
		WeblogicFactory.getTargetRuntimeService();
		ObjectName mbeanObjectInstance=ObjectName.getInstance(mbeanObjectName);
		if(mbeanObjectInstance == null) {
			logger.log(Level.SEVERE,"Unable to get MBean object instance '" + this.getMbeanObjectName() + "'");
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("unable.get.mbean.instance", this.getMbeanObjectName()));
		}
		String attributeName=null;
		String attributeValue=null;
		Attribute attribute=null;

		// Example: "Enabled-:BtrueB-,Port-:7001" yields the entries "Enabled-:BtrueB" and
		// "Port-:7001".
		String[] attributesArray=this.getCustomAttributes().split("-,");
		for (String attributeEntry : attributesArray) 
		{
			attributeName=attributeEntry.split("-:")[0];
			// The -1 limit keeps an empty value, so "Name-:" gives "". An entry with no "-:" has
			// no index 1 and throws ArrayIndexOutOfBoundsException.
			attributeValue = attributeEntry.split("-:", -1)[1];
			// A boolean value is true or false, bare or marked as BtrueB or BfalseB
			if( !attributeValue.matches("(B?)(true|false)\\1")){
				attribute=new javax.management.Attribute(attributeName,attributeValue);
			}else{
				// Stripping the B markers turns "BtrueB" into "true", so the attribute carries
				// Boolean.TRUE; any other value, such as "7001", is sent as a String.
				attributeValue = attributeValue.replaceAll("B","");
				attribute=new javax.management.Attribute(attributeName,Boolean.valueOf(attributeValue));
			}


			logger.log(Level.INFO,"Setting attribute '" + attributeName + "' value to '" + attributeValue + "' for MBean " + mbeanObjectInstance);

			WeblogicFactory.getTargetRuntimeConnection().setAttribute(mbeanObjectInstance, attribute);

		}
	}


	/**
	 * Invokes operationName on the MBean with every argument passed as a String, typed by the
	 * class names in operationSignature.
	 */
	public void callCustomOperation()
			throws MalformedObjectNameException,
			NullPointerException,
			JOUIUnabletoGetMbeanObjectException,
			InstanceNotFoundException,
			MBeanException,
			ReflectionException,
			IOException,
			AttributeNotFoundException,
			JOUITargetNotFoundException,
			JOUINotInEditSessionException,
			JOUIUnabletoConnectException
			{

		ObjectName mbeanObjectName = new ObjectName(this.getMbeanObjectName());
		WeblogicFactory.getTargetRuntimeService();
		ObjectName mbeanObjectInstance=ObjectName.getInstance(mbeanObjectName);
		if(mbeanObjectInstance == null) {
			logger.log(Level.SEVERE,"Unable to get MBean object instance '" + this.getMbeanObjectName() + "'");
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("unable.get.mbean.instance", this.getMbeanObjectName()));
		}
		// The signature decides the argument count: a blank or null signature gives zero arguments
		// and leaves the parameter string unread.
		int paramLen=CoreUtils.isEmpty(this.getoperationSignature()) ? 0 : this.getoperationSignature().split("-,").length;
		Object[] paramsArray=new Object[paramLen];
		String[] signatureArray=new String[paramLen];
		
		for(int i=0;i<paramLen;i++) {
			// Example: signature "java.lang.String-,java.lang.String" with parameters "a-," gives
			// the arguments "a" and "", because the -1 limit keeps the trailing empty value.
			// operationParameters needs at least as many entries as the signature, or this index
			// throws.
			paramsArray[i]=this.getoperationParameters().split("-,", -1)[i];
			signatureArray[i]=this.getoperationSignature().split("-,")[i];
		}
		logger.log(Level.INFO,"Calling '" + this.getoperationName() + "' in MBean '" + this.getMbeanObjectName() + "'");
		// Any value the operation returns is discarded; exceptions from the remote call propagate
		// to the caller.
		WeblogicFactory.getTargetRuntimeConnection().invoke(mbeanObjectInstance,this.getoperationName(),paramsArray,signatureArray);
		logger.log(Level.INFO,"Completed '" + this.getoperationName() + "' in MBean '" + this.getMbeanObjectName() + "'");
		

	}
}
