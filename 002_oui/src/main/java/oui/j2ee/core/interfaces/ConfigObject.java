/*
 * Declares the four operations every domain resource offers: create, delete, exist and fetch.
 * Their throws clauses list the checked JMX, naming and library exceptions an implementation may
 * raise, so each caller must catch or declare all of them. create declares the widest set and
 * fetch the narrowest, so code that only looks a resource up handles fewer failures than code that
 * builds or removes one.
 */
package oui.j2ee.core.interfaces;

import java.io.IOException;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.naming.NamingException;

import oui.j2ee.core.exception.JOUICreateMethodFailedException;
import oui.j2ee.core.exception.JOUIDependantResourceNotFoundException;
import oui.j2ee.core.exception.JOUIDeploymentException;
import oui.j2ee.core.exception.JOUIEncryptionFailedException;
import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.exception.JOUINotSupportedException;
import oui.j2ee.core.exception.JOUITargetNotFoundException;
import oui.j2ee.core.exception.JOUIUnDeploymentException;
import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.exception.JOUIUnabletoGetMbeanObjectException;

/**
 * A WebLogic domain resource that the Spring bean file describes: WeblogicFactory creates the beans
 * in defined order on install and deletes them in reverse order on uninstall.
 */
public interface ConfigObject {
	/**
	 * Only create declares InvalidAttributeValueException and the create-method, deployment,
	 * encryption and not-supported exceptions.
	 */
	public void create() throws
			AttributeNotFoundException, IOException, InstanceNotFoundException,
			InvalidAttributeValueException, JOUICreateMethodFailedException,
			JOUIDependantResourceNotFoundException, JOUIDeploymentException, JOUIEncryptionFailedException,
			JOUIInvalidInputException, JOUINotInEditSessionException, JOUINotSupportedException,
			JOUITargetNotFoundException, JOUIUnDeploymentException, JOUIUnabletoConnectException,
			JOUIUnabletoGetMbeanObjectException, MBeanException, MalformedObjectNameException,
			NamingException, ReflectionException;

	/**
	 * Of the four methods, only create and delete declare JOUIUnDeploymentException.
	 */
	public void delete() throws
			AttributeNotFoundException, IOException, InstanceNotFoundException,
			JOUIDependantResourceNotFoundException, JOUIInvalidInputException,
			JOUINotInEditSessionException, JOUITargetNotFoundException, JOUIUnDeploymentException,
			JOUIUnabletoConnectException, JOUIUnabletoGetMbeanObjectException, MBeanException,
			MalformedObjectNameException, NamingException, ReflectionException;

	/**
	 * Declares exactly delete's checked exceptions less JOUIUnDeploymentException, and answers
	 * with a boolean.
	 */
	public boolean exist() throws
			AttributeNotFoundException, IOException, InstanceNotFoundException,
			JOUIDependantResourceNotFoundException, JOUIInvalidInputException,
			JOUINotInEditSessionException, JOUITargetNotFoundException, JOUIUnabletoConnectException,
			JOUIUnabletoGetMbeanObjectException, MBeanException, MalformedObjectNameException,
			NamingException, ReflectionException;

	/**
	 * Returns the resource's ObjectName; unlike the other three it declares no NamingException,
	 * MalformedObjectNameException, invalid-input, target or connection exception.
	 */
	public ObjectName fetch() throws
			AttributeNotFoundException, IOException, InstanceNotFoundException,
			JOUIDependantResourceNotFoundException, JOUINotInEditSessionException, MBeanException,
			ReflectionException;
}
