/*
 * Collects the settings of one JDBC data source and pushes them as MBean attribute writes through
 * the edit connection from WeblogicFactory. Setters store values as given, but the numeric and
 * true/false setters reject bad input early so create can parse them later without a
 * NumberFormatException. create looks up the system resource by name through fetch and creates it
 * only if that lookup returns null. It then attaches the target and walks the child MBeans,
 * writing each attribute only when its value is set. delete and exist also key on the name through
 * fetch, so the name must be set before any of the three is called.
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
import oui.j2ee.core.common.DefaultSecureObject;
import oui.j2ee.core.common.JDBCComponent;
import oui.j2ee.core.exception.JOUICreateMethodFailedException;
import oui.j2ee.core.exception.JOUIDependantResourceNotFoundException;
import oui.j2ee.core.exception.JOUIEncryptionFailedException;
import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUINotInEditSessionException;
import oui.j2ee.core.exception.JOUITargetNotFoundException;
import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.exception.JOUIUnabletoGetMbeanObjectException;
import oui.j2ee.core.interfaces.ConfigObject;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.util.CoreUtils;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

/**
 * Every field starts as null, 0 or false, except removeInfectedConnections, which starts as true.
 * createImpl treats those starting values as 'not set' and skips the matching attribute. The one
 * exception is RemoveInfectedConnections, which is always written.
 */
@BeanType(values = {
  BeanType.Type.WL_BOTH, BeanType.Type.DB_STANDALONE
})
public class JDBCDataSource extends DefaultSecureObject implements ConfigObject {
  // The INFO lines in createImpl name each attribute and the value written, except the password,
  // whose value is never logged.
  private static final Logger logger = Logger.getLogger(JDBCDataSource.class.getName());
  // Kept as text and parsed with Integer.parseInt only in createImpl, so it must hold an integer
  // by then. Unlike initialCapacity and maxCapacity, its setter does not check this.
  private String capacityIncrement = null;

  public String getCapacityIncrement() {
    return this.capacityIncrement;
  }

  public void setCapacityIncrement(String capacityIncrement) {
    this.capacityIncrement = capacityIncrement;
  }

  // Key for every MBean lookup: fetch, and so create, delete and exist, find the system resource
  // by this value. createImpl also writes it as the JDBCResource Name.
  private String name = null;

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  // createImpl resolves this through ConfigObjectHelper.getTarget. A null value, or "NA" in any
  // letter case, means the resource gets no target.
  private String target = null;

