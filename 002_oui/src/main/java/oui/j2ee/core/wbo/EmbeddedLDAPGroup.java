/*
 * Creates, updates, deletes and nests one group in a WebLogic domain's embedded LDAP store by
 * invoking operations on the authentication provider MBean that ConfigObjectHelper returns.
 * Callers set the name, description and optional parent group, then call create or delete. create
 * either updates an existing group's description or creates the group, checks again that it
 * exists, and then nests it under the parent group if one is given. Every operation fetches the
 * provider again and calls it through WeblogicFactory's runtime connection, so no MBean handle is
 * kept between calls.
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
import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.exception.JOUITargetNotFoundException;
import oui.j2ee.core.exception.JOUIUnabletoGetMbeanObjectException;
import oui.j2ee.core.interfaces.ConfigObject;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

@BeanType(values={BeanType.Type.WL_BOTH,BeanType.Type.LDAP_EMBEDDED})
public class EmbeddedLDAPGroup implements ConfigObject {

	private final static Logger logger = Logger
			.getLogger(EmbeddedLDAPGroup.class.getName());

	public String getName() {
		return name;
	}

	// This field is public and also settable. create treats null, a blank string or "NA" in any
	// letter case as no parent group.
	public String parentGroup = null;

	public String getParentGroup() {
		return parentGroup;
	}

	public void setParentGroup(String parentGroup) {
		this.parentGroup = parentGroup;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	// Key for the group in every provider call made by create, delete and exist(); descr is sent
	// only by create.
	private String name = null;
	private String descr = null;

	public void create() throws InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, JOUITargetNotFoundException,
			JOUICreateMethodFailedException, AttributeNotFoundException,
			InvalidAttributeValueException,
			JOUIDependantResourceNotFoundException,
			JOUIUnabletoGetMbeanObjectException, JOUIInvalidInputException,
			JOUINotInEditSessionException {
		logger.log(Level.INFO, "Creating Embedded LDAP group '" + getName() + "'");
		ConfigObjectHelper configHelper = new ConfigObjectHelper();

		ObjectName authProvider = configHelper.getAuthenticationProvider();
		// An existing group only has its description replaced through setGroupDescription, so a
		// second create updates the group instead of failing. Otherwise createGroup adds it with
		// the same two arguments.
		if (exist()) {
			WeblogicFactory
					.getRuntimeConnection()
					.invoke(authProvider,
							"setGroupDescription",
							new Object[] { getName(), getDescr() },
							new String[] { "java.lang.String",
									"java.lang.String" });
		} else {

			WeblogicFactory
					.getRuntimeConnection()
					.invoke(authProvider,
							"createGroup",
							new Object[] { getName(), getDescr() },
							new String[] { "java.lang.String",
									"java.lang.String" });
		}

		// A second groupExists call makes sure the provider now holds the group, so an operation
		// that returned but left no group still ends in JOUICreateMethodFailedException.
		if (!exist()) {
			logger.log(Level.SEVERE,"Unable to create Embedded LDAP group '" + getName() + "' on  authentication provider '"
					+ authProvider + "'");
			throw new JOUICreateMethodFailedException(MessageFormat.formatKey("unable.to.create.embedded.ldap.group",getName(), authProvider));
		}
		logger.log(Level.INFO, "Embedded LDAP group '" + getName() + "' created on  authentication provider '"
				+ authProvider + "'");
		// "NA" means no parent group
		if (getParentGroup() != null && getParentGroup().trim().length() != 0 && ! getParentGroup().equalsIgnoreCase("NA"))
			addMemberToGroup(getName(), getParentGroup());
	}

	// Adds the group as a member to parent group by given name in the paremeter
	// @param name of the group
	// @param name of the parent Group
	public void addMemberToGroup(String groupName, String parentGroup)
			throws AttributeNotFoundException, InstanceNotFoundException,
			MBeanException, ReflectionException,
			JOUIDependantResourceNotFoundException, IOException,
			JOUINotInEditSessionException {
		// Both names are checked before any change, so a missing group or parent fails with
		// JOUIDependantResourceNotFoundException and nothing is added.
		logger.log(Level.INFO,"Assigning Embedded LDAP group '" + groupName + "' to another Embedded LDAP group '" + parentGroup + "'");
		if (!exist(groupName)) {
			logger.log(Level.SEVERE, "Embedded LDAP group '" + groupName + "' does not exist");
			throw new JOUIDependantResourceNotFoundException(MessageFormat.formatKey("embedded.ldap.group.does.not.exist",
							groupName));
		}
		if (!exist(parentGroup)) {
			logger.log(Level.SEVERE, "Embedded LDAP group '" + parentGroup + "' does not exist");
			throw new JOUIDependantResourceNotFoundException(MessageFormat.formatKey("embedded.ldap.group.does.not.exist",
							parentGroup));
		}

		ConfigObjectHelper configHelper = new ConfigObjectHelper();
		ObjectName authProvider = configHelper.getAuthenticationProvider();
		// The call is skipped for an existing member, so a repeat changes nothing. The operation
		// takes the parent first and the member second, the reverse of this method's parameters:
		// addMemberToGroup("Ops", "Admins") invokes addMemberToGroup("Admins", "Ops"), which makes
		// Ops a member of Admins.
		if (!configHelper.isMember(authProvider, parentGroup, groupName)) {
			WeblogicFactory.getRuntimeConnection().invoke(authProvider,
					"addMemberToGroup",
					new Object[] { parentGroup, groupName },
					new String[] { "java.lang.String", "java.lang.String" });
			logger.log(Level.INFO,"Embedded LDAP group '" + groupName  + "' is a now a member of Embedded LDAP group '" + parentGroup + "'");
		}

	}

	public void delete() throws InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, JOUIInvalidInputException,
			AttributeNotFoundException,
			JOUIDependantResourceNotFoundException, JOUINotInEditSessionException {
		ConfigObjectHelper configHelper = new ConfigObjectHelper();
		ObjectName authProvider = configHelper.getAuthenticationProvider();
		// A missing group is not an error: delete only logs a warning and returns, so it can be
		// repeated.
		if (exist()) {
			logger.log(Level.INFO, "Using authentication provider '" + authProvider + "'");
			WeblogicFactory
					.getRuntimeConnection()
					.invoke(authProvider, "removeGroup",
							new Object[] { getName() },
							new String[] { "java.lang.String" });
			logger.log(Level.WARNING, "Embedded LDAP group '" + getName() + "' removed");
		} else {
			logger.log(Level.WARNING,"Embedded LDAP group '" + getName() + "' does not exist");
		}
	}

	public boolean exist() throws InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, AttributeNotFoundException,
			JOUIDependantResourceNotFoundException, JOUINotInEditSessionException {
		boolean exist = false;
		ConfigObjectHelper configHelper = new ConfigObjectHelper();
		ObjectName authProvider = configHelper.getAuthenticationProvider();
		// The groupExists result is cast to Boolean and unboxed, and each call logs the outcome at
		// INFO.
		exist = (Boolean) WeblogicFactory.getRuntimeConnection().invoke(
				authProvider, "groupExists", new Object[] { getName() },
				new String[] { "java.lang.String" });
		if (exist)
			logger.log(Level.INFO, "Embedded LDAP group '" + getName() + "' exist");
		else
			logger.log(Level.INFO, "Embedded LDAP group '" + getName() + "' does not exist");

		return exist;
	}

	// Makes the same check as exist(), but for any group name instead of this object's name;
	// addMemberToGroup uses it for both groups.
	public boolean exist(String grpName) throws InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, AttributeNotFoundException,
			JOUIDependantResourceNotFoundException, JOUINotInEditSessionException {
		boolean exist = false;
		ConfigObjectHelper configHelper = new ConfigObjectHelper();
		ObjectName authProvider = configHelper.getAuthenticationProvider();
		exist = (Boolean) WeblogicFactory.getRuntimeConnection().invoke(
				authProvider, "groupExists", new Object[] {grpName },
				new String[] { "java.lang.String" });
		if (exist)
			logger.log(Level.INFO, "Embedded LDAP group '" + grpName + "' exist");
		else
			logger.log(Level.INFO, "Embedded LDAP group '" + grpName + "' does not exist");

		return exist;
	}

	@Override
	public ObjectName fetch() {
		// Returns null without any lookup.
		return null;
	}
}
