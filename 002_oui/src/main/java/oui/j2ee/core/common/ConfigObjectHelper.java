package oui.j2ee.core.common;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import oui.j2ee.core.exception.JOUIDependantResourceNotFoundException;
import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.util.WeblogicSecurityUtil;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

/**
 * Lookups shared by the configuration beans, over the WeblogicFactory connections. Beans of the
 * edit tree are looked up on the edit connection, so that objects created in the open edit session
 * are found too.
 */
public class ConfigObjectHelper {
	private static final Logger logger = Logger.getLogger(ConfigObjectHelper.class.getName());

	/** The default realm's DefaultAuthenticator; a missing realm or provider is thrown. */
	public ObjectName getAuthenticationProvider() throws AttributeNotFoundException, InstanceNotFoundException,
			MBeanException, ReflectionException, IOException, JOUIDependantResourceNotFoundException,
			JOUINotInEditSessionException {
		return new WeblogicSecurityUtil().getAuthenticationProvider("DefaultAuthenticator");
	}

	/** Whether member (a user or a group) belongs to group, through the authentication provider. */
	public boolean isMember(ObjectName authProvider, String group, String member) throws InstanceNotFoundException,
			MBeanException, ReflectionException, IOException, JOUINotInEditSessionException {
		Boolean isMember = (Boolean) WeblogicFactory.getDomainConnection().invoke(authProvider, "isMember",
				new Object[] { group, member, Boolean.TRUE },
				new String[] { "java.lang.String", "java.lang.String", "boolean" });
		return isMember != null && isMember.booleanValue();
	}

	/** The JMSResource bean of the named JMS system resource; a missing resource is thrown. */
	public ObjectName getJMSResource(String systemResourceName) throws AttributeNotFoundException,
			InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			JOUINotInEditSessionException, JOUIDependantResourceNotFoundException {
		ObjectName systemResource = (ObjectName) WeblogicFactory.getEditConnection().invoke(
				WeblogicFactory.getDomainConfiguration(), "lookupJMSSystemResource",
				new Object[] { systemResourceName }, new String[] { "java.lang.String" });
		if (systemResource == null) {
			logger.log(Level.INFO, "JMS system resource '" + systemResourceName + "' not found");
			throw new JOUIDependantResourceNotFoundException(
					MessageFormat.formatKey("unable.to.find.jms.system.resource", systemResourceName));
		}
		return (ObjectName) WeblogicFactory.getEditConnection().getAttribute(systemResource, "JMSResource");
	}

	/** The server, or else the cluster, of that name; null when neither exists. */
	public ObjectName getTarget(String targetName) throws InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, JOUINotInEditSessionException {
		ObjectName target = (ObjectName) WeblogicFactory.getEditConnection().invoke(
				WeblogicFactory.getDomainConfiguration(), "lookupServer", new Object[] { targetName },
				new String[] { "java.lang.String" });
		if (target == null) {
			target = (ObjectName) WeblogicFactory.getEditConnection().invoke(
					WeblogicFactory.getDomainConfiguration(), "lookupCluster", new Object[] { targetName },
					new String[] { "java.lang.String" });
		}
		return target;
	}

	/** The migratable target of that name, or null. */
	public ObjectName getMigratableTarget(String targetName) throws InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, JOUINotInEditSessionException {
		return (ObjectName) WeblogicFactory.getEditConnection().invoke(WeblogicFactory.getDomainConfiguration(),
				"lookupMigratableTarget", new Object[] { targetName }, new String[] { "java.lang.String" });
	}

	/** Whether target is already among the Targets of the bean. */
	public boolean isTargetAssociated(ObjectName bean, ObjectName target) throws AttributeNotFoundException,
			InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			JOUINotInEditSessionException {
		ObjectName[] targets = (ObjectName[]) WeblogicFactory.getEditConnection().getAttribute(bean, "Targets");
		if (targets != null) {
			for (ObjectName associated : targets) {
				if (target.equals(associated)) {
					return true;
				}
			}
		}
		return false;
	}
}
