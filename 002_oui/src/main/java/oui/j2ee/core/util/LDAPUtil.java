package oui.j2ee.core.util;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.AuthenticationNotSupportedException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;

import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.exception.JOUIUnabletoFindException;
import oui.j2ee.core.message.MessageFormat;

public class LDAPUtil {

  private static final Logger logger = Logger.getLogger(LDAPUtil.class.getName());
  private static final String CONST_SECURITY_AUTHENTICATION_SIMPLE = "simple";
  /**
   * This is the JNDI LDAP provider class shipped with the JDK.
   */
  private static final String CONST_INITIAL_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

  /**
   * This method checks whether the directory server can be reached over ldaps.
   * 
   * @param hostName
   * @param portNumber
   * @param userName
   * @param userPassword
   * @param keyStore
   * @return true if ssl enabled otherwise false.
   * @throws NamingException
   * @throws JOUIInvalidInputException
   */
  public boolean isSSLEnabled(String hostName, String portNumber, String userName, String userPassword, String keyStore)
          throws NamingException, JOUIInvalidInputException {
    boolean sslEnabled = true;
    DirContext ctx = null;

    try {
      StringBuffer ldapUrlBuff = new StringBuffer("ldaps://");
      ldapUrlBuff.append(hostName);
      ldapUrlBuff.append(":").append(portNumber);
      String ldapUrl = ldapUrlBuff.toString();

      // A missing keystore is an input error, not a "not enabled" result. The throw sits inside
      // try, so finally still resets the trust store.
      if ((keyStore == null || keyStore.trim().length() <= 0)) {
        logger.log(Level.SEVERE, MessageFormat.formatMessage(
                "Keystore location ${1}", MessageFormat.formatKey("ERROR_NullOrEmpty")));
        throw new JOUIInvalidInputException(
                MessageFormat.formatMessage("${1} ${2}", MessageFormat.formatKey("keystore.location"),
                        MessageFormat.formatKey("ERROR_NullOrEmpty")));
      }
      System.setProperty("javax.net.ssl.trustStore", keyStore);
      logger.log(Level.INFO, "Using ldaps protocol");
      Properties props = new Properties();

      props.put("java.naming.factory.initial", CONST_INITIAL_CONTEXT_FACTORY);
      props.put("java.naming.provider.url", ldapUrl);

      // With no user name the bind is anonymous.
      if (userName != null && !userName.equals("")) {
        props.put("java.naming.security.principal", userName);
        props.put("java.naming.security.credentials", userPassword);
      }
      // Building the context opens the connection. Only AuthenticationNotSupportedException turns
      // into false, and any other NamingException reaches the caller.
      ctx = new InitialDirContext(props);

      if (ctx == null) {
        sslEnabled = false;
      }
    } catch (AuthenticationNotSupportedException e) {
      logger.log(Level.INFO, "ldaps is not supported by the directory server");
      sslEnabled = false;
    } finally {
      System.setProperty("javax.net.ssl.trustStore", "");
      if (ctx != null) {
        ctx.close();
      }
    }
    return sslEnabled;
  }

  /**
   * 
   * This method validates the User credentials on the directory server.
   * 
   * @param hostName
   *          host name of LDAp server.
   * @param portNumber
   *          port number of LDAP server.
   * @param userName
   *          user name to authenticate.
   * @param userPassword
   *          password of user.
   * @param keyStore
   * @return DirContext object.
   * @throws NamingException
   * @throws JOUIInvalidInputException
   * @throws JOUIUnabletoConnectException
   */
  public DirContext getDirContext(String hostName, String portNumber, String userName, String userPassword,
          String keyStore) throws NamingException, JOUIInvalidInputException, JOUIUnabletoConnectException {
    DirContext ctx = null;
    String actualLdapUrl = null;
    String ldapUrl = null;
    StringBuffer ldapUrlBuff = new StringBuffer();
    Properties props = new Properties();

    try {
      if ((keyStore != null && keyStore.trim().length() > 0)) {
        ldapUrlBuff.append("ldaps://");
        System.setProperty("javax.net.ssl.trustStore", keyStore);
        logger.log(Level.INFO, "Using ldaps protocol");
      } else {
        ldapUrlBuff.append("ldap://");
        logger.log(Level.INFO, "Using ldap protocol");
      }
      ldapUrlBuff.append(hostName);
      ldapUrlBuff.append(":").append(portNumber);
      ldapUrl = ldapUrlBuff.toString();

      props.put("java.naming.factory.initial", CONST_INITIAL_CONTEXT_FACTORY);
      props.put("java.naming.provider.url", ldapUrl);

      if (userName != null && !userName.equals("")) {
        props.put("java.naming.security.authentication", CONST_SECURITY_AUTHENTICATION_SIMPLE);
        props.put("java.naming.security.principal", userName);
        props.put("java.naming.security.credentials", userPassword);
      }

      ctx = new InitialDirContext(props);

      // This is set only after a successful connect and is used for the success log.
      actualLdapUrl = ldapUrl;
    } catch (AuthenticationNotSupportedException e) {
      logger.log(Level.INFO, "Unable to connect to LDAP - " + e.getMessage());
      throw new JOUIUnabletoConnectException(MessageFormat.formatKey("ldap.unable.to.connect", e.getMessage()));
    } catch (Exception e) {
      logger.log(Level.INFO, "Unable to connect to LDAP - " + e.getMessage());
      throw new JOUIUnabletoConnectException(MessageFormat.formatKey("ldap.unable.to.connect", e.getMessage()));
    } finally {
      System.setProperty("javax.net.ssl.trustStore", "");
    }
    logger.log(Level.INFO, "Connected to directory server at '" + actualLdapUrl + "'");
    return ctx;
  }

