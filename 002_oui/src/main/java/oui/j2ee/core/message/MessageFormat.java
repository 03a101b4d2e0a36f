package oui.j2ee.core.message;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Messages of the library: formatKey reads a text from the bundle oui/j2ee/core/message/messages.properties,
 * formatMessage fills the ${1}, ${2}, ... placeholders of a text with the arguments in order.
 */
public class MessageFormat {
	private static final String BUNDLE = "oui.j2ee.core.message.messages";
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(\\d+)\\}");

	public static String formatKey(String key, Object... args) {
		String pattern;
		try {
			pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
		} catch (MissingResourceException e) {
			// An unknown key still gives a readable message: the key and its arguments.
			StringBuilder text = new StringBuilder(key);
			for (int i = 1; args != null && i <= args.length; i++) {
				text.append(" ${").append(i).append("}");
			}
			pattern = text.toString();
		}
		return formatMessage(pattern, args);
	}

	/** ${n} is replaced by the n-th argument; a placeholder without an argument stays as it is. */
	public static String formatMessage(String pattern, Object... args) {
		if (pattern == null || args == null) {
			return pattern;
		}
		Matcher matcher = PLACEHOLDER.matcher(pattern);
		StringBuilder text = new StringBuilder();
		while (matcher.find()) {
			int index = Integer.parseInt(matcher.group(1));
			String value = index >= 1 && index <= args.length ? String.valueOf(args[index - 1]) : matcher.group();
			matcher.appendReplacement(text, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(text);
		return text.toString();
	}
}