  public String getTarget() {
    return this.target;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  private String driverName = null;

  public String getDriverName() {
    return this.driverName;
  }

  public void setDriverName(String driverName) {
    this.driverName = driverName;
  }

  // Used only when host, port or database id is missing. In that case it becomes the first
  // argument of JDBCComponent.getDBURLForDataSource.
  private String urlPrefix = null;

  public String getUrlPrefix() {
    return this.urlPrefix;
  }

  public void setUrlPrefix(String urlPrefix) {
    this.urlPrefix = urlPrefix;
  }

  private String userName = null;

  public String getUserName() {
    return this.userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  private String userPassword = null;

  // The stored value is not returned directly. It passes through
  // CoreUtils.getSecuredValueIfPresent together with the secure variables from
  // DefaultSecureObject, and createImpl writes that result as the Password attribute.
  public String getUserPassword() {
    return CoreUtils.getSecuredValueIfPresent(getSecureVariables(), this.userPassword);
  }

  public void setUserPassword(String userPassword) {
    this.userPassword = userPassword;
  }

  private String dbHost = null;

  public String getDbHost() {
    return this.dbHost;
  }

  public void setDbHost(String dbHost) {
    this.dbHost = dbHost;
  }

  private String dbPort = null;

  public String getDbPort() {
    return this.dbPort;
  }

  // The value is parsed only as a check and is stored as the original text. For example, "1521" is
  // kept as "1521", while "15x" or null makes parseInt throw, which becomes
  // JOUIInvalidInputException and leaves the old value in place.
  public void setDbPort(String dbPort) throws JOUIInvalidInputException {
    try {
      Integer.parseInt(dbPort);
    } catch (NumberFormatException nfe) {
      throw new JOUIInvalidInputException(MessageFormat.formatKey("db.port.is.not.int", dbPort));
    }
    this.dbPort = dbPort;
  }

  private String dbId = null;

  public String getDbId() {
    return this.dbId;
  }

  public void setDbId(String dbId) {
    this.dbId = dbId;
  }

  private String gtxProtocol = null;

  public String getGtxProtocol() {
    return this.gtxProtocol;
  }

  public void setGtxProtocol(String gtxProtocol) {
    this.gtxProtocol = gtxProtocol;
  }

  // Held as text but limited by its setter to "true" or "false" in any case. createImpl turns it
  // into a Boolean with Boolean.parseBoolean.
  private String isXaInterface = null;

  public String getIsXaInterface() {
    return this.isXaInterface;
  }

  // Only true and false pass, ignoring case. The text is stored as given, so "TRUE" stays "TRUE".
  // A null argument fails on the equalsIgnoreCase call before any value is stored.
  public void setIsXaInterface(String isXaInterface) throws JOUIInvalidInputException {
    if ((!(isXaInterface.equalsIgnoreCase("true"))) && (!(isXaInterface.equalsIgnoreCase("false")))) {
      throw new JOUIInvalidInputException(MessageFormat.formatKey("xa.interface.invalid.flag", isXaInterface));
    }
    this.isXaInterface = isXaInterface;
  }

  private String jndiName = null;

  public String getJndiName() {
    return this.jndiName;
  }

  public void setJndiName(String jndiName) {
    this.jndiName = jndiName;
  }

  private String testTable = null;

  public String getTestTable() {
    return this.testTable;
  }

  public void setTestTable(String testTable) {
    this.testTable = testTable;
  }

  private String transactionTimeout = null;

  public String getTransactionTimeout() {
    return this.transactionTimeout;
  }

  // Same check-then-store pattern as setDbPort. A value that passes can later go straight to
  // Integer.parseInt in createImpl for XaTransactionTimeout.
  public void setTransactionTimeout(String transactionTimeout) throws JOUIInvalidInputException {
    try {
      Integer.parseInt(transactionTimeout);
    } catch (NumberFormatException nfe) {
      throw new JOUIInvalidInputException(MessageFormat.formatKey("transaction.time.out.not.int", transactionTimeout));
    }
    this.transactionTimeout = transactionTimeout;
  }

  private String testConnectionOnReserve = null;

  public String getTestConnectionOnReserve() {
    return this.testConnectionOnReserve;
  }

  // Same true/false rule as setIsXaInterface, with its own message key when the value is rejected.
  public void setTestConnectionOnReserve(String testConnectionOnReserve) throws JOUIInvalidInputException {
    if ((!(testConnectionOnReserve.equalsIgnoreCase("true"))) && (!(testConnectionOnReserve.equalsIgnoreCase("false")))) {
      throw new JOUIInvalidInputException(MessageFormat.formatKey("test.connection.on.reserve.flag.invalid", testConnectionOnReserve));
    }
    this.testConnectionOnReserve = testConnectionOnReserve;
  }

  // Not validated. createImpl applies Boolean.parseBoolean, so any non-null text other than "true"
  // (ignoring case) is written as false.
  private String rowPrefetchEnabled = null;

  public String getRowPrefetchEnabled() {
    return this.rowPrefetchEnabled;
  }

  public void setRowPrefetchEnabled(String rowPrefetchEnabled) {
    this.rowPrefetchEnabled = rowPrefetchEnabled;
  }

  // Converted with CoreUtils.convertToInt rather than Integer.parseInt when written as
  // RowPrefetchSize.
  private String rowPrefetchSize = null;

  public String getRowPrefetchSize() {
    return this.rowPrefetchSize;
  }

  public void setRowPrefetchSize(String rowPrefetchSize) {
    this.rowPrefetchSize = rowPrefetchSize;
  }

  // Defaults to true. Unlike the other flags, createImpl writes it in both states, so a false
  // value is pushed to the server too.
  private boolean removeInfectedConnections = true;
  public void setRemoveInfectedConnections(boolean removeInfectedConnections)
  {
    this.removeInfectedConnections = removeInfectedConnections;
  }

  public boolean isRemoveInfectedConnections()
  {
    return this.removeInfectedConnections;
  }

  private String initialCapacity = null;
  // Zero means unset: createImpl writes XaRetryDurationSeconds only for a non-zero value, so 0
  // itself can never be written.
  private int xaRetryDurationSeconds;
  // Read with Boolean.parseBoolean when written, so only "true" in any case gives true.
  private String xaEndOnlyOnce;

  public String getInitialCapacity() {
    return this.initialCapacity;
  }

  // Same check-then-store pattern as setDbPort. For example, "5" is kept, and "five" raises
  // JOUIInvalidInputException with the initial-capacity message key.
  public void setInitialCapacity(String initialCapacity) throws JOUIInvalidInputException {
    try {
      Integer.parseInt(initialCapacity);
    } catch (NumberFormatException nfe) {
      throw new JOUIInvalidInputException(MessageFormat.formatKey("connection.pools.initial.capacity.not.int", initialCapacity));
    }
    this.initialCapacity = initialCapacity;
  }

  public int getXaRetryDurationSeconds()
  {
    return this.xaRetryDurationSeconds;
  }

  public void setXaRetryDurationSeconds(int xaRetryDurationSeconds)
  {
    this.xaRetryDurationSeconds = xaRetryDurationSeconds;
  }

  public String getXaEndOnlyOnce()
  {
    return this.xaEndOnlyOnce;
  }

  public void setXaEndOnlyOnce(String xaEndOnlyOnce)
  {
    this.xaEndOnlyOnce = xaEndOnlyOnce;
  }

  public String getMaxCapacity()
  {
    return this.maxCapacity;
  }

  // Same validation as setInitialCapacity, with a max-capacity message key. The field it fills is
  // declared just below.
  public void setMaxCapacity(String maxCapacity) throws JOUIInvalidInputException {
    try {
      Integer.parseInt(maxCapacity);
    } catch (NumberFormatException nfe) {
      throw new JOUIInvalidInputException(MessageFormat.formatKey("connection.pools.max.capacity.not.int", maxCapacity));
    }
    this.maxCapacity = maxCapacity;
  }

  private String maxCapacity = null;
  // Zero means unset for both of these counters, and createImpl writes them only when intValue()
  // is non-zero.
  private Integer connectionCreationRetryFrequencySeconds = 0;
  private Integer secondsToTrustAnIdlePoolConnection = 0;
  // Becomes part of the URL only on the path taken when host, port or database id is missing. That
  // same path enables the FAN settings.
  private String racNodeString = null;
  // Written as OnsNodeList only when fanEnabled is true and the URL came from the RAC node list.
  // If it is null in that case, FanEnabled is not written either.
  private String onsHostString = null;
  private boolean fanEnabled = false;
  // Only a true value is written. Leaving it false sends nothing, so the server keeps whatever
  // XaSetTransactionTimeout it already had.
  private boolean xaSetTransactionTimeout = false;

  // Calls createImpl and adds nothing of its own.
  public void create()
    throws InstanceNotFoundException, MBeanException, ReflectionException, IOException, JOUITargetNotFoundException, JOUICreateMethodFailedException, AttributeNotFoundException, InvalidAttributeValueException, JOUIDependantResourceNotFoundException, JOUIUnabletoGetMbeanObjectException, JOUIEncryptionFailedException, JOUINotInEditSessionException, NullPointerException, JOUIUnabletoConnectException
  {
    createImpl();
  }
  // Brings the named data source to the configured state. An existing resource found by fetch is
  // reused, and each attribute whose field is set is written to it again. Repeat calls therefore
  // update rather than duplicate, and fields left unset never clear an attribute already on the
  // server. Each child MBean is read from its parent before attributes are set on it, so the order
  // JDBCResource, then driver params, then their Properties is required.
  private void createImpl() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException, JOUITargetNotFoundException, JOUICreateMethodFailedException, AttributeNotFoundException, InvalidAttributeValueException, JOUIDependantResourceNotFoundException, JOUIUnabletoGetMbeanObjectException, JOUIEncryptionFailedException, JOUINotInEditSessionException, NullPointerException, JOUIUnabletoConnectException {
    logger.log(Level.INFO,  "Creating JDBC DataSource '" + getName() + "'");
    ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
    ConfigObjectHelper helper = new ConfigObjectHelper();
    ObjectName targetServerObj = null;
    // The target is resolved before any lookup or creation. If it cannot be resolved,
    // helper.getTarget may throw before the data source is created.
    if (getTarget() != null && !getTarget().equalsIgnoreCase("NA")) {
      targetServerObj = helper.getTarget(getTarget());
    }
    ObjectName jdbcSysResObj = fetch();

    // Create only when the lookup by name found nothing. The new resource is named after
    // getName().
    if (jdbcSysResObj == null) {
      jdbcSysResObj = (ObjectName)WeblogicFactory.getEditConnection().invoke(domainObject, "createJDBCSystemResource", new Object[] { 
        getName() }
      , new String[] { "java.lang.String" });
    }

    // Covers a create call that returns no object name. Without this check, the JDBCResource read
    // below would run against a null name.
    if (jdbcSysResObj == null) {
      logger.log(Level.SEVERE, getName() + " JDBC DataSource creation failed");

      throw new JOUICreateMethodFailedException(MessageFormat.formatKey("jdbc.datasource.creation.failed", new Object[] { getName() }));
    }
    // addTarget runs only when the target is not already associated. This keeps a repeat create on
    // an existing resource from adding the same target twice.
    if (targetServerObj != null && !helper.isTargetAssociated(jdbcSysResObj, targetServerObj)) {
      logger.log(Level.INFO, "Setting attribute Target to '" + getTarget() + "'");
      WeblogicFactory.getEditConnection().invoke(jdbcSysResObj, "addTarget", new Object[] { 
        targetServerObj }
      , new String[] { "javax.management.ObjectName" });
    }

    ObjectName jdbcResource = (ObjectName)WeblogicFactory.getEditConnection().getAttribute(jdbcSysResObj, "JDBCResource");

    // Records which URL form was used. It is assigned in both branches below, and the FAN/ONS
    // block at the end runs only when it is true.
    boolean gridLink;
    if (getName() != null) {
      logger.log(Level.INFO, "Setting attribute JDBCResource>Name to '" + getName() + "'");
      Attribute jdbcResourceName = new Attribute("Name", getName());
      WeblogicFactory.getEditConnection().setAttribute(jdbcResource, jdbcResourceName);
    }

    ObjectName jdbcResourceDriverParams = (ObjectName)WeblogicFactory.getEditConnection().getAttribute(jdbcResource, "JDBCDriverParams");

    if (getDriverName() != null) {
      logger.log(Level.INFO, "Setting attribute JDBCDriverParams>DriverName to '" + getDriverName() + "'");
      Attribute jdbcDriverName = new Attribute("DriverName", getDriverName());
      WeblogicFactory.getEditConnection().setAttribute(jdbcResourceDriverParams, jdbcDriverName);
    }

    String jdbcUrl = null;
    Attribute jdbcDriverUrl = null;
    // All three of host, port and database id must be non-null to use JDBCComponent.getDBUrl. If
    // any one is missing, the else branch builds the URL from urlPrefix, racNodeString and dbId
    // instead, even if host and port are set.
    if ((getDbHost() != null) && (getDbPort() != null) && (getDbId() != null))
    {
      gridLink = false;

      jdbcUrl = JDBCComponent.getDBUrl(getDbHost(), getDbPort(), getDbId());
      logger.log(Level.INFO, "Setting attribute JDBCDriverParams>Url to '" + jdbcUrl + "'");
      jdbcDriverUrl = new Attribute("Url", jdbcUrl);
      WeblogicFactory.getEditConnection().setAttribute(jdbcResourceDriverParams, jdbcDriverUrl);
    } else {
      // No single host/port/id given: build the URL from the RAC node list
      gridLink = true;
      jdbcUrl = JDBCComponent.getDBURLForDataSource(getUrlPrefix(), getRacNodeString(), getDbId());
      logger.log(Level.INFO, "Setting attribute JDBCDriverParams>Url to '" + jdbcUrl + "'");
      jdbcDriverUrl = new Attribute("Url", jdbcUrl);
      WeblogicFactory.getEditConnection().setAttribute(jdbcResourceDriverParams, jdbcDriverUrl);
    }

    // The log line names the attribute but leaves out the value. The getter is called twice, once
    // here and again for the Attribute below.
    if (getUserPassword() != null) {
      logger.log(Level.INFO, "Setting attribute JDBCDriverParams" + ">" + "Password");

      Attribute jdbcPassword = new Attribute("Password", getUserPassword());
      WeblogicFactory.getEditConnection().setAttribute(jdbcResourceDriverParams, jdbcPassword);
    }

    // The XA child settings sit inside this block, so XaRetryDurationSeconds and XaEndOnlyOnce are
    // written only when the XA flag itself was given.
    if (getIsXaInterface() != null) {
      logger.log(Level.INFO, "Setting attribute JDBCDriverParams>UseXaDataSourceInterface to '" + getIsXaInterface() + "'");

      Attribute jdbcIsXaDSIntf = new Attribute("UseXaDataSourceInterface", Boolean.parseBoolean(getIsXaInterface()));
      WeblogicFactory.getEditConnection().setAttribute(jdbcResourceDriverParams, jdbcIsXaDSIntf);

      ObjectName jdbcXAParams = (ObjectName)WeblogicFactory.getEditConnection().getAttribute(jdbcResource, "JDBCXAParams");

      // A null JDBCXAParams child skips both XA writes without an error.
      if (jdbcXAParams != null) {
        if (getXaRetryDurationSeconds() != 0) {
          logger.log(Level.INFO, "Setting attribute JDBCXAParams>XaRetryDurationSeconds to '" + getXaRetryDurationSeconds() + "'");
          Attribute xaRetryDurationSeconds = new Attribute("XaRetryDurationSeconds", Integer.valueOf(getXaRetryDurationSeconds()));
          WeblogicFactory.getEditConnection().setAttribute(jdbcXAParams, xaRetryDurationSeconds);
        }

        if (getXaEndOnlyOnce() != null) {
          logger.log(Level.INFO, "Setting attribute JDBCXAParams>XaEndOnlyOnce to '" + getXaEndOnlyOnce() + "'");
          Attribute xaEndOnlyOnce = new Attribute("XaEndOnlyOnce", Boolean.parseBoolean(getXaEndOnlyOnce()));
          WeblogicFactory.getEditConnection().setAttribute(jdbcXAParams, xaEndOnlyOnce);
        }
      }
    }
    ObjectName jdbcResourceDriverParamsProps = (ObjectName)WeblogicFactory.getEditConnection().getAttribute(jdbcResourceDriverParams, "Properties");

    logger.log(Level.INFO, "Creating the JDBC driver params properties");
    // The user name is stored as a driver property named "user", not as an attribute of the driver
    // params. The existing property is looked up first and created only if missing, so repeat runs
    // reuse one property.
    if (getUserName() != null) {
      ObjectName propName;
      logger.log(Level.INFO, "Setting attribute JDBCDriverParams>Properties>user to '" + getUserName() + "'");
      propName = (ObjectName)WeblogicFactory.getEditConnection().invoke(jdbcResourceDriverParamsProps, "lookupProperty", new Object[] { 
        "user" }
      , new String[] { "java.lang.String" });

      if (propName == null) {
        propName = (ObjectName)WeblogicFactory.getEditConnection().invoke(jdbcResourceDriverParamsProps, "createProperty", new Object[] { 
          "user" }
        , new String[] { "java.lang.String" });

        // A create that returns no object name ends the whole method. Every attribute that comes
        // after this point is left unwritten.
        if (propName == null) {
          throw new JOUIUnabletoGetMbeanObjectException(MessageFormat.formatKey("error.creating.jdbc.property.user", new Object[0]));
        }
      }

      Attribute attrName = new Attribute("Value", getUserName());
      WeblogicFactory.getEditConnection().setAttribute(propName, attrName);
    }

    ObjectName jdbcDataSourceParams = (ObjectName)WeblogicFactory.getEditConnection().getAttribute(jdbcResource, "JDBCDataSourceParams");

    if (getJndiName() != null) {
      logger.log(Level.INFO, "Setting attribute JDBCDataSourceParams>JNDINames '" + getJndiName() + "'");
      // JNDINames takes an array, so the single configured name is wrapped in a one-element array.
      // This replaces any names already on the resource.
      Attribute jdbcDsJndiNames = new Attribute("JNDINames", new String[] { getJndiName() });
      WeblogicFactory.getEditConnection().setAttribute(jdbcDataSourceParams, jdbcDsJndiNames);
    }

    if (getGtxProtocol() != null) {
      logger.log(Level.INFO, "Setting attribute JDBCDataSourceParams>GlobalTransactionsProtocol '" + getGtxProtocol() + "'");

      Attribute jdbcDsGtpAttr = new Attribute("GlobalTransactionsProtocol", getGtxProtocol());
      WeblogicFactory.getEditConnection().setAttribute(jdbcDataSourceParams, jdbcDsGtpAttr);
    }

    if (getRowPrefetchEnabled() != null) {
      logger.log(Level.INFO, "Setting attribute JDBCDataSourceParams>RowPrefetch '" + getRowPrefetchEnabled() + "'");

      Attribute rowPrefetchAttr = new Attribute("RowPrefetch", Boolean.parseBoolean(getRowPrefetchEnabled()));
      WeblogicFactory.getEditConnection().setAttribute(jdbcDataSourceParams, rowPrefetchAttr);
    }

    if (getRowPrefetchSize() != null) {
      logger.log(Level.INFO, "Setting attribute JDBCDataSourceParams>RowPrefetchSize '" + getRowPrefetchSize() + "'");

      // Uses CoreUtils.convertToInt, unlike the capacity fields below, which use Integer.parseInt.
      Attribute rowPrefetchSizeAttr = new Attribute("RowPrefetchSize", Integer.valueOf(CoreUtils.convertToInt(getRowPrefetchSize())));
      WeblogicFactory.getEditConnection().setAttribute(jdbcDataSourceParams, rowPrefetchSizeAttr);
    }

    ObjectName jdbcConnPoolParams = (ObjectName)WeblogicFactory.getEditConnection().getAttribute(jdbcResource, "JDBCConnectionPoolParams");

    if (getTestTable() != null) {
      logger.log(Level.INFO, "Setting attribute JDBCConnectionPoolParams>TestTableName '" + getTestTable() + "'");

      Attribute jdbcConnPoolTestTableAttr = new Attribute("TestTableName", getTestTable());
      WeblogicFactory.getEditConnection().setAttribute(jdbcConnPoolParams, jdbcConnPoolTestTableAttr);
    }

    if (getTestConnectionOnReserve() != null) {
      logger.log(Level.INFO, "Setting attribute JDBCConnectionPoolParams>TestConnectionsOnReserve '" + getTestConnectionOnReserve() + "'");

      Attribute testConnReserve = new Attribute("TestConnectionsOnReserve", Boolean.parseBoolean(getTestConnectionOnReserve()));
      WeblogicFactory.getEditConnection().setAttribute(jdbcConnPoolParams, testConnReserve);
    }

    if (getInitialCapacity() != null) {
      logger.log(Level.INFO, "Setting attribute JDBCConnectionPoolParams>InitialCapacity '" + getInitialCapacity() + "'");

      // initialCapacity and maxCapacity passed their setter checks, so parseInt succeeds for them.
      // capacityIncrement is parsed the same way without that earlier check.
      Attribute initialCapacityAttr = new Attribute("InitialCapacity", Integer.parseInt(getInitialCapacity()));
      WeblogicFactory.getEditConnection().setAttribute(jdbcConnPoolParams, initialCapacityAttr);
    }

    if (getCapacityIncrement() != null) {
      logger.log(Level.INFO, "Setting attribute JDBCConnectionPoolParams>CapacityIncrement '" + getCapacityIncrement() + "'");

      Attribute capacityIncrementAttr = new Attribute("CapacityIncrement", Integer.parseInt(getCapacityIncrement()));
      WeblogicFactory.getEditConnection().setAttribute(jdbcConnPoolParams, capacityIncrementAttr);
    }

    if (getMaxCapacity() != null) {
      logger.log(Level.INFO, "Setting attribute JDBCConnectionPoolParams>MaxCapacity '" + getMaxCapacity() + "'");

      Attribute maxCapacityAttr = new Attribute("MaxCapacity", Integer.parseInt(getMaxCapacity()));
      WeblogicFactory.getEditConnection().setAttribute(jdbcConnPoolParams, maxCapacityAttr);
    }

    // Both Integer fields start at 0. A 0 leaves the server value untouched, while for example 10
    // writes ConnectionCreationRetryFrequencySeconds = 10.
    if (getConnectionCreationRetryFrequencySeconds().intValue() != 0) {
      logger.log(Level.INFO, "Setting attribute JDBCConnectionPoolParams>ConnectionCreationRetryFrequencySeconds '" + getConnectionCreationRetryFrequencySeconds() + "'");

      Attribute connRetryFreq = new Attribute("ConnectionCreationRetryFrequencySeconds", getConnectionCreationRetryFrequencySeconds());
      WeblogicFactory.getEditConnection().setAttribute(jdbcConnPoolParams, connRetryFreq);
    }

    if (getSecondsToTrustAnIdlePoolConnection().intValue() != 0) {
      logger.log(Level.INFO, "Setting attribute JDBCConnectionPoolParams>SecondsToTrustAnIdlePoolConnection '" + getSecondsToTrustAnIdlePoolConnection() + "'");

      Attribute secondsToTrustAttr = new Attribute("SecondsToTrustAnIdlePoolConnection", getSecondsToTrustAnIdlePoolConnection());
      WeblogicFactory.getEditConnection().setAttribute(jdbcConnPoolParams, secondsToTrustAttr);
    }

    // JDBCXAParams is read again here, independent of the XA block above. This means
    // XaTransactionTimeout and XaSetTransactionTimeout are written even when isXaInterface was
    // never set.
    ObjectName jdbcXaParams = (ObjectName)WeblogicFactory.getEditConnection().getAttribute(jdbcResource, "JDBCXAParams");

    if (getTransactionTimeout() != null) {
      logger.log(Level.INFO, "Setting attribute JDBCXAParams>XaTransactionTimeout '" + getTransactionTimeout() + "'");

      Attribute jdbcXaTransTimeout = new Attribute("XaTransactionTimeout", Integer.parseInt(getTransactionTimeout()));
      WeblogicFactory.getEditConnection().setAttribute(jdbcXaParams, jdbcXaTransTimeout);
    }

    if (isXaSetTransactionTimeout()) {
      logger.log(Level.INFO, "Setting attribute JDBCXAParams>XaSetTransactionTimeout to 'true'");

      Attribute xaSetTransactionTimeout = new Attribute("XaSetTransactionTimeout", Boolean.valueOf(true));
      WeblogicFactory.getEditConnection().setAttribute(jdbcXaParams, xaSetTransactionTimeout);
    }

    // Both branches write the attribute, so the field's value, true by default, always replaces
    // the server value.
    if (isRemoveInfectedConnections()) {
      logger.log(Level.INFO, "Setting attribute JDBCConnectionPoolParams>RemoveInfectedConnections to 'true'");
      Attribute infectedConn = new Attribute("RemoveInfectedConnections", Boolean.valueOf(true));
      WeblogicFactory.getEditConnection().setAttribute(jdbcConnPoolParams, infectedConn);
    } else {
      logger.log(Level.INFO, "Setting attribute JDBCConnectionPoolParams>RemoveInfectedConnections to 'false'");
      Attribute infectedConn = new Attribute("RemoveInfectedConnections", Boolean.valueOf(false));
      WeblogicFactory.getEditConnection().setAttribute(jdbcConnPoolParams, infectedConn);
    }

    // FAN settings apply only when the URL was built from the RAC node list and fanEnabled is
    // true. Even then, both FanEnabled and OnsNodeList are skipped when onsHostString is null.
    if ((gridLink == true) && (isFanEnabled()))
    {
      ObjectName jdbcOracleParams = 
        (ObjectName)WeblogicFactory.getEditConnection().getAttribute(jdbcResource, "JDBCOracleParams");

      Attribute attribute = null;

      if (getOnsHostString() != null)
      {
        logger.log(Level.INFO, "Setting attribute FanEnabled to 'true'");

        attribute = new Attribute("FanEnabled", Boolean.valueOf(true));
        WeblogicFactory.getEditConnection().setAttribute(jdbcOracleParams, attribute);

        logger.log(Level.INFO, "Setting attribute OnsNodeList to " + getOnsHostString());
        attribute = new Attribute("OnsNodeList", getOnsHostString());
        WeblogicFactory.getEditConnection().setAttribute(jdbcOracleParams, attribute);
      }
    }

    logger.log(Level.INFO, "JDBC DataSource '" + getName() + "' created");
  }

  // Removing a data source that is not found only logs a warning and returns normally. When it
  // exists, the 'user' driver property is destroyed first, and then the whole system resource is
  // destroyed from the domain. A missing 'user' property is skipped.
  public void delete() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException, JOUINotInEditSessionException, AttributeNotFoundException {
    ObjectName domainObject = WeblogicFactory.getDomainConfiguration();
    ObjectName configObject = fetch();

    if (configObject == null) {
      logger.log(Level.WARNING, "JDBC DataSource '" + getName() + "' does not exist");
    }
    else {
      ObjectName jdbcResource = (ObjectName)WeblogicFactory.getEditConnection().getAttribute(configObject, "JDBCResource");
      ObjectName jdbcResourceDriverParams = (ObjectName)WeblogicFactory.getEditConnection().getAttribute(jdbcResource, "JDBCDriverParams");

      ObjectName jdbcResourceDriverParamsProps = (ObjectName)WeblogicFactory.getEditConnection().getAttribute(jdbcResourceDriverParams, "Properties");
      ObjectName userProps = (ObjectName)WeblogicFactory.getEditConnection().invoke(jdbcResourceDriverParamsProps, "lookupProperty", new Object[] { 
        "user" }
      , new String[] { "java.lang.String" });

      if (userProps != null) {
        logger.log(Level.FINE, "Removing JDBC property 'user'");

        WeblogicFactory.getEditConnection().invoke(jdbcResourceDriverParamsProps, "destroyProperty", new Object[] { 
          userProps }
        , new String[] { "javax.management.ObjectName" });

        logger.log(Level.FINE, "JDBC property 'user' removed");
      }

      WeblogicFactory.getEditConnection().invoke(domainObject, "destroyJDBCSystemResource", new Object[] { 
        configObject }
      , new String[] { "javax.management.ObjectName" });

      logger.log(Level.WARNING, "JDBC DataSource '" + getName() + "' removed");
    }
  }

  // The outcome depends only on whether fetch returns a name. Only the positive case is logged.
  public boolean exist() throws InstanceNotFoundException, MBeanException, ReflectionException, IOException, AttributeNotFoundException, JOUINotInEditSessionException {
    if (fetch() == null) {
      return false;
    }
    logger.log(Level.INFO, "JDBC DataSource '" + getName() + "' exist");
    return true;
  }

  // Looks the resource up by getName() on the domain configuration through the edit connection. A
  // null result means no resource by that name exists, which create, delete and exist each rely
  // on.
  public ObjectName fetch() throws JOUINotInEditSessionException, InstanceNotFoundException, MBeanException, ReflectionException, IOException {
    ObjectName configObject = null;
    ObjectName domainObject = WeblogicFactory.getDomainConfiguration();

    configObject = (ObjectName)WeblogicFactory.getEditConnection().invoke(domainObject, "lookupJDBCSystemResource", new Object[] { 
      getName() }
    , new String[] { "java.lang.String" });

    return configObject;
  }
  // Read only on the path taken when host, port or database id is missing, where it is passed to
  // JDBCComponent.getDBURLForDataSource.
  public void setRacNodeString(String racNodeString) {
    this.racNodeString = racNodeString;
  }
  public String getRacNodeString(){ return this.racNodeString;}

  public void setOnsHostString(String onsHostString) {
    this.onsHostString = onsHostString;
  }
  public String getOnsHostString(){
    return this.onsHostString;
  }

  // Has effect only together with onsHostString and the RAC node-list URL path in createImpl.
  public void setFanEnabled(boolean fanEnabled){
    this.fanEnabled = fanEnabled;
  }
  public boolean isFanEnabled(){
    return this.fanEnabled;
  }

  // Only true causes a write, and the value written is always true.
  public void setXaSetTransactionTimeout(boolean xaSetTransactionTimeout)
  {
    this.xaSetTransactionTimeout = xaSetTransactionTimeout;
  }

  public boolean isXaSetTransactionTimeout()
  {
    return this.xaSetTransactionTimeout;
  }

  // createImpl calls intValue() on this value, and 0 means leave the server setting as is.
  public void setConnectionCreationRetryFrequencySeconds(Integer seconds) {
    this.connectionCreationRetryFrequencySeconds = seconds;
  }

  public Integer getConnectionCreationRetryFrequencySeconds()
  {
    return this.connectionCreationRetryFrequencySeconds;
  }

  // Same zero-means-unset rule as the retry frequency. A non-zero value is written as
  // SecondsToTrustAnIdlePoolConnection.
  public void setSecondsToTrustAnIdlePoolConnection(Integer newSeconds) {
    this.secondsToTrustAnIdlePoolConnection = newSeconds;
  }

  public Integer getSecondsToTrustAnIdlePoolConnection()
  {
    return this.secondsToTrustAnIdlePoolConnection;
  }
}
