/*
 * Looks up a WebLogic migratable target by name through the domain configuration MBean and reads
 * its migration policy from the server. The name must be set before fetch() or
 * retrieveServiceMigrationPolicy() is called, since it is the only argument of the lookup.
 */
package oui.j2ee.core.rbo;

import java.io.IOException;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.exception.JOUIUnabletoGetMbeanObjectException;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

public class MigratableTarget {

	private String name = null;
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Only stored and returned by its accessors; retrieveServiceMigrationPolicy reads the policy
	 * from the server and does not write it here.
	 */
	private String serviceMigrationPolicy = null;
	public String getServiceMigrationPolicy() {
		return serviceMigrationPolicy;
	}

	public void setServiceMigrationPolicy(String serviceMigrationPolicy) {
		this.serviceMigrationPolicy = serviceMigrationPolicy;
	}

	/** Always reports that the migratable target does not exist */
	public boolean exist() {
		return false;
	}
	
	/** This method used to look up the migratable target with this name */
	@SuppressWarnings("unused")
	public ObjectName fetch() throws NullPointerException, JOUIUnabletoConnectException, JOUINotInEditSessionException, InstanceNotFoundException, MBeanException, ReflectionException, IOException {
		
		// Calls lookupMigratableTarget with the name as its single String argument and casts the
		// result to ObjectName, so a null result passes through unchanged.
		return (ObjectName)WeblogicFactory.getDomainConnection().invoke(WeblogicFactory.getDomainConfiguration(), "lookupMigratableTarget", new Object[] {getName()}, new String[] { "java.lang.String" });
		
	}

	/** This method returns the migration policy of the migratable target */
	
	public String retrieveServiceMigrationPolicy() throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, IOException, JOUINotInEditSessionException, JOUIUnabletoGetMbeanObjectException, NullPointerException, JOUIUnabletoConnectException {
		ObjectName migratableTarget =  fetch();
		
		// A null lookup result becomes a JOUIUnabletoGetMbeanObjectException naming the target,
		// and getAttribute is never called with it.
		if (migratableTarget == null) {
	   		throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("unable.to.get.mig.target.mbean", getName()));
		}
		
		return (String)WeblogicFactory.getDomainConnection().getAttribute(migratableTarget, "MigrationPolicy");
	}
	
	
	
}
