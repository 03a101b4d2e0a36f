/*
 * Creates, replaces, removes and reads a person entry in an LDAP directory through JNDI, and adds
 * that entry to a group as a uniqueMember value. Callers set the connection details, the user and
 * group bases and the person's attributes through the setters first. Each of create, delete, fetch
 * and assignUserToGroup then opens its own DirContext from those values through LDAPUtil and
 * stores it in the shared context field. create calls fetch and, when the entry exists, delete
 * before rebuilding it, so the field ends up holding the context from the last of those calls.
 * LDAPUtil builds the user and group DNs from a name and its base.
 */
package oui.j2ee.core.wbo;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;

import oracle.communications.platform.installer.core.spring.BeanType;

import oui.j2ee.core.common.DefaultSecureObject;
import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.exception.JOUIUnabletoFindException;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.util.CoreUtils;
import oui.j2ee.core.util.LDAPUtil;

@BeanType(values = { BeanType.Type.WL_BOTH, BeanType.Type.LDAP_EXTERNAL })
public class ExternalLDAPUser extends DefaultSecureObject {
	private static final Logger logger = Logger.getLogger(ExternalLDAPUser.class.getName());
	// Passed as the last argument to LDAPUtil.getDirContext on every connect; it stays null unless
	// set.
	private String keyStore = null;

	public String getKeyStore() {
		return keyStore;
	}

	public void setKeyStore(String keyStore) {
		this.keyStore = keyStore;
	}

	public DirContext getContext() {
		return context;
	}

	public void setContext(DirContext context) {
		this.context = context;
	}

	public String getUserBase() {
		return userBase;
	}

