/*
 * Looks up security MBeans of a WebLogic domain over JMX, and encrypts text with the domain's
 * encryption service. Each lookup starts from WeblogicFactory's domain configuration and reads its
 * SecurityConfiguration attribute, then that MBean's DefaultRealm attribute. From the realm it
 * either invokes a provider lookup by name or scans the realm's role mappers. A missing realm or
 * provider is logged at SEVERE and raised as JOUIDependantResourceNotFoundException, so those
 * lookups never hand back null. Each instance also holds a fixed table from short security
 * provider type names to fully qualified class names, which the constructor fills and
 * getSecurityProviderType reads.
 */
package oui.j2ee.core.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import oui.j2ee.core.exception.JOUIDependantResourceNotFoundException;
import oui.j2ee.core.exception.JOUIEncryptionFailedException;
import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.exception.JOUIUnabletoGetMbeanObjectException;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.rbo.Domain;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

import weblogic.security.internal.SerializedSystemIni;
import weblogic.security.internal.encryption.ClearOrEncryptedService;
import weblogic.security.internal.encryption.EncryptionService;

/**
 * Keeps no connection state of its own: every call goes through static WeblogicFactory methods, so
 * instances differ only in their provider table.
 */
public class WeblogicSecurityUtil {

	private final static Logger logger = Logger
			.getLogger(WeblogicSecurityUtil.class.getName());

	/**
	 * Attributes are read through the edit connection, but lookupAuthenticationProvider is invoked
	 * on the realm through the domain connection, with authProviderName as its one String
	 * argument. Either step that yields null is logged and turned into
	 * JOUIDependantResourceNotFoundException, and the provider case puts the requested name in its
	 * message.
	 */
	public ObjectName getAuthenticationProvider(String authProviderName)
			throws AttributeNotFoundException, InstanceNotFoundException,
			MBeanException, ReflectionException, IOException,
			JOUIDependantResourceNotFoundException,
			JOUINotInEditSessionException {
		ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
		ObjectName securityConfigurationObj = (ObjectName) WeblogicFactory
				.getEditConnection().getAttribute(domainObject,
						"SecurityConfiguration");
		ObjectName defaultRealmObj = (ObjectName) WeblogicFactory
				.getEditConnection().getAttribute(securityConfigurationObj,
						"DefaultRealm");
		if (defaultRealmObj == null) {
			logger.log(Level.SEVERE, "Unable to find the default security realm");
			throw new JOUIDependantResourceNotFoundException(MessageFormat.formatKey("unable.to.find.the.default.sec.realm"));
		}
		// The signature array must list exactly the MBean operation's parameter types, here one
		// java.lang.String, or the server cannot match the operation.
		ObjectName authProviderObject = (ObjectName) WeblogicFactory
				.getDomainConnection()
				.invoke(defaultRealmObj,
						"lookupAuthenticationProvider",
						new Object[] { authProviderName },
						new String[] { "java.lang.String" });
		if (authProviderObject == null){
			logger.log(Level.SEVERE,"Unable to get Authentication provider '" + authProviderName + "'");
			throw new JOUIDependantResourceNotFoundException(MessageFormat.formatKey("unable.to.get.authentication.provider", authProviderName));
		}
		return authProviderObject;
	}

