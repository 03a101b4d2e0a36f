/*
 * Loads a properties file into one static Properties object shared by every PropertyHandler and
 * reads deployment settings from it: admin server connection details, domain paths, lists of
 * servers, clusters and deployments, polling counts and database fields. Nearly every getter goes
 * through getPropertyValue, which applies the default, trims the value, and passes any value
 * containing '$' to CommandHelper, resolved against the same properties. List getters split
 * comma-separated values with getPropertyArray, and getEntityProperties extracts the keys that
 * begin with one entity name. getWebLogicConnectionInputs gathers the admin settings into one
 * WebLogicConnectionInputs object.
 */
package oracle.communications.platform.em.automation.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oui.j2ee.core.util.AESEncryptionUtil;
import oui.j2ee.core.util.CoreUtils;

/**
 * Capture entire properties from file
 * 
 * 
 */

public class PropertyHandler
{

    /**
     * Static, so every instance reads and loads the same object: a second handler adds its file's
     * keys, replaces keys both files share, and keeps keys found only in the earlier file.
     */
    static Properties properties = new Properties();
    /**
     * Key that getEntityProperties adds to each entity's set, holding the entity name itself.
     */
    static final String entityName = "Entity-Name";

    private static Logger logger = Logger.getLogger("oracle.communications.platform.em.automation");

    private static final String className = "PropertyHandler";
    private WebLogicConnectionInputs webLogicConnectionInputs;

    /**
     * A missing or unreadable file surfaces as IOException from FileInputStream or load; the
     * finally block closes the stream either way, and the keys land in the shared static
     * properties.
     */
    public PropertyHandler(final String fileName) throws IOException
    {
        InputStream stream = null;

        try
        {

            logger.logp(Level.INFO, className, "constructor",
                    "Initializing property from file {0}", fileName);
            System.out.println("file name is "+fileName);
            stream = new FileInputStream(fileName);

            properties.load(stream);

        }
        finally
        {
            if (stream != null)
            {
                stream.close();
            }
        }
    }

    public final Properties getProperties()
    {
        return properties;
    }

    /**
     * Example: with entity srv1 and keys srv1.port=7003 and other.port=1, the result holds
     * Entity-Name=srv1 and port=7003. replace removes every occurrence of the prefix anywhere in
     * the key, not only the leading one.
     */
    public final Properties getEntityProperties(final String entity)
    {
        Properties properties = new Properties();
        properties.setProperty(entityName, entity);
        for (Map.Entry<Object, Object> entry : getProperties().entrySet())
        {
            if (entry.getKey().toString().startsWith(entity + "."))
            {
                properties.setProperty(entry.getKey().toString()
                        .replace(entity + ".", ""), entry.getValue().toString());
            }
        }
        return properties;
    }

    /**
     * A null array yields an empty array rather than null, so the null that getPropertyArray
     * returns for an absent list can be passed here directly; the result has one Properties per
     * entity, in input order.
     */
    public final Properties[] getEntityPropertiesArray(final String[] entities)
    {
        if (entities == null)
        {
            return new Properties[0];
        }
        Properties[] properties = new Properties[entities.length];
        int i = 0;
        for (String entity : entities)
        {
            properties[i] = getEntityProperties(entity);
            i++;
        }
        return properties;
    }

    /**
     * Builds a new WebLogicConnectionInputs on every call and keeps it in the field. Host and port
     * are read twice, once directly and again inside getAdminServerUrl; a non-numeric ADMIN_PORT
     * throws NumberFormatException, and errors from getAdminPassword propagate.
     */
    public WebLogicConnectionInputs getWebLogicConnectionInputs()
            throws Exception
    {
        webLogicConnectionInputs = new WebLogicConnectionInputs();

        webLogicConnectionInputs.setHost(getAdminHost());
        webLogicConnectionInputs.setPort(getAdminPort());
        webLogicConnectionInputs.setUser(getAdminUser());
        webLogicConnectionInputs.setPassword(getAdminPassword());
        System.out.println("Adminserver name is "+getAdminServerName());
        webLogicConnectionInputs.setTargetName(getAdminServerName());
        webLogicConnectionInputs.setUrl(getAdminServerUrl());
        webLogicConnectionInputs.setKeyStore(getAdminKeyStore());

        return webLogicConnectionInputs;
    }

