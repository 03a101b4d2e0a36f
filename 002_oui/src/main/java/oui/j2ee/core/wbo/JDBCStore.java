/*
 * Manages JDBC persistent stores in the domain through the createJDBCStore, lookupJDBCStore and
 * destroyJDBCStore operations on the edit connection. Three conditions make create split into one
 * store per member server: the session targets a cluster, the target is real, and override is on.
 * For each member it rewrites the bean's own name, prefix and target and then calls createImpl, so
 * the bean's fields act as state shared between the loop and createImpl. createImpl first checks
 * whether the store exists. Only a new store gets its data source and target resolved and set,
 * while an existing one gets just its Name and prefix. delete rebuilds the same per-member names
 * to find the stores to destroy.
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

/**
 * Utility class to create/destroy etc JDBC Store
 *
 */
@BeanType(values = {BeanType.Type.WL_BOTH})
public class JDBCStore implements ConfigObject {

    private static final Logger logger = Logger.getLogger(JDBCStore.class.getName());

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Defaults to true, which lets create and delete work with one store per cluster member.
    // Setting it to false always gives a single store under the plain name.
    private boolean clusterAllowedOverrride = true;

    public boolean isClusterAllowedOverrride() {
        return this.clusterAllowedOverrride;
    }

    public void setClusterAllowedOverrride(boolean clusterAllowedOverrride) {
        this.clusterAllowedOverrride = clusterAllowedOverrride;
    }

    // Null means unset. The getter then reports "false", so migratable targets are not tried.
    private String clusterMigratableServerAllowed = null;

    public String getClusterMigratableServerAllowed() {
        if (this.clusterMigratableServerAllowed == null) {
            return "false";
        }
        return this.clusterMigratableServerAllowed;
    }

    public void setClusterMigratableServerAllowed(String clusterMigratableServerAllowed) throws JOUIInvalidInputException {

        // A null input is ignored and the previous value is kept. Only "true" or "false" in any
        // letter case is accepted and stored as given, so "TRUE" is stored as is and "yes" throws.
        if (clusterMigratableServerAllowed != null) {
            if (!clusterMigratableServerAllowed.equalsIgnoreCase("true")
                    && !clusterMigratableServerAllowed.equalsIgnoreCase("false")) {
                throw new JOUIInvalidInputException(MessageFormat.formatKey("clustermigratableserverallowed.flag.invalid",
                        clusterMigratableServerAllowed));
            }
            this.clusterMigratableServerAllowed = clusterMigratableServerAllowed;
        }
    }

