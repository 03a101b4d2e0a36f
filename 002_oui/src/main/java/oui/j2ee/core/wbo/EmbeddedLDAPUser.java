/*
 * Manages one user in the WebLogic embedded LDAP over JMX. Every operation looks up the
 * authentication provider's ObjectName with a new ConfigObjectHelper and invokes an operation on
 * it through WeblogicFactory's runtime connection. create() updates the description and password
 * of an existing user or creates a new one. It then checks again that the user exists and, if
 * asked, adds the user to parentGroup through addMemberToGroup. Both exist() overloads ask the
 * provider's userExists operation, and delete() removes the user only when it exists. Name,
 * description, password and parentGroup must be set before create() or delete(), since each call
 * reads them from the fields.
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
import oui.j2ee.core.common.DefaultSecureObject;
import oui.j2ee.core.exception.JOUICreateMethodFailedException;
import oui.j2ee.core.exception.JOUIDependantResourceNotFoundException;
import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.exception.JOUITargetNotFoundException;
import oui.j2ee.core.exception.JOUIUnabletoGetMbeanObjectException;
import oui.j2ee.core.interfaces.ConfigObject;
import oui.j2ee.core.interfaces.SecureObject;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.util.CoreUtils;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

@BeanType(values = {BeanType.Type.WL_BOTH, BeanType.Type.LDAP_EMBEDDED})
public class EmbeddedLDAPUser extends DefaultSecureObject implements ConfigObject, SecureObject
{

    private static final Logger logger = Logger
            .getLogger(EmbeddedLDAPUser.class.getName());


    public String getName()
    {
        return name;
    }

    // Group the user joins after create(); null, blank or "NA" in any letter case adds the user to
    // no group.
    public String parentGroup = null;

    public String getParentGroup()
    {
        return parentGroup;
    }

    public void setParentGroup(String parentGroup)
    {
        this.parentGroup = parentGroup;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescr()
    {
        return descr;
    }

    public void setDescr(String descr)
    {
        this.descr = descr;
    }

    // Sent as the user id to every provider operation; create(), delete() and the no-argument
    // exist() all key on it.
    private String name = null;
    private String descr = null;
    // Raw value from setPassword; create() reads it only through getPassword().
    private String password = null;

    public String getPassword() {
        // Resolves the stored value through CoreUtils against this object's secure variables from
        // DefaultSecureObject, so createUser and resetUserPassword receive this result rather than
        // the field itself.
        return CoreUtils.getSecuredValueIfPresent(getSecureVariables(), password);
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void create()
            throws InstanceNotFoundException, MBeanException,
            ReflectionException, IOException, JOUITargetNotFoundException,
            JOUICreateMethodFailedException, AttributeNotFoundException,
            InvalidAttributeValueException,
            JOUIDependantResourceNotFoundException,
            JOUIUnabletoGetMbeanObjectException, JOUIInvalidInputException,
            JOUINotInEditSessionException
    {

        logger.log(Level.INFO, "Creating Embedded LDAP user '" + getName()
                + "'");
        ConfigObjectHelper configHelper = new ConfigObjectHelper();
        ObjectName authProvider = configHelper.getAuthenticationProvider();


        // For an existing user, any attribute whose field is null is left unchanged, since each
        // update below runs only for a non-null value; a new user is created with all three
        // values, nulls included.
        if (exist())
        {
            if (getDescr() != null)
            {
                WeblogicFactory.getRuntimeConnection().invoke(
                        authProvider,
                        "setUserDescription",
                        new Object[]{getName(), getDescr()},
                        new String[]{"java.lang.String", "java.lang.String"});
            }
            if (getPassword() != null)
            {
                WeblogicFactory.getRuntimeConnection().invoke(
                        authProvider,
                        "resetUserPassword",
                        new Object[]{getName(), getPassword()},
                        new String[]{"java.lang.String", "java.lang.String"});
            }
        }
        else
        {
            WeblogicFactory.getRuntimeConnection().invoke(
                    authProvider,
                    "createUser",
                    new Object[]{getName(), getPassword(), getDescr()},
                    new String[]{"java.lang.String", "java.lang.String",
                            "java.lang.String"});

        }
        // Checks again after the write, so a provider call that returned without effect is
        // reported as JOUICreateMethodFailedException; this costs a second userExists round trip.
        if (!exist())
        {
            logger.log(Level.SEVERE, "Unable to create Embedded LDAP user '"
                    + getName() + "' on  authentication provider '"
                    + authProvider + "'");
            throw new JOUICreateMethodFailedException(
                    MessageFormat.formatKey(
                            "unable.to.create.embedded.ldap.user",
                            getName(), authProvider));
        }

        logger.log(Level.INFO, "Embedded LDAP user '" + getName()
                + "' created on  authentication provider '" + authProvider +
                "'");

        // Example: "Admins" calls addMemberToGroup; null, "   " (length 0 after trim) and "na"
        // (matches NA ignoring case) skip it.
        if ((getParentGroup() != null)
                && ((getParentGroup().trim().length() != 0)
                && (!getParentGroup().equalsIgnoreCase("NA"))))
        {
            addMemberToGroup(getName(), getParentGroup());
        }

    }

    // Adds userName to parentGroup only after confirming that both exist, checking the user first
    // and throwing JOUIDependantResourceNotFoundException for whichever is missing. It takes its
    // own arguments, so it works for any user, not just this object's name.
    public void addMemberToGroup(String userName, String parentGroup)
            throws AttributeNotFoundException, InstanceNotFoundException, MBeanException,
            ReflectionException, JOUIDependantResourceNotFoundException,
            IOException, JOUINotInEditSessionException
    {

        ConfigObjectHelper configHelper = new ConfigObjectHelper();
        ObjectName authProvider = configHelper.getAuthenticationProvider();
        logger.log(Level.INFO, "Assigning Embedded LDAP user '" + userName
                + "' to Embedded LDAP group '" + parentGroup + "'");
        if (!exist(userName))
        {
            logger.log(Level.SEVERE, "Embedded LDAP user '" + userName
                    + "' does not exist");
            throw new JOUIDependantResourceNotFoundException(
                    MessageFormat.formatKey(
                            "embedded.ldap.user.does.not.exist", userName));
        }
        // Group existence is checked through a fresh EmbeddedLDAPGroup that carries only the name.
        EmbeddedLDAPGroup sg = new EmbeddedLDAPGroup();
        sg.setName(parentGroup);
        if (!sg.exist())
        {
            logger.log(Level.SEVERE, "Embedded LDAP group '"
                    + parentGroup
                    + "' does not exist");
            throw new JOUIDependantResourceNotFoundException(
                    MessageFormat.formatKey(
                            "embedded.ldap.group.does.not.exist", parentGroup));
        }
        // The isMember check makes repeated calls idempotent, because an existing membership skips
        // the invoke and its log; note that the provider operation takes the group before the
        // user.
        if (!configHelper.isMember(authProvider, parentGroup, userName))
        {

            WeblogicFactory.getRuntimeConnection()
                    .invoke(authProvider,
                            "addMemberToGroup",
                            new Object[]{parentGroup, userName},
                            new String[]{"java.lang.String",
                                    "java.lang.String"});
            logger.log(Level.INFO, "Embedded LDAP user '" + userName
                    + "' is a now a member of Embedded LDAP group '"
                    + parentGroup + "'");

        }

    }


    // A missing user is logged at WARNING and the method returns normally, so repeated deletes
    // succeed; MBean and connection exceptions still propagate.
    public void delete()
            throws InstanceNotFoundException, MBeanException,
            ReflectionException, IOException, JOUIInvalidInputException,
            AttributeNotFoundException,
            JOUIDependantResourceNotFoundException,
            JOUINotInEditSessionException
    {

        ConfigObjectHelper configHelper = new ConfigObjectHelper();
        ObjectName authProvider = configHelper.getAuthenticationProvider();
        if (exist())
        {
            logger.log(Level.INFO, "Using authentication provider '"
                    + authProvider + "'");
            WeblogicFactory.getRuntimeConnection().invoke(
                    authProvider,
                    "removeUser",
                    new Object[]{getName()},
                    new String[]{"java.lang.String"});
            logger.log(Level.WARNING, "Embedded LDAP user '" + getName() + "' removed");
        }
        else
        {
            logger.log(Level.WARNING, "Embedded LDAP user '" + getName() + "' does not exist");
        }


    }


    // Asks the provider's userExists for getName(), casting the Object returned by invoke to
    // Boolean and unboxing it. Each call builds a new ConfigObjectHelper, makes one remote call
    // and logs the outcome at INFO.
    public boolean exist()
            throws InstanceNotFoundException, MBeanException,
            ReflectionException, IOException, AttributeNotFoundException,
            JOUIDependantResourceNotFoundException,
            JOUINotInEditSessionException
    {
        boolean exist = false;
        ConfigObjectHelper configHelper = new ConfigObjectHelper();
        ObjectName authProvider = configHelper.getAuthenticationProvider();
        exist = (Boolean) WeblogicFactory.getRuntimeConnection().invoke(
                authProvider,
                "userExists",
                new Object[]{getName()},
                new String[]{"java.lang.String"});

        if (exist)
        {
            logger.log(Level.INFO, "Embedded LDAP user '" + getName() + "' exist");
        }
        else
        {
            logger.log(Level.INFO, "Embedded LDAP user '" + getName() + "' does not exist");
        }

        return exist;
    }


    // Same lookup as exist() but for any name; addMemberToGroup uses it to check a user that may
    // not be this object.
    public boolean exist(String userName)
            throws InstanceNotFoundException, MBeanException,
            ReflectionException, IOException, AttributeNotFoundException,
            JOUIDependantResourceNotFoundException,
            JOUINotInEditSessionException
    {
        boolean exist = false;
        ConfigObjectHelper configHelper = new ConfigObjectHelper();
        ObjectName authProvider = configHelper.getAuthenticationProvider();
        exist = (Boolean) WeblogicFactory.getRuntimeConnection().invoke(
                authProvider,
                "userExists",
                new Object[]{userName},
                new String[]{"java.lang.String"});

        if (exist)
        {
            logger.log(Level.INFO, "Embedded LDAP user '" + userName + "' exist");
        }
        else
        {
            logger.log(Level.INFO, "Embedded LDAP user '" + userName + "' does not exist");
        }

        return exist;
    }

    // Always returns null; no ObjectName is looked up for a user.
    public ObjectName fetch()
    {
        return null;
    }

}
