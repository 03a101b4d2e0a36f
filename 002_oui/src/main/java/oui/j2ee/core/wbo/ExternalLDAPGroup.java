/*
 * Creates, updates, deletes and nests a group entry in an external LDAP directory over JNDI. Each
 * public operation opens its own DirContext through LDAPUtil.getDirContext using the host, port,
 * bind user, password and keystore fields. Each new context is stored in the shared context field,
 * so getContext() returns whichever context was opened last. The group's DN comes from
 * LDAPUtil.getGroupDN(groupName, groupBase). create() calls fetch() to choose between replacing an
 * existing entry and adding a new groupOfUniqueNames entry, and assignGroupToGroup() adds this
 * group's DN as a uniqueMember of parentGroup.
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

import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.exception.JOUIUnabletoFindException;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.util.LDAPUtil;

@BeanType(values = {BeanType.Type.WL_BOTH, BeanType.Type.LDAP_EXTERNAL})
public class ExternalLDAPGroup
{

    private static final Logger logger = Logger
            .getLogger(ExternalLDAPGroup.class.getName());
    // Passed to getDirContext together with the host, port and bind credentials on every
    // connection.
    private String keyStore = null;

    public String getKeyStore()
    {
        return keyStore;
    }

    public void setKeyStore(String keyStore)
    {
        this.keyStore = keyStore;
    }


    public DirContext getContext()
    {
        return context;
    }

    public void setContext(DirContext context)
    {
        this.context = context;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    // Last DirContext opened by any method; create, delete, fetch and assignGroupToGroup all
    // overwrite it, and only create closes one, its first.
    private DirContext context = null;
    private String groupName = null;

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    private String description = null;

    public String getHostName()
    {
        return hostName;
    }

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public String getPortNumber()
    {
        return portNumber;
    }

    public void setPortNumber(String portNumber)
    {
        this.portNumber = portNumber;
    }

    public String getUserToConnect()
    {
        return userToConnect;
    }

    public void setUserToConnect(String userToConnect)
    {
        this.userToConnect = userToConnect;
    }

    public String getUserToConnectPassword()
    {
        return userToConnectPassword;
    }

    public void setUserToConnectPassword(String userToConnectPassword)
    {
        this.userToConnectPassword = userToConnectPassword;
    }

    private String hostName = null;
    private String portNumber = null;
    private String userToConnect = null;
    private String userToConnectPassword = null;
    private String parentGroup = null;

    public String getParentGroup()
    {
        return parentGroup;
    }

    public void setParentGroup(String parentGroup)
    {
        this.parentGroup = parentGroup;
    }

    // Base under which getGroupDN places both this group and parentGroup, so a parent group must
    // sit under the same base.
    private String groupBase = null;

    public String getGroupBase()
    {
        return groupBase;
    }

    public void setGroupBase(String groupBase)
    {
        this.groupBase = groupBase;
    }

    // Writes the group entry. A failed connection throws JOUIUnabletoConnectException before
    // anything is read, and whether the entry already exists is decided by fetch().
    public void create()
            throws NamingException, JOUIUnabletoFindException,
            JOUIUnabletoConnectException, JOUIInvalidInputException
    {

        // Stays true unless fetch() returns null, which makes the write use createSubcontext
        // instead of rebind.
        boolean groupExist = true;


        LDAPUtil lDAPUtil = new LDAPUtil();
        this.context = lDAPUtil.getDirContext(getHostName(), getPortNumber(), getUserToConnect(),
                getUserToConnectPassword(), getKeyStore());
        if (this.context == null)
        {
            logger.log(Level.SEVERE,
                    "Unable to connect to Directory Server at "
                            + getHostName() + ":" + getPortNumber()
                            + " as " + getUserToConnect());
            throw new JOUIUnabletoConnectException(
                    MessageFormat
                            .formatKey("ldap.unable.to.connect.detailed",
                                    getHostName(), getPortNumber(),
                                    getUserToConnect()));
        }

        setContext(this.context);
        logger.log(Level.INFO, "Creating LDAP group '" + getGroupName()
                + "'");
        // fetch() opens yet another DirContext and assigns it to context, so the rebind or
        // createSubcontext below runs on that one; the first is closed before. A null result covers
        // both a missing entry and any other NamingException.
        this.context.close();
        Attributes container = (Attributes) fetch();
        // A new entry gets objectClass top and groupOfUniqueNames and cn set to the group name. An
        // existing entry's attributes are reused as fetched, so its other values, such as
        // uniqueMember, are written back unchanged.
        if (container == null)
        {
            groupExist = false;
            container = new BasicAttributes();
            Attribute objClasses = new BasicAttribute("objectClass");
            objClasses.add("top");
            objClasses.add("groupOfUniqueNames");
            Attribute cn = new BasicAttribute("cn", getGroupName());
            container.put(objClasses);
            container.put(cn);
        }

        Attribute desc = new BasicAttribute("description", getDescription());
        // Any fetched description is dropped and replaced, so after each run the entry holds
        // exactly getDescription().
        container.remove("description");
        container.put(desc);
        try
        {
            if (groupExist)
            {
                // Rebinds the existing DN with a null object and the full container as its
                // attributes, so the entry carries the merged set built above.
                getContext().rebind(
                        lDAPUtil.getGroupDN(getGroupName(), getGroupBase()),
                        null, container);
            }
            else
            {
                getContext().createSubcontext(
                        lDAPUtil.getGroupDN(getGroupName(), getGroupBase()),
                        container);
            }

            logger.log(Level.INFO, "LDAP group '" + getGroupName()
                    + "' created");
        }
        catch (NameAlreadyBoundException e)
        {
            // An entry created by someone else between fetch() and createSubcontext ends up here
            // and is treated as success.
            logger.log(Level.INFO, "LDAP group '" + getGroupName()
                    + "' already exist");
        }
        catch (NameNotFoundException e)
        {
            // Only a server message containing "Parent entry not found" is mapped to
            // group.base.dn.invalid, so the check depends on the directory's message text; any
            // other NameNotFoundException reaches the caller.
            if (e.getMessage() != null && e.getMessage().contains("Parent entry not found"))
            {
                throw new JOUIUnabletoFindException(
                        MessageFormat
                                .formatKey("group.base.dn.invalid",
                                        getGroupBase()));
            }
            throw e;
        }

    }


    // Removes the group entry by DN. Only NoSuchAttributeException is caught and logged as a
    // missing group; other NamingExceptions, NameNotFoundException included, reach the caller.
    public void delete()
            throws NamingException, JOUIInvalidInputException,
            JOUIUnabletoConnectException
    {

        LDAPUtil lDAPUtil = new LDAPUtil();
        try
        {
            context = lDAPUtil.getDirContext(getHostName(), getPortNumber(), getUserToConnect(),
                    getUserToConnectPassword(), getKeyStore());
            context.destroySubcontext(lDAPUtil.getGroupDN(getGroupName(), getGroupBase()));
            logger.log(Level.WARNING, "LDAP group '" + getGroupName()
                    + "' removed");
        }
        catch (NoSuchAttributeException e)
        {
            logger.log(Level.SEVERE, "LDAP group '" + getGroupName()
                    + "' does not exist ");
        }

    }

    // Returns the entry's Attributes, or null for any NamingException, whether the entry is absent
    // or the read failed, and logs both cases as a missing group. Exceptions from getDirContext
    // itself propagate, and the opened context stays in the field for create() to use.
    public Object fetch()
            throws NamingException, JOUIInvalidInputException,
            JOUIUnabletoConnectException
    {

        Object ldapGroup = null;

        try
        {
            LDAPUtil lDAPUtil = new LDAPUtil();
            context = lDAPUtil.getDirContext(getHostName(), getPortNumber(), getUserToConnect(),
                    getUserToConnectPassword(), getKeyStore());
            ldapGroup = context.getAttributes(lDAPUtil.getGroupDN(
                    getGroupName(), getGroupBase()));
        }
        catch (NamingException exc)
        {
            logger.log(Level.WARNING, "LDAP group '" + getGroupName()
                    + "' does not exist ");
        }

        return ldapGroup;

    }

    // Adds this group's DN to the uniqueMember attribute of parentGroup. When parentGroup or
    // groupBase is null nothing changes, but the connection is still opened and checked first.
    public void assignGroupToGroup() throws NamingException, JOUIUnabletoFindException,
            JOUIInvalidInputException, JOUIUnabletoConnectException
    {

        LDAPUtil lDAPUtil = new LDAPUtil();
        context = lDAPUtil.getDirContext(getHostName(), getPortNumber(), getUserToConnect(),
                getUserToConnectPassword(), getKeyStore());
        if (context == null)
        {
            logger.log(Level.SEVERE,
                    "Unable to connect to Directory Server at "
                            + getHostName() + ":" + getPortNumber()
                            + " as " + getUserToConnect());
            throw new JOUIUnabletoConnectException(
                    MessageFormat
                            .formatKey("ldap.unable.to.connect.detailed",
                                    getHostName(), getPortNumber(),
                                    getUserToConnect()));
        }

        setContext(context);


        if ((getParentGroup() != null) && (getGroupBase() != null))
        {
            logger.log(Level.INFO, "Assigning LDAP group '" + getGroupName()
                    + "' to LDAP group '" + getParentGroup() + "'");
            try
            {
                // Example: for group "ops" under base B with parent "all", the entry
                // getGroupDN("all", B) gains the uniqueMember value getGroupDN("ops", B).
                ModificationItem[] mods = new ModificationItem[1];
                Attribute mod = new BasicAttribute(
                        "uniqueMember",
                        lDAPUtil.getGroupDN(getGroupName(),
                                getGroupBase()));
                mods[0] = new ModificationItem(
                        DirContext.ADD_ATTRIBUTE, mod);
                context.modifyAttributes(
                        lDAPUtil.getGroupDN(getParentGroup(), getGroupBase()),
                        mods);

                logger.log(Level.INFO, "LDAP group '" + getGroupName()
                        + "' is now a member of LDAP group '" + getParentGroup()
                        + "'");
            }

            catch (AttributeInUseException e)
            {
                // ADD_ATTRIBUTE with a value already present fails with AttributeInUseException,
                // which is taken to mean the group is already a member.
                logger.log(Level.INFO, "LDAP group '" + getGroupName()
                        + "' is already a member of LDAP group '"
                        + getParentGroup() + "'");
            }
            catch (NameNotFoundException e)
            {
                // Same message-text mapping as in create(); any other NameNotFoundException is
                // rethrown unchanged.
                if (e.getMessage() != null && e.getMessage().contains("Parent entry not found"))
                {
                    throw new JOUIUnabletoFindException(
                            MessageFormat.formatKey("group.base.dn.invalid",
                                    getGroupBase()));
                }
                throw e;
            }

        }

    }


}
