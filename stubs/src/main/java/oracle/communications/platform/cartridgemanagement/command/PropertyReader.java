/*
 * Stand-in for the cartridge management client's message texts
 * (oracle.communications.platform.cartridgemanagement.command.PropertyReader), read from
 * labels.properties beside this class.
 */
package oracle.communications.platform.cartridgemanagement.command;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyReader {

	private static final Properties LABELS = new Properties();

	static {
		try (InputStream in = PropertyReader.class.getResourceAsStream("labels.properties")) {
			LABELS.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read labels.properties", e);
		}
	}

	/** The text of the key; the key itself when there is none. */
	public static String readDynaProperty(String key) {
		return LABELS.getProperty(key, key);
	}
}
