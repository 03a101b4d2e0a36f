/*
 * Loads a Spring XML application context from a classpath location and returns the beans of a
 * given type, either as the context's name-to-bean map or as a reversed list of its values. Each
 * call builds a new context and reads the XML again.
 */
package oui.j2ee.core.util;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SpringUtil {

    public static Map<Object, Object> getBeansInDefinedOrder (
            String singlePattern,
            Class clazz) {
        return getClassPathXmlApplicationContext(
                singlePattern).getBeansOfType(clazz);
    }

    public static List<Object> getBeansInDefinedOrderReverse(String singlePattern,
                                                             Class clazz) {
        List<Object> list = new LinkedList<Object>(getBeansInDefinedOrder(singlePattern, clazz).values());
        // The list follows the map's iteration order, reversed.
        Collections.reverse(list);
        return list;
    }

    public static ApplicationContext getClassPathXmlApplicationContext(
            String singlePattern) {
        return new ClassPathXmlApplicationContext(
                singlePattern);
    }
}
