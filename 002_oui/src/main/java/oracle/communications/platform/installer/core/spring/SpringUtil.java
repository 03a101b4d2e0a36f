package oracle.communications.platform.installer.core.spring;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class SpringUtil {

    /**
     * Utility method to get a single bean from the OUI core bean creation XML by
     * name.
     * 
     * @param xmlLocation
     * @param beanName
     * @return Object
     */
    public static Object getSingleBean(String xmlLocation, String beanName) {
        return getFileSystemXmlApplicationContext(xmlLocation).getBean(beanName);
    }

    /**
     * Utility method to get a map of beans form the OUI core bean creation XML
     * in the order they were defined.
     * 
     * @param xmlLocation
     * @param clazz
     * @return Map
     */
    public static Map<String, Object> getBeansInDefinedOrder(String xmlLocation, Class<?> clazz) {
        return Collections.unmodifiableMap(getFileSystemXmlApplicationContext(xmlLocation).getBeansOfType(clazz));
    }

    /**
     * Utility method to get a list of beans form the OUI core bean creation XML
     * in the reverse order they were defined.
     * 
     * @param xmlLocation
     * @param clazz
     * @return List
     */
    public static List<Object> getBeansInReverseDefinedOrder(String xmlLocation, Class<?> clazz) {
        List<Object> list = new LinkedList<Object>(getBeansInDefinedOrder(xmlLocation, clazz).values());
        Collections.reverse(list);

        return list;
    }

    /**
     * Core utility method to get an app context
     * 
     * @param xmlLocation
     * @return ApplicationContext
     */
    public static ApplicationContext getFileSystemXmlApplicationContext(String xmlLocation) {
        /**
         * Create a new Spring application context.
         */
        return new FileSystemXmlApplicationContext("file:" + xmlLocation);
    }
}
