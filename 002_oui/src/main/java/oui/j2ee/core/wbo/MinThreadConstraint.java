/*
 * Creates, targets and removes a named min threads constraint under the domain's SelfTuning
 * configuration via JMX. create() looks the constraint up with fetch(), creates it through
 * SelfTuning when absent, attaches the target resolved by ConfigObjectHelper unless already
 * attached, and sets Count. delete() destroys whatever fetch() returns and exist() reports whether
 * it returns anything, so every call depends on the name set with setName.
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
 * 
 * This class configures and deconfigures Min Thread Constratins in a
 * weblogics domain config.xml file
 * 
 */
@BeanType(values = { BeanType.Type.WL_BOTH })
public class MinThreadConstraint implements ConfigObject {

	private static final Logger logger = Logger.getLogger(MinThreadConstraint.class.getName());
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	// Held as strings; create() parses count to an int and hands target to ConfigObjectHelper to
	// resolve.
	private String name = null;
	private String target = null;
	private String count = null;

	public void create() throws InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, JOUITargetNotFoundException,
			JOUICreateMethodFailedException, AttributeNotFoundException,
			InvalidAttributeValueException,
			JOUIDependantResourceNotFoundException,
			JOUIUnabletoGetMbeanObjectException, JOUIInvalidInputException,JOUINotInEditSessionException {

		logger.log(Level.INFO, "Creating Min Thread Constraint '" + getName() + "'");
	
		ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
		
		// Used twice in create(): to resolve the target name and to test whether the constraint
		// already has that target.
		ConfigObjectHelper helper  = new ConfigObjectHelper();

		// get the target object.

		ObjectName targetServerObj = helper.getTarget(getTarget());

		// get the selftuning object.	
		ObjectName selfTuning = (ObjectName) WeblogicFactory.getRuntimeConnection()
				.getAttribute(domainObject, "SelfTuning");
	
		// Reusing a constraint found by name lets create() run again on the same settings,
		// updating the count instead of creating a second constraint.
		ObjectName threadConstraint = fetch();
		
		if (threadConstraint == null) {
			
			// Creation goes through the edit connection on the SelfTuning object read above, with
			// the name as the only argument.
			threadConstraint = (ObjectName) WeblogicFactory.getEditConnection()
					.invoke(selfTuning, "createMinThreadsConstraint",
							new Object[] { getName() }, new String[] { "java.lang.String" });

		}
		
		if ( threadConstraint == null ) {
			logger.log(Level.SEVERE, getName() + " Min Thread constraint creation failed");
			throw new JOUICreateMethodFailedException(MessageFormat
					.formatKey("min.thread.constraint.creation.failed",
							getName()));
		}
		
		// No target is added when the helper returns null; when it returns one, addTarget is
		// skipped if the constraint is already associated with it.
		if ( targetServerObj != null ) {
			if ( helper.isTargetAssociated(threadConstraint, targetServerObj) == false) {
				// add the targetObject to the targets attribute of  threadconstraint
				logger.log(Level.INFO, "Setting atribute Target to '" + getTarget() + "'");
				WeblogicFactory.getEditConnection().invoke(threadConstraint, "addTarget",
						new Object[] { targetServerObj },
						new String[] { "javax.management.ObjectName" });
			}
		}

		logger.log(Level.INFO, "Setting atribute Count to '" + getCount() + "'");

		// Count is written as an int, for example "4" becomes 4; a value Integer.parseInt rejects
		// throws NumberFormatException only after the constraint exists and is targeted.
		Attribute cnt = new Attribute("Count", Integer.parseInt(getCount()));
		WeblogicFactory.getEditConnection().setAttribute(threadConstraint, cnt);

		logger.log(Level.INFO, "Min Thread Constraint '" + getName() + "' created");
	}

	/*
	 * delete the min thread constraint
	 * 
	 */

	public void delete() throws InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, AttributeNotFoundException,
			JOUINotInEditSessionException {
		
		ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
		
		ObjectName threadConstraint = null;

		// Needed because destroyMinThreadsConstraint is invoked on SelfTuning, with the constraint
		// found by fetch() as its argument.
		ObjectName selfTuning = (ObjectName) WeblogicFactory.getDomainConnection()
				.getAttribute(domainObject, "SelfTuning");
		
		threadConstraint = fetch();
		
		// When nothing has this name, only a warning is logged and no destroy call is made.
		if (threadConstraint == null) {
			logger.log(Level.WARNING, "Min Thread Constraint '" + getName() + "' does not exist");
		} else {
			logger.log(Level.WARNING, "Min Thread Constraint '" + getName() + "' removed");
			WeblogicFactory.getEditConnection().invoke(selfTuning,
					"destroyMinThreadsConstraint",
					new Object[] { threadConstraint },
					new String[] { "javax.management.ObjectName" });

		}
		
	}

	// True when fetch() finds the constraint, false otherwise; only the true case is logged.
	public boolean exist() throws InstanceNotFoundException, MBeanException,
			ReflectionException, IOException, AttributeNotFoundException,
			JOUINotInEditSessionException {
		if ( this.fetch() == null)
			return false;
	    else
	    	logger.log(Level.INFO, "Min Thread Constraint '" + getName() + "' exist");
			return true;
	}

	
	public ObjectName fetch() throws JOUINotInEditSessionException, AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, IOException {

		ObjectName configObject = null;

		// get the domain Configuration object

		ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

		// SelfTuning is re-read through the domain connection on each call, and
		// lookupMinThreadsConstraint returns null when no constraint matches the name.
		ObjectName selfTuning = (ObjectName) WeblogicFactory.getDomainConnection()
				.getAttribute(domainObject, "SelfTuning");


		configObject = (ObjectName) WeblogicFactory.getDomainConnection().invoke(
				selfTuning, "lookupMinThreadsConstraint",
				new Object[] { getName() }, new String[] { "java.lang.String" });


		return configObject;
	}
	
}
