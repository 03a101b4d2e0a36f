/*
 * Creates, removes and looks up a WebLogic file store through JMX calls on the domain
 * configuration MBean, making changes over the edit connection and lookups over the domain
 * connection. create and delete first check whether the session targets a cluster. If it does,
 * they repeat the work once per member server, giving the store a numeric suffix and that server
 * as its target; otherwise they act on the single named store. createImpl makes the store only
 * when lookupFileStore finds none, resolves the target (preferring a migratable one when allowed),
 * attaches the target if it is not already attached, and sets the directory.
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

@BeanType(values = { BeanType.Type.WL_BOTH })
public class FileStore implements ConfigObject {
	private static final Logger logger = Logger.getLogger(FileStore.class.getName());
	private String name = null;

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// Held as text; the getter reports null as "false", and the setter ignores null, so an earlier
	// value stays in place.
	private String clusterMigratableServerAllowed = null;

	public String getClusterMigratableServerAllowed() {
		if (this.clusterMigratableServerAllowed == null) {
			return "false";
		}
		return this.clusterMigratableServerAllowed;
	}

	public void setClusterMigratableServerAllowed(String clusterMigratableServerAllowed)
			throws JOUIInvalidInputException {
		// Accepts only "true" or "false" in any case, such as "TRUE"; any other text, such as
		// "yes", raises JOUIInvalidInputException and leaves the field unchanged.
		if (clusterMigratableServerAllowed != null) {
			if ((!clusterMigratableServerAllowed.equalsIgnoreCase("true"))
					&& (!clusterMigratableServerAllowed.equalsIgnoreCase("false"))) {
				throw new JOUIInvalidInputException(MessageFormat.formatKey(
						"clustermigratableserverallowed.flag.invalid", new Object[] { clusterMigratableServerAllowed }));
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

	public String getDirName() {
		return this.dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	// In create, a null target or "NA" in any case means no target is resolved or attached to the
	// store.
	private String target = null;
	private String dirName = null;

	public boolean isClusterAllowedOverrride() {
		return this.clusterAllowedOverrride;
	}

	public void setClusterAllowedOverrride(boolean clusterAllowedOverrride) {
		this.clusterAllowedOverrride = clusterAllowedOverrride;
	}

	// When false, create and delete work on the single named store even in a cluster session.
	private boolean clusterAllowedOverrride = true;

	/**
	 * Create method to create file store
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
	 * @throws JOUIInvalidInputException
	 * @throws JOUINotInEditSessionException
	 */
	public void create() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			JOUITargetNotFoundException, JOUICreateMethodFailedException, AttributeNotFoundException,
			InvalidAttributeValueException, JOUIDependantResourceNotFoundException, JOUIUnabletoGetMbeanObjectException,
			JOUIInvalidInputException, JOUINotInEditSessionException {
		// With name "FS" and members " ms1" and "ms2", this creates FS-0 targeted to ms1 and FS-1
		// targeted to ms2. The object keeps the last suffixed name and target afterwards, so
		// calling create again would produce names such as FS-1-0.
		if ((WeblogicFactory.isSessionTargetCluster()) && (getTarget() != null) && (!getTarget().equalsIgnoreCase("NA"))
				&& (isClusterAllowedOverrride())) {
			String entityName = getName();
			for (int i = 0; i < WeblogicFactory.getSessionMemberServerCount(); i++) {
				setName(entityName + "-" + i);
				setTarget(WeblogicFactory.getSessionMemeberServerList()[i].trim());
				createImpl();
			}
		} else {
			createImpl();
		}
	}

	private void createImpl() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			JOUITargetNotFoundException, JOUICreateMethodFailedException, AttributeNotFoundException,
			InvalidAttributeValueException, JOUIDependantResourceNotFoundException, JOUIUnabletoGetMbeanObjectException,
			JOUIInvalidInputException, JOUINotInEditSessionException {
		// Works on whatever name and target are set when it is called, which create changes for
		// each member server.
		ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
		ConfigObjectHelper helper = new ConfigObjectHelper();
		boolean migratable = false;
		boolean freshInstall = true;

		// An existing store keeps its current targets: a false freshInstall skips target
		// resolution and addTarget below, but the directory is still applied.
		ObjectName fileStoreObj = fetch();
		if (fileStoreObj != null) {
			freshInstall = false;
		}
		logger.info("Fresh Install flag ? " + freshInstall);

		ObjectName targetServerObj = null;

		if ((freshInstall) && (getTarget() != null) && (!getTarget().equalsIgnoreCase("NA"))) {
			// In a cluster session with migration allowed, the migratable target for the server is
			// tried first, and the plain server target is the fallback.
			if ((WeblogicFactory.isSessionTargetCluster())
					&& (getClusterMigratableServerAllowed().equalsIgnoreCase("true"))) {
				targetServerObj = helper.getMigratableTarget(getTarget());
				if (targetServerObj != null) {
					migratable = true;
				}
			}
			if (targetServerObj == null) {
				targetServerObj = helper.getTarget(getTarget());
			}
			// Neither lookup found the target, so the method fails before any store is created.
			if (targetServerObj == null) {
				logger.log(Level.INFO, "Unable to find target '" + getTarget() + "'");
				throw new JOUITargetNotFoundException(
						MessageFormat.formatKey("unable.to.find.target", new Object[] { getTarget() }));
			}
		}

		if (fileStoreObj == null) {
			logger.log(Level.INFO, "Creating file store '" + getName() + "'");
			fileStoreObj = (ObjectName) WeblogicFactory.getEditConnection().invoke(domainObject, "createFileStore",
					new Object[] { getName() }, new String[] { "java.lang.String" });
		}
		// Reached when createFileStore returns null; an existing store found by fetch never gets
		// here.
		if (fileStoreObj == null) {
			logger.log(Level.SEVERE, getName() + " file store creation failed");
			throw new JOUICreateMethodFailedException(
					MessageFormat.formatKey("file.store.creation.failed", new Object[] { getName() }));
		}
		if ((freshInstall) && (targetServerObj != null)) {
			if (migratable) {
				logger.log(Level.INFO,
						new StringBuilder().append("Setting attribute Target to '").append(getTarget())
								.append(" (migratable)").append("'").toString());
			} else {
				logger.log(Level.INFO, "Setting attribute Target to '" + getTarget() + "'");
			}

			// Skips the call when the target is already on the store, so the same target is not
			// added twice.
			if (!helper.isTargetAssociated(fileStoreObj, targetServerObj)) {
				WeblogicFactory.getEditConnection().invoke(fileStoreObj, "addTarget",
						new Object[] { targetServerObj }, new String[] { "javax.management.ObjectName" });
			}
		}

		// Applied to both new and existing stores whenever a directory is set; a null directory
		// leaves the current setting untouched.
		if (getDirName() != null) {
			logger.log(Level.INFO, "Setting attribute Directory to '" + getDirName() + "'");
			Attribute dir = new Attribute("Directory", getDirName());
			WeblogicFactory.getEditConnection().setAttribute(fileStoreObj, dir);
		}
		logger.log(Level.INFO, "File Store '" + getName() + "' created");
	}

	/**
	 * Delete method to delete file store
	 *
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws IOException
	 * @throws JOUINotInEditSessionException
	 */
	public void delete() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			JOUINotInEditSessionException {
		ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
		ObjectName fileStore = null;

		// In a cluster session the suffixed names name-0 to name-(n-1) are looked up, also with no
		// target (as WebLogicCleanup gives). With the target "NA" or the override off, create made
		// one store, and the plain name is removed. A missing store is logged and skipped.
		if ((WeblogicFactory.isSessionTargetCluster()) && ((getTarget() == null) || (!getTarget().equalsIgnoreCase("NA")))
				&& (isClusterAllowedOverrride())) {
			String entityName = getName();
			for (int i = 0; i < WeblogicFactory.getSessionMemberServerCount(); i++) {
				setName(entityName + "-" + i);
				setTarget(WeblogicFactory.getSessionMemeberServerList()[i].trim());
				fileStore = fetch();
				if (fileStore == null) {
					logger.log(Level.WARNING, "File store '" + getName() + "' does not exist");
				} else {
					WeblogicFactory.getEditConnection().invoke(domainObject, "destroyFileStore",
							new Object[] { fileStore }, new String[] { "javax.management.ObjectName" });
					logger.log(Level.WARNING, "File store '" + getName() + "' removed");
				}
			}
		} else {
			logger.log(Level.WARNING, "Removing file store '" + getName() + "'");
			fileStore = fetch();
			if (fileStore == null) {
				logger.log(Level.WARNING, "File store '" + getName() + "' does not exist");
			} else {
				WeblogicFactory.getEditConnection().invoke(domainObject, "destroyFileStore",
						new Object[] { fileStore }, new String[] { "javax.management.ObjectName" });
				logger.log(Level.WARNING, "File store '" + getName() + "' removed");
			}
		}
	}

	/**
	 * Exist to check whether file store exist
	 *
	 * @return true if exists
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws IOException
	 * @throws AttributeNotFoundException
	 * @throws JOUINotInEditSessionException
	 */
	public boolean exist() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			AttributeNotFoundException, JOUINotInEditSessionException {
		// True only when lookupFileStore returns a non-null ObjectName for the current name.
		if (fetch() == null) {
			return false;
		}
		logger.log(Level.INFO, "File Store '" + getName() + "' exist");
		return true;
	}

	/**
	 * Fetch method to check whether file store exist
	 *
	 * @return ObjectName
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws IOException
	 * @throws JOUINotInEditSessionException
	 */
	public ObjectName fetch() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException,
			JOUINotInEditSessionException {
		ObjectName configObject = null;

		// Looks the name up over the domain connection rather than the edit connection; a null
		// result means no store has that exact name, which delete and createImpl treat as "not
		// there".
		configObject = (ObjectName) WeblogicFactory.getDomainConnection().invoke(
				WeblogicFactory.getDomainConfiguration(), "lookupFileStore", new Object[] { getName() },
				new String[] { "java.lang.String" });

		return configObject;
	}
}