    public String getTarget() {
        return this.target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getSystemResource() {
        return this.systemResource;
    }

    public void setSystemResource(String systemResource) {
        this.systemResource = systemResource;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    // As with target, systemResource and prefix treat "NA" in any letter case as "not used".
    private String name = null;
    private String target = null;
    private String systemResource = null;
    private String prefix = null;

    /**
     * Create JDBC Store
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
     */
    @Override
    public void create() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
            JOUITargetNotFoundException, JOUICreateMethodFailedException, AttributeNotFoundException,
            InvalidAttributeValueException, JOUIDependantResourceNotFoundException,
            JOUIUnabletoGetMbeanObjectException , JOUINotInEditSessionException {

        // Here a null target gives a single store. In delete, a null target takes the per-member
        // path.
        if (WeblogicFactory.isSessionTargetCluster() && (getTarget() != null) && !getTarget().equalsIgnoreCase("NA")
                && isClusterAllowedOverrride()) {

            // Create persistence store on each server on the cluster
            String entityName = getName();
            // The base name and prefix are captured once, so each pass appends to the base and not
            // to the previous suffix. For example, name "Store", prefix "P" and 2 members give
            // Store-0 with P_0, then Store-1 with P_1.
            String pfxName = getPrefix();
            for (int i = 0; i < WeblogicFactory.getSessionMemberServerCount(); i++) {

                // The fields are not restored after the loop, so afterwards they hold the last
                // member's name, prefix and target.
                setName(entityName + "-" + i);
                setPrefix(pfxName + "_" + i);

                // Member i's server name, trimmed, becomes the target that createImpl resolves for
                // store i.
                setTarget(WeblogicFactory.getSessionMemeberServerList()[i].trim());
                createImpl();
            }
        } else {
            createImpl();
        }

    }

    // Creates or updates the single store named by the current fields. The caller must have set
    // name, target and prefix for that store.
    private void createImpl() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
            JOUITargetNotFoundException, JOUICreateMethodFailedException, AttributeNotFoundException,
            InvalidAttributeValueException, JOUIDependantResourceNotFoundException,
            JOUIUnabletoGetMbeanObjectException , JOUINotInEditSessionException {

        logger.log(Level.INFO, "Creating JDBC store '" + getName() + "'");

        ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
        ConfigObjectHelper helper = new ConfigObjectHelper();

        ObjectName sysResObj = null;
        ObjectName targetServerObj = null;

        // This flag decides whether dependencies are resolved and whether DataSource and Targets
        // are written. An existing store keeps its current values for both.
        boolean freshInstall = true;

        ObjectName jdbcStoreObj = fetch();
        if (jdbcStoreObj != null) {
            freshInstall = false;
        }
        logger.info("Fresh Install flag ? " + freshInstall);

        if (freshInstall) {
            // A null or "NA" system resource leaves sysResObj null, so the DataSource attribute
            // below is set to null.
            if ((getSystemResource() != null) && !getSystemResource().equalsIgnoreCase("NA")) {
                // Get the JDBC datasource object corresponding to systemResource.
                // This is used to set the attribute DataSource.
                // If systemResource is set to NA then that need for DataSource attribute is
                // excluded.

                sysResObj = (ObjectName) WeblogicFactory.getEditConnection().invoke(domainObject,
                        "lookupJDBCSystemResource", new Object[] { getSystemResource() }, new String[] { "java.lang.String" });
                // A missing data source fails here, before createJDBCStore runs, so no store is
                // left half-configured.
                if (sysResObj == null) {
                    logger.log(Level.SEVERE, "Unable to find  JDBC Data Source '" + getSystemResource() + "'");
                    throw new JOUIDependantResourceNotFoundException(MessageFormat.formatKey("unable.to.find.jdbc.ds",
                            getSystemResource()));
                }
            }

            if ((getTarget() != null) && !getTarget().equalsIgnoreCase("NA")) {

                // A migratable target is tried first, but only in a cluster session with the flag
                // "true". If the helper returns null, the plain target lookup below is the
                // fallback.
                if (WeblogicFactory.isSessionTargetCluster() && getClusterMigratableServerAllowed().equalsIgnoreCase("true")) {
                    targetServerObj = helper.getMigratableTarget(getTarget());
                }

                if (targetServerObj == null) {
                    targetServerObj = helper.getTarget(getTarget());
                }

                // An unresolved target is an error here. The multi data source instead skips
                // targeting when this happens.
                if (targetServerObj == null) {

                    logger.log(Level.INFO, "Unable to find target '" + getTarget() + "'");
                    throw new JOUITargetNotFoundException(MessageFormat.formatKey("unable.to.find.target", getTarget()));
                }
            }
        }

        // createJDBCStore runs only when the lookup found nothing. On reruns the existing store is
        // updated instead.
        if (jdbcStoreObj == null) {
            jdbcStoreObj = (ObjectName) WeblogicFactory.getEditConnection().invoke(domainObject, "createJDBCStore",
                    new Object[] { getName() }, new String[] { "java.lang.String" });
        }

        if (jdbcStoreObj == null) {
            logger.log(Level.SEVERE, getName() + " JDBC store creation failed");
            throw new JOUICreateMethodFailedException(MessageFormat.formatKey("jdbc.store.creation.failed", getName()));
        }

        logger.log(Level.INFO, "Setting attribute Name to '" + getName() + "'");
        // Name is written on both new and existing stores.
        Attribute storeName = new Attribute("Name", getName());
        WeblogicFactory.getEditConnection().setAttribute(jdbcStoreObj, storeName);

        if (freshInstall) {
            logger.log(Level.INFO, "Setting attribute DataSource to '" + getSystemResource() + "'");
            Attribute dataSource = new Attribute("DataSource", sysResObj);
            WeblogicFactory.getEditConnection().setAttribute(jdbcStoreObj, dataSource);

            logger.log(Level.INFO, "Setting attribute Targets to '" + getTarget() + "'");
            // With no target, an empty array is written, which leaves the new store with no
            // targets.
            Attribute target = new Attribute("Targets", targetServerObj == null ? new ObjectName[0] : new ObjectName[] { targetServerObj });
            WeblogicFactory.getEditConnection().setAttribute(jdbcStoreObj, target);
        }

        // Unlike DataSource and Targets, the prefix is applied to existing stores as well.
        if ((getPrefix() != null) && !getPrefix().equalsIgnoreCase("NA")) {
            logger.log(Level.FINE, "Setting the prefix name.This attribute is no longer available from Weblogic 10g");
            Attribute prefix = new Attribute("PrefixName", getPrefix());
            WeblogicFactory.getEditConnection().setAttribute(jdbcStoreObj, prefix);
        }
        logger.log(Level.INFO, "JDBC Store '" + getName() + "' created");

    }

    /**
     * Delete JDBC Store
     *
     * @throws InstanceNotFoundException
     * @throws MBeanException
     * @throws ReflectionException
     * @throws IOException
     */
    @Override
    public void delete() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException ,JOUINotInEditSessionException{

        // Absent stores only log a warning, so deleting stores that are already gone does not
        // fail.
        ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
        ObjectName configObject = null;

        // On a cluster, unless the target is NA or overriding is off (create() then made one
        // store), the current name is taken as the base and "-0".."-(n-1)" are appended, matching
        // the names create() builds from the same base. No target, as WebLogicCleanup gives, means
        // the member stores.
        if (WeblogicFactory.isSessionTargetCluster() && ((getTarget() == null) || !getTarget().equalsIgnoreCase("NA"))
                && isClusterAllowedOverrride()) {
            // Each pass looks up base name plus "-i". For example, "Store" with 3 members checks
            // Store-0, Store-1 and Store-2, and any one that is missing only logs a warning.
            String entityName = getName();

            for (int i = 0; i < WeblogicFactory.getSessionMemberServerCount(); i++) {

                setName(entityName + "-" + i);
                // The target is updated to match create's naming, but fetch looks up by name
                // alone. As in create, the fields are not restored after the loop.
                setTarget(WeblogicFactory.getSessionMemeberServerList()[i].trim());

                configObject = fetch();
                if (configObject == null) {
                    logger.log(Level.WARNING, "JDBC Store '" + getName() + "' does not exist");
                } else {

                    WeblogicFactory.getEditConnection().invoke(domainObject, "destroyJDBCStore",
                            new Object[] { configObject }, new String[] { "javax.management.ObjectName" });

                    logger.log(Level.WARNING, "JDBC Store '" + getName() + "' removed");
                }
            }
        } else {

            // The single-store path uses the name exactly as set, with no suffix.
            configObject = fetch();
            if (configObject == null) {
                logger.log(Level.WARNING, "JDBC Store " + getName() + " does not exist");
            } else {

                WeblogicFactory.getEditConnection().invoke(domainObject, "destroyJDBCStore",
                        new Object[] { configObject }, new String[] { "javax.management.ObjectName" });

                logger.log(Level.WARNING, "JDBC Store " + getName() + " removed");
            }
        }

    }

    /**
     * Check if the JDBC Store exist
     *
     * @throws JOUINotInEditSessionException
     * @throws InstanceNotFoundException
     * @throws MBeanException
     * @throws ReflectionException
     * @throws IOException
     * @throws AttributeNotFoundException
     * @return {@code true} if JDBC serive exists.{@code false} otherwise.
     */
    @Override
    public boolean exist() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
            AttributeNotFoundException , JOUINotInEditSessionException {

        // Only the found case is logged. An absent store returns false without a log entry.
        if (fetch() != null) {

            logger.log(Level.INFO, "JDBC Store '" + getName() + "' exist");
            return true;
        } else {
            return false;
        }

    }

    /**
     * Get the {@code ObjectName} of the JDBC Store
     *
     * @return {@code ObjectName} of JDBC Store
     * @throws JOUINotInEditSessionException
     * @throws InstanceNotFoundException
     * @throws MBeanException
     * @throws ReflectionException
     * @throws IOException
     */
    public ObjectName fetch() throws JOUINotInEditSessionException, InstanceNotFoundException, MBeanException, ReflectionException, IOException {

        ObjectName configObject = null;
        ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

        // The store is found by its current name alone. Target, prefix and data source play no
        // part in the lookup.
        configObject = (ObjectName) WeblogicFactory.getEditConnection().invoke(domainObject, "lookupJDBCStore",
                new Object[] { getName() }, new String[] { "java.lang.String" });

        return configObject;
    }

}
