package oracle.communications.platform.installer.core.spring;

import java.util.Map;

import oui.j2ee.core.util.CoreUtils;

/**
 * This class represents different installation types possible in OUI
 */
public class InstallType {

    /**
     * Constructor of the class
     *
     * @param typeString
     */
    public InstallType(String typeString) {

        if (!CoreUtils.isEmpty(typeString) && typeString.contains(",")) {

            Map<String, String> propertyMap = CoreUtils.getPropertyMap(typeString);
            if (!CoreUtils.isEmpty(propertyMap.get("WL_CLUSTER"))) {
                wlCluster = Boolean.parseBoolean(propertyMap.get("WL_CLUSTER"));
            }
            if (!CoreUtils.isEmpty(propertyMap.get("DB_RAC"))) {
                dbRac = Boolean.parseBoolean(propertyMap.get("DB_RAC"));
            }
            if (!CoreUtils.isEmpty(propertyMap.get("LDAP_EMBEDDED"))) {
                ldapEmbedded = Boolean.parseBoolean(propertyMap.get("LDAP_EMBEDDED"));
            }
        }
    }

    /**
     * Flag to indicate wl cluster installation
     */
    private boolean wlCluster = false;

    /**
     * Public getter for wl cluster flag
     *
     * @return
     */
    public boolean isWlCluster() {
        return wlCluster;
    }

    /**
     * Public setter for wl cluster flag
     *
     * @param wlCluster
     */
    public void setWlCluster(boolean wlCluster) {
        this.wlCluster = wlCluster;
    }

    /**
     * Public getter for rac flag
     *
     * @return
     */
    public boolean isDbRac() {
        return dbRac;
    }

    /**
     * Public setter for rac flag
     *
     * @param dbRac
     */
    public void setDbRac(boolean dbRac) {
        this.dbRac = dbRac;
    }

    /**
     * Public getter for ldap embedded flag
     *
     * @return
     */
    public boolean isLdapEmbedded() {
        return ldapEmbedded;
    }

    /**
     * Public setter for ldap embedded flag
     *
     * @param ldapEmbedded
     */
    public void setLdapEmbedded(boolean ldapEmbedded) {
        this.ldapEmbedded = ldapEmbedded;
    }

    /**
     * Flag to indicate rac installation
     */
    private boolean dbRac = false;

    /**
     * Flag to indicate ldap embedded installation
     */
    private boolean ldapEmbedded = true;

    @Override
    public String toString() {
        return "WL_CLUSTER="+isWlCluster()+", DB_RAC="+isDbRac()+", LDAP_EMBEDDED="+isLdapEmbedded();
    }
}
