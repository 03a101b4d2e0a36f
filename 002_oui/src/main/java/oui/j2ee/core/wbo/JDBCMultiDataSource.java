/*
 * Creates, looks up, deletes and reads one JDBC system resource that is set up as a multi data
 * source in the domain. All calls are JMX operations on the edit connection from WeblogicFactory,
 * made against the domain configuration MBean. The bean properties are set first, and then create,
 * delete, exist or getMembers act on them. Each of these starts with fetch, which looks the
 * resource up by name, so the name must be set before any of them is called. create can be run
 * again: it reuses a resource that already exists, adds the target only if it is not yet
 * associated, and writes only the attributes whose properties are non-null. getMembers walks from
 * JDBCResource to JDBCDataSourceParams to read DataSourceList.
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

import oui.j2ee.core.common.ConfigObjectHelper;
import oui.j2ee.core.exception.JOUICreateMethodFailedException;
import oui.j2ee.core.exception.JOUIDependantResourceNotFoundException;
import oui.j2ee.core.exception.JOUIEncryptionFailedException;
import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.exception.JOUITargetNotFoundException;
import oui.j2ee.core.exception.JOUIUnabletoGetMbeanObjectException;
import oui.j2ee.core.interfaces.ConfigObject;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

/**
 * Utility class to create/destroy  etc JDBC MultiDatasource
 *
 */
@BeanType(values = {BeanType.Type.WL_BOTH, BeanType.Type.DB_RAC})
public class JDBCMultiDataSource implements ConfigObject {

    private static final Logger logger = Logger.getLogger(JDBCMultiDataSource.class.getName());

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlgorithmType() {
        return this.algorithmType;
    }

    public void setAlgorithmType(String algorithmType) {
        this.algorithmType = algorithmType;
    }

    public String getDataSourceList() {
        return this.dataSourceList;
    }

    public void setDataSourceList(String dataSourceList) {
        this.dataSourceList = dataSourceList;
    }

    // These fields default to null, which means "not configured". create skips the matching
    // attribute for any field left null, so whatever value the server already holds is kept.
    String name = null;
    String algorithmType = null;
    // A null target, or "NA" in any letter case, means create adds no target to the resource.
    String target = null;
    String jndiName = null;

    public String getJndiName() {
        return this.jndiName;
    }

    public void setJndiName(String jndiName) {
        this.jndiName = jndiName;
    }