    public String getAdminServerUrl()
    {
        return "t3://" + getAdminHost() + ":" + getAdminPort();
    }

    public String getAdminHost()
    {
        return getPropertyValue("ADMIN_HOST", "localhost");
    }

    public int getAdminPort()
    {
        // An absent or empty ADMIN_PORT falls back to 0; any non-integer text throws
        // NumberFormatException.
        return Integer.valueOf(getPropertyValue("ADMIN_PORT", "0"));
    }

    public String getAdminUser()
    {
        return getPropertyValue("ADMIN_USER", "weblogic");
    }

    public String getAdminPassword() throws Exception
    {
        // Boolean.valueOf is true only for the text true in any case, so every other value leaves
        // the password as read.
        boolean encrypted = Boolean.valueOf(getPropertyValue(
                "PASSWORDS_ENCRYPTED", "false"));
        String value = null;
        // There is no default, so an absent password is null, and when PASSWORDS_ENCRYPTED is true
        // that null is still handed to decryptPassword.
        value = getPropertyValue("ADMIN_PASSWORD", null);
        if (encrypted)
        {
            return AESEncryptionUtil.decryptPassword(value);
        }
        return value;
    }

    public String getTemplateSourceDomain()
    {
        return getPropertyValue("TEMPLATE_SOURCE_DOMAIN", "base_domain");
    }

    public String getAdminServerName()
    {
        return getPropertyValue("ADMIN_SERVER_NAME", "AdminServer");
    }

    public String getAdminKeyStore()
    {
        return getPropertyValue("ADMIN_SERVER_KEYSTORE", null);
    }

    public String getMwHome()
    {
        return getPropertyValue("MIDDLEWARE_HOME", null);
    }

    public String getDomainTemplate()
    {
        return getPropertyValue("DOMAIN_TEMPLATE", null);
    }

    public String getDomainName()
    {
        return getPropertyValue("DOMAIN_NAME", null);
    }

    public String getDomainHome()
    {
        return getPropertyValue("DOMAIN_HOME", null);
    }

    /**
     * Same key as getAdminServerName, but this getter returns null when it is absent, where that
     * one falls back to AdminServer.
     */
    public String getAdminServer()
    {
        return getPropertyValue("ADMIN_SERVER_NAME", null);
    }

    public String[] getTemplates()
    {
        return getPropertyArray(getPropertyValue("TEMPLATES", null));
    }

    public String[] getServers()
    {
        return getPropertyArray(getPropertyValue("SERVERS", null));
    }

    public String[] getProxyServers()
    {
        return getPropertyArray(getPropertyValue("PROXIES", null));
    }

    public String[] getClusters()
    {
        return getPropertyArray(getPropertyValue("CLUSTERS", null));
    }

    public String[] getDeployments()
    {
        return getPropertyArray(getPropertyValue(
                "DEPLOYMENTS_NAME_TO_VERIFY", null));
    }

    public String[] getDeploymentStates()
    {
        return getPropertyArray(getPropertyValue(
                "DEPLOYMENTS_STATE_TO_VERIFY", null));
    }

    public int getAdminServerStartPollTimes()
    {
        // Start and stop polls for both server kinds default to 80 tries of 6000 ms, up to 480000
        // ms; parseInt throws on non-numeric values.
        return Integer.parseInt(getPropertyValue("ADMIN_SERVER_START_POLL_N",
                "80"));
    }

    public int getAdminServerStartPollSleep()
    {
        return Integer.parseInt(getPropertyValue("ADMIN_SERVER_START_POLL_SLEEP",
                "6000"));
    }

    public int getAdminServerStopPollTimes()
    {
        return Integer.parseInt(getPropertyValue("ADMIN_SERVER_STOP_POLL_N",
                "80"));
    }

    public int getAdminServerStopPollSleep()
    {
        return Integer.parseInt(getPropertyValue("ADMIN_SERVER_STOP_POLL_SLEEP",
                "6000"));
    }

