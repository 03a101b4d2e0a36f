/*
 * Reads and changes settings of an application-server domain over JMX: domain home, version, name
 * and admin server, the JTA timeout, user and group membership, server and cluster states, and
 * deployed applications and libraries with their versions, sources and targets. A Domain built
 * with host, port, user, password and key store is dynamic, and most methods then first ask a new
 * WeblogicFactory to open the connection they need from those values. Either way, connections and
 * root ObjectNames are read back through WeblogicFactory's static getters, so each call works on
 * whatever those getters return at that moment. Lookups walk MBean references attribute by
 * attribute, and name matching ignores case and also accepts name#version.
 */
package oui.j2ee.core.rbo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.naming.NamingException;

import oui.j2ee.core.common.ConfigObjectHelper;
import oui.j2ee.core.common.Global;
import oui.j2ee.core.exception.JOUIDependantResourceNotFoundException;
import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.exception.JOUIUnabletoFindException;
import oui.j2ee.core.exception.JOUIUnabletoGetMbeanObjectException;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.util.CoreUtils;
import oui.j2ee.core.util.VersionUtil;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

/**
 * Instances keep only the connection parameters and the dynamic flag. No connection or MBean
 * handle is stored here, so every method looks its MBeans up again on each call.
 */
public class Domain 
{

	/**
	 * Leaves every connection field null and the flag false, so methods skip connection setup and
	 * use whatever WeblogicFactory already holds. The server-listing helpers create such instances
	 * internally to reach the DomainRuntime ObjectName.
	 */
	public Domain()
	{
		isDynamic=false;
	}

	/**
	 * Stores the values unchecked. They are handed to WeblogicFactory at the start of each dynamic
	 * call, so a connection is initialized again for every method invoked, not once per instance.
	 */
	public Domain(String host, String port, String user, String password,String keyStore)
	{
		isDynamic=true;
		this.host=host;
		this.port=port;
		this.user=user;
		this.password=password;
		this.keyStore=keyStore;
	}
	
	private static final Logger logger = Logger.getLogger(Domain.class.getName());
	private String host=null;
	private String port=null;
	private String user=null;
	private String password=null;
	private String keyStore=null;
	/**
	 * Boxed flag that both constructors set, so it is never null when isDynamic() unboxes it
	 * inside the if tests below.
	 */
	private Boolean  isDynamic=false;
	
	public String getHost()
	{
		return host;
	}
	public String getPort()
	{
		return port;
	}
	public String getUser()
	{
		return user;
	}
	public String getPassword()
	{
		return password;	
	}
	public String getKeyStore()
	{
		return keyStore;
	}
	
	/**
	 * Returns the boxed flag that picks between opening a connection from this object's fields and
	 * reusing the one WeblogicFactory already holds.
	 */
	public Boolean isDynamic()
	{
		return isDynamic;
	}
	
