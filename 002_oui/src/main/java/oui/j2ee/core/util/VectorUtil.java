package oui.j2ee.core.util;

import java.util.Vector;

/**
 * Reads named items from an input vector whose elements are name/value pairs (Object[] {name, value}).
 */
public class VectorUtil {
	/** The value of the first pair with that name, or null. */
	public static Object retItem(Vector vector, String name) {
		if (vector == null) {
			return null;
		}
		for (Object element : vector) {
			if (element instanceof Object[] && ((Object[]) element).length == 2
					&& name.equals(((Object[]) element)[0])) {
				return ((Object[]) element)[1];
			}
		}
		return null;
	}
}