    public int getManagedServerStartPollTimes()
    {
        return Integer.parseInt(getPropertyValue("MANAGED_SERVER_START_POLL_N",
                "80"));
    }

    public int getManagedServerStartPollSleep()
    {
        return Integer.parseInt(getPropertyValue(
                "MANAGED_SERVER_START_POLL_SLEEP", "6000"));
    }

    public int getManagedServerStopPollTimes()
    {
        return Integer.parseInt(getPropertyValue("MANAGED_SERVER_STOP_POLL_N",
                "80"));
    }

    public int getManagedServerStopPollSleep()
    {
        return Integer.parseInt(getPropertyValue("MANAGED_SERVER_STOP_POLL_SLEEP",
                "6000"));
    }

    /**
     * Returns null, not an empty array, for an absent value, so callers must check for it.
     * Elements are not trimmed: "s1, s2" gives s1 and " s2", and split drops trailing empty
     * elements.
     */
    public static String[] getPropertyArray(String property)
    {
        if (CoreUtils.isEmpty(property))
        {
            return null;
        }
        return property.split(",");
    }

    /**
     * Get the value of {@code TIME_TO_WAIT_BEFORE_DOMAIN_DELETE} looks up the
     * property file and the default value is 240000 milliseconds. This
     * controlls the amount of time to wait after server shutdown before
     * deleting the domain
     */
    public long getTimeToWaitBeforeDomainDelete()
    {
        // Long.valueOf throws NumberFormatException on non-numeric text.
        return Long.valueOf(getPropertyValue(
                "TIME_TO_WAIT_BEFORE_DOMAIN_DELETE", "240000"));

    }

    /**
     * Get the list of applications to deploy.Values comma ',' seperated.
     */

    public String[] getAppsListForDeployment()
    {
        return getPropertyArray(getPropertyValue("APPS_LIST_FOR_DEPLOY", null));
    }

    /**
     * Get the list of members to add to groups. Values comma ',' seperated.
     */

    public String[] getAddMemberToGroupList()
    {
        return getPropertyArray(getPropertyValue("MEMBERS_GROUPS", null));
    }

    public String getWeblogicVersionCheck()
    {
        // Returned as text; callers must parse it themselves.
        return getPropertyValue("WEBLOGIC_VERSION_FLAG", "false");
    }

    /**
     * Get hostname from the loaded properties.
     * 
     * @return String: Hostname
     */

    public String getDatabaseHost()
    {
        return getPropertyValue("DB_HOST_NAME", null);
    }

    /**
     *
     * Get port number from the loaded properties.
     * 
     * @return String: Port number
     */

    public String getDatabasePort()
    {
        return getPropertyValue("DB_HOST_PORT", null);
    }

    /**
     * Get service name from the loaded properties.
     * 
     * @return String: Service name
     */
    public String getDatabaseService()
    {
        return getPropertyValue("DB_SERVICE_NAME", null);
    }

    /**
     * Get MDS user name from the loaded properties.
     * 
     * @return String: MDS user name
     */
    public String getDatabaseMDSUser()
    {
        return getPropertyValue("MDS_USERNAME", null);
    }

    /**
     * Get MDS password from the loaded properties.
     * 
     * @return String: MDS password
     */
    public String getDatabaseMDSPasswd()
    {
        return getPropertyValue("MDS_PASSWORD", null);
    }

    /**
     * With an empty default, the stored value is taken as is; otherwise an empty or missing value
     * falls back to the default. An empty result becomes null. Any value, including a default, is
     * then trimmed, and only if it contains '$' is it passed, with all loaded properties, to
     * CommandHelper.resolveVariablePathFromProperties.
     */
    public String getPropertyValue(String key, String defaultValue)
    {

        String value = null;
        if (CoreUtils.isEmpty(defaultValue))
        {
            value = properties.getProperty(key);
        }
        else
        {
            value = CoreUtils.isEmpty(properties.getProperty(key)) ? defaultValue
                    : properties.getProperty(key);
        }
        if (CoreUtils.isEmpty(value))
        {
            return null;
        }
        value = value.trim();
        if (value.contains("$"))
        {
            value = CommandHelper.resolveVariablePathFromProperties(properties,value);
            
        }
        return value;
    }
}
