package oui.j2ee.core.wlsimpl;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.exception.JOUIUnabletoGetMbeanObjectException;
import oui.j2ee.core.message.MessageFormat;

/**
 * Opens, saves and closes the edit session on the WeblogicFactory edit connection, through the
 * ConfigurationManager of the EditService: startEdit to take the edit lock, save and activate to
 * make the changes, and on close of an edit still in progress undo and cancelEdit when the session
 * is rolled back, else stopEdit.
 */
public class WeblogicSessionManager {
	private static final Logger logger = Logger.getLogger(WeblogicSessionManager.class.getName());

	/** Time to wait for the edit lock, and the lock's lifetime (-1: until released), in ms. */
	private static final Integer EDIT_WAIT_MILLIS = Integer.valueOf(120000);
	private static final Integer EDIT_TIMEOUT_MILLIS = Integer.valueOf(-1);
	/** Time activate waits for the activation to finish, in ms. */
	private static final Long ACTIVATE_TIMEOUT_MILLIS = Long.valueOf(300000);

	private ObjectName getConfigurationManager() throws AttributeNotFoundException, InstanceNotFoundException,
			MBeanException, ReflectionException, IOException, JOUIUnabletoGetMbeanObjectException,
			JOUINotInEditSessionException {
		ObjectName configurationManager = (ObjectName) WeblogicFactory.getEditConnection()
				.getAttribute(WeblogicFactory.getEditService(), "ConfigurationManager");
		if (configurationManager == null) {
			logger.log(Level.SEVERE, "Unable to get the ConfigurationManager of the EditService");
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("unable.to.get.configuration.manager"));
		}
		return configurationManager;
	}

	/** Takes the edit lock; startEdit answers the domain bean of the edit tree. */
	public void openEditSession() throws AttributeNotFoundException, InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException {
		MBeanServerConnection connection = WeblogicFactory.getEditConnection();
		ObjectName domain = (ObjectName) connection.invoke(getConfigurationManager(), "startEdit",
				new Object[] { EDIT_WAIT_MILLIS, EDIT_TIMEOUT_MILLIS },
				new String[] { "java.lang.Integer", "java.lang.Integer" });
		if (domain == null) {
			logger.log(Level.SEVERE, "Unable to start an edit session");
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("unable.to.start.edit.session"));
		}
		logger.log(Level.INFO, "Edit session started");
	}

	/** Saves the session's changes and activates them; activate returns its ActivationTask. */
	public void saveEditSession() throws AttributeNotFoundException, InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException {
		MBeanServerConnection connection = WeblogicFactory.getEditConnection();
		ObjectName configurationManager = getConfigurationManager();
		connection.invoke(configurationManager, "save", null, null);
		ObjectName task = (ObjectName) connection.invoke(configurationManager, "activate",
				new Object[] { ACTIVATE_TIMEOUT_MILLIS }, new String[] { "java.lang.Long" });
		if (task == null) {
			logger.log(Level.SEVERE, "Unable to activate the changes of the edit session");
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("unable.to.activate.changes"));
		}
		logger.log(Level.INFO, "Edit session saved and activated");
	}

	/**
	 * Ends the session. After a save and activation (no CurrentEditor) nothing is left to end. Else a
	 * rolled back session (WeblogicFactory.isSessionRollBackEnabled()) first undoes its unactivated
	 * changes and then cancels the edit; otherwise the edit is stopped.
	 */
	public void closeEditSession() throws AttributeNotFoundException, InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException {
		MBeanServerConnection connection = WeblogicFactory.getEditConnection();
		ObjectName configurationManager = getConfigurationManager();
		if (connection.getAttribute(configurationManager, "CurrentEditor") == null) {
			logger.log(Level.INFO, "The activation has ended the edit already");
		} else if (WeblogicFactory.isSessionRollBackEnabled()) {
			logger.log(Level.INFO, "Rolling back the edit session");
			connection.invoke(configurationManager, "undo", null, null);
			connection.invoke(configurationManager, "cancelEdit", null, null);
		} else {
			connection.invoke(configurationManager, "stopEdit", null, null);
		}
		logger.log(Level.INFO, "Edit session closed");
	}
}
