package oui.j2ee.core.common;

import java.util.Map;

import oui.j2ee.core.interfaces.SecureObject;

/**
 * Holds the secure variables map of a bean; its getters resolve "*{name}" values from it.
 */
public class DefaultSecureObject implements SecureObject {
	private Map<String, String> secureVariables;

	public Map<String, String> getSecureVariables() {
		return secureVariables;
	}

	public void setSecureVariables(Map<String, String> secureVariables) {
		this.secureVariables = secureVariables;
	}
}