  /**
   * This method validates the User credentials on LDAP
   * 
   * @param hostName
   *          host name of LDAp server.
   * @param portNumber
   *          port number of LDAP server.
   * @param userName
   *          user name to authenticate.
   * @param userPassword
   *          password of user.
   * @param groupDN
   *          group base dn
   * @param userDN
   *          user base dn
   * @return DirContext object.
   * @throws NamingException
   * @throws JOUIInvalidInputException
   * @throws JOUIUnabletoConnectException
   */
  public DirContext getDirContext(String hostName, String portNumber, String userName, String userPassword,
          String groupDN, String userDN, String keyStore)
          throws NamingException, JOUIUnabletoConnectException, JOUIInvalidInputException {
    DirContext ctx = getDirContext(hostName, portNumber, userName, userPassword, keyStore);
    if (ctx != null && groupDN != null) {
      try {
        ctx.getAttributes(groupDN);
      } catch (NameNotFoundException ex) {
        ctx.close();
        throw new JOUIUnabletoConnectException(MessageFormat.formatKey("group.base.dn.invalid.details", ex.getMessage()));
      }
    }
    if (ctx != null && userDN != null) {
      try {
        ctx.getAttributes(userDN);
      } catch (NameNotFoundException ex) {
        ctx.close();
        throw new JOUIUnabletoConnectException(MessageFormat.formatKey("user.base.dn.invalid.details", ex.getMessage()));
      }

    }
    return ctx;
  }

  /**
   * This method is to get User DN name of user.
   * 
   * @param userName
   *          user name to authenticate.
   * @param userDN
   *          base dn of user.
   * @return userDN.
   */
  public String getUserDN(String userName, String userDN) {
    // Example: "u1" and "ou=people,dc=example,dc=com" give "uid=u1,ou=people,dc=example,dc=com".
    // Parts are joined as given, with no escaping of DN special characters.
    return new StringBuffer("uid=").append(userName).append(",").append(userDN).toString();
  }

  /**
   * This method is to get Group DN name of user.
   * 
   * @param groupName
   *          name of group.
   * @param groupDN
   *          base dn of group.
   * @return the user's group.
   */
  public String getGroupDN(String groupName, String groupDN) {
    // Example: "g1" and "ou=groups,dc=example,dc=com" give "cn=g1,ou=groups,dc=example,dc=com".
    return new StringBuffer("cn=").append(groupName).append(",").append(groupDN).toString();

  }

  /**
   * 
   * This method returns all the members of given group dn.
   * 
   * @param context
   *          context of LDAP.
   * @param groupName
   *          name of group.
   * @param groupDN
   *          base dn of group.
   * @param userDN
   *          base dn of user.
   * @return list of user's under given group.
   * @throws NamingException
   */
  @SuppressWarnings("unchecked")
  public List getMembers(DirContext context, String groupName, String groupDN, String userDN)
          throws NamingException {

    List members = new LinkedList();
    String name = null;

    // Specify the attributes to match
    // Find users that are members of given group
    String[] searchAttributes = new String[1];
    searchAttributes[0] = "uniqueMember";
    Attributes attributes = context.getAttributes(getGroupDN(groupName, groupDN), searchAttributes);
    if (attributes != null) {
      Attribute memberAtts = attributes.get("uniqueMember");
      if (memberAtts != null) {
        NamingEnumeration vals = memberAtts.getAll();
        while (vals.hasMoreElements()) {
          name = (String) vals.nextElement();
          members.add(getUserUID(name));
        }
      }
    }

    return members;
  }

  /**
   * Utility method to get the user's name, given his dn
   * 
   * @param userDN
   *          user base dn
   * @return user UID
   */
  private String getUserUID(String userDN) {
    // This returns the text between the first '=' and the first ','. For example,
    // "uid=u1,ou=people" gives "u1". With no comma it runs to the end of the string, and with no
    // '=' the text starts at index 0.
    int start = userDN.indexOf("=");
    int end = userDN.indexOf(",");
    if (end == -1) {
      end = userDN.length();
    }
    return userDN.substring(start + 1, end);
  }

  /**
   * This method assign user to a group.
   * 
   * @param context
   *          context of LDAP.
   * @param userName
   *          name of user.
   * @param groupName
   *          name of group.
   * @param groupDN
   *          base dn of group.
   * @param userDN
   *          base dn of user.
   * @return always 0, also when the user is already a member of the group.
   * @throws NamingException
   * @throws JOUIUnabletoFindException
   *           if either the user or the group base dn is wrong.
   */
  public int assignUserToGroup(DirContext context, String userName, String groupName, String groupDN,
          String userDN) throws NamingException, JOUIUnabletoFindException {
    try {
      ModificationItem[] mods = new ModificationItem[1];
      Attribute mod = new BasicAttribute("uniqueMember", getUserDN(userName, userDN));
      mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, mod);
      context.modifyAttributes(getGroupDN(groupName, groupDN), mods);

      logger.log(Level.INFO, "User '" + userName + "' is now a member of group " + groupName);
    } catch (AttributeInUseException e) {
      logger.log(Level.INFO, "User '" + userName + "' is already a member of group " + groupName);
      return 0;
    } catch (NameNotFoundException e) {
      // Only a missing parent entry, recognised by the server's message text, is reported as an
      // invalid base dn. Any other NameNotFoundException, e.g. a missing group, reaches the caller.
      if (e.getMessage() != null && e.getMessage().contains("Parent entry not found")) {
        throw new JOUIUnabletoFindException(MessageFormat.formatKey("user.or.group.base.dn.invalid"));
      }
      throw e;
    }

    return 0;
  }
}
