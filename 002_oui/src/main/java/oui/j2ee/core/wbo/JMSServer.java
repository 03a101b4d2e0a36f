/*
 * Creates, removes and looks up JMS servers in the WebLogic domain configuration through the edit
 * connection. On a cluster session, create and delete fan out to one server per member server,
 * using the names "<name>-i", targets taken from the member list and store names "<store>-i". They
 * call the single-server path once for each member. createImpl checks the target and the
 * persistent store only when no server of that name exists yet. It then creates the server and, on
 * that same fresh path, attaches the target and the store; a server that already exists is left as
 * it is. The fan-out rewrites name, target and persistentStore on this object, so after create
 * these fields hold the last member's values.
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
public class JMSServer implements ConfigObject {
  private static final Logger logger = Logger.getLogger(JMSServer.class.getName());

  // Held as the text "true" or "false" in any case; null means unset, which the getter reports as
  // "false". It only decides whether a migratable target is looked up first.
  private String clusterMigratableServerAllowed = null;
  
  public String getClusterMigratableServerAllowed()
  {
      if (clusterMigratableServerAllowed==null)
      {
          return "false";
      }
    return clusterMigratableServerAllowed;
  }
  // Null is ignored and keeps the previous value; anything other than "true" or "false" (ignoring
  // case) throws.
  public void setClusterMigratableServerAllowed(String clusterMigratableServerAllowed) throws JOUIInvalidInputException
  {
    if (clusterMigratableServerAllowed!=null)
    {
        if (clusterMigratableServerAllowed.equalsIgnoreCase("true") || clusterMigratableServerAllowed.equalsIgnoreCase("false"))
        {
        this.clusterMigratableServerAllowed = clusterMigratableServerAllowed;
        }
        else
        {
            throw new JOUIInvalidInputException(MessageFormat.formatKey("clustermigratableserverallowed.flag.invalid", clusterMigratableServerAllowed));
        }
    }
    
  }
  
  public String getName(){
    return name;
  }
  public void setName(String name){
    this.name = name;
  }
  private String name;
  
  public String getTarget(){
    return target;
  }
  public void setTarget(String target){
    this.target = target;
  }
  private String target;
  
  public String getPersistentStore(){
    return persistentStore;
  }
  public void setPersistentStore(String persistentStore){
    this.persistentStore = persistentStore;
  }
  private String persistentStore;

  // Defaults to true; when it is off, create and delete treat a cluster session like a single
  // server and use the name without a suffix.
  private boolean clusterAllowedOverrride = true;

  public boolean isClusterAllowedOverrride() {
    return clusterAllowedOverrride;
  }

  public void setClusterAllowedOverrride(boolean clusterAllowedOverrride) {
    this.clusterAllowedOverrride = clusterAllowedOverrride;
  }
  
  public void create() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException, JOUITargetNotFoundException, JOUICreateMethodFailedException, AttributeNotFoundException, InvalidAttributeValueException, JOUIDependantResourceNotFoundException, JOUIUnabletoGetMbeanObjectException, JOUINotInEditSessionException {
       
    //If target is cluster
    if(WeblogicFactory.isSessionTargetCluster()
            && getTarget()!=null
            && !getTarget().equalsIgnoreCase("NA")
            && isClusterAllowedOverrride()
            )
    {
        // The base values are captured first because the loop overwrites these fields; without
        // this, names would pile up suffixes such as "jms-0-1".
        String entityName = getName();
        String persistentStoreName = getPersistentStore();

        // Example: name "jms", store "st" and members "ms1" and "ms2" give server "jms-0" on "ms1"
        // with store "st-0", and "jms-1" on "ms2" with store "st-1". A null or blank store is left
        // unchanged for every member.
        for (int i = 0; i < WeblogicFactory.getSessionMemberServerCount(); i++)
        {
            this.setName(entityName+"-"+i);
            // The configured target only switches the fan-out on; each server is targeted at its
            // own member, and trim drops spaces around the member names.
            this.setTarget(WeblogicFactory.getSessionMemeberServerList()[i].trim());
            if ((persistentStoreName!=null) && (persistentStoreName.trim().length()!=0))
            {
               this.setPersistentStore(persistentStoreName+"-"+i);
            }
            createImpl();

        }

    }
    else
    {
        createImpl();
    }

  }


  // Single-server path that uses the current name, target and persistentStore; an exception from
  // the target or store checks is thrown before createJMSServer, so nothing is created when either
  // is missing.
  private void createImpl()
        throws InstanceNotFoundException, MBeanException, ReflectionException,
        IOException, JOUITargetNotFoundException, 
    JOUICreateMethodFailedException, AttributeNotFoundException,
    InvalidAttributeValueException, JOUIDependantResourceNotFoundException, JOUINotInEditSessionException
  {
       logger.log(Level.INFO, "Creating JMS Server '"+this.getName()+"'");
    ObjectName domainObject = WeblogicFactory.getDomainConfiguration() ;
    ConfigObjectHelper helper = new ConfigObjectHelper();
    ObjectName targetServerObj=null;
    ObjectName persistentObj=null;

    ObjectName jmsrObj = fetch();
    // freshInstall is false when a server of this name already exists; its target and store are
    // then neither checked nor changed, so a rerun leaves existing servers as they are.
    boolean freshInstall = true;
    if(jmsrObj!=null)
    {
        freshInstall=false;
    }

     logger.info("New Install flag ? "+freshInstall);

   if(freshInstall)
   {
     //Check if target exists
        if(getTarget()!=null && !getTarget().equalsIgnoreCase("NA"))
        {
            // On a cluster session with the migratable flag set to true, the migratable target is
            // tried first; if it is null, the plain target lookup by the same name is the
            // fallback.
            if(WeblogicFactory.isSessionTargetCluster() && (this.getClusterMigratableServerAllowed().equalsIgnoreCase("true")))
            {
               targetServerObj = helper.getMigratableTarget(getTarget());
            }
            if(targetServerObj==null)
            {
                 targetServerObj = helper.getTarget(getTarget());
            }

            if(targetServerObj==null)
            {
                logger.log(Level.INFO, "Unable to find target '"+getTarget()+"'");     
                throw new JOUITargetNotFoundException(MessageFormat.formatKey("unable.to.find.target",getTarget()));
            }
         }
           // Check if dependant resource persistentStore is set, then whether it is specified or not. if not throw exception
           if(getPersistentStore()!=null && !getPersistentStore().equalsIgnoreCase("NA")){
            
        // check if JDBC persistentStore  specified is exist, if not check if fileStore exist
        boolean persistentStoreFound=false;
        // JDBC stores are looked up before file stores, so when both have this name, the JDBC
        // store is the one attached.
        persistentObj=
           (ObjectName) WeblogicFactory.getEditConnection().invoke(domainObject,
           "lookupJDBCStore", new Object[] { getPersistentStore()},
                 new String[] { "java.lang.String" });
  
        if(persistentObj!=null) {
          logger.log(Level.INFO, "JDBC store '"+getPersistentStore()+"' found");         
           persistentStoreFound=true;
        }
  
        if(!persistentStoreFound) {
          persistentObj=
            (ObjectName) WeblogicFactory.getEditConnection().invoke(domainObject,
            "lookupFileStore", new Object[] { getPersistentStore()},
                  new String[] { "java.lang.String" });
         
            if(persistentObj!=null) {
              logger.log(Level.INFO, "File store '"+getPersistentStore()+"' found");            
               persistentStoreFound=true; 
        }
          
        }
  
        if(!persistentStoreFound) {
          logger.log(Level.SEVERE, "Unable to find persistent store(JDBC or File) '"+getPersistentStore()+"'");
        
          throw new JOUIDependantResourceNotFoundException(MessageFormat.formatKey("unable.to.find.persistent.store", getPersistentStore()));
        }
        // Check Ends here  
           }
   }//Fresh Install
    
    //Create
    if(jmsrObj==null)
    {
    // Runs only on the fresh path, because jmsrObj is non-null otherwise; a null result from
    // createJMSServer is reported just below.
    jmsrObj = (ObjectName) WeblogicFactory.getEditConnection().invoke(domainObject,
                        "createJMSServer", new Object[] { getName()},
                        new String[] { "java.lang.String" });
    }                                        
    if(jmsrObj==null)
    {
      logger.log(Level.SEVERE, this.getName()+" JMS Server creation failed");  
      throw new JOUICreateMethodFailedException(MessageFormat.formatKey("jms.server.creation.failed",this.getName()));
    }
    
   if(freshInstall)
   {
    //Add if not already added.
    if((targetServerObj!=null) && (!helper.isTargetAssociated(jmsrObj,targetServerObj)))
    {
        WeblogicFactory.getEditConnection().invoke(jmsrObj,
        "addTarget", new Object[] { targetServerObj },
                   new String[] { "javax.management.ObjectName" });
    }

    //Set the Persistent Store value only for fresh installs
    if(persistentObj!=null)
    {
    logger.log(Level.INFO, "Configuring persistent store for JMS Server "+this.getName());       
    // The attribute value is the store's ObjectName found by the lookup above, not its name.
    Attribute persistentObjAttr = new Attribute("PersistentStore",persistentObj);
    WeblogicFactory.getEditConnection().setAttribute(jmsrObj, persistentObjAttr);
    }

    }// Fresh Install ends here
    logger.log(Level.INFO, "JMS Server  '"+this.getName()+"' created");  
  }
  // On a cluster session this removes "<name>-0" up to "<name>-(n-1)", the names that create
  // gives, also when no target is set (as WebLogicCleanup does); with the target NA or
  // clusterAllowedOverrride off, create made one server, and the unsuffixed name is removed.
  // Servers that are missing only produce a warning, and the name field is left at the last
  // suffixed value.
  public void delete()
    throws InstanceNotFoundException, MBeanException, ReflectionException, 
    IOException, JOUINotInEditSessionException {

    ObjectName domainObject = WeblogicFactory.getDomainConfiguration ();
    ObjectName jmsServer = null;

    if(WeblogicFactory.isSessionTargetCluster()
            && (getTarget()==null || !getTarget().equalsIgnoreCase("NA"))
            && isClusterAllowedOverrride()
            )
    {
       String entityName = getName();
       for (int i = 0; i < WeblogicFactory.getSessionMemberServerCount(); i++) {
            this.setName(entityName+"-"+i);
            jmsServer = fetch();

            if(jmsServer==null)
            {
              logger.log(Level.WARNING, "JMS server "+this.getName()+" does not exist");      
            }
            else{
                 // destroyJMSServer takes the ObjectName that fetch returned for the suffixed
                 // name, not the name itself.
                 WeblogicFactory.getEditConnection().invoke(domainObject,
                  "destroyJMSServer", new Object[]{jmsServer},
                new String[]{"javax.management.ObjectName"});
                logger.log(Level.WARNING, "JMS server "+this.getName()+" removed");  
            }
               
        }

    }
    else
    {
     jmsServer = fetch();

         if(jmsServer==null)
         {
           logger.log(Level.WARNING, "JMS server "+this.getName()+" does not exist");      
         }
         else{
              WeblogicFactory.getEditConnection().invoke(domainObject,
               "destroyJMSServer", new Object[]{jmsServer},
             new String[]{"javax.management.ObjectName"});
             logger.log(Level.WARNING, "JMS server "+this.getName()+" removed");  
         }
    }
                                                             
  }
  // True whenever lookupJMSServer finds the current name; after a cluster create or delete, that
  // name is the last suffixed one rather than the base name.
  public boolean exist()
    throws InstanceNotFoundException, MBeanException, ReflectionException, 
    IOException, JOUINotInEditSessionException {

    if(fetch()==null ) {
      return false;
    }
    
    logger.log(Level.WARNING, "JMS server "+this.getName()+ " exist.");
    return true;
  }
    // Looks up the current name in the domain configuration; null means the domain has no JMS
    // server with that name.
    public ObjectName fetch()
        throws InstanceNotFoundException, MBeanException, ReflectionException,
        IOException, JOUINotInEditSessionException  {

        ObjectName configObject = null;

        ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
        configObject =
              (ObjectName) WeblogicFactory.getEditConnection().invoke(domainObject,
                   "lookupJMSServer", new Object[] { this.getName() },
                   new String[] { "java.lang.String" });

        return configObject;
  }
}
