/*
 * Removes WebLogic resources named in comma-separated property strings by building a resource
 * object for each name and calling its delete method. The setters fill the four lists, then
 * create() runs the removals in a fixed order: JMS modules, JMS servers, persistent stores, then
 * data sources. A list that is null or empty, as judged by CoreUtils.isEmpty, is skipped. The
 * delete, exist and fetch overrides do no work and report false or null.
 */
package oui.j2ee.core.wbo;

import java.io.IOException;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeMBeanException;
import javax.naming.NamingException;

import oracle.communications.platform.installer.core.spring.BeanType;

import oui.j2ee.core.exception.JOUICreateMethodFailedException;
import oui.j2ee.core.exception.JOUIDependantResourceNotFoundException;
import oui.j2ee.core.exception.JOUIDeploymentException;
import oui.j2ee.core.exception.JOUIEncryptionFailedException;
import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.exception.JOUINotSupportedException;
import oui.j2ee.core.exception.JOUITargetNotFoundException;
import oui.j2ee.core.exception.JOUIUnDeploymentException;
import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.exception.JOUIUnabletoGetMbeanObjectException;
import oui.j2ee.core.interfaces.ConfigObject;
import oui.j2ee.core.util.CoreUtils;

@BeanType(values = BeanType.Type.WL_BOTH)
public class WebLogicCleanup implements ConfigObject {

	/**
	 * Comma-separated JMS module names; while null, create() removes no modules.
	 */
	private String jmsModuleNames = null;

	public String getJmsModuleNames() {
		return jmsModuleNames;
	}

	public void setJmsModuleNames(String jmsModuleNames) {
		this.jmsModuleNames = jmsModuleNames;
	}

	public String getJmsServerNames() {
		return jmsServerNames;
	}

	public void setJmsServerNames(String jmsServerNames) {
		this.jmsServerNames = jmsServerNames;
	}

	public String getPersistentStoreNames() {
		return persistentStoreNames;
	}

	public void setPersistentStoreNames(String persistentStoreNames) {
		this.persistentStoreNames = persistentStoreNames;
	}

	/**
	 * Reads and writes the dataSources field, which create() reads directly rather than through
	 * this getter.
	 */
	public String getSimpleDataSources() {
		return dataSources;
	}

	public void setSimpleDataSources(String simpleDataSources) {
		this.dataSources = simpleDataSources;
	}

	/**
	 * Comma-separated lists in the same format as jmsModuleNames; persistentStoreNames feeds two
	 * separate loops in create().
	 */
	private String jmsServerNames = null;
	private String persistentStoreNames = null;
	private String dataSources = null;

	/**
	 * Removal happens in the create step of the ConfigObject contract. An exception from any
	 * delete call leaves create() at once, so later names in that list and all later lists are not
	 * processed.
	 */
	@Override
	public void create() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			JOUITargetNotFoundException, JOUICreateMethodFailedException, AttributeNotFoundException,
			InvalidAttributeValueException, JOUIDependantResourceNotFoundException, JOUIUnabletoGetMbeanObjectException,
			JOUIEncryptionFailedException, JOUIInvalidInputException, RuntimeMBeanException,
			JOUINotInEditSessionException, JOUIUnDeploymentException, JOUIDeploymentException,
			JOUINotSupportedException, NullPointerException, JOUIUnabletoConnectException, MalformedObjectNameException, NamingException {
		
		if(!CoreUtils.isEmpty(getJmsModuleNames())) {
			// String.split drops trailing empty strings, so "a, b," yields "a" and " b", and trim
			// turns the second into "b" before it becomes a resource name.
			String[] names = getJmsModuleNames().split(",");
			for (String name : names) {
				JMSSystemResource module = new JMSSystemResource();
				module.setName(name.trim());
				module.delete();
			}
		}
		
		if(!CoreUtils.isEmpty(getJmsServerNames())) {
			String[] names = getJmsServerNames().split(",");
			for (String name : names) {
				JMSServer server = new JMSServer();
				server.setName(name.trim());
				server.delete();
			}
		}
		
		// Persistent store names may refer to either file stores or JDBC stores
		if(!CoreUtils.isEmpty(getPersistentStoreNames())) {
			String[] names = getPersistentStoreNames().split(",");
			for (String name : names) {
				FileStore fstore = new FileStore();
				fstore.setName(name.trim());
				// The same name list is walked again below for JDBC stores, so each name gets one
				// delete call as a file store and another as a JDBC store.
				fstore.delete();
			}
		}
		
		if(!CoreUtils.isEmpty(getPersistentStoreNames())) {
			String[] names = getPersistentStoreNames().split(",");
			for (String name : names) {
				JDBCStore jstore = new JDBCStore();
				jstore.setName(name.trim());
				jstore.delete();
			}
		}
		
		if(!CoreUtils.isEmpty(dataSources)) {
			String[] names = dataSources.split(",");
			for (String name : names) {
				JDBCDataSource jsource = new JDBCDataSource();
				jsource.setName(name.trim());
				jsource.delete();
			}
		}
		
	}

	/**
	 * Does nothing; all cleanup for this object is done by create().
	 */
	@Override
	public void delete() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			JOUINotInEditSessionException, AttributeNotFoundException {

	}

	@Override
	public boolean exist() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			AttributeNotFoundException, JOUINotInEditSessionException {
		// Always reports that this object does not exist.
		return false;
	}

	@Override
	public ObjectName fetch() throws JOUINotInEditSessionException, InstanceNotFoundException, MBeanException,
			ReflectionException, IOException {
		// Returns no MBean object name for this object.
		return null;
	}

}