	// Get the role mapper of the default realm with the given name
	// @return ObjectName of the role mapper, or the first one if none matches
	public ObjectName getRoleMapper(String roleMapperName)
			throws AttributeNotFoundException, InstanceNotFoundException,
			MBeanException, ReflectionException, IOException,
			JOUIDependantResourceNotFoundException,
			JOUINotInEditSessionException {
		// Repeats the realm walk of getAuthenticationProvider, then reads the realm's RoleMappers
		// array instead of invoking a lookup operation.
		ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
		ObjectName securityConfigurationObj = (ObjectName) WeblogicFactory
				.getEditConnection().getAttribute(domainObject,
						"SecurityConfiguration");
		ObjectName defaultRealmObj = (ObjectName) WeblogicFactory
				.getEditConnection().getAttribute(securityConfigurationObj,
						"DefaultRealm");
		if (defaultRealmObj == null) {
			logger.log(Level.SEVERE, "Unable to find the default realm");
			throw new JOUIDependantResourceNotFoundException(MessageFormat.formatKey("default.security.realm.defaultrealm"));
		}

		ObjectName[] roleMappers = (ObjectName[]) WeblogicFactory
				.getEditConnection().getAttribute(defaultRealmObj,
						"RoleMappers");
		// An absent or empty array is an error, and after this check index 0 exists, which the
		// fallback below relies on.
		if (roleMappers == null || roleMappers.length == 0) {
			throw new JOUIDependantResourceNotFoundException(MessageFormat.formatKey("unable.to.find.any.rollmapper"));
		}
		ObjectName roleMapperObject = null;
		// Each mapper's Name costs one MBean read. Names are compared ignoring case and the first
		// match ends the loop, so a request for "myrolemapper" finds a mapper named
		// "MyRoleMapper".
		for (ObjectName roleMapper : roleMappers) {
			String name = (String) WeblogicFactory.getEditConnection()
					.getAttribute(roleMapper, "Name");
			if (name.equalsIgnoreCase(roleMapperName)) {
				roleMapperObject = roleMapper;
				break;
			}
		}
		// A name that matches nothing raises no error: with mappers [A, B] and a request for C, A
		// is returned.
		if (roleMapperObject == null){
			roleMapperObject = roleMappers[0]; // Return the first one
		}
		return roleMapperObject;
	}

	/**
	 * Per-instance, package-visible raw map with String keys and values, from a short provider
	 * type name to a fully qualified provider class name; here it is read only by
	 * getSecurityProviderType.
	 */
	HashMap securityProviderSupported = new HashMap();

	/**
	 * Fills the provider table with its 19 entries. Each new instance builds its own copy, and a
	 * new supported type needs one more put here.
	 */
	public WeblogicSecurityUtil() {
		securityProviderSupported.put("LDAPAuthenticator", "weblogic.security.providers.authentication.LDAPAuthenticator");
		securityProviderSupported.put("DefaultAuthenticator", "weblogic.security.providers.authentication.DefaultAuthenticator");
		securityProviderSupported.put("SAML2IdentityAsserter", "com.bea.security.saml2.providers.SAML2IdentityAsserter");
		securityProviderSupported.put("ActiveDirectoryAuthenticator", "weblogic.security.providers.authentication.ActiveDirectoryAuthenticator");
		securityProviderSupported.put("CustomDBMSAuthenticator", "weblogic.security.providers.authentication.CustomDBMSAuthenticator");
		securityProviderSupported.put("DefaultIdentityAsserter", "weblogic.security.providers.authentication.DefaultIdentityAsserter");
		securityProviderSupported.put("IPlanetAuthenticator", "weblogic.security.providers.authentication.IPlanetAuthenticator");
		securityProviderSupported.put("LDAPX509IdentityAsserter", "weblogic.security.providers.authentication.LDAPX509IdentityAsserter");
		securityProviderSupported.put("NegotiateIdentityAsserter", "weblogic.security.providers.authentication.NegotiateIdentityAsserter");
		securityProviderSupported.put("NovellAuthenticator", "weblogic.security.providers.authentication.NovellAuthenticator");
		securityProviderSupported.put("OpenLDAPAuthenticator", "weblogic.security.providers.authentication.OpenLDAPAuthenticator");
		securityProviderSupported.put("OracleInternetDirectoryAuthenticator", "weblogic.security.providers.authentication.OracleInternetDirectoryAuthenticator");
		securityProviderSupported.put("OracleVirtualDirectoryAuthenticator", "weblogic.security.providers.authentication.OracleVirtualDirectoryAuthenticator");
		securityProviderSupported.put("ReadOnlySQLAuthenticator", "weblogic.security.providers.authentication.ReadOnlySQLAuthenticator");
		securityProviderSupported.put("SQLAuthenticator", "weblogic.security.providers.authentication.SQLAuthenticator");
		securityProviderSupported.put("WindowsNTAuthenticator", "weblogic.security.providers.authentication.WindowsNTAuthenticator");
		securityProviderSupported.put("SAMLAuthenticator", "weblogic.security.providers.saml.SAMLAuthenticator");
		securityProviderSupported.put("SAMLIdentityAsserter", "weblogic.security.providers.saml.SAMLIdentityAsserter");
		securityProviderSupported.put("SAMLIdentityAsserterV2", "weblogic.security.providers.saml.SAMLIdentityAsserterV2");
	}
	/*
	 * Get the Security Provider type for passed welogic generalised value
	 */
	public String getSecurityProviderType(String typeKey) {
		// typeKey must be one of the keys put in the constructor, and matching is case-sensitive.
		// For example, "SQLAuthenticator" gives
		// "weblogic.security.providers.authentication.SQLAuthenticator". An unknown or null key
		// gives null.
		return (String) securityProviderSupported.get(typeKey);
	}