	public void setUserBase(String userBase) {
		this.userBase = userBase;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		// Resolves the stored value through CoreUtils.getSecuredValueIfPresent against the secure
		// variables of DefaultSecureObject; the result is what create writes into userpassword.
		return CoreUtils.getSecuredValueIfPresent(getSecureVariables(), password);
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	// Overwritten by every connecting method, so after create it holds the last context opened by
	// create, fetch or delete, not one given through setContext.
	private DirContext context = null;
	private String userBase = null;
	private String firstName = null;
	private String lastName = null;
	private String userName = null;
	private String password = null;
	private String description = null;
	private String associatedGroup = null;

	public String getAssociatedGroup() {
		return associatedGroup;
	}

	public void setAssociatedGroup(String associatedGroup) {
		this.associatedGroup = associatedGroup;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(String portNumber) {
		this.portNumber = portNumber;
	}

	public String getUserToConnect() {
		return userToConnect;
	}

	public void setUserToConnect(String userToConnect) {
		this.userToConnect = userToConnect;
	}

	public String getUserToConnectPassword() {
		// Returned exactly as stored and handed to getDirContext as the bind password, without the
		// secure-variable lookup that getPassword applies.
		return userToConnectPassword;
	}

	public void setUserToConnectPassword(String userToConnectPassword) {
		this.userToConnectPassword = userToConnectPassword;
	}

	private String hostName = null;
	private String portNumber = null;
	private String userToConnect = null;
	private String userToConnectPassword = null;

	private String groupBase = null;

	public String getGroupBase() {
		return groupBase;
	}

	public void setGroupBase(String groupBase) {
		this.groupBase = groupBase;
	}

	/**
	 * Create method to create a user in Directory Server
	 * 
	 * @throws NamingException
	 * @throws JOUIUnabletoFindException
	 * @throws JOUIUnabletoConnectException
	 * @throws JOUIInvalidInputException
	 */
	public void create() throws NamingException, JOUIUnabletoFindException, JOUIUnabletoConnectException,
			JOUIInvalidInputException {
		LDAPUtil lDAPUtil = new LDAPUtil();
		this.context = lDAPUtil.getDirContext(getHostName(), getPortNumber(), getUserToConnect(),
				getUserToConnectPassword(), getKeyStore());
		// A null context from getDirContext is treated as a failed connection, and the failure is
		// raised before anything is read or written.
		if (this.context == null) {
			logger.log(Level.SEVERE, "Unable to connect to Directory Server at " + getHostName() + ":"
					+ getPortNumber() + " as " + getUserToConnect());
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("ldap.unable.to.connect.detailed",
					getHostName(), getPortNumber(), getUserToConnect()));
		}
		setContext(this.context);

		logger.log(Level.INFO, "Creating LDAP user '" + getUserName() + "'");
		// An existing entry is deleted and rebuilt, so every attribute is replaced by the current
		// field values rather than merged. fetch and delete each open their own context and
		// overwrite this.context, which is closed before.
		this.context.close();
		// fetch returns null both when the entry is missing and when any NamingException occurs
		// while reading it, so in either case no delete is attempted.
		Attributes container = (Attributes) fetch();
		if (container != null) {
			this.context.close();
			delete();
		}
		container = new BasicAttributes();
		Attribute objClasses = new BasicAttribute("objectClass");
		objClasses.add("top");
		objClasses.add("person");
		objClasses.add("organizationalPerson");
		objClasses.add("inetorgperson");

		Attribute uid = new BasicAttribute("uid", getUserName());
		container.put(objClasses);
		container.put(uid);
		// cn joins the two names with one space, so firstName "Ann" and lastName "Lee" give "Ann
		// Lee"; new StringBuffer throws NullPointerException if firstName is null.
		String cnValue = new StringBuffer(getFirstName()).append(" ").append(getLastName()).toString();
		Attribute cn = new BasicAttribute("cn", cnValue);
		Attribute givenName = new BasicAttribute("givenName", getFirstName());
		Attribute sn = new BasicAttribute("sn", getLastName());
		Attribute userPassword = new BasicAttribute("userpassword", getPassword());
		Attribute desc = new BasicAttribute("description", getDescription());

		container.put(cn);
		container.put(sn);
		container.put(givenName);
		container.put(userPassword);
		container.put(desc);
		try {
			// Runs on the context opened by fetch, or by delete when the entry existed;
			// NameAlreadyBoundException is only logged, so an entry that is already bound keeps
			// its attributes and the group step still runs.
			getContext().createSubcontext(lDAPUtil.getUserDN(getUserName(), getUserBase()), container);
			logger.log(Level.INFO, "LDAP user '" + getUserName() + "' created");
		} catch (NameAlreadyBoundException e) {
			logger.log(Level.INFO, "LDAP user '" + getUserName() + "' already exist");
		} catch (NameNotFoundException e) {
			// Only a missing parent (bad user base) becomes JOUIUnabletoFindException; any other
			// NameNotFoundException reaches the caller.
			if (e.getMessage() != null && e.getMessage().contains("Parent entry not found")) {
				throw new JOUIUnabletoFindException(MessageFormat.formatKey("user.base.dn.invalid.details",
						getUserBase()));
			}
			throw e;
		}

		// Membership is only added when both the group name and the group base are set; if either
		// is null the step is skipped without a log line.
		if ((getAssociatedGroup() != null) && (getGroupBase() != null)) {
			logger.log(Level.INFO,
					"Assigning LDAP user '" + getUserName() + "' to LDAP group '" + getAssociatedGroup() + "'");
			try {
				ModificationItem[] mods = new ModificationItem[1];
				Attribute mod = new BasicAttribute("uniqueMember", lDAPUtil.getUserDN(getUserName(), getUserBase()));
				// The user DN is added as one more uniqueMember value and existing members are
				// kept.
				mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, mod);
				this.context.modifyAttributes(lDAPUtil.getGroupDN(getAssociatedGroup(), getGroupBase()), mods);
				logger.log(Level.INFO,
						"LDAP user '" + getUserName() + "' is now a " + "member of LDAP group '" + getAssociatedGroup()
								+ "'");
			} catch (AttributeInUseException e) {
				// The directory rejects the value as already present, and this is treated as
				// success rather than as an error.
				logger.log(Level.INFO,
						"LDAP user '" + getUserName() + "' is already a member of " + "LDAP group '"
								+ getAssociatedGroup() + "'");
			} catch (NameNotFoundException e) {
				// A missing parent here can come from either the user base inside the member DN or
				// the group base, so the message names both.
				if (e.getMessage() != null && e.getMessage().contains("Parent entry not found")) {
					throw new JOUIUnabletoFindException(MessageFormat.formatKey("user.or.group.base.dn.invalid",
							getUserBase(), getGroupBase()));
				}
				throw e;
			}
		}
	}