	/**
	 * The function returns the Domain Home of a particular Domain 
	 * @return
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws IOException
	 * @throws JOUINotInEditSessionException 
	 * @throws NullPointerException 
	 * @throws JOUIUnabletoConnectException 
	 * @throws JOUIUnabletoGetMbeanObjectException 
	 */
	public String getDomainHome() throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, IOException, JOUINotInEditSessionException, NullPointerException, JOUIUnabletoConnectException, JOUIUnabletoGetMbeanObjectException 
	{
		
		// For a dynamic Domain the connection is opened first, so the static getter on the next
		// lines can return it.
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		
		// The connection and the domain configuration ObjectName come from the static factory
		// getters, whether or not this call initialized them.
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
		if(domainConnection == null)
		{
			logger.log(Level.SEVERE,"Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		// RootDirectory of the domain configuration MBean is the value returned. A null or empty
		// value is turned into an exception rather than passed back to the caller.
		final String domainHome = (String) domainConnection.getAttribute(domainObject,"RootDirectory");
		if(CoreUtils.isEmpty(domainHome))
		{
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("unable.to.retrieve.domain.home"));
		}
		return domainHome;
	}
	
	/**
	 * 
	 * @return
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws IOException
	 * @throws JOUINotInEditSessionException
	 * @throws NullPointerException
	 * @throws JOUIUnabletoConnectException
	 */
	public ObjectName getDomainConfigObject() throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, IOException, JOUINotInEditSessionException, NullPointerException, JOUIUnabletoConnectException
	{
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		if(domainConnection == null)
		{
			logger.log(Level.SEVERE,"Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		// Asks the domain service MBean for its DomainConfiguration attribute directly, rather
		// than taking WeblogicFactory.getDomainConfiguration(). Any JMX exception from
		// getAttribute propagates to the caller unchanged.
		return (ObjectName) domainConnection.getAttribute(WeblogicFactory.getDomainService(), "DomainConfiguration");
	}
	
	/**
	 * 
	 * @return
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws IOException
	 * @throws JOUINotInEditSessionException
	 * @throws NullPointerException
	 * @throws JOUIUnabletoConnectException
	 */
	public ObjectName getDomainRuntimeObject() throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, IOException, JOUINotInEditSessionException, NullPointerException, JOUIUnabletoConnectException
	{
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		if(domainConnection == null)
		{
			logger.log(Level.SEVERE,"Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		// The DomainRuntime ObjectName returned here is the MBean on which the server listers
		// invoke lookupServerLifeCycleRuntime, once for each server they check.
		return (ObjectName) domainConnection.getAttribute(WeblogicFactory.getDomainService(), "DomainRuntime");
	}
	
	/**
	 * 
	 * @param newTimeoutValue
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws IOException
	 * @throws InvalidAttributeValueException
	 * @throws JOUIInvalidInputException 
	 * @throws JOUINotInEditSessionException 
	 * @throws NullPointerException 
	 * @throws JOUIUnabletoConnectException 
	 * @throws MalformedObjectNameException 
	 */
	public void updateJtaTimeout(String newTimeoutValue) throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, IOException, InvalidAttributeValueException, JOUIInvalidInputException, JOUINotInEditSessionException, NullPointerException, JOUIUnabletoConnectException, MalformedObjectNameException
	{
		/* Check if new time out is a number */
		Integer newValue=null;
		// Parsing happens before any connection work, so bad input fails without contacting the
		// server. For example "30s" or an empty string makes parseInt throw NumberFormatException,
		// which is rethrown as JOUIInvalidInputException carrying the text as given. A null
		// argument also throws NumberFormatException and takes the same path.
		try
		{
			newValue = Integer.parseInt(newTimeoutValue);
		}
		catch(NumberFormatException e)
		{
			logger.log(Level.SEVERE,"JTA Timeout '"+newTimeoutValue+"' provided is not a number");
			throw new JOUIInvalidInputException(MessageFormat.formatKey("jta.timeout.not.num",newTimeoutValue));
		}
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
			// Both connections are needed: the current value is read over the domain runtime
			// connection, and the new one is written over the edit connection.
			wfact.initializeEditConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final MBeanServerConnection editConnection = WeblogicFactory.getEditConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
		// Either missing piece is reported as the DomainRuntime connection failure, while a
		// missing edit connection gets its own message below.
		if(domainConnection == null || domainObject == null)
		{
			logger.log(Level.SEVERE,"Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		if(editConnection == null)
		{
			logger.log(Level.SEVERE,"Unable to get connection to Edit service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.edit.service"));
		}
		// The JTA MBean is reached from the domain configuration, and its TimeoutSeconds is read
		// as an Integer for comparison with the parsed value.
		final ObjectName jta = (ObjectName) domainConnection.getAttribute(domainObject, "JTA");
		Integer existingTimeOut = (Integer) domainConnection.getAttribute(jta, "TimeoutSeconds");
		/* Check if timeout to be set already exists */
		if(existingTimeOut.equals(newValue))
		{
			// An equal value only logs, so calling again with the same number changes nothing on
			// the server.
			logger.log(Level.INFO,"JTA Timeout is already configured to '"+newValue+"'");
		}
		/* Check if the expected time out is less than the existing one */
		else if(existingTimeOut > newValue)
		{
			// The timeout is never lowered by this method. For example, existing 120 with
			// requested 60 only logs, while existing 30 with requested 60 falls through to the
			// write below.
			logger.log(Level.INFO,"JTA Timeout is already configured to a higher value (Existing ="+existingTimeOut+", New Value ="+newValue+")");
		}
		else
		{
			// The write targets the JTA ObjectName found on the domain runtime connection but is
			// sent through the edit connection. The log line that follows records the old and new
			// values.
			Attribute timeoutAttr = new Attribute("TimeoutSeconds", newValue);
			editConnection.setAttribute(jta, timeoutAttr);
			logger.log(Level.INFO,"JTA Timeout value changed from '"+existingTimeOut+"' to '"+newValue+"'");
		}
	}
	
	/**
	 * 
	 * @return
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws IOException
	 * @throws JOUIUnabletoGetMbeanObjectException
	 * @throws JOUINotInEditSessionException 
	 * @throws MalformedObjectNameException 
	 * @throws JOUIUnabletoConnectException 
	 */
	public String getDomainVersion() throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, IOException, JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException, MalformedObjectNameException, JOUIUnabletoConnectException
	{
		// For a dynamic Domain the connection is opened from this object's fields before the
		// static getters are read.
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
		
		if(domainConnection == null || domainObject == null)
		{
			logger.log(Level.SEVERE,"Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		// Reads DomainVersion through a second call to the same static getter whose result was
		// null-checked above. The value is cast to String and returned as the server reports it.
		return (String) WeblogicFactory.getDomainConnection().getAttribute(domainObject,"DomainVersion");
	}
	
	/**
	 * 
	 * @param targetFlag
	 * @return
	 * @throws NullPointerException
	 * @throws JOUIUnabletoConnectException
	 * @throws JOUINotInEditSessionException
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws IOException
	 * @throws JOUIUnabletoGetMbeanObjectException
	 * @throws MalformedObjectNameException
	 */
	public String getTargets(String targetFlag) throws NullPointerException,JOUIUnabletoConnectException,JOUINotInEditSessionException,AttributeNotFoundException,InstanceNotFoundException,MBeanException,ReflectionException,IOException,JOUIUnabletoGetMbeanObjectException,MalformedObjectNameException
	{
		// The result is the chosen target names joined with commas, including a trailing comma:
		// "s1,c1," for two entries, and "" when nothing is selected.
		final StringBuffer targets = new StringBuffer();
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		ObjectName domainService = WeblogicFactory.getDomainService();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
		// All three handles are required, because the branches below use the domain service, the
		// domain configuration, or both.
		if(domainConnection == null || domainService == null || domainObject == null)
		{
			logger.log(Level.SEVERE,"Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		ArrayList<String> targetList = new ArrayList<String>();
		LinkedHashSet<String> hashSet;
		// Null or empty flags default to SASRVR_CLUSTER_RUNNING, meaning running standalone
		// servers followed by running clusters.
		if(CoreUtils.isEmpty(targetFlag))
		{
			targetFlag = "SASRVR_CLUSTER_RUNNING";
		}
		// Three if-chains run one after another, but every flag name they test is distinct and
		// compared ignoring case, so at most one branch assigns targetList. An unknown flag leaves
		// the list empty and yields "".
		if(targetFlag.equalsIgnoreCase("ONLY_SASRVR_RUNNING"))
		{
			// Only this helper takes the domain service instead of the configuration, because it
			// reads ServerRuntimes rather than configured Servers.
			targetList = getRunningStandAloneServers(domainConnection,domainService);
		}
		else if(targetFlag.equalsIgnoreCase("SASRVR_CLUSTER_RUNNING"))
		{
			targetList = getRunningStandAloneServers(domainConnection,domainService);
			// The combined flags append clusters after servers, and that order survives into the
			// joined result.
			targetList.addAll(getRunningClusters(domainConnection,domainObject));
		}
		else if(targetFlag.equalsIgnoreCase("ONLY_CLUSTER_RUNNING"))
		{
			targetList = getRunningClusters(domainConnection,domainObject);
		}
		
		if(targetFlag.equalsIgnoreCase("ONLY_SASRVR"))
		{
			targetList = getStandAloneServers(domainConnection,domainObject);
		}
		else if(targetFlag.equalsIgnoreCase("SASRVR_CLUSTER"))
		{
			targetList = getStandAloneServers(domainConnection,domainObject);
			targetList.addAll(getClusters(domainConnection,domainObject));
		}
		else if(targetFlag.equalsIgnoreCase("ONLY_CLUSTER"))
		{
			targetList = getClusters(domainConnection,domainObject);
		}
		else if(targetFlag.equalsIgnoreCase("SHOW_ALL"))
		{
			// SHOW_ALL lists every configured server in RUNNING, SHUTDOWN or STARTING state, plus
			// every cluster classified by its members.
			targetList = getServers(domainConnection,domainObject);
			targetList.addAll(getClusters(domainConnection,domainObject));
		}
		else if(targetFlag.equalsIgnoreCase("SHOW_ALL_RUNNING"))
		{
			targetList = getRunningServers(domainConnection,domainObject);
			targetList.addAll(getRunningClusters(domainConnection,domainObject));
		}
		if(targetFlag.equalsIgnoreCase("ONLY_SERVERS"))
		{
			targetList = getServers(domainConnection,domainObject);
		}
		else if(targetFlag.equalsIgnoreCase("ONLY_SERVERS_RUNNING"))
		{
			targetList = getRunningServers(domainConnection,domainObject);
		}
		
		// Copying into a LinkedHashSet removes duplicate entries but keeps first-seen order. For
		// example, [a, b, a] becomes "a,b,". Each entry carries a state suffix from Global, so the
		// same name with two different suffixes stays twice.
		final Object[] objectArray = targetList.toArray();
		hashSet = new LinkedHashSet<String>();
		for(Object entry : objectArray)
		{
			hashSet.add(entry.toString());
		}
		for(String names : hashSet)
		{
			targets.append(names).append(",");
		}
		return targets.toString();
	}
	/**
	 * 
	 * @param domainRuntimeConnection
	 * @param domainRuntimeService
	 * @return
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws IOException
	 */
	public ArrayList<String> getRunningStandAloneServers(final MBeanServerConnection domainRuntimeConnection,final ObjectName domainRuntimeService) throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, IOException
	{
		// Scans ServerRuntimes on the service passed in and keeps servers that report RUNNING and
		// have no cluster runtime. Servers that this attribute does not list are never checked.
		ObjectName cluster=null;
		String serverName=null;
		String state=null;
		final ArrayList<String> targets = new ArrayList<String>();
		final ObjectName[] runtimes = (ObjectName[]) domainRuntimeConnection.getAttribute(domainRuntimeService,"ServerRuntimes");
		for(final ObjectName runtime : runtimes)
		{
			serverName=(String) domainRuntimeConnection.getAttribute(runtime,"Name");
			state = (String) domainRuntimeConnection.getAttribute(runtime,"State");
			cluster = (ObjectName) domainRuntimeConnection.getAttribute(runtime, "ClusterRuntime");
			// A null ClusterRuntime marks a standalone server. State is compared ignoring case,
			// and each match is stored as the name plus Global.SERVER_RUNNING.
			if((cluster == null) && "RUNNING".equalsIgnoreCase(state))
			{
				targets.add(serverName+Global.SERVER_RUNNING);
			}
		}
		return targets;
	}
	/**
	 * 
	 * @param domainRuntimeConnection
	 * @param domainConfiguration
	 * @return
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws IOException
	 *  @throws JOUINotInEditSessionException 
	 * @throws NullPointerException 
	 * @throws JOUIUnabletoConnectException 
	 */
	public ArrayList<String> getRunningServers(final MBeanServerConnection domainRuntimeConnection,final ObjectName domainConfiguration) throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, IOException, JOUINotInEditSessionException, NullPointerException, JOUIUnabletoConnectException
	{
		String serverName=null;
		String state=null;
		final ArrayList<String> targets = new ArrayList<String>();
		// A non-dynamic Domain is used only to fetch the DomainRuntime ObjectName, inside the
		// loop, from the connection WeblogicFactory already holds. No new connection is opened for
		// it.
		final Domain domain = new Domain();
		// Configured servers, not runtimes, are iterated, so stopped servers are checked too. A
		// null array yields an empty list instead of an exception.
		final ObjectName[] servers = (ObjectName[]) domainRuntimeConnection.getAttribute(domainConfiguration,"Servers");
		if(servers == null)
		{
			return targets;
		}
		for(final ObjectName server : servers)
		{
			serverName=(String) domainRuntimeConnection.getAttribute(server,"Name");
			// The lifecycle runtime is looked up by server name with a one-String signature. A
			// null result only logs a warning and skips that server.
			final ObjectName serverLifeCycleRuntime = (ObjectName) domainRuntimeConnection.invoke(domain.getDomainRuntimeObject(), "lookupServerLifeCycleRuntime", new Object[]{ serverName }, new String[]{ String.class.getName() } );
			if(serverLifeCycleRuntime == null)
			{
				logger.log(Level.WARNING,"Unable to get ServerLifeCycleRuntime for target '"+serverName+"'");
			}
			else
			{
				state = (String) domainRuntimeConnection.getAttribute(serverLifeCycleRuntime,"State");
				// Only RUNNING, matched ignoring case, adds an entry. Every other state is
				// silently omitted.
				if("RUNNING".equalsIgnoreCase(state))
				{
					targets.add(serverName+Global.SERVER_RUNNING);
				}
			}
		}
		return targets;
	}
	/**
	 * 
	 * @param domainRuntimeConnection
	 * @param domainConfiguration
	 * @return
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws IOException
	 * @throws JOUINotInEditSessionException 
	 * @throws NullPointerException 
	 * @throws JOUIUnabletoConnectException 
	 */
	public ArrayList<String> getRunningClusters(MBeanServerConnection domainRuntimeConnection,final ObjectName domainConfiguration) throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, IOException, JOUINotInEditSessionException, NullPointerException, JOUIUnabletoConnectException
	{
		final ArrayList<String> targets = new ArrayList<String>();
		final Domain domain = new Domain();
		// Clusters come from the configuration MBean passed in. For each one, its member servers
		// are checked through the lifecycle runtimes found via DomainRuntime.
		final ObjectName[] clusters = (ObjectName[]) domainRuntimeConnection.getAttribute(domainConfiguration,"Clusters");
		ObjectName[] memberServers =null;
		String serverName=null;
		String  clusterName=null;
		String state=null;
		for(ObjectName cluster : clusters)
		{
			clusterName=(String) domainRuntimeConnection.getAttribute(cluster,"Name");
			memberServers = (ObjectName[]) domainRuntimeConnection.getAttribute(cluster,"Servers");
			// Reset for each cluster, so a cluster with no members, or whose lookups all fail,
			// ends with a null state and is not added.
			state=null;
			for(ObjectName server : memberServers)
			{
				serverName = (String) domainRuntimeConnection.getAttribute(server,"Name");
				// This is the same lookup as in getRunningServers, repeated for every member of
				// every cluster.
				final ObjectName serverLifeCycleRuntime = (ObjectName) domainRuntimeConnection.invoke(domain.getDomainRuntimeObject(), "lookupServerLifeCycleRuntime", new Object[]{ serverName }, new String[]{ String.class.getName() } );
				if(serverLifeCycleRuntime == null)
				{
					logger.log(Level.WARNING,"Unable to get ServerLifeCycleRuntime for target '"+serverName+"'");
				}
				else
				{
					// The loop stops at the first member that is not RUNNING. For example, states
					// RUNNING, SHUTDOWN, RUNNING stop at the second member with state SHUTDOWN. A
					// member whose lookup returns null leaves state at the previous member's
					// value.
					state = (String) domainRuntimeConnection.getAttribute(serverLifeCycleRuntime,"State");
					if(!"RUNNING".equalsIgnoreCase(state))
					{
						break;
					}
				}
			}
			// The state here belongs to the last member checked, so a single member that is not
			// RUNNING, or no member at all, keeps the cluster off the list.
			if("RUNNING".equalsIgnoreCase(state))
			{
				// The cluster name is stored with the Global.CLUSTER_RUNNING suffix, unlike the
				// server entries, which use SERVER_RUNNING.
				targets.add(clusterName+Global.CLUSTER_RUNNING);
			}
		}
		return targets;
	}
	/**
	 * 
	 * @param domainRuntimeConnection
	 * @param domainConfiguration
	 * @return
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws IOException
	 * @throws JOUINotInEditSessionException 
	 * @throws NullPointerException 
	 * @throws JOUIUnabletoConnectException 
	 */
	public ArrayList<String> getStandAloneServers(MBeanServerConnection domainRuntimeConnection,ObjectName domainConfiguration) throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, IOException, JOUINotInEditSessionException, NullPointerException, JOUIUnabletoConnectException
	{
		String serverName=null;
		String state=null;
		final ArrayList<String> targets = new ArrayList<String>();
		final Domain domain = new Domain();
		ObjectName cluster=null;
		// Configured servers are iterated. A null array returns the empty list.
		final ObjectName[] servers = (ObjectName[]) domainRuntimeConnection.getAttribute(domainConfiguration,"Servers");
		if(servers == null)
		{
			return targets;
		}
		for(final ObjectName server : servers)
		{
			// A null Cluster reference on the configuration MBean marks the server as standalone.
			// Clustered servers still go through the lifecycle lookup below but add nothing.
			cluster = (ObjectName) domainRuntimeConnection.getAttribute(server, "Cluster");
			serverName=(String) domainRuntimeConnection.getAttribute(server,"Name");
			final ObjectName serverLifeCycleRuntime = (ObjectName) domainRuntimeConnection.invoke(domain.getDomainRuntimeObject(), "lookupServerLifeCycleRuntime", new Object[]{ serverName }, new String[]{ String.class.getName() } );
			if(serverLifeCycleRuntime == null)
			{
				logger.log(Level.WARNING,"Unable to get ServerLifeCycleRuntime for target '"+serverName+"'");
			}
			else
			{
				// State is read from the lifecycle runtime, which exists for stopped servers as
				// well, so SHUTDOWN can be reported here.
				state = (String) domainRuntimeConnection.getAttribute(serverLifeCycleRuntime,"State");
				if(cluster == null)
				{
					// Only RUNNING, SHUTDOWN and STARTING produce an entry, each with its own
					// Global suffix. Any other state leaves the server out of the list.
					if("RUNNING".equalsIgnoreCase(state))
					{
						targets.add(serverName+Global.SERVER_RUNNING);
					}
					if("SHUTDOWN".equalsIgnoreCase(state))
					{
						targets.add(serverName+Global.SERVER_SHUTDOWN);
					}
					if("STARTING".equalsIgnoreCase(state))
					{
						targets.add(serverName+Global.SERVER_STARTING);
					}
				}
			}
		}
		return targets;
	}
	/**
	 * 
	 * @param domainRuntimeConnection
	 * @param domainConfiguration
	 * @return
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws IOException
	 * @throws JOUIUnabletoGetMbeanObjectException
	 * @throws JOUINotInEditSessionException 
	 * @throws NullPointerException 
	 * @throws JOUIUnabletoConnectException 
	 */
	public ArrayList<String> getServers(final MBeanServerConnection domainRuntimeConnection,final ObjectName domainConfiguration) throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, IOException, JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException, NullPointerException, JOUIUnabletoConnectException
	{
		String serverName=null;
		String state=null;
		final ArrayList<String> targets = new ArrayList<String>();
		final ObjectName[] servers = (ObjectName[]) domainRuntimeConnection.getAttribute(domainConfiguration,"Servers");
		// Unlike the other listers, a null Servers array is treated as a failure and raised,
		// rather than answered with an empty list.
		if(servers == null)
		{
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("unable.to.get.server.runtime"));
		}
		// A non-dynamic Domain supplies the DomainRuntime ObjectName on each pass through the
		// loop, using the connection WeblogicFactory already holds.
		final Domain domain = new Domain();
		for(final ObjectName server : servers)
		{
			serverName = (String) domainRuntimeConnection.getAttribute(server,"Name");
			final ObjectName serverLifeCycleRuntime = (ObjectName) domainRuntimeConnection.invoke(domain.getDomainRuntimeObject(), "lookupServerLifeCycleRuntime", new Object[]{ serverName }, new String[]{ String.class.getName() } );
			if(serverLifeCycleRuntime == null)
			{
				logger.log(Level.WARNING,"Unable to get ServerLifeCycleRuntime for target '"+serverName+"'");
			}
			else
			{
				state = (String) domainRuntimeConnection.getAttribute(serverLifeCycleRuntime,"State");
				// This is the same three-state mapping as getStandAloneServers, but with no
				// cluster filter, so clustered servers appear too.
				if("RUNNING".equalsIgnoreCase(state))
				{
					targets.add(serverName+Global.SERVER_RUNNING);
				}
				if("SHUTDOWN".equalsIgnoreCase(state))
				{
					targets.add(serverName+Global.SERVER_SHUTDOWN);
				}
				if("STARTING".equalsIgnoreCase(state))
				{
					targets.add(serverName+Global.SERVER_STARTING);
				}
			}
		}
		return targets;
	}
	/**
	 * 
	 * @param domainRuntimeConnection
	 * @param domainConfiguration
	 * @return
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws IOException
	 * @throws MalformedObjectNameException
	 * @throws JOUINotInEditSessionException 
	 * @throws NullPointerException 
	 * @throws JOUIUnabletoGetMbeanObjectException 
	 * @throws JOUIUnabletoConnectException 
	 */
	public ArrayList<String> getClusters(final MBeanServerConnection domainRuntimeConnection,final ObjectName domainConfiguration) throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, IOException, MalformedObjectNameException, NullPointerException, JOUIUnabletoGetMbeanObjectException, JOUIUnabletoConnectException, JOUINotInEditSessionException
	{
		final ArrayList<String> targets = new ArrayList<String>();
		// The Servers array serves here only as a guard: if it is null, no clusters are listed.
		// Its contents are not used.
		final ObjectName[] servers = (ObjectName[]) domainRuntimeConnection.getAttribute(domainConfiguration,"Servers");
		if(servers == null)
		{
			return targets;
		}
		List<String> memberStates=null;
		int memberCount=0;
		// Classify each cluster by the running state of its member servers
		final ObjectName[] clusters = (ObjectName[]) domainRuntimeConnection.getAttribute(domainConfiguration, "Clusters");
		String name=null;
		if(clusters != null)
		{
			for(ObjectName cluster : clusters)
			{
				// Each cluster starts with a fresh state list and member count, so results from
				// one cluster never carry into the next.
				memberStates = new ArrayList<String>();
				memberCount=0;
				final ObjectName[] memberServers = (ObjectName[]) domainRuntimeConnection.getAttribute(cluster, "Servers");
				for(ObjectName member : memberServers)
				{
					memberCount++;
					// Each member's name is wrapped in a Target, and its isTargetRunning result is
					// recorded. Any member that is not running is recorded as SERVER_SHUTDOWN, so
					// STARTING members also count as down here.
					final Target target = new Target((String) domainRuntimeConnection.getAttribute(member, "Name" ));
					if(target.isTargetRunning())
					{
						memberStates.add(Global.SERVER_RUNNING);
					}
					else
					{
						memberStates.add(Global.SERVER_SHUTDOWN);
					}
				}
				name = (String) domainRuntimeConnection.getAttribute(cluster, "Name");
				// Classification example: members running, running, down give PARTIALLY_RUNNING;
				// all running gives RUNNING; none running gives SHUTDOWN. A cluster with no
				// members matches none of the three tests and is left out, because the last two
				// require memberCount to be non-zero.
				if(memberStates.contains(Global.SERVER_SHUTDOWN) && memberStates.contains(Global.SERVER_RUNNING))
				{
					targets.add(name+Global.CLUSTER_PARTIALLY_RUNNING);
				}
				else if(!memberStates.contains(Global.SERVER_SHUTDOWN) && memberCount != 0)
				{
					targets.add(name+Global.CLUSTER_RUNNING);
				}
				else if(!memberStates.contains(Global.SERVER_RUNNING) && memberCount != 0)
				{
					targets.add(name+Global.CLUSTER_SHUTDOWN);
				}
				memberStates = null;
			}
		}
		return targets;
	}

	/**
	 * The function returns the Domain name of the Host, Port given
	 * @return 
	 * @throws NamingException 
	 * @throws AttributeNotFoundException 
	 * @throws InstanceNotFoundException 
	 * @throws NullPointerException 
	 * @throws MBeanException 
	 * @throws ReflectionException 
	 * @throws JOUIUnabletoGetMbeanObjectException 
	 * @throws IOException 
	 * @throws JOUIUnabletoConnectException 
	 * @throws JOUINotInEditSessionException 
	 */
	public String  getDomainName() throws  MalformedObjectNameException, AttributeNotFoundException, InstanceNotFoundException, NullPointerException, MBeanException, ReflectionException, JOUIUnabletoGetMbeanObjectException, IOException, JOUIUnabletoConnectException, NamingException, JOUINotInEditSessionException
	{
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
		if(domainConnection == null || domainObject == null)
		{
			logger.log(Level.SEVERE,"Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		
		
		// The JMX default domain of the connected MBean server is returned as the domain name. The
		// domainObject check above only gates this call, and the value is not read from it.
		final String domainName = domainConnection.getDefaultDomain();
		// A null or empty default domain raises an exception rather than returning an empty name.
		if(CoreUtils.isEmpty(domainName))
		{
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("unable.to.retrieve.domain.name"));
		}
		return domainName;
	}
	
	/**
	 * 
	 * @param userName
	 * @return
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws IOException
	 * @throws MalformedObjectNameException
	 * @throws JOUINotInEditSessionException 
	 * @throws NamingException 
	 * @throws JOUIDependantResourceNotFoundException 
	 * @throws NullPointerException 
	 * @throws JOUIUnabletoGetMbeanObjectException 
	 * @throws JOUIUnabletoConnectException 
	 */
	public Boolean isUserAdmin(final String userName) throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, IOException, MalformedObjectNameException, NullPointerException, JOUIUnabletoGetMbeanObjectException, JOUIUnabletoConnectException, JOUIDependantResourceNotFoundException, NamingException, JOUINotInEditSessionException
	{
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
		if(domainConnection == null || domainObject == null)
		{
			logger.log(Level.SEVERE,"Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		
		
		Boolean admin = false;
		// The path is domain configuration, then SecurityConfiguration, then DefaultRealm, then
		// the DefaultAuthenticator provider. Each step is a separate remote call on the domain
		// runtime connection.
		final ObjectName securityConfigurationObj = (ObjectName) domainConnection.getAttribute(domainObject, "SecurityConfiguration");
		logger.log(Level.FINER,"Security Configuration Mbean- "+securityConfigurationObj);
		final ObjectName defaultRealmObj = (ObjectName) domainConnection.getAttribute(securityConfigurationObj, "DefaultRealm");
		logger.log(Level.FINER,"Default Realm Mbean-"+defaultRealmObj);
		if(defaultRealmObj == null)
		{
			logger.log(Level.SEVERE,"Unable to find the default realm");
			throw new JOUIDependantResourceNotFoundException(MessageFormat.formatKey("unable.to.find.the.default"));
		}
		// The provider is looked up by the fixed name DefaultAuthenticator. Users defined only in
		// other providers of the realm are not found by this method.
		final ObjectName authProvider = (ObjectName)domainConnection.invoke(defaultRealmObj, "lookupAuthenticationProvider", new Object[]{"DefaultAuthenticator"}, new String[]{"java.lang.String"});
		if(authProvider == null)
		{
			logger.log(Level.SEVERE,"Unable to get default Authentication provider");
			throw new JOUIDependantResourceNotFoundException(MessageFormat.formatKey("unable.to.get.default.authentication"));
		}
		// An unknown user raises an exception instead of returning false. A false result can come
		// only from the final isMember call.
		admin = (Boolean)domainConnection.invoke(authProvider, "userExists", new Object[]{userName}, new String[]{"java.lang.String"});
		if(!admin)
		{
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("user.does.not.exist",userName));
		}
		// A missing Administrators group also raises an exception, so the method returns normally
		// only when both the user and the group exist.
		admin = (Boolean)domainConnection.invoke(authProvider, "groupExists", new Object[]{"Administrators"}, new String[]{"java.lang.String"});
		if(!admin)
		{
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("group.administrators.does.not.exist"));
		}
		// The third argument, true, is declared as java.lang.Boolean in the signature array. The
		// array must match the operation's parameter types exactly for invoke to resolve the call.
		admin = (Boolean)domainConnection.invoke(authProvider, "isMember", new Object[]{"Administrators", userName, true}, new String[]{"java.lang.String","java.lang.String","java.lang.Boolean"});
		return admin;
	}
	
	/**
	 * 
	 * @param userToCheck
	 * @param userGroup
	 * @return
	 * @throws MalformedObjectNameException
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws NullPointerException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws JOUIUnabletoGetMbeanObjectException
	 * @throws IOException
	 * @throws JOUIUnabletoConnectException
	 * @throws JOUIDependantResourceNotFoundException
	 * @throws NamingException
	 * @throws JOUINotInEditSessionException
	 */
	public Boolean checkUsersGroup(String userToCheck,String userGroup) throws MalformedObjectNameException, AttributeNotFoundException, InstanceNotFoundException, NullPointerException, MBeanException, ReflectionException, JOUIUnabletoGetMbeanObjectException, IOException, JOUIUnabletoConnectException, JOUIDependantResourceNotFoundException, NamingException, JOUINotInEditSessionException
	{
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());		
			// Besides the domain runtime connection, the runtime connection is also opened,
			// because all reads in this method go through it.
			wfact.initializeRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		// The domain configuration ObjectName is queried through the runtime connection.
		final MBeanServerConnection runtimeConnection = WeblogicFactory.getRuntimeConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
		// The runtime connection, not the domain connection, is checked here, yet its absence is
		// reported with the DomainRuntime service message.
		if(runtimeConnection == null || domainObject == null)
		{
			logger.log(Level.SEVERE,"Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		Boolean member = false;
		final ObjectName securityConfigurationObj = (ObjectName)  runtimeConnection.getAttribute(domainObject, "SecurityConfiguration");
		logger.log(Level.FINER,"Security Configuration MBean- "+securityConfigurationObj);
		final ObjectName defaultRealmObj = (ObjectName)  runtimeConnection.getAttribute(securityConfigurationObj, "DefaultRealm");
		logger.log(Level.FINER,"Default Realm MBean-"+defaultRealmObj);
		if(defaultRealmObj == null)
		{
			logger.log(Level.SEVERE,"Unable to find the default realm");
			throw new JOUIDependantResourceNotFoundException(MessageFormat.formatKey("unable.to.find.the.default"));
		}
		final ObjectName authProvider = (ObjectName)runtimeConnection.invoke(defaultRealmObj, "lookupAuthenticationProvider", new Object[]{"DefaultAuthenticator"}, new String[]{"java.lang.String"});
		
		if(authProvider == null)
		{
			logger.log(Level.SEVERE,"Unable to get Authentication provider");
			throw new JOUIDependantResourceNotFoundException(MessageFormat.formatKey("unable.to.get.default.authentication"));
		}
		// As in isUserAdmin, a missing user or group raises an exception instead of returning
		// false.
		member = (Boolean)runtimeConnection.invoke(authProvider, "userExists", new Object[]{userToCheck}, new String[]{"java.lang.String"});
		if(!member)
		{
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("user.does.not.exist",userToCheck));
		}
		
		member = (Boolean)runtimeConnection.invoke(authProvider, "groupExists", new Object[]{userGroup}, new String[]{"java.lang.String"});
		if(!member)
		{
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("group.does.not.exist",userGroup));
		}
		final ConfigObjectHelper helper=new ConfigObjectHelper();
		
		// The final membership test is delegated to ConfigObjectHelper.isMember, with the group
		// before the user. The result is returned as it comes back.
		member = helper.isMember(authProvider, userGroup,userToCheck);
		return member;
	}
	
	/**
	 * 
	 * @return
	 * @throws MalformedObjectNameException
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws NullPointerException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws JOUIUnabletoGetMbeanObjectException
	 * @throws IOException
	 * @throws JOUIUnabletoConnectException
	 * @throws NamingException
	 * @throws JOUINotInEditSessionException 
	 */
	public String getAdminServerName() throws MalformedObjectNameException, AttributeNotFoundException, InstanceNotFoundException, NullPointerException, MBeanException, ReflectionException, JOUIUnabletoGetMbeanObjectException, JOUIUnabletoConnectException, NamingException, IOException, JOUINotInEditSessionException
	{
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
		if(domainConnection == null || domainObject == null)
		{
			logger.log(Level.SEVERE,"Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		// AdminServerName is returned unchecked, so a null attribute value reaches the caller as
		// null.
		return (String) domainConnection.getAttribute(domainObject, "AdminServerName");
	}
	/**
	 * The function returns the running servers and clusters to which an application is targeted
	 * @param appName
	 * @return
	 * @throws NullPointerException
	 * @throws JOUIUnabletoConnectException
	 * @throws JOUINotInEditSessionException
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws IOException
	 * @throws MalformedObjectNameException
	 * @throws JOUIUnabletoGetMbeanObjectException
	 */
	public List<String> getAppsTargetServer(String appName) throws NullPointerException, JOUIUnabletoConnectException, JOUINotInEditSessionException, AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, IOException, MalformedObjectNameException, JOUIUnabletoGetMbeanObjectException
	{
		String serverName=null;
		String serverMembers=null;
		String[] servers=null;
		// The list is filled with running server names and with cluster names that have at least
		// one running member. It stays empty when the application is not found or has no targets.
		List<String> serverList = new ArrayList<String>();
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
		if(domainConnection == null || domainObject == null)
		{
			logger.log(Level.SEVERE,"Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		// With a null target, the first deployment whose name matches is used. An unknown
		// application returns the empty list instead of raising an exception.
		final ObjectName appObj = getApplicationMBean(appName,null);
		if(appObj != null)
		{
			final ObjectName[] targetObj = (ObjectName[])domainConnection.getAttribute(appObj, "Targets");
			if(targetObj != null)
			{
				for (ObjectName target : targetObj)
				{ 
					serverName = (String)domainConnection.getAttribute(target, "Name");
					// Each target name is wrapped in a Target, which decides whether it is a
					// server or a cluster. A stopped server is skipped, because only a cluster
					// branch follows the failed test.
					final Target targ = new Target(serverName);
					if(targ.isServer() && targ.isTargetRunning())
					{
						serverList.add(serverName);
					}
					else if(targ.isCluster())
					{
						serverMembers = targ.getClusterMembers();
						if(serverMembers != null)
						{
							// Cluster members come back from Target as one comma-separated string,
							// and each piece is checked in turn.
							servers = serverMembers.split(",");
							/* 
							 * If any one of the servers in cluster is up then
							 *  add the cluster name to the server list
							 */
							boolean atleastOneServerRunning = false;
							for(String server : servers)
							{
								final Target targetMember = new Target(server);
								if (targetMember.isTargetRunning())
								{
									atleastOneServerRunning = true;
									// The scan stops at the first running member, so a cluster
									// with members down, up, down still counts as running.
									break;
								}
							}
							if(atleastOneServerRunning)
							{
								serverList.add(targ.getName());
							}
						}
					}
				}
				/* 
				 * Remove the duplicates
				 */
				final HashSet<String> hashSet = new HashSet<String>(serverList);
				// Duplicates are removed by passing through a HashSet, which also drops the order
				// of the Targets attribute. Callers should not rely on the returned order.
				serverList.clear();
				serverList.addAll(hashSet);
			}
		}	
		return serverList;
	}
	
	/**
	 * The function looks up the ObjectName of the given Application.
	 * Without a target the first matching deployment is returned, otherwise
	 * the last matching deployment that is targeted to the given target
	 * @param Application name 
	 * @param target name
	 * @return 
	 * @throws IOException 
	 * @throws ReflectionException 
	 * @throws InstanceNotFoundException 
	 * @throws AttributeNotFoundException 
	 * @throws MBeanException 
	 * @throws JOUINotInEditSessionException 
	 * @throws JOUIUnabletoConnectException 
	 */
	ObjectName getApplicationMBean(String appName,String targetName) throws JOUIUnabletoConnectException, JOUINotInEditSessionException, MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException
	{
		ObjectName appMBean = null;
		String actualAppName = null;
		ObjectName[] targets = null;
		String moduleTargetName=null;
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName service = WeblogicFactory.getDomainService();
		if(domainConnection == null || service == null)
		{
			logger.log(Level.SEVERE,"Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		
		// The domain configuration is fetched from the domain service on every call, rather than
		// taken from WeblogicFactory.getDomainConfiguration().
		final ObjectName domainConfiguration = (ObjectName) domainConnection.getAttribute(service,"DomainConfiguration");
		final ObjectName[] deployments = (ObjectName[])domainConnection.getAttribute(domainConfiguration, "AppDeployments");
		loop : for(ObjectName deployment : deployments)
		{
			actualAppName = (String) domainConnection.getAttribute(deployment, "Name");
			// A deployment matches on its full name or on the part before its first '#', ignoring
			// case. For example, both "MyApp" and "myapp#2.0" match the request "myapp".
			if(actualAppName.equalsIgnoreCase(appName) || (actualAppName.contains("#") && actualAppName.split("#")[0].equalsIgnoreCase(appName)))
			{
				// A null or blank target takes the first match, and the labeled break leaves the
				// outer loop at once. With deployments "app#1" and "app#2", a request for "app"
				// returns "app#1".
				if(targetName == null || targetName.trim().length()<=0)
				{
					appMBean = deployment;
					break loop;
				}
				else
				{
					// The break below leaves only this inner loop, so the outer scan goes on. A
					// later deployment that matches and is on the same target replaces appMBean,
					// which is why the last such deployment wins.
					targets =(ObjectName[])domainConnection.getAttribute(deployment, "Targets");
					for(ObjectName target : targets)
					{
						moduleTargetName = (String)domainConnection.getAttribute(target, "Name");
						if(moduleTargetName.equalsIgnoreCase(targetName))
						{
							appMBean = deployment;
							break;
						}
					}
				}
			}
		}
		return appMBean;
	}
	
	/**
	 * The function looks up the ObjectName of the given Library.
	 * Without a target the first matching library is returned, otherwise
	 * the last matching library that is targeted to the given target
	 * @param Library name 
	 * @param target name
	 * @return 
	 * @throws IOException 
	 * @throws ReflectionException 
	 * @throws InstanceNotFoundException 
	 * @throws AttributeNotFoundException 
	 * @throws MBeanException 
	 * @throws JOUINotInEditSessionException 
	 * @throws JOUIUnabletoConnectException 
	 */
	ObjectName getLibraryMBean(String libName,String targetName) throws JOUIUnabletoConnectException, JOUINotInEditSessionException, MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException
	{
		// Mirrors getApplicationMBean over the Libraries attribute: the first name match when no
		// target is given, otherwise the last name match deployed on the target.
		ObjectName libraryMBean = null;
		String actualLibName = null;
		ObjectName[] targets = null;
		String moduleTargetName=null;
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName service = WeblogicFactory.getDomainService();
		if(domainConnection == null || service == null)
		{
			logger.log(Level.SEVERE,"Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		
		final ObjectName domainConfiguration = (ObjectName) domainConnection.getAttribute(service,"DomainConfiguration");
		// Library names follow the same rule as applications: a full name or the part before '#'
		// matches, ignoring case.
		final ObjectName[] deployments = (ObjectName[])domainConnection.getAttribute(domainConfiguration, "Libraries");
		loop : for (ObjectName deployment : deployments)
		{
			actualLibName = (String) domainConnection.getAttribute(deployment, "Name");
			if(actualLibName.equalsIgnoreCase(libName) || (actualLibName.contains("#") && actualLibName.split("#")[0].equalsIgnoreCase(libName)))
			{
				if(targetName ==null || targetName.trim().length() <=0)
				{
					libraryMBean=deployment;
					// Without a target, the labeled break ends the whole scan at the first
					// matching library.
					break loop;
				}
				else
				{
					targets =(ObjectName[])domainConnection.getAttribute(deployment, "Targets");
					for(ObjectName target : targets)
					{
						moduleTargetName = (String)domainConnection.getAttribute(target, "Name");
						if(moduleTargetName.equalsIgnoreCase(targetName))
						{
							libraryMBean = deployment;
							// With a target, only the inner loop ends here, so later matching
							// libraries can still replace the result.
							break;
						}
					}
				}
			}
		}
		return libraryMBean;
	}
	/**
	 * The function checks if Application exists
	 * @param Application name 
	 * @return true if the application is deployed else false
	 * @throws IOException 
	 * @throws ReflectionException 
	 * @throws InstanceNotFoundException 
	 * @throws AttributeNotFoundException 
	 * @throws MBeanException 
	 * @throws JOUINotInEditSessionException 
	 * @throws JOUIUnabletoConnectException 
	 */
	public boolean isApplicationExist(String appName) throws JOUIUnabletoConnectException, JOUINotInEditSessionException, MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException
	{
		// A null target makes the lookup accept any deployment whose name matches, wherever it is
		// targeted.
		return isApplicationExist(appName, null);
	}
	
	/**
	 * The function checks if Application exists  in the given target
	 * @param Application name 
	 * @param target name
	 * @return true if the application is deployed on given target else false
	 * @throws IOException 
	 * @throws ReflectionException 
	 * @throws InstanceNotFoundException 
	 * @throws AttributeNotFoundException 
	 * @throws MBeanException 
	 * @throws JOUINotInEditSessionException 
	 * @throws JOUIUnabletoConnectException 
	 */
	public boolean isApplicationExist(String appName,String targetName) throws JOUIUnabletoConnectException, JOUINotInEditSessionException, MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException
	{
		boolean exist = false;
		// Existence means the lookup found an ObjectName. Each call repeats the full remote scan
		// of AppDeployments.
		if(getApplicationMBean(appName, targetName) != null)
		{
			exist = true;
		}
		return exist;
	}
	/**
	 * The function checks if Library exists
	 * @param Library name 
	 * @return boolean should return true if the library is deployed else returns false
	 * @throws IOException 
	 * @throws ReflectionException 
	 * @throws InstanceNotFoundException 
	 * @throws AttributeNotFoundException 
	 * @throws MBeanException 
	 * @throws JOUINotInEditSessionException 
	 * @throws JOUIUnabletoConnectException 
	 */
	public boolean isLibExist(String libName) throws JOUIUnabletoConnectException, JOUINotInEditSessionException, MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException
	{
		// A null target lets any library with a matching name count as present.
		return isLibExist(libName, null);
	}
	
	/**
	 * The function checks if Library exists  in the given target
	 * @param Library name 
	 * @param target name
	 * @return boolean should return true if the library is deployed on given target else returns false
	 * @throws IOException 
	 * @throws ReflectionException 
	 * @throws InstanceNotFoundException 
	 * @throws AttributeNotFoundException 
	 * @throws MBeanException 
	 * @throws JOUINotInEditSessionException 
	 * @throws JOUIUnabletoConnectException 
	 */
	public boolean isLibExist(String libName,String targetName) throws JOUIUnabletoConnectException, JOUINotInEditSessionException, MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException
	{			
		boolean exist = false;
		// Returns true when the two-argument library lookup finds an ObjectName. Each call repeats
		// the remote scan of Libraries.
		if(getLibraryMBean(libName, targetName) != null)
		{
			exist = true;
		}
		return exist;
	}
	/**
	 * The function queries the library Name for the version Id
	 * @param String libName  
	 * @return implementation version of the library Identifier
	 * @throws JOUIUnabletoFindException 
	 * @throws JOUINotInEditSessionException 
	 * @throws JOUIUnabletoConnectException 
	 * @throws IOException 
	 * @throws ReflectionException 
	 * @throws InstanceNotFoundException 
	 * @throws AttributeNotFoundException 
	 * @throws MBeanException 
	 */
	public String getLibraryVersion(String libName) throws JOUIUnabletoConnectException, JOUINotInEditSessionException, MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException, JOUIUnabletoFindException
	{			
		String version = "";	
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		// The two-argument lookup with a null target returns the first library whose name matches,
		// not the highest version.
		ObjectName libMBean = getLibraryMBean(libName, null);
		if(libMBean == null)
		{
			throw new JOUIUnabletoFindException(MessageFormat.formatKey("unable.to.find.the.library", libName));
		}
		version = (String)domainConnection.getAttribute(libMBean,"VersionIdentifier");
		if(version != null)
		{
			version = version.substring(version.indexOf("@")+1);
		}
		else
			version="";
		return version;
	}
	/**
	 * The function queries the application Name for the version Id
	 * @param String appName  
	 * @return version String of the application Identifier
	 * @throws JOUIUnabletoFindException 
	 * @throws JOUINotInEditSessionException 
	 * @throws JOUIUnabletoConnectException 
	 * @throws IOException 
	 * @throws ReflectionException 
	 * @throws InstanceNotFoundException 
	 * @throws AttributeNotFoundException 
	 * @throws MBeanException 
	 */
	public String getApplicationVersion(String appName) throws JOUIUnabletoConnectException, JOUINotInEditSessionException, MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException, JOUIUnabletoFindException
	{			
		String version = "";	
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		ObjectName appMBean = getApplicationMBean(appName, null);
		if(appMBean == null)
		{
			throw new JOUIUnabletoFindException(MessageFormat.formatKey("unable.to.find.the.application", appName));
		}
		// The identifier is returned whole, with no '@' split, and null becomes "".
		version = (String)domainConnection.getAttribute(appMBean,"VersionIdentifier");
		if(version == null)
			version="";
		return version;
	}
	/**
	 * The function queries the library  for the version Id
	 * @param String libName
	 * @param String libSpecVersion 
	 * @param String libImplVersion  
	 * @return version String of the library's Identifier
	 * @throws JOUIUnabletoFindException 
	 * @throws JOUINotInEditSessionException 
	 * @throws JOUIUnabletoConnectException 
	 * @throws IOException 
	 * @throws ReflectionException 
	 * @throws InstanceNotFoundException 
	 * @throws AttributeNotFoundException 
	 * @throws MBeanException 
	 */
	public String getLibraryVersion(String libName, String libSpecVersion,String libImplVersion) throws JOUIUnabletoConnectException, JOUINotInEditSessionException, MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException, JOUIUnabletoFindException
	{			
		String version = "";	
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		ObjectName libMBean = getLibraryMBean(libName, libSpecVersion,libImplVersion);
		if(libMBean == null)
		{
			throw new JOUIUnabletoFindException(MessageFormat.formatKey("unable.to.find.the.library", libName));
		}
		version = (String)domainConnection.getAttribute(libMBean,"VersionIdentifier");
		// Unlike the single-argument overload, this one returns the identifier whole, and null
		// when the library has none.
		return version;
	}
	/**
	 * The function returns the ObjectName of the Given Library
	 * @param Library name 
	 * @return Objectname which represents the library
	 * @throws IOException 
	 * @throws ReflectionException 
	 * @throws InstanceNotFoundException 
	 * @throws AttributeNotFoundException 
	 * @throws MBeanException 
	 * @throws JOUINotInEditSessionException 
	 * @throws JOUIUnabletoConnectException 
	 */
	private ObjectName getLibraryMBean(String libName,String specVer,String implVer) throws JOUIUnabletoConnectException, JOUINotInEditSessionException, MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException
	{
		ObjectName libraryMBean = null;
		String actualLibName = null;
		String libVersion =  null;
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName service = WeblogicFactory.getDomainService();
		if(domainConnection == null || service == null)
		{
			logger.log(Level.SEVERE,"Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		
		final ObjectName domainConfiguration = (ObjectName) domainConnection.getAttribute(service,"DomainConfiguration");
		final ObjectName[] deployments = (ObjectName[])domainConnection.getAttribute(domainConfiguration, "Libraries");
		// Every library whose name matches is collected first, so the version choice below looks
		// only at deployments of this library.
		List<ObjectName> validDeployments = new ArrayList<ObjectName>();
		for (ObjectName deployment : deployments)
		{
			actualLibName = (String) domainConnection.getAttribute(deployment, "Name");
			if(actualLibName.equalsIgnoreCase(libName) || (actualLibName.contains("#") && actualLibName.split("#")[0].equalsIgnoreCase(libName)))
			{
				validDeployments.add(deployment);
			}
		}
		if((specVer == null || implVer==null) || (specVer.trim().length() <=0 || implVer.trim().length() <=0))
		{
			Map<String, String>  versionMap = new TreeMap<String, String>();
			for (ObjectName deployment : validDeployments)
			{
				versionMap.put(CoreUtils.convertToEmptyIfNull((String)domainConnection.getAttribute(deployment, "VersionIdentifier")),(String)domainConnection.getAttribute(deployment, "Name"));
			}
			// With no matching library, the map is empty and libVersion stays null, so the loop
			// below finds nothing and null is returned.
			if(versionMap.keySet().size() >0)
				libVersion = (String)versionMap.keySet().toArray()[versionMap.keySet().size() -1];
		}
		else
			libVersion = specVer+"@"+implVer;
		

		for (ObjectName deployment : validDeployments)
		{
			String existingLibVersion = CoreUtils.convertToEmptyIfNull((String)domainConnection.getAttribute(deployment, "VersionIdentifier"));
			// The first collected deployment whose identifier equals libVersion after trimming is
			// returned. The == test also covers the case where both are the same reference.
			if(libVersion == existingLibVersion || (libVersion != null && libVersion.trim().equals(existingLibVersion.trim())))
			{
				libraryMBean = deployment;
				logger.info("Matching library found for "+libName+"("+libVersion+")");
				break;
			}
		}
		return libraryMBean;
	}
	/**
	 * The function queries deployments target servers 
	 * @param Deployment name can be application or library 
	 * @return comma seperated target servers
	 * @throws JOUIUnabletoConnectException 
	 * @throws JOUINotInEditSessionException 
	 * @throws MBeanException 
	 * @throws AttributeNotFoundException 
	 * @throws InstanceNotFoundException 
	 * @throws ReflectionException 
	 * @throws IOException 
	 * @throws JOUIUnabletoFindException 
	 */
	public String getDeploymentTarget(String deploymentName) throws JOUIUnabletoConnectException, JOUINotInEditSessionException, MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException, JOUIUnabletoFindException
	{
		StringBuilder targetList = new StringBuilder("");
		String targetString = null;
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		// The deployment must exist as an application or a library. Each existence check is a full
		// remote scan, and the lookups below scan again.
		if (!isApplicationExist(deploymentName) && !isLibExist(deploymentName))
		{
			throw new JOUIUnabletoFindException (MessageFormat.formatKey("unable.to.find.the.deployment", deploymentName));
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		// Applications take precedence: the library targets are read only when no application
		// matches the name.
		ObjectName appMBean = getApplicationMBean(deploymentName, null);
		ObjectName[] targets = null;
		String targetName =  null;
		if (appMBean == null)
		{
			// The first matching library with no target filter supplies the targets. Its version
			// is not considered.
			ObjectName libMBean = getLibraryMBean(deploymentName, null);
			targets = (ObjectName[])domainConnection.getAttribute(libMBean,"Targets");
			for (ObjectName target : targets)
			{
				targetName = (String)domainConnection.getAttribute(target,"Name");
				targetList.append(targetName).append(",");
			}
		}
		else
		{
			targets = (ObjectName[])domainConnection.getAttribute(appMBean,"Targets");
			for (ObjectName target : targets)
			{
				targetName = (String)domainConnection.getAttribute(target,"Name");
				targetList.append(targetName).append(",");
			}
		}
		targetString =  targetList.toString();
		if(targetString.isEmpty())
		{
			return targetString;
		}
		// Drops the trailing comma, so "s1,c1," becomes "s1,c1". With no targets, the empty string
		// is returned as is.
		return targetString.substring(0,targetString.length()-1);
	}
	/**
	 * The function queries the location where the given Application, Library  is on defined on file system
	 * @param String appName  
	 * @return AbsoluteSourcePath of the application at a particular absolute path
	 * @throws JOUIUnabletoFindException 
	 * @throws JOUINotInEditSessionException 
	 * @throws JOUIUnabletoConnectException 
	 * @throws IOException 
	 * @throws ReflectionException 
	 * @throws InstanceNotFoundException 
	 * @throws AttributeNotFoundException 
	 * @throws MBeanException 
	 */
	public String getDeploymentSource(String appName,String libSpecVersion,String libImplVersion) throws JOUIUnabletoConnectException, JOUINotInEditSessionException, MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException, JOUIUnabletoFindException
	{	
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName service = WeblogicFactory.getDomainService();
		if(domainConnection == null || service == null)
		{
			logger.log(Level.SEVERE,"Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		// An application match wins, and the version arguments are then ignored. Only when no
		// application matches is a library looked up with the given spec and impl versions.
		ObjectName appObj = getApplicationMBean(appName,null);
		if(appObj == null)
		{
			appObj = getLibraryMBean(appName,libSpecVersion,libImplVersion);
		}
		if(appObj == null)
		{
			throw new JOUIUnabletoFindException (MessageFormat.formatKey("unable.to.find.the.deployment", appName));
		}
		// The AbsoluteSourcePath attribute of the chosen deployment is returned as a String,
		// unchecked for null.
		return (String)domainConnection.getAttribute(appObj,"AbsoluteSourcePath");
	}
	/**
	 * The function queries the location where the given Application, Library  is on defined on file system
	 * @param String appName  
	 * @return AbsoluteSourcePath of the application at a particular absolute path
	 * @throws JOUIUnabletoFindException 
	 * @throws JOUINotInEditSessionException 
	 * @throws JOUIUnabletoConnectException 
	 * @throws IOException 
	 * @throws ReflectionException 
	 * @throws InstanceNotFoundException 
	 * @throws AttributeNotFoundException 
	 * @throws MBeanException 
	 */
	public String getDeploymentSource(String appName) throws JOUIUnabletoConnectException, JOUINotInEditSessionException, MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException, JOUIUnabletoFindException
	{
		return getDeploymentSource(appName,null,null);
	}
	/**
	 * Start or Stop application
	 * @param action
	 * @param applicationName
	 * @param applicationVersion
	 * @throws JOUINotInEditSessionException
	 * @throws MBeanException
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws ReflectionException
	 * @throws IOException
	 * @throws JOUIUnabletoGetMbeanObjectException
	 * @throws JOUIUnabletoConnectException
	 */
	public void startStopApplication(Global.APPLICATION_ACTION action,String applicationName,String applicationVersion) throws JOUINotInEditSessionException, MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException, JOUIUnabletoGetMbeanObjectException, JOUIUnabletoConnectException
	{
		// DeploymentManager is reached from the DomainRuntime ObjectName that
		// getDomainRuntimeObject returns. A null reference stops the call with an exception.
		final ObjectName deploymentManager = (ObjectName) WeblogicFactory.getDomainConnection().getAttribute(this.getDomainRuntimeObject(), "DeploymentManager");
		if(deploymentManager == null)
		{
			logger.severe("Unable to get DeploymentManager");
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("unable.to.get.deploymentmanager"));
		}
		
		// A non-empty version is appended in name#version form before the runtime lookup. For
		// example, "app" with "2.0" becomes "app#2.0".
		if(!CoreUtils.isEmpty(applicationVersion))
		{
			logger.info(applicationName+" is not versioned");
			applicationName = applicationName + "#" + applicationVersion;
		}
		
		// The app deployment runtime is looked up by that name with a one-String signature. A null
		// result raises JOUIUnabletoGetMbeanObjectException.
		final ObjectName appDeploymentRuntime = (ObjectName) WeblogicFactory.getDomainConnection().invoke(deploymentManager, "lookupAppDeploymentRuntime", new Object[]{ applicationName }, new String[]{ String.class.getName() } );
        if(appDeploymentRuntime == null)
        {
        	logger.severe("Unable to get application MBean for :"+applicationName);
        	throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("unable.to.get.application.mbean",applicationName));
        }
        logger.info("Initiating "+action.toString()+" for application "+applicationName);
        // The properties set retireGracefully to "false" and are passed along with the operation
        // call.
        Properties stopProps = new Properties();
        stopProps.setProperty("retireGracefully", "false");
        // The operation name is action.toString(). It is invoked with null for the String[]
        // parameter and the properties, and the signature array names both types so invoke can
        // resolve the operation. The method returns once the invoke returns.
        WeblogicFactory.getDomainConnection().invoke(appDeploymentRuntime, action.toString(), new Object[] { null,stopProps }, new String[] {String[].class.getName(),java.util.Properties.class.getName() });
        logger.info(action.toString()+" for application "+applicationName+" requested");
	}
	/**
	 * Gets the Cluster constraint value of the Domain
	 * @return
	 * @throws AttributeNotFoundException
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 * @throws IOException
	 * @throws JOUINotInEditSessionException
	 * @throws NullPointerException
	 * @throws JOUIUnabletoConnectException
	 * @throws JOUIUnabletoGetMbeanObjectException
	 */
	public Boolean isClusterConstraintsEnabled() throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException, IOException, JOUINotInEditSessionException, NullPointerException, JOUIUnabletoConnectException, JOUIUnabletoGetMbeanObjectException 
	{
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
		if(domainConnection == null)
		{
			logger.log(Level.SEVERE,"Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		// ClusterConstraintsEnabled is read as a Boolean. A null value, which CoreUtils.isEmpty
		// reports as empty, raises an exception instead of being unboxed by the caller.
		final Boolean clusterConstraint = (Boolean) domainConnection.getAttribute(domainObject,"ClusterConstraintsEnabled");
		if(CoreUtils.isEmpty(clusterConstraint))
		{
			throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("unable.get.cluster.constraint.for.cluster"));
		}
		return clusterConstraint;
	}
	
	/**
	 * Returns the implementation version of the latest library (or, failing that, application)
	 * with the given name, followed by ':' and its comma separated targets
	 */
	public String getLatestModuleVersion( String moduleName) throws JOUIUnabletoConnectException, JOUINotInEditSessionException, MBeanException, 
	AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException, JOUIUnabletoFindException
	{
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();

		// A library is tried first, and an application only when no library matches. A name used
		// by both therefore reports the library.
		ObjectName module = this.getLatestLibraryMBean(moduleName);
		StringBuffer targetVal = new StringBuffer();

		if (module == null )
		{
			module = this.getLatestApplicationMBean(moduleName);
		}
		if (module == null)
		{
			throw new JOUIUnabletoFindException(MessageFormat.formatKey("unable.to.find.deployment.module", moduleName));
		}
		final String existingLibVersion = CoreUtils.convertToEmptyIfNull((String)domainConnection.getAttribute(module, "VersionIdentifier"));
		String implVersion = (existingLibVersion.indexOf("@") >0 ? existingLibVersion.substring(existingLibVersion.indexOf("@")+1) : existingLibVersion);
		
		final ObjectName[] targets = (ObjectName[])domainConnection.getAttribute(module, "Targets");
		// Target names are joined with commas and no trailing comma. A result looks like
		// "2.5:s1,c1", or "2.5:" when the module has no targets.
		for (int i =0; i <targets.length; i++)
		{
			final ObjectName target = targets[i];
			final String targetName = (String)domainConnection.getAttribute(target, "Name");
			targetVal.append(targetName);
			if (i <(targets.length -1)) targetVal.append(",");
		}
		return implVersion+":"+targetVal;
		
	}
	
	/**
	 * Returns the ObjectName of the library with the given name that has the highest
	 * specification and implementation version
	 */
	public ObjectName getLatestLibraryMBean(String libName) throws JOUIUnabletoConnectException, JOUINotInEditSessionException, MBeanException, 
	AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException
	{
		ObjectName libraryMBean = null;
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName service = WeblogicFactory.getDomainService();
		// Unlike the other lookups, the connection test wraps the whole scan, and the else branch
		// raises the connection exception.
		if(domainConnection != null && service != null)
		{	
			final ObjectName domainConfiguration = (ObjectName) domainConnection.getAttribute(service,"DomainConfiguration");
			final ObjectName[] deployments = (ObjectName[])domainConnection.getAttribute(domainConfiguration, "Libraries");
			List<ObjectName> validDeployments = new ArrayList<ObjectName>();
			String actualLibName = null;

			for (ObjectName deployment : deployments)
			{
				actualLibName = (String) domainConnection.getAttribute(deployment, "Name");
				// Matching libraries are collected by full name or by the part before '#',
				// ignoring case.
				if(actualLibName.equalsIgnoreCase(libName) || (actualLibName.contains("#") && actualLibName.split("#")[0].equalsIgnoreCase(libName)))
				{
					validDeployments.add(deployment);
				}
			}
			// The high marks start empty, and the pick changes only when VersionUtil.compare
			// returns "pass" for both the spec and the impl test with "<=".
			String highSpecVersion = "";
			String highImplVersion = "";
			for (ObjectName deployment : validDeployments)
			{
				String existingLibVersion = CoreUtils.convertToEmptyIfNull((String)domainConnection.getAttribute(deployment, "VersionIdentifier"));
				String specVersion = (existingLibVersion.indexOf("@") >0 ? existingLibVersion.substring(0, existingLibVersion.indexOf("@")) : "");
				String implVersion = (existingLibVersion.indexOf("@") >0 ? existingLibVersion.substring(existingLibVersion.indexOf("@")+1) : existingLibVersion);
				// Both tests must pass, so a candidate with a higher spec but a lower impl fails
				// the impl comparison and does not replace the current pick.
				if (VersionUtil.compare(highSpecVersion,specVersion,"<=").equals("pass") && VersionUtil.compare(highImplVersion,implVersion,"<=").equals("pass"))
				{
					highSpecVersion = specVersion;
					highImplVersion = implVersion;
					libraryMBean = deployment;
				}
			}
		} 
		else
		{
			logger.log(Level.SEVERE,"Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		return libraryMBean;
	}
	
	/**
	 * The function returns the ObjectName of the application with the given name
	 * that has the highest specification and implementation version
	 * @param Application name 
	 * @return 
	 * @throws IOException 
	 * @throws ReflectionException 
	 * @throws InstanceNotFoundException 
	 * @throws AttributeNotFoundException 
	 * @throws MBeanException 
	 * @throws JOUINotInEditSessionException 
	 * @throws JOUIUnabletoConnectException 
	 */
	public ObjectName getLatestApplicationMBean(String appName) throws JOUIUnabletoConnectException, JOUINotInEditSessionException, MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException
	{
		if(this.isDynamic())
		{
			WeblogicFactory wfact = new WeblogicFactory();
			wfact.initializeDomainRuntimeConnection(this.getHost(),this.getPort(),this.getUser(),this.getPassword(),this.getKeyStore());
		}
		final MBeanServerConnection domainConnection = WeblogicFactory.getDomainConnection();
		final ObjectName service = WeblogicFactory.getDomainService();
		ObjectName appMBean= null;
		List<ObjectName> validDeployments = null;
		// The scan runs only with both handles present. Otherwise the else branch raises the
		// connection exception.
		if(domainConnection != null && service != null)
		{		

			final ObjectName domainConfiguration = (ObjectName) domainConnection.getAttribute(service,"DomainConfiguration");
			final ObjectName[] deployments = (ObjectName[])domainConnection.getAttribute(domainConfiguration, "AppDeployments");
			String actualAppName = null;
			validDeployments = new ArrayList<ObjectName>();
			for ( ObjectName deployment : deployments)
			{
				actualAppName = (String) domainConnection.getAttribute(deployment, "Name");
				// Applications match by full name or by the part before '#', ignoring case, as in
				// getApplicationMBean.
				if(actualAppName.equalsIgnoreCase(appName) || (actualAppName.contains("#") && actualAppName.split("#")[0].equalsIgnoreCase(appName)))
				{
					validDeployments.add(deployment);
				}
			}
			String highSpecVersion = "";
			String highImplVersion = "";
			for (ObjectName deployment : validDeployments)
			{
				// Application identifiers are split at '@' in the same way as library identifiers,
				// with an empty spec when no '@' is past index 0.
				String existingLibVersion = CoreUtils.convertToEmptyIfNull((String)domainConnection.getAttribute(deployment, "VersionIdentifier"));
				String specVersion = (existingLibVersion.indexOf("@") >0 ? existingLibVersion.substring(0,existingLibVersion.indexOf("@")) : "");
				String implVersion = (existingLibVersion.indexOf("@") >0 ? existingLibVersion.substring(existingLibVersion.indexOf("@")+1) : existingLibVersion);
				// As with libraries, a deployment becomes the pick only when both its spec and its
				// impl pass the "<=" comparison against the current high marks.
				if (VersionUtil.compare(highSpecVersion,specVersion,"<=").equals("pass") && VersionUtil.compare(highImplVersion,implVersion,"<=").equals("pass"))
				{
					highSpecVersion = specVersion;
					highImplVersion = implVersion;
					appMBean = deployment;
				}
			}
		} else
		{
			logger.log(Level.SEVERE,"Unable to get connection to DomainRuntime service");
			throw new JOUIUnabletoConnectException(MessageFormat.formatKey("unable.to.get.drt.service"));
		}
		return appMBean;
	}
	

}
