/*
 * Creates, updates, looks up and removes a named authentication provider in the default security
 * realm of a WebLogic domain through JMX calls. The setters hold the provider settings as strings.
 * create() finds the provider with fetch() and creates it through the realm when it is absent. It
 * then writes host, port, principal, credential, control flag and base DNs as MBean attributes,
 * and moves a newly created provider to the front of the realm's provider list. delete() and
 * exist() resolve the provider through fetch(), which looks it up by the name from setName, so the
 * name must be set before any of these calls.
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

import oui.j2ee.core.common.DefaultSecureObject;
import oui.j2ee.core.exception.JOUICreateMethodFailedException;
import oui.j2ee.core.exception.JOUIDependantResourceNotFoundException;
import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.exception.JOUINotSupportedException;
import oui.j2ee.core.exception.JOUITargetNotFoundException;
import oui.j2ee.core.exception.JOUIUnabletoGetMbeanObjectException;
import oui.j2ee.core.interfaces.ConfigObject;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.util.CoreUtils;
import oui.j2ee.core.util.WeblogicSecurityUtil;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

@BeanType(values = { BeanType.Type.WL_BOTH, BeanType.Type.LDAP_EXTERNAL })
public class LDAPAuthenticationProvider extends DefaultSecureObject
		implements ConfigObject {
	private static final Logger logger = Logger
			.getLogger(LDAPAuthenticationProvider.class.getName());
	
	private String controlFlag = null;
	public String getControlFlag() {
		return controlFlag;
	}

	public void setControlFlag(String controlFlag) {
		this.controlFlag = controlFlag;
	}

	private String name = null;
	// Key passed to WeblogicSecurityUtil.getSecurityProviderType in create(); a null result there
	// means the type is unsupported, and create() throws before anything is created.
	private String providerTypeName = null;
	public String getProviderTypeName() {
		return providerTypeName;
	}

	public void setProviderTypeName(String providerTypeName) {
		this.providerTypeName = providerTypeName;
	}

	public String getName() {
		return name;
	}

	public void setName(String providerName) {
		this.name = providerName;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	// Passes the stored credential, with the secure variables inherited from DefaultSecureObject,
	// through CoreUtils.getSecuredValueIfPresent; create() writes this result, not the raw field,
	// to the Credential attribute.
	public String getCredential() {
		return CoreUtils.getSecuredValueIfPresent(getSecureVariables(), credential);
	}

	public void setCredential(String credential) {
		this.credential = credential;
	}

	public String getUserBaseDN() {
		return userBaseDN;
	}

	public void setUserBaseDN(String userBaseDN) {
		this.userBaseDN = userBaseDN;
	}

	public String getGroupBaseDN() {
		return groupBaseDN;
	}

	public void setGroupBaseDN(String groupBaseDN) {
		this.groupBaseDN = groupBaseDN;
	}

	// Settings kept as strings; port becomes an Integer only in create(), so a non-numeric value
	// is accepted here and rejected there.
	private String host = null;
	private String port = null;
	private String principal = null;
	private String credential = null;
	private String userBaseDN = null;
	private String groupBaseDN = null;

	// Creates the provider only if fetch() finds none, then overwrites every attribute, so calling
	// it again for an existing provider updates its settings in place without moving it in the
	// list.
	public void create() throws InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, JOUITargetNotFoundException,
			JOUICreateMethodFailedException, AttributeNotFoundException,
			InvalidAttributeValueException,
			JOUIDependantResourceNotFoundException,
			JOUIUnabletoGetMbeanObjectException, JOUIInvalidInputException,
			JOUINotSupportedException, JOUINotInEditSessionException {

		logger.log(Level.INFO, "Creating LDAP Authentication Provider '" + getName() + "'");

		WeblogicSecurityUtil wlsUtil = new WeblogicSecurityUtil();

		String providerType = wlsUtil.getSecurityProviderType(getProviderTypeName());
		
		// get default realm object from domain configuration
		ObjectName defaultRealmObj = WeblogicSecurityUtil.getDefaultRealmObject();
		
		// Stays true when fetch() finds the provider and is cleared only after a new one is
		// created; it decides whether the reorder step at the end runs.
		boolean exist = true;
		
		if ( providerType == null) {
			logger.log(Level.SEVERE, "Authentication provider '" +
				getProviderTypeName() + "' is not supported by the installer");
			throw new JOUINotSupportedException(MessageFormat
					.formatKey("authentication.provider.not.supported",
							getProviderTypeName()));
		} else {
			// The provider list is read below before any creation, so its length marks where a
			// newly created provider sits in the list read again at the end.
			logger.log(Level.INFO, "Using authentication provider type '" + providerType + "'");

			// Creating a local array to hold the current authentication
			// providers list
			ObjectName[] existingAuthenticationProviders = (ObjectName[]) WeblogicFactory.getEditConnection()
					.getAttribute(defaultRealmObj, "AuthenticationProviders");

			// get the LDAP authentication provider from the domain  
			ObjectName authProvider = fetch();

			// A null from fetch() means no provider has this name; createAuthenticationProvider on
			// the realm takes the name and the resolved type string.
			if (authProvider == null) {
				
				// create the LDAP authentication provider
				authProvider = (ObjectName) WeblogicFactory.getEditConnection().invoke(defaultRealmObj,
						"createAuthenticationProvider", new Object[] {
						getName(), providerType },
						new String[] { "java.lang.String", "java.lang.String" });
				exist = false;
			}

			// Still null only when the create call returned nothing, in which case the method
			// stops with JOUICreateMethodFailedException.
			if (authProvider == null) {
				logger.log(Level.SEVERE, getName() + " LDAP Authentication provider creation failed");
				throw new JOUICreateMethodFailedException(MessageFormat
						.formatKey("authentication.provider.creation.failed",
								getName()));
			}

			// setting attribute values of LDAP authentication provider
			Integer portNum = null;
			
			// The port is parsed before any attribute is written, so a bad value such as "38x", or
			// a null port, which Integer.parseInt also rejects, ends in JOUIInvalidInputException
			// with no attribute changed; a provider created just above is not removed here.
			try {
				portNum = Integer.parseInt(getPort());
			} catch (NumberFormatException e) {
				logger.log(Level.SEVERE, "Port '" + getPort() + "' is not an integer");
				throw new JOUIInvalidInputException(
						MessageFormat.formatKey("port.number.is.not.int",
							getPort()));
			}

			// Host Name
			logger.log(Level.INFO, "Setting atribute Host to '" + getHost() + "'");

			Attribute hostAttr = new Attribute("Host", getHost());

			WeblogicFactory.getEditConnection().setAttribute(authProvider, hostAttr);

			// Port
			logger.log(Level.INFO, "Setting atribute Port to '" + portNum + "'");

			// Written as an Integer rather than the stored string, for example "389" becomes 389.
			Attribute portAttr = new Attribute("Port", portNum);

			WeblogicFactory.getEditConnection().setAttribute(authProvider, portAttr);

			// Principal

			logger.log(Level.INFO, "Setting atribute Principal to '" + getPrincipal() + "'");

			Attribute principalAttr = new Attribute("Principal",
					getPrincipal());

			WeblogicFactory.getEditConnection().setAttribute(authProvider, principalAttr);

			// Credential

			logger.log(Level.INFO,"Setting Credential attribute");

			Attribute credentialAttr = new Attribute("Credential", getCredential());

			WeblogicFactory.getEditConnection().setAttribute(authProvider, credentialAttr);

			// Control Flag
			logger.log(Level.INFO,"Setting atribute ControlFlag to '" + getControlFlag() + "'");

			Attribute controlFlag = new Attribute("ControlFlag", getControlFlag());

			WeblogicFactory.getEditConnection().setAttribute(authProvider, controlFlag);

			// User Base DN

			logger.log(Level.INFO, "Setting atribute UserBaseDN to '" + getUserBaseDN() + "'");

			Attribute userBaseDNAttr = new Attribute("UserBaseDN", getUserBaseDN());

			WeblogicFactory.getEditConnection().setAttribute(authProvider, userBaseDNAttr);

			// GroupBase DN

			logger.log(Level.INFO, "Setting atribute GroupBaseDN to '" + getGroupBaseDN() + "'");

			Attribute groupBaseDNAttr = new Attribute("GroupBaseDN", getGroupBaseDN());

			WeblogicFactory.getEditConnection().setAttribute(authProvider, groupBaseDNAttr);

			// Reordering the LDAP authentication provider to the front of the list

			if ( exist == false ) {

				// Only a newly created provider is moved. The list is read again, the entry at the
				// index equal to the old count is taken as the new provider and placed first, and
				// the old entries follow in their order: old [A, B] with new list [A, B, N] gives
				// [N, A, B].
				logger.log(Level.INFO, "Reordering the new authentication provider to the first in the list of authentication providers");

				int existingAuthProvidersCount = 0;

				ObjectName[] newAuthenticationProviders = (ObjectName[]) WeblogicFactory.getEditConnection()
						.getAttribute(defaultRealmObj, "AuthenticationProviders");

				ObjectName[] orderedAuthProviderList = null;

				if ((existingAuthenticationProviders != null)
						&& (newAuthenticationProviders != null)) {

					existingAuthProvidersCount = existingAuthenticationProviders.length;

					orderedAuthProviderList = new ObjectName[existingAuthProvidersCount + 1];

					orderedAuthProviderList[0] = newAuthenticationProviders[existingAuthProvidersCount];

					for (int i = 0; i < existingAuthProvidersCount; ++i) {

						orderedAuthProviderList[i + 1] = existingAuthenticationProviders[i];
					}

				}

				Attribute newOrderedListAttr = new Attribute(
						"AuthenticationProviders", orderedAuthProviderList);

				// Writing the whole array back to the realm's AuthenticationProviders attribute is
				// what changes the order.
				WeblogicFactory.getEditConnection().setAttribute(defaultRealmObj,
						newOrderedListAttr);
			}
		}
	}


	/*
	 * deletes the LDAP authentication provider from the domain
	 */
	public void delete() throws InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, JOUINotInEditSessionException,
			JOUIInvalidInputException, JOUIDependantResourceNotFoundException,
			AttributeNotFoundException {
		ObjectName defaultRealmObj = WeblogicSecurityUtil.getDefaultRealmObject();		
		ObjectName authProvider = fetch();

		// A missing provider is only logged, so delete() can be called for a name that was never
		// created; otherwise destroyAuthenticationProvider on the realm removes the ObjectName
		// found by fetch().
		if (authProvider == null) {
			logger.log(Level.INFO, "Authentication provider '" + getName() + "' does not exist");
		} else {

			WeblogicFactory.getEditConnection().invoke(defaultRealmObj,
					"destroyAuthenticationProvider", new Object[] { authProvider },
					new String[] { "javax.management.ObjectName" });
			logger.log(Level.WARNING, "Authentication provider '" + getName() + "' removed");
		}
	}

	// True exactly when fetch() returns a provider, and logs only in that case.
	public boolean exist() throws InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, AttributeNotFoundException,
			JOUIDependantResourceNotFoundException,
			JOUINotInEditSessionException {

		if (this.fetch() == null)
			return false;
		else
			logger.log(Level.INFO, "Authentication provider '" + getName() + "' exist");

		return true;

	}
	
	/**
	 * Looks up the authentication provider with this name in the default realm.
	 * 
	 * @return the provider object, or null if it does not exist
	 */
	public ObjectName fetch() throws AttributeNotFoundException,
			InstanceNotFoundException, MBeanException,
			ReflectionException, IOException,
			JOUIDependantResourceNotFoundException,
			JOUINotInEditSessionException {

		ObjectName configObject = null;
		
		// get default realm object from domain configuration
		ObjectName defaultRealmObj = WeblogicSecurityUtil.getDefaultRealmObject();

		// The lookup runs on the domain connection, while changes go through the edit connection,
		// and the name from setName is its only key.
		configObject = (ObjectName) WeblogicFactory.getDomainConnection().invoke(
				defaultRealmObj, "lookupAuthenticationProvider",
				new Object[] { getName() }, new String[] { "java.lang.String" });

		return configObject;

	}
	
		
}