	 /*
	  * fetch the default realm object of the domain's security configuration
	  *  @return default realm object
	  */
	public static ObjectName getDefaultRealmObject() throws AttributeNotFoundException, InstanceNotFoundException,
	MBeanException, ReflectionException, IOException,
	JOUIDependantResourceNotFoundException,
	JOUINotInEditSessionException {
		// Does the same two attribute reads as the instance lookups but is static, so callers need
		// no instance. A null realm is raised, not returned.
		ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
		ObjectName securityConfigurationObj = (ObjectName) WeblogicFactory
				.getEditConnection().getAttribute(domainObject,
						"SecurityConfiguration");
		ObjectName defaultRealmObj = (ObjectName) WeblogicFactory
				.getEditConnection().getAttribute(securityConfigurationObj,
						"DefaultRealm");
		if (defaultRealmObj == null) {
			logger.log(Level.SEVERE, "Unable to find the default realm");
			throw new JOUIDependantResourceNotFoundException(MessageFormat.formatKey("default.security.realm.defaultrealm"));
		}
		return defaultRealmObj;
	}

	// Get the encrypted value of the given text using the domain's encryption service
	// @return encrypted value
	public String getWebLogicEncryptedText(String text)
			throws JOUIEncryptionFailedException, AttributeNotFoundException,
			InstanceNotFoundException, MBeanException, ReflectionException,
			IOException, JOUINotInEditSessionException, NullPointerException,
			JOUIUnabletoConnectException, JOUIUnabletoGetMbeanObjectException {

		// A fresh Domain supplies the domain home directory used on the next line.
		Domain domain = new Domain();
		String encrPassword = null;
		// The JVM-wide weblogic.RootDirectory property is set before the encryption service is
		// fetched, so the lookup works against this domain home. It stays set for the rest of the
		// process.
		System.setProperty("weblogic.RootDirectory", domain.getDomainHome());
		EncryptionService es = SerializedSystemIni
				.getExistingEncryptionService();
		// With no existing service nothing can be encrypted, so the method fails here even when
		// text is null.
		if (es == null) {
			logger.log(Level.SEVERE, "Unable to initialize encryption service.");
			throw new JOUIEncryptionFailedException(MessageFormat.formatKey("unable.to.initialize.encryption.service"));
		}

		ClearOrEncryptedService ces = new ClearOrEncryptedService(es);
		// Null text skips encryption and the method returns null. Any other text is encrypted by
		// the wrapping service and returned as the string form of the result.
		if (text != null) {
			encrPassword = ces.encrypt(text).toString();
		}

		return encrPassword;
	}
}