    public String getTarget() {
        return this.target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    // This is passed unchanged as the single string value of DataSourceList, and getMembers
    // returns it the same way.
    String dataSourceList = null;

    /**
     * Create JDBC MultiDatasource
     *
     * @throws InstanceNotFoundException
     * @throws MBeanException
     * @throws ReflectionException
     * @throws IOException
     * @throws JOUITargetNotFoundException
     * @throws JOUICreateMethodFailedException
     * @throws AttributeNotFoundException
     * @throws InvalidAttributeValueException
     * @throws JOUIDependantResourceNotFoundException
     * @throws JOUIUnabletoGetMbeanObjectException
     * @throws JOUIEncryptionFailedException
     */
    @Override
    public void create() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
            JOUITargetNotFoundException, JOUICreateMethodFailedException, AttributeNotFoundException,
            InvalidAttributeValueException, JOUIDependantResourceNotFoundException,
            JOUIUnabletoGetMbeanObjectException, JOUIEncryptionFailedException, JOUIInvalidInputException,
    RuntimeMBeanException , JOUINotInEditSessionException{

        logger.log(Level.INFO, "Creating JDBC multi DataSource '" + getName() + "'");
        // The domain configuration MBean is where createJDBCSystemResource and
        // destroyJDBCSystemResource are invoked.
        ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
        ConfigObjectHelper helper = new ConfigObjectHelper();

        ObjectName targetServerObj = null;

        // The target is resolved before anything is created. If the helper yields null, the
        // addTarget step below is skipped and no error is raised.
        if (getTarget() != null && !getTarget().equalsIgnoreCase("NA")) {
            targetServerObj = helper.getTarget(getTarget());

        }

        // An existing resource with this name is reused instead of created again, so a repeated
        // create does not fail on a duplicate name. The attributes below are then written again
        // over it.
        ObjectName jdbcSysResObj = fetch();

        if (jdbcSysResObj == null) {
            jdbcSysResObj = (ObjectName) WeblogicFactory.getEditConnection().invoke(domainObject,
                    "createJDBCSystemResource", new Object[] { getName() }, new String[] { "java.lang.String" });

        }

        // Reached only when the lookup found nothing and createJDBCSystemResource also returned
        // null.
        if (jdbcSysResObj == null) {
            logger.log(Level.SEVERE, getName() + " JDBC DataSource creation failed");
            throw new JOUICreateMethodFailedException(MessageFormat.formatKey("jdbc.datasource.creation.failed", getName()));
        }

        // The association check keeps reruns from adding the same target a second time.
        if (targetServerObj != null && !helper.isTargetAssociated(jdbcSysResObj, targetServerObj)) {
            logger.log(Level.INFO, "Setting attribute Target to '" + getTarget() + "'");
            WeblogicFactory.getEditConnection().invoke(jdbcSysResObj, "addTarget", new Object[] { targetServerObj },
                    new String[] { "javax.management.ObjectName" });
        }

        // <full rdn as in config.xml>/JDBCSystemResource/<ds name>JDBCResource->
        // name attribute
        ObjectName jdbcResource = (ObjectName) WeblogicFactory.getEditConnection().getAttribute(jdbcSysResObj,
        "JDBCResource");

        logger.log(Level.INFO, "Setting attribute JDBCResource>Name to '" + getName() + "'");
        // The inner JDBCResource bean gets the same name as its system resource.
        Attribute multiDsName = new Attribute("Name", getName());
        WeblogicFactory.getEditConnection().setAttribute(jdbcResource, multiDsName);

        // jndiName
        // <full rdn as in config.xml>/JDBCSystemResource/<ds name>/JDBCResource/<ds
        // name>JDBCDataSourceParams-"JDBCDataSourceParams"

        ObjectName jdbcDataSourceParams = (ObjectName) WeblogicFactory.getEditConnection().getAttribute(jdbcResource,
        "JDBCDataSourceParams");
        // A null algorithm type leaves the AlgorithmType attribute as it was.
        if (getAlgorithmType() != null) {
            logger.log(Level.INFO, "Setting attribute JDBCDataSourceParams>AlgorithmType to '" + getAlgorithmType()
                    + "'");
            Attribute algorithmType = new Attribute("AlgorithmType", getAlgorithmType());
            WeblogicFactory.getEditConnection().setAttribute(jdbcDataSourceParams, algorithmType);
        }

        if (getJndiName() != null) {
            logger.log(Level.INFO, "Setting attribute JDBCDataSourceParams>JNDINames to '" + getJndiName() + "'");
            // JNDINames is an array attribute. A one-element array replaces any names set before
            // with this single name, for example {"jdbc/multi"}.
            Attribute jdbcDsJndiNames = new Attribute("JNDINames", new String[] { getJndiName() });
            WeblogicFactory.getEditConnection().setAttribute(jdbcDataSourceParams, jdbcDsJndiNames);
        }

        // dataSourceList.
        // <full rdn as in config.xml>/JDBCSystemResource/<ds name>/JDBCResource/<ds
        // name>JDBCDataSourceParams-"JDBCDataSourceParams" attribute DataSourceList
        if (getDataSourceList() != null) {
            logger.log(Level.INFO, "Setting attribute JDBCDataSourceParams>DataSourceList to '" + getDataSourceList()
                    + "'");
            // The list is written as one string. Its format is not checked here.
            Attribute dataSource = new Attribute("DataSourceList", getDataSourceList());
            WeblogicFactory.getEditConnection().setAttribute(jdbcDataSourceParams, dataSource);
        }

    }

    /**
     * Delete JDBC Multi Datasource
     *
     * @throws InstanceNotFoundException
     * @throws MBeanException
     * @throws ReflectionException
     * @throws IOException
     * @throws JOUIInvalidInputException
     * @throws RuntimeMBeanException
     */
    @Override
    public void delete() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
            JOUIInvalidInputException, JOUIDependantResourceNotFoundException, AttributeNotFoundException,
            RuntimeMBeanException , JOUINotInEditSessionException {

        // Deleting a resource that is absent only logs a warning and returns normally, so calling
        // delete twice does no harm.
        ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

        ObjectName configObject = fetch();

        if (configObject == null) {
            logger.log(Level.WARNING, "JDBC multi DataSource '" + getName() + "' does not exist");
        } else {

            // The destroy operation takes the ObjectName returned by fetch, not the name string.
            WeblogicFactory.getEditConnection().invoke(domainObject,
                    "destroyJDBCSystemResource", new Object[] { configObject }, new String[] { "javax.management.ObjectName" });

            logger.log(Level.WARNING, "JDBC multi DataSource '" + getName() + "' removed");
        }

    }

    /**
     * Check if the JDBC Multi Datasource exist
     *
     * @throws JOUINotInEditSessionException
     * @throws InstanceNotFoundException
     * @throws MBeanException
     * @throws ReflectionException
     * @throws IOException
     * @throws AttributeNotFoundException
     * @throws JOUIDependantResourceNotFoundException
     * @throws JOUIInvalidInputException
     * @return {@code true} if JDBC serive exists.{@code false} otherwise.
     */
    @Override
    public boolean exist() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
            AttributeNotFoundException, JOUIDependantResourceNotFoundException,
            RuntimeMBeanException , JOUINotInEditSessionException, JOUIInvalidInputException {

        // Only the found case is logged. An absent resource returns false without a log entry.
        if (fetch() != null) {

            logger.log(Level.INFO, "JDBC multi DataSource '" + getName() + "' exist");
            return true;
        } else {
            return false;
        }

    }

    /**
     * Get the {@code ObjectName} of the JDBC MultiDatasource
     *
     * @return {@code ObjectName} of JDBC MultiDatasource
     * @throws JOUINotInEditSessionException
     * @throws InstanceNotFoundException
     * @throws MBeanException
     * @throws ReflectionException
     * @throws IOException
     */
    public ObjectName fetch() throws JOUINotInEditSessionException, InstanceNotFoundException, MBeanException, ReflectionException, IOException {

        ObjectName configObject = null;
        ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

        // The lookup goes through the edit connection, so every operation in this class depends on
        // it. A null result is treated everywhere as "no resource with this name".
        configObject = (ObjectName) WeblogicFactory.getEditConnection().invoke(domainObject,
                "lookupJDBCSystemResource", new Object[] { getName() }, new String[] { "java.lang.String" });

        return configObject;
    }

    /**
     * Get JDBC Multi Datasource members using alias name
     *
     * @return String containing all members seperated by <b>,</b>
     * @throws Exception
     */
    public String getMembers() throws Exception {
        // An empty string is returned both when the resource is missing and when DataSourceList is
        // unset, so callers cannot tell these two cases apart.
        ObjectName jdbcMultiDS = fetch();
        if (jdbcMultiDS == null) {
            return "";
        }

        ObjectName jdbcResource = (ObjectName) WeblogicFactory.getEditConnection().getAttribute(jdbcMultiDS,
        "JDBCResource");

        // The path has two steps: the system resource gives JDBCResource, and that gives
        // JDBCDataSourceParams, which holds the member list.
        ObjectName jdbcDataSourceParams = (ObjectName) WeblogicFactory.getEditConnection().getAttribute(jdbcResource,
        "JDBCDataSourceParams");
        String dataSourceList = (String) WeblogicFactory.getEditConnection().getAttribute(jdbcDataSourceParams,
        "DataSourceList");
        if (dataSourceList == null) {
            return "";
        }
        return dataSourceList;
    }

}
