/*
 * Lets an object expose and replace its map of secure variable names to values.
 */
package oui.j2ee.core.interfaces;

import java.util.Map;

public interface SecureObject {
	public Map<String,String> getSecureVariables() ;
	public void setSecureVariables(Map<String,String> secureVariables) ;
}
