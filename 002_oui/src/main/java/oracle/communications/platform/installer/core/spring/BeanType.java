package oracle.communications.platform.installer.core.spring;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This class represents if Bean is applicable for Weblogic, Database and LDAP
 * types.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BeanType {

    Type[] values();

    public enum Type {
        WL_BOTH,
        WL_CLUSTER,
        WL_STANDALONE,
        DB_BOTH,
        DB_RAC,
        DB_STANDALONE,
        LDAP_BOTH,
        LDAP_EMBEDDED,
        LDAP_EXTERNAL;
    }
}
