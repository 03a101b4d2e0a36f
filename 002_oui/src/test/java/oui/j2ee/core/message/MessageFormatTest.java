/*
 * Checks MessageFormat. Placeholders ${n} are numbered from 1 and replaced by the arguments; a
 * number with no matching argument is left as written. A key missing from the bundle yields the
 * key followed by its arguments. One test scans the source trees of this module and of
 * 003_automation for formatKey calls and requires every literal key to exist in the messages
 * bundle.
 */
package oui.j2ee.core.message;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class MessageFormatTest {
	@Test
	void placeholdersTakeTheArgumentsInOrder() {
		// ${3} has no third argument and stays in the text; ${2} and ${1} are swapped into "b a".
		assertEquals("b a ${3}", MessageFormat.formatMessage("${2} ${1} ${3}", "a", "b"));
		// The argument "$1" is inserted as plain text, not read as a reference to a group.
		assertEquals("cost $1", MessageFormat.formatMessage("cost ${1}", "$1"));
		assertEquals("Server 'ms1' not found", MessageFormat.formatKey("server.not.found", "ms1"));
	}

	@Test
	void missingKeyGivesTheKeyAndItsArguments() {
		// With no text for the key, the output is the key and then each argument, all separated by
		// single spaces.
		assertEquals("no.such.key x 2", MessageFormat.formatKey("no.such.key", "x", 2));
	}

	@Test
	void everyKeyOfTheLibraryAndItsProgramsHasAText() throws IOException {
		ResourceBundle bundle = ResourceBundle.getBundle("oui.j2ee.core.message.messages");
		// Only keys written as a string literal directly after formatKey( are found; a key built
		// at run time is not checked.
		Pattern call = Pattern.compile("formatKey\\(\\s*\"([^\"]+)\"");
		// Both roots are relative to the working directory, so the test expects to run from this
		// module with 003_automation as its sibling.
		for (String root : new String[] { "src/main/java", "../003_automation/src/main/java" }) {
			try (Stream<Path> files = Files.walk(Path.of(root))) {
				for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
					Matcher m = call.matcher(Files.readString(file));
					while (m.find()) {
						assertTrue(bundle.containsKey(m.group(1)), m.group(1) + " in " + file);
					}
				}
			}
		}
	}
}
