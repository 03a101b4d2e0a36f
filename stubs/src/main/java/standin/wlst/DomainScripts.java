/*
 * Stand-in for the start and stop scripts WebLogic's writeDomain puts in DOMAIN/bin:
 *   startWebLogic.sh                          starts the admin server stand-in (standin.wls.WebLogicServer)
 *                                             detached, output to servers/<admin>/logs/<admin>.out
 *   stopWebLogic.sh                           stops it (SIGTERM to servers/<admin>/tmp/<admin>.pid)
 *   startManagedWebLogic.sh <server> <adminUrl>  starts that managed server detached, output to
 *                                             servers/<server>/logs/<server>.out
 * The scripts name the Java and the class path (as absolute paths) of the JVM that wrote them.
 */
package standin.wlst;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.wls.ConfigBean;

public class DomainScripts {

	private DomainScripts() {
	}

	public static void write(File domainHome, ConfigBean domain) throws IOException {
		File bin = new File(domainHome, "bin");
		bin.mkdirs();
		Object a = domain.get("AdminServerName");
		String admin = a == null ? "AdminServer" : a.toString();
		String head = "#!/bin/sh\n"
				+ "# Written by the WLST stand-in's writeDomain (standin.wlst.DomainScripts).\n"
				+ "DOMAIN_HOME=" + quote(domainHome.getAbsolutePath()) + "\n"
				+ "JAVA=" + quote(new File(new File(System.getProperty("java.home"), "bin"), "java").getPath()) + "\n"
				+ "CLASSPATH=" + quote(classPath()) + "\n";
		String launch = "mkdir -p \"$DOMAIN_HOME/servers/$SERVER/logs\"\n"
				+ "nohup \"$JAVA\" -cp \"$CLASSPATH\" standin.wls.WebLogicServer \"$DOMAIN_HOME\"%s"
				+ " >\"$DOMAIN_HOME/servers/$SERVER/logs/$SERVER.out\" 2>&1 </dev/null &\n"
				+ "echo \"Started $SERVER (process $!), output in $DOMAIN_HOME/servers/$SERVER/logs/$SERVER.out\"\n";
		script(new File(bin, "startWebLogic.sh"), head + "SERVER=" + quote(admin) + "\n" + String.format(launch, ""));
		script(new File(bin, "startManagedWebLogic.sh"), head
				+ "if [ $# -lt 2 ]; then echo \"Usage: $0 <serverName> <adminUrl>\" >&2; exit 2; fi\n"
				+ "SERVER=\"$1\"\n" + String.format(launch, " \"$SERVER\" \"$2\""));
		script(new File(bin, "stopWebLogic.sh"), head + "SERVER=" + quote(admin) + "\n"
				+ "PIDFILE=\"$DOMAIN_HOME/servers/$SERVER/tmp/$SERVER.pid\"\n"
				+ "if [ ! -f \"$PIDFILE\" ]; then echo \"$SERVER is not running\" >&2; exit 1; fi\n"
				+ "kill \"$(cat \"$PIDFILE\")\" && echo \"Stopping $SERVER\"\n");
	}

	/** This JVM's class path, each entry made absolute. */
	private static String classPath() {
		List<String> entries = new ArrayList<String>();
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (!e.isEmpty()) {
				entries.add(new File(e).getAbsolutePath());
			}
		}
		return String.join(File.pathSeparator, entries);
	}

	private static String quote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	private static void script(File f, String text) throws IOException {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		f.setExecutable(true);
	}
}