	/**
	 * Delete method to delete a user in Directory Server
	 * 
	 * @throws NamingException
	 * @throws JOUIInvalidInputException
	 * @throws JOUIUnabletoConnectException
	 */
	public void delete() throws NamingException, JOUIInvalidInputException, JOUIUnabletoConnectException {
		// Opens a fresh context and removes the entry at the user DN; only
		// NoSuchAttributeException is caught and logged, and any other NamingException reaches the
		// caller.
		LDAPUtil lDAPUtil = new LDAPUtil();

		this.context = lDAPUtil.getDirContext(getHostName(), getPortNumber(), getUserToConnect(),
				getUserToConnectPassword(), getKeyStore());

		try {
			this.context.destroySubcontext(lDAPUtil.getUserDN(getUserName(), getUserBase()));
			logger.log(Level.INFO, "User " + getUserName() + " removed");
		} catch (NoSuchAttributeException e) {
			logger.log(Level.SEVERE, "LDAP user '" + getUserName() + "' does not exist ");
		}
	}

	/**
	 * Fetch method to check whether the user exist in Directory Server
	 * 
	 * @return the user's Attributes if exists, otherwise null
	 * @throws NamingException
	 * @throws JOUIInvalidInputException
	 * @throws JOUIUnabletoConnectException
	 */
	public Object fetch() throws NamingException, JOUIInvalidInputException, JOUIUnabletoConnectException {
		// Returns the Attributes of the entry at the user DN, or null. Connecting and reading both
		// sit inside the try, so a NamingException from either step gives null and a warning.
		Object ldapUser = null;
		try {
			LDAPUtil lDAPUtil = new LDAPUtil();
			this.context = lDAPUtil.getDirContext(getHostName(), getPortNumber(), getUserToConnect(),
					getUserToConnectPassword(), getKeyStore());

			ldapUser = this.context.getAttributes(lDAPUtil.getUserDN(getUserName(), getUserBase()));
		} catch (NamingException exc) {
			logger.log(Level.WARNING, "LDAP user '" + getUserName() + "' does not exist ");
		}
		return ldapUser;
	}

	public void assignUserToGroup() throws NamingException, JOUIUnabletoFindException, JOUIInvalidInputException,
			JOUIUnabletoConnectException {
		// Runs the same membership step as the end of create, but on its own connection and
		// without creating the user, so nothing checks that the entry at the user DN exists.
		LDAPUtil lDAPUtil = new LDAPUtil();

		this.context = lDAPUtil.getDirContext(getHostName(), getPortNumber(), getUserToConnect(),
				getUserToConnectPassword(), getKeyStore());

		if (this.context == null) {
			logger.log(Level.SEVERE, "Unable to connect to Directory Server at " + getHostName() + ":"
					+ getPortNumber() + " as " + getUserToConnect());
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("ldap.unable.to.connect.detailed",
					getHostName(), getPortNumber(), getUserToConnect()));
		}
		setContext(this.context);

		if ((getAssociatedGroup() != null) && (getGroupBase() != null)) {
			logger.log(Level.INFO, "Adding user " + getUserName() + " to group " + getAssociatedGroup());
			try {
				ModificationItem[] mods = new ModificationItem[1];
				Attribute mod = new BasicAttribute("uniqueMember", lDAPUtil.getUserDN(getUserName(), getUserBase()));
				mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, mod);
				this.context
						.modifyAttributes(lDAPUtil.getGroupDN(getAssociatedGroup(), getGroupBase()), mods);
				logger.log(Level.INFO,
						"User " + getUserName() + " is now a member of group " + getAssociatedGroup());
			} catch (AttributeInUseException e) {
				logger.log(Level.INFO,
						"User " + getUserName() + " is already a member of group " + getAssociatedGroup());
			} catch (NameNotFoundException e) {
				// As in create, only a parent-entry-not-found message is mapped to
				// JOUIUnabletoFindException, and any other NameNotFoundException is rethrown.
				if (e.getMessage() != null && e.getMessage().contains("Parent entry not found")) {
					throw new JOUIUnabletoFindException(MessageFormat.formatKey("user.or.group.base.dn.invalid",
							getUserBase(), getGroupBase()));
				}
				throw e;
			}
		}
	}
}
