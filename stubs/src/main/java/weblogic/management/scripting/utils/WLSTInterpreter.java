/*
 * Stand-in for WebLogic's embedded WLST interpreter (weblogic.management.scripting.utils.
 * WLSTInterpreter): a Jython PythonInterpreter with WLST's offline commands (standin/wlst/offline.py
 * on standin.wlst.OfflineSession) and the weblogic Java packages importable, as in WLST.
 */
package weblogic.management.scripting.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.python.util.PythonInterpreter;

import standin.wlst.OfflineSession;

public class WLSTInterpreter extends PythonInterpreter {

	static {
		Properties props = new Properties();
		// no package cache: the weblogic packages are made known one by one below
		props.setProperty("python.cachedir.skip", "true");
		props.setProperty("python.import.site", "false");
		PythonInterpreter.initialize(System.getProperties(), props, new String[0]);
	}

	public WLSTInterpreter() {
		super();
		for (String pkg : weblogicPackages()) {
			getSystemState().add_package(pkg);
		}
		set("_session", new OfflineSession());
		try (InputStream in = WLSTInterpreter.class.getResourceAsStream("/standin/wlst/offline.py")) {
			exec(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot load the WLST offline commands", e);
		}
	}

	/** The weblogic.* packages of the class folder or jar this class was loaded from. */
	private static TreeSet<String> weblogicPackages() {
		TreeSet<String> pkgs = new TreeSet<String>();
		try {
			Path where = Path.of(WLSTInterpreter.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (Files.isDirectory(where)) {
				try (Stream<Path> files = Files.walk(where.resolve("weblogic"))) {
					files.filter(p -> p.toString().endsWith(".class"))
							.forEach(p -> pkgs.add(where.relativize(p.getParent()).toString().replace(File.separatorChar, '.')));
				}
			} else {
				try (JarFile jar = new JarFile(where.toFile())) {
					for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
						String n = e.nextElement().getName();
						if (n.startsWith("weblogic/") && n.endsWith(".class")) {
							pkgs.add(n.substring(0, n.lastIndexOf('/')).replace('/', '.'));
						}
					}
				}
			}
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException("Cannot list the weblogic packages", e);
		}
		// the parents too, so that weblogic.security.internal... resolves step by step
		for (String p : new TreeSet<String>(pkgs)) {
			for (int i = p.indexOf('.'); i > 0; i = p.indexOf('.', i + 1)) {
				pkgs.add(p.substring(0, i));
			}
		}
		return pkgs;
	}
}
