/*
 * Static helpers that convert strings to numbers, booleans and maps, treat null or whitespace-only
 * text as empty, and swap "*{name}" placeholders for values from a secure-variable map.
 */
package oui.j2ee.core.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CoreUtils {
	public static int convertToInt(String text) {
		try {
			// A null or non-numeric string, including one with surrounding spaces such as " 5",
			// returns 0.
			return new Integer(text);
		}catch(NumberFormatException exc) {
			return 0;			
		}
	}
	
	public static boolean convertToBoolean(String text) {
		return Boolean.parseBoolean(text);			
	}
	
	public static String convertToEmptyIfNull(String text) {
		return text != null ? text : "";
	}
	
	public static String convertToString(Object object) {
		return object != null ? String.valueOf(object) : null;
	}
	
	public static boolean isEmpty(String text) {
		return text != null ? text.trim().equals("") : true;
	}
	
	public static boolean isEmpty(Object obj) {
		return (obj == null);
	}
	
	public static Map<String, String> getPropertyMap(String propertiesCommaSeparated) {
		// The empty map returned for blank input is immutable.
		if (isEmpty(propertiesCommaSeparated)) return Collections.emptyMap();
		Map<String, String> properties = new HashMap<String, String>();
		// Example: "a=1, b = x=y" gives {a=1, b=x=y}, because the split limit of 2 keeps later "="
		// signs in the value. A later duplicate key overwrites an earlier one, and each non-blank
		// entry must contain "=" or index 1 throws.
		String[] types = propertiesCommaSeparated.split(",");
		String key = null, value = null;
		for(String type : types) {
			if(isEmpty(type.trim()))
				continue;
			key = type.split("=", 2)[0];
			value = type.split("=", 2)[1];
			if(!isEmpty(key) && !isEmpty(value)) {					
				properties.put(key.trim(), value.trim());
			}
		}		
		return properties;
	}
	
	public static String getSecuredValueIfPresent(Map<String,String> secureVariables, String variable) {
		if (isEmpty(variable))
			return null;
		
		// Only "*{name}" placeholders are resolved from the secure variables
		if ((secureVariables == null || secureVariables.isEmpty()) || (!variable.startsWith("*{") && !variable.endsWith("}"))) {
			return variable;
		}
		
		// For "*{dbPass}" the key is "dbPass"; a missing or blank value returns the placeholder
		// unchanged.
		String value = secureVariables.get( variable.substring(2,variable.length()-1) ) ;
		if ( !isEmpty(value) ) {
			return value;
		}
		else {
			return variable;
		}
	}
}
