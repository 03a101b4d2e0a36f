/*
 * Creates, configures, looks up and removes a named password validator in the default security
 * realm through JMX calls on edit and domain connections. fetch() is the shared lookup: it asks
 * the realm for a validator with the current name, and create(), delete() and exist() all treat a
 * null result as "not there". create() makes the validator only when the lookup finds none, then
 * always passes the resulting ObjectName to createImpl(), which pushes each non-null string
 * property to the server as a typed attribute. The bean's fields hold the caller's input as
 * strings, so setters should be called before create().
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
import javax.management.RuntimeMBeanException;

import oracle.communications.platform.installer.core.spring.BeanType;

import oui.j2ee.core.exception.JOUICreateMethodFailedException;
import oui.j2ee.core.exception.JOUIDependantResourceNotFoundException;
import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.interfaces.ConfigObject;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.util.WeblogicSecurityUtil;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

@BeanType(values = { BeanType.Type.WL_BOTH })

public class PasswordValidator implements ConfigObject {

	// Shared by all instances; every create, configure and delete step logs through it, with
	// SEVERE entries just before input and creation exceptions.
	private static final Logger logger = Logger.getLogger(PasswordValidator.class.getName());

	// Lookup key for fetch() and the first argument of createPasswordValidator, so it must be set
	// before any of the server-facing methods run.
	private String name = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// Kept as text and only turned into an Integer inside createImpl(); null means that method
	// sends no MaxPasswordLength attribute at all.
	private String maxPasswordLength = null;

	public String getMaxPasswordLength() {
		return maxPasswordLength;
	}

	public void setMaxPasswordLength(String maxPasswordLength) {
		this.maxPasswordLength = maxPasswordLength;
	}

	public String getMinNumericCharacters() {
		return minNumericCharacters;
	}

	public void setMinNumericCharacters(String minNumericCharacters) {
		this.minNumericCharacters = minNumericCharacters;
	}

	public String getMaxConsecutiveCharacters() {
		return maxConsecutiveCharacters;
	}

	public void setMaxConsecutiveCharacters(String maxConsecutiveCharacters) {
		this.maxConsecutiveCharacters = maxConsecutiveCharacters;
	}

	public String getRejectEqualOrContainReverseUsername() {
		return rejectEqualOrContainReverseUsername;
	}

	public void setRejectEqualOrContainReverseUsername(
			String rejectEqualOrContainReverseUsername) {
		this.rejectEqualOrContainReverseUsername = rejectEqualOrContainReverseUsername;
	}

	public String getMinNumericOrSpecialCharacters() {
		return minNumericOrSpecialCharacters;
	}

	public void setMinNumericOrSpecialCharacters(String minNumericOrSpecialCharacters) {
		this.minNumericOrSpecialCharacters = minNumericOrSpecialCharacters;
	}

	public String getMinNonAlphanumericCharacters() {
		return minNonAlphanumericCharacters;
	}

	public void setMinNonAlphanumericCharacters(String minNonAlphanumericCharacters) {
		this.minNonAlphanumericCharacters = minNonAlphanumericCharacters;
	}

	public String getMinPasswordLength() {
		return minPasswordLength;
	}

	public void setMinPasswordLength(String minPasswordLength) {
		this.minPasswordLength = minPasswordLength;
	}

	public String getMinUppercaseCharacters() {
		return minUppercaseCharacters;
	}

	public void setMinUppercaseCharacters(String minUppercaseCharacters) {
		this.minUppercaseCharacters = minUppercaseCharacters;
	}

	public String getRejectEqualOrContainUsername() {
		return rejectEqualOrContainUsername;
	}

	public void setRejectEqualOrContainUsername(String rejectEqualOrContainUsername) {
		this.rejectEqualOrContainUsername = rejectEqualOrContainUsername;
	}

	public String getProviderClassName() {
		return providerClassName;
	}

	public void setProviderClassName(String providerClassName) {
		this.providerClassName = providerClassName;
	}

	public String getMinLowercaseCharacters() {
		return minLowercaseCharacters;
	}

	public void setMinLowercaseCharacters(String minLowercaseCharacters) {
		this.minLowercaseCharacters = minLowercaseCharacters;
	}

	public String getMinAlphabeticCharacters() {
		return minAlphabeticCharacters;
	}

	public void setMinAlphabeticCharacters(String minAlphabeticCharacters) {
		this.minAlphabeticCharacters = minAlphabeticCharacters;
	}

	public String getMaxInstancesOfAnyCharacter() {
		return maxInstancesOfAnyCharacter;
	}

	public void setMaxInstancesOfAnyCharacter(String maxInstancesOfAnyCharacter) {
		this.maxInstancesOfAnyCharacter = maxInstancesOfAnyCharacter;
	}

	// Each of these holds raw user input; createImpl() parses the numeric ones with
	// Integer.parseInt and the two reject flags with Boolean.parseBoolean, and skips any that are
	// null.
	private String minNumericCharacters = null;
	private String maxConsecutiveCharacters = null;
	private String rejectEqualOrContainReverseUsername = null;
	private String minNumericOrSpecialCharacters = null;
	private String minNonAlphanumericCharacters = null;
	private String minPasswordLength = null;
	private String minUppercaseCharacters = null;
	private String rejectEqualOrContainUsername = null;
	private String providerClassName = null;
	private String minLowercaseCharacters = null;
	private String minAlphabeticCharacters = null;
	private String maxInstancesOfAnyCharacter = null;

	// Provider type passed to createPasswordValidator; create() replaces a null or blank value
	// with a default before it is used.
	private String type = null;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}



	// Reuses an existing validator of the same name instead of creating a second one, so calling
	// this twice with the same name reconfigures the first rather than failing or duplicating it.
	@Override
	public void create() throws InstanceNotFoundException, AttributeNotFoundException, RuntimeMBeanException,
			MBeanException, ReflectionException, IOException, JOUIDependantResourceNotFoundException,
			JOUINotInEditSessionException, JOUIInvalidInputException, InvalidAttributeValueException,
			JOUICreateMethodFailedException {

		ObjectName passwordValidator = null;
		// The realm ObjectName is the target of the createPasswordValidator operation below;
		// fetch() looks it up again on its own.
		ObjectName defaultRealmObj = WeblogicSecurityUtil.getDefaultRealmObject();
		passwordValidator = fetch();

		// Only a missing validator triggers creation; an existing one falls straight through to
		// configuration with the handle fetch() returned.
		if (passwordValidator == null) {

			// A value of only spaces, such as "   ", trims to length 0 and counts as blank;
			// setType stores the default on this bean, so later getType() calls return it too.
			if(getType() == null || getType().trim().length() == 0) {
				setType("com.bea.security.providers.authentication.passwordvalidator.SystemPasswordValidator");
			}
			
			logger.log(Level.INFO, "Creating password validator '" + getName() + "'");
			// The signature array must list one Java type per argument in the same order as the
			// Object array, here two Strings for name and type, or the MBean server cannot match
			// the operation.
			passwordValidator = (ObjectName) WeblogicFactory.getEditConnection().invoke(defaultRealmObj,
					"createPasswordValidator", new Object[] { getName(), getType() },
					new String[] { "java.lang.String", "java.lang.String" });

			// A null handle from the create operation is turned into a checked
			// JOUICreateMethodFailedException so createImpl() is never handed a null target.
			if (passwordValidator == null) {
				logger.log(Level.SEVERE, getName() + " Password validator creation failed");
				throw new JOUICreateMethodFailedException(
						MessageFormat.formatKey("password.creation.failed", getName()));
			}

			logger.log(Level.INFO, "Password validator '" + getName() + "' created");
		}

		// now configure the password validator
		logger.log(Level.INFO, "Configuring password validator '" + getName() + "'");

		// Runs for both the newly created and the pre-existing validator, so every non-null
		// property is written on each create() call.
		createImpl(passwordValidator);

		logger.log(Level.INFO, "Configuring password validator '" + getName() + "' complete");

	}

	// Each block follows the same order: null check, parse, log, then setAttribute on the edit
	// connection. A parse failure throws JOUIInvalidInputException at that point, so any
	// attributes earlier in this method have already been sent while later ones are not.
	public void createImpl(ObjectName passwordValidatorObject)
			throws JOUIInvalidInputException, InstanceNotFoundException, AttributeNotFoundException,
			InvalidAttributeValueException, MBeanException, ReflectionException, IOException,
			JOUINotInEditSessionException {
		

		// Reused by every numeric block; each block assigns it before building its Attribute, so
		// no value carries over from an earlier property.
		Integer attrValue = null;


		// Null means the property was not supplied and the attribute is left untouched here; an
		// empty string is not null and goes on to parsing, where it fails.
		if (getMaxPasswordLength() != null) {

			// Interpret the attribute value as a number
			try {
				// Integer.parseInt accepts "12" or "+12" but rejects "12 ", "12.0" or anything
				// above 2147483647, all of which end in JOUIInvalidInputException.
				attrValue = Integer.parseInt(getMaxPasswordLength());
			}
			catch (NumberFormatException e) {
				logger.log(Level.SEVERE, "MaxPasswordLength " + getMaxPasswordLength() + " is not an integer");
				// The message key is built from the attribute name plus ".not.int", with the bad
				// value as its argument; the other numeric blocks use the same pattern.
				throw new JOUIInvalidInputException(
						MessageFormat.formatKey("MaxPasswordLength.not.int", getMaxPasswordLength()));
			}

			logger.log(Level.INFO, "Setting MaxPasswordLength attribute");
			// The attribute name is case-sensitive and must match the MBean attribute exactly; the
			// value is an Integer, so "12" becomes Attribute("MaxPasswordLength", 12).
			Attribute maxPasswordLength = new Attribute("MaxPasswordLength", attrValue);

			// Goes through the edit connection, unlike fetch(), which reads through the domain
			// connection; the declared JOUINotInEditSessionException sits on this path.
			WeblogicFactory.getEditConnection().setAttribute(passwordValidatorObject, maxPasswordLength);
		}

		// Both length bounds are set independently; nothing here compares min against max, so min
		// "20" with max "8" is passed through unchanged.
		if (getMinPasswordLength() != null) {

			// Interpret the attribute value as a number
			try {
				attrValue = Integer.parseInt(getMinPasswordLength());
			}
			catch (NumberFormatException e) {
				logger.log(Level.SEVERE, "MinPasswordLength " + getMinPasswordLength() + " is not an integer");
				throw new JOUIInvalidInputException(
						MessageFormat.formatKey("MinPasswordLength.not.int", getMinPasswordLength()));
			}

			logger.log(Level.INFO, "Setting MinPasswordLength attribute");
			Attribute minPasswordLength = new Attribute("MinPasswordLength", attrValue);

			WeblogicFactory.getEditConnection().setAttribute(passwordValidatorObject, minPasswordLength);
		}

		// Same parse-and-set pattern; for example "2" is sent as Attribute("MinNumericCharacters",
		// 2).
		if (getMinNumericCharacters() != null) {

			// Interpret the attribute value as a number
			try {
				attrValue = Integer.parseInt(getMinNumericCharacters());
			}
			catch (NumberFormatException e) {
				logger.log(Level.SEVERE, "MinNumericCharacters " + getMinNumericCharacters() + " is not an integer");
				throw new JOUIInvalidInputException(
						MessageFormat.formatKey("MinNumericCharacters.not.int", getMinNumericCharacters()));
			}

			logger.log(Level.INFO, "Setting MinNumericCharacters attribute");
			Attribute minNumericCharacters = new Attribute("MinNumericCharacters", attrValue);

			WeblogicFactory.getEditConnection().setAttribute(passwordValidatorObject, minNumericCharacters);
		}

		// A value such as "3" is sent as Integer 3; "three" stops the method with
		// MaxConsecutiveCharacters.not.int.
		if (getMaxConsecutiveCharacters() != null) {

			// Interpret the attribute value as a number
			try {
				attrValue = Integer.parseInt(getMaxConsecutiveCharacters());
			}
			catch (NumberFormatException e) {
				logger.log(Level.SEVERE,
						"MaxConsecutiveCharacters " + getMaxConsecutiveCharacters() + " is not an integer");
				throw new JOUIInvalidInputException(
						MessageFormat.formatKey("MaxConsecutiveCharacters.not.int", getMaxConsecutiveCharacters()));
			}

			logger.log(Level.INFO, "Setting MaxConsecutiveCharacters attribute");
			Attribute maxConsecutiveCharacters = new Attribute("MaxConsecutiveCharacters", attrValue);

			WeblogicFactory.getEditConnection().setAttribute(passwordValidatorObject, maxConsecutiveCharacters);
		}

		// Parsed the same way; a null value leaves MaxInstancesOfAnyCharacter unset by this
		// method.
		if (getMaxInstancesOfAnyCharacter() != null) {

			// Interpret the attribute value as a number
			try {
				attrValue = Integer.parseInt(getMaxInstancesOfAnyCharacter());
			}
			catch (NumberFormatException e) {
				logger.log(Level.SEVERE,
						"MaxInstancesOfAnyCharacter " + getMaxInstancesOfAnyCharacter() + " is not an integer");
				throw new JOUIInvalidInputException(
						MessageFormat.formatKey("MaxInstancesOfAnyCharacter.not.int", getMaxInstancesOfAnyCharacter()));
			}

			logger.log(Level.INFO, "Setting MaxInstancesOfAnyCharacter attribute");
			Attribute maxInstancesOfAnyCharacter = new Attribute("MaxInstancesOfAnyCharacter", attrValue);

			WeblogicFactory.getEditConnection().setAttribute(passwordValidatorObject, maxInstancesOfAnyCharacter);
		}

		if (getMinAlphabeticCharacters() != null) {

			// Interpret the attribute value as a number
			try {
				attrValue = Integer.parseInt(getMinAlphabeticCharacters());
			}
			catch (NumberFormatException e) {
				logger.log(Level.SEVERE,
						"MinAlphabeticCharacters " + getMinAlphabeticCharacters() + " is not an integer");
				throw new JOUIInvalidInputException(
						MessageFormat.formatKey("MinAlphabeticCharacters.not.int", getMinAlphabeticCharacters()));
			}

			logger.log(Level.INFO, "Setting MinAlphabeticCharacters attribute");
			Attribute minAlphabeticCharacters = new Attribute("MinAlphabeticCharacters", attrValue);

			WeblogicFactory.getEditConnection().setAttribute(passwordValidatorObject, minAlphabeticCharacters);
		}

		if (getMinNumericCharacters() != null) {

			// Interpret the attribute value as a number
			try {
				attrValue = Integer.parseInt(getMinNumericCharacters());
			}
			catch (NumberFormatException e) {
				logger.log(Level.SEVERE,
						"MinNumericCharacters " + getMinNumericCharacters() + " is not an integer");
				throw new JOUIInvalidInputException(
						MessageFormat.formatKey("MinNumericCharacters.not.int", getMinNumericCharacters()));
			}

			logger.log(Level.INFO, "Setting MinNumericCharacters attribute");
			Attribute minNumericCharacters = new Attribute("MinNumericCharacters", attrValue);

			WeblogicFactory.getEditConnection().setAttribute(passwordValidatorObject, minNumericCharacters);
		}

		// Uppercase and lowercase minimums are sent separately; for "1" and "1" both attributes
		// receive Integer 1.
		if (getMinUppercaseCharacters() != null) {

			// Interpret the attribute value as a number
			try {
				attrValue = Integer.parseInt(getMinUppercaseCharacters());
			}
			catch (NumberFormatException e) {
				logger.log(Level.SEVERE,
						"MinUppercaseCharacters " + getMinUppercaseCharacters() + " is not an integer");
				throw new JOUIInvalidInputException(
						MessageFormat.formatKey("MinUppercaseCharacters.not.int", getMinUppercaseCharacters()));
			}

			logger.log(Level.INFO, "Setting MinUppercaseCharacters attribute");
			Attribute minUppercaseCharacters = new Attribute("MinUppercaseCharacters", attrValue);

			WeblogicFactory.getEditConnection().setAttribute(passwordValidatorObject, minUppercaseCharacters);
		}

		if (getMinLowercaseCharacters() != null) {

			// Interpret the attribute value as a number
			try {
				attrValue = Integer.parseInt(getMinLowercaseCharacters());
			}
			catch (NumberFormatException e) {
				logger.log(Level.SEVERE,
						"MinLowercaseCharacters " + getMinLowercaseCharacters() + " is not an integer");
				throw new JOUIInvalidInputException(
						MessageFormat.formatKey("MinLowercaseCharacters.not.int", getMinLowercaseCharacters()));
			}

			logger.log(Level.INFO, "Setting MinLowercaseCharacters attribute");
			Attribute minLowercaseCharacters = new Attribute("MinLowercaseCharacters", attrValue);

			WeblogicFactory.getEditConnection().setAttribute(passwordValidatorObject, minLowercaseCharacters);
		}

		// Same pattern for the non-alphanumeric minimum; "0" parses and is sent as Integer 0.
		if (getMinNonAlphanumericCharacters() != null) {

			// Interpret the attribute value as a number
			try {
				attrValue = Integer.parseInt(getMinNonAlphanumericCharacters());
			}
			catch (NumberFormatException e) {
				logger.log(Level.SEVERE,
						"MinNonAlphanumericCharacters " + getMinNonAlphanumericCharacters() + " is not an integer");
				throw new JOUIInvalidInputException(
						MessageFormat.formatKey("MinNonAlphanumericCharacters.not.int", getMinNonAlphanumericCharacters()));
			}

			logger.log(Level.INFO, "Setting MinNonAlphanumericCharacters attribute");
			Attribute minNonAlphanumericCharacters = new Attribute("MinNonAlphanumericCharacters", attrValue);

			WeblogicFactory.getEditConnection().setAttribute(passwordValidatorObject, minNonAlphanumericCharacters);
		}

		// Last of the numeric properties; after this come only the two reject flags.
		if (getMinNumericOrSpecialCharacters() != null) {

			// Interpret the attribute value as a number
			try {
				attrValue = Integer.parseInt(getMinNumericOrSpecialCharacters());
			}
			catch (NumberFormatException e) {
				logger.log(Level.SEVERE,
						"MinNumericOrSpecialCharacters " + getMinNumericOrSpecialCharacters() + " is not an integer");
				throw new JOUIInvalidInputException(
						MessageFormat.formatKey("MinNumericOrSpecialCharacters.not.int", getMinNumericOrSpecialCharacters()));
			}

			logger.log(Level.INFO, "Setting MinNumericOrSpecialCharacters attribute");
			Attribute minNumericOrSpecialCharacters = new Attribute("MinNumericOrSpecialCharacters", attrValue);

			WeblogicFactory.getEditConnection().setAttribute(passwordValidatorObject, minNumericOrSpecialCharacters);
		}

		// The reject flags are sent as Boolean attributes rather than Integers.
		if (getRejectEqualOrContainReverseUsername() != null) {

			Boolean rejectEqualOrContainReverseUsernameValue = null;
			// Interpret the attribute value as a boolean
			try {
				// Boolean.parseBoolean returns true only for "true" in any letter case; "TRUE"
				// gives true, while "yes", "1" or "" give false and are sent as false.
				rejectEqualOrContainReverseUsernameValue = Boolean.parseBoolean(getRejectEqualOrContainReverseUsername());
			}
			catch (NumberFormatException e) {
				logger.log(Level.SEVERE,
						"RejectEqualOrContainReverseUsername " + getRejectEqualOrContainReverseUsername() + " is not a boolean");
				throw new JOUIInvalidInputException(
						MessageFormat.formatKey("RejectEqualOrContainReverseUsername.not.int", getRejectEqualOrContainReverseUsername()));
			}

			logger.log(Level.INFO, "Setting RejectEqualOrContainReverseUsername attribute");
			// Holds a Boolean value, so the server receives true or false, not the original
			// string.
			Attribute rejectEqualOrContainReverseUsername = new Attribute("RejectEqualOrContainReverseUsername", rejectEqualOrContainReverseUsernameValue);

			WeblogicFactory.getEditConnection().setAttribute(passwordValidatorObject, rejectEqualOrContainReverseUsername);
		}

		// Handled the same way as the reverse-username flag above: "True" sends true, and "no"
		// sends false.
		if (getRejectEqualOrContainUsername() != null) {

			Boolean rejectEqualOrContainUsernameValue = null;
			// Interpret the attribute value as a boolean
			try {
				rejectEqualOrContainUsernameValue = Boolean.parseBoolean(getRejectEqualOrContainUsername());
			}
			catch (NumberFormatException e) {
				logger.log(Level.SEVERE,
						"RejectEqualOrContainUsername " + getRejectEqualOrContainUsername() + " is not a boolean");
				throw new JOUIInvalidInputException(
						MessageFormat.formatKey("RejectEqualOrContainUsername.not.int", getRejectEqualOrContainUsername()));
			}

			logger.log(Level.INFO, "Setting RejectEqualOrContainUsername attribute");
			Attribute rejectEqualOrContainUsername = new Attribute("RejectEqualOrContainUsername", rejectEqualOrContainUsernameValue);

			WeblogicFactory.getEditConnection().setAttribute(passwordValidatorObject, rejectEqualOrContainUsername);
		}

	}

	// Deleting a name that does not exist only logs a warning and returns normally, so repeated
	// calls are harmless.
	@Override
	public void delete() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			JOUIDependantResourceNotFoundException, AttributeNotFoundException, RuntimeMBeanException,
			JOUINotInEditSessionException {

		ObjectName passwordValidator = null;
		ObjectName defaultRealmObj = WeblogicSecurityUtil.getDefaultRealmObject();
		// The validator's ObjectName comes from the lookup, since the destroy operation takes that
		// handle rather than the name.
		passwordValidator = fetch();

		if (passwordValidator == null) {
			logger.log(Level.WARNING, "Password validator '" + getName() + "' does not exist");
		}
		else {
			// The single ObjectName argument is declared as javax.management.ObjectName in the
			// signature array so the operation can be resolved.
			WeblogicFactory.getEditConnection().invoke(defaultRealmObj, "destroyPasswordValidator",
					new Object[] { passwordValidator }, new String[] { "javax.management.ObjectName" });

			logger.log(Level.WARNING, "Password validator '" + getName() + "' removed");
		}
	}

	// True exactly when fetch() returns a non-null handle; every exception fetch() can throw
	// passes through unchanged.
	@Override
	public boolean exist() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			AttributeNotFoundException, JOUIDependantResourceNotFoundException, RuntimeMBeanException,
			JOUINotInEditSessionException, JOUIInvalidInputException {

		if (fetch() == null) {

			return false;

		}

		return true;
	}

	// Looks the validator up by name on the default realm and returns its handle, or null when the
	// operation returns null; create(), delete() and exist() all rely on that null to mean absent.
	@Override
	public ObjectName fetch() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			JOUINotInEditSessionException, AttributeNotFoundException, JOUIDependantResourceNotFoundException {

		ObjectName configObject = null;
		ObjectName defaultRealmObj = WeblogicSecurityUtil.getDefaultRealmObject();

		// Uses the domain connection, so lookups go through a different connection from the
		// edit-connection calls used to create, change or destroy the validator; the result is
		// cast to ObjectName, and a non-null result of another type would raise
		// ClassCastException.
		configObject = (ObjectName) WeblogicFactory.getDomainConnection().invoke(defaultRealmObj,
				"lookupPasswordValidator", new Object[] { getName() }, new String[] { "java.lang.String" });

		return configObject;
	}

}
