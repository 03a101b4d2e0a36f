/*
 * Helpers for the automation tools. Reflection-based dispatch runs either a comma-separated list
 * of public no-argument methods on an instance, or one named static method with given parameter
 * types, and logs each call's duration in whole seconds. A converter reads an old-style property
 * file holding Perl-like list and scalar assignments and writes an equivalent flat property file.
 * Small utilities cover trace detection, cluster-aware target selection, "$" variable expansion in
 * paths, OS detection and process ids. The class keeps no shared state beyond its logger.
 */
package oracle.communications.platform.em.automation.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oui.j2ee.core.util.CoreUtils;

public class CommandHelper {
	/**
	 * The logger name includes the toString of the thread that loads this class.
	 */
	private static final Logger logger = Logger.getLogger(Thread.currentThread() + ":CommandHelper");
	private static final String sourceClass = "CommandHelper";

	public static final boolean isTraceEnabled() {
		boolean trace = false;

		String sProp = System.getProperty("java.util.logging.Level");

		if (!CoreUtils.isEmpty(sProp)) {
			Level configuredLevel = Level.parse(sProp);
			// Levels at or below FINE count as trace: "FINE" (500) or "FINEST" (300) gives true
			// and "INFO" (800) gives false. An unset property gives false, and an unparsable one
			// makes Level.parse throw IllegalArgumentException.
			if (configuredLevel.intValue() <= Level.FINE.intValue()) {
				trace = true;
			}
		}

		return trace;
	}
	
	
	static public String[] computeAssignAllTarget(Properties properties, String[] servers) {

		// The set collapses duplicates: servers s1 and s2 with s1.Cluster=c1 and s2.Cluster=c1,
		// plus s3 with no cluster, give the two targets c1 and s3, in the set's iteration order.
		HashSet<String> computedTargetSet = new HashSet<String>();
		String clusterName = null;
		for (String server : servers) {
			clusterName = properties.getProperty(server + ".Cluster");
			if (clusterName == null) {
				computedTargetSet.add(server);
			} else {
				computedTargetSet.add(clusterName);
			}
		}

		String[] targetArray = new String[computedTargetSet.size()];
		int i = 0;
		for (String target : computedTargetSet) {
			targetArray[i] = target;
			i++;
		}

		return targetArray;
	}
	
	public static String[] resolveVariablePathFromProperties(Properties property, String[] strings) {		
		String[] resolvedStrings = new String[strings.length];		
		// An empty array is returned as given rather than the newly allocated copy; otherwise each
		// element is expanded by the single-string overload.
		if (CoreUtils.isEmpty(strings)) {
			return strings;
		} else {
			int i = 0;
			for (String str : strings) {
				resolvedStrings[i] = resolveVariablePathFromProperties(property, str);
				i++;
			}
		}	
		return resolvedStrings;

	}
	
	/**
	 * The key runs from just after the first "$" to the next File.separator, or to the end.
	 * Example on Unix with HOME=/opt: "$HOME/bin" gives "/opt/bin". The key must be defined in
	 * property, since String.replace does not accept a null replacement. A result still holding "$"
	 * is resolved again.
	 */
	public static String resolveVariablePathFromProperties(Properties property, String str) {		
		String key = null;
		String rstr = null;
		
		if (str.contains("$")) {
			// The separator search starts at the "$", so separators earlier in the path do not end
			// the key.
			int separator = str.indexOf(File.separator, str.indexOf("$"));
			key = str.substring(str.indexOf("$") + 1, separator == -1 ? str.length() : separator);		
			logger.logp(Level.FINER, sourceClass, "resolveVariablePathFromProperties","Replacing ${0} with {1}", new Object[] {key, property.getProperty(key)});
			rstr = str.replace("$" + key, property.getProperty(key));
			
			// String.replace substitutes every occurrence of "$key", and any "$" still left,
			// whether from the input or from the substituted value, triggers another pass.
			if (rstr != null && rstr.contains("$")) {
				rstr = resolveVariablePathFromProperties(property, rstr);
			}			
			return rstr;					
		} else {			
			return str;
		}
	}

	public static Class<?>[] getArgTypes(String command) {

		Class<?>[] types = null;

		// Only convertOldCommonInfo has known argument types (two strings, the old and new file
		// paths); any other name gives null.
		if ("convertOldCommonInfo".equalsIgnoreCase(command)) {
			types = new Class<?>[] { String.class, String.class };
		}

		return types;
	}

	public static void convertOldCommonInfo(String oldCommonInfo, String newCommonInfo) throws IOException {
		logger.logp(Level.INFO, sourceClass, "convertOldCommonInfo", "oldCommonInfo = {0}", oldCommonInfo);
		logger.logp(Level.INFO, sourceClass, "convertOldCommonInfo", "newCommonInfo = {0}", newCommonInfo);

		OutputStream out = null;
		try {
			PropertyHandler oldCommonInfoPropHandler = new PropertyHandler(oldCommonInfo);
			Properties oldCommonInfoprops = oldCommonInfoPropHandler.getProperties();

			String[] oldServers = new String[] { "@OSM", "@UIM", "@ASAP", "@PCC_SERVER", "@PDC_SERVER" };
			// Each listed key holds a Perl-style list. SERVERS and PROXIES collect server names
			// and add per-server address and port keys, while CLUSTERS collects names only.
			Properties newServers = formatServerStylePerlproperties("SERVERS", oldServers, oldCommonInfoprops);

			String[] oldProxies = new String[] { "@OSMPROXY", "@UIMPROXY" };
			Properties newProxies = formatServerStylePerlproperties("PROXIES", oldProxies, oldCommonInfoprops);

			String[] oldClusters = new String[] { "@CLUSTERS" };
			Properties newClusters = formatSimpleStylePerlproperties("CLUSTERS", oldClusters, oldCommonInfoprops);

			Properties otherProperties = new Properties();
			String oldKey = null;
			String oldValue = null;
			String newKey = null;
			String newValue = null;

			for (Map.Entry<Object, Object> entry : oldCommonInfoprops.entrySet()) {
				oldKey = entry.getKey().toString().trim();
				oldValue = entry.getValue().toString().trim();
				// Scalar assignments are carried over with every "$" removed from the key and
				// semicolons and double quotes removed from the value, so a key $HOME with value
				// "/opt"; becomes HOME=/opt.
				if (oldKey.startsWith("$")) {
					newKey = oldKey.replace("$", "");
					newValue = oldValue.replace(";", "").replace("\"", "");
					otherProperties.put(newKey, newValue);
				}
			}

			File newPropertyFile = new File(newCommonInfo);
			// Any existing file at the target path is replaced; if deleting or creating it fails,
			// the method stops before anything is written.
			if (newPropertyFile.exists() && !newPropertyFile.delete()) {
				throw new IllegalArgumentException("Failed to delete an exiting property file at " + newCommonInfo);
			}
			if (!newPropertyFile.createNewFile()) {
				throw new IllegalArgumentException("Failed to create a new property file " + newCommonInfo);
			}
			logger.logp(Level.FINEST, sourceClass, "convertOldCommonInfo", "File {0} created ", newCommonInfo);
			// The stream appends, so the four store calls write four consecutive blocks into one
			// file, each with its own comment and timestamp header. Only entries put directly into
			// each Properties object are written, not the defaults it was built over.
			out = new FileOutputStream(newPropertyFile, true);
			newServers.store(out, "\n\nAdded by convertOldCommonInfo");
			newProxies.store(out, "Added by convertOldCommonInfo");
			newClusters.store(out, "Added by convertOldCommonInfo");
			otherProperties.store(out, "Added by convertOldCommonInfo");

		} finally {
			// The stream is closed even when a store call fails.
			if (out != null)
				out.close();
		}

	}

	
	static Properties formatSimpleStylePerlproperties(String entityName, String[] old, Properties oldProperties) {
		// The old properties serve only as defaults; the get calls below read the table's own
		// entries, so the first name found starts the list.
		Properties newProperties = new Properties(oldProperties);
		String line = null;
		String[] lineArr = null;
		String entry = null;
		
		for (String oldE : old) {			
			logger.logp(Level.FINEST, sourceClass, "formatServerStylePerlproperties", "oldProperties {0} ", oldProperties);
			if (oldProperties.get(oldE) != null) {
				line = oldProperties.get(oldE).toString();
				if (!CoreUtils.isEmpty(line)) {
					line = line.replace("(", "").replace("\"", "").replace(")", "").replace(";", "");
					lineArr = line.split(",");
					for (String lineSer : lineArr) {
						// Only the text before the first colon is kept: a value ("c1:x","c2");
						// yields CLUSTERS=c1,c2.
						entry = lineSer.split(":")[0].trim();
						newProperties.put(entityName,
								(CoreUtils.isEmpty(newProperties.get(entityName)) ? entry
										: newProperties.get(entityName) + "," + entry));
					}
				}
			}
		}
		return newProperties;
	}
	
	static Properties formatServerStylePerlproperties(String entityName, String[] old, Properties oldProperties) {
		Properties newProperties = new Properties(oldProperties);
		String line = null;
		String[] lineArr = null;
		String serverName = null;

		for (String oldServer : old) {
			logger.logp(Level.FINEST, sourceClass, "formatServerStylePerlproperties", "oldProperties {0} ", oldProperties);
			line = (String) oldProperties.get(oldServer);
			if (!CoreUtils.isEmpty(line)) {
				line = line.replace("(", "").replace("\"", "").replace(")", "").replace(";", "");
				if (!CoreUtils.isEmpty(line)) {
					lineArr = line.split(",");
					for (String lineSer : lineArr) {
						// After stripping parentheses, quotes and semicolons,
						// ("osm1:host1:7001","osm2:host2:7002"); becomes two entries, giving
						// SERVERS=osm1,osm2, osm1.ListenAddress=host1 and osm1.ListenPort=7001.
						// Only the name is trimmed, and each entry needs at least three colon
						// fields or the indexing throws ArrayIndexOutOfBoundsException.
						serverName = lineSer.split(":")[0].trim();
						newProperties.put(entityName,
								(CoreUtils.isEmpty(newProperties.get(entityName)) ? serverName
										: newProperties.get(entityName) + "," + serverName));
						newProperties.put(serverName + ".ListenAddress", lineSer.split(":")[1]);
						newProperties.put(serverName + ".ListenPort", lineSer.split(":")[2]);
					}
				}
			}
		}
		return newProperties;
	}


	public static void processCommand(String topLevelCommand, String commands, Object instance) throws Throwable {
		long prev, now, commandTime;
		try {
			commandTime = 0;
			for (String command : commands.split(",")) {
				prev = System.currentTimeMillis();
				logger.logp(Level.INFO, sourceClass, "processCommand", "# Executing command {0}.{1}", new Object[] { topLevelCommand, command });
				// getMethod finds only public methods with no parameters on the instance's class
				// or its supertypes, so each trimmed command name must match one exactly. An
				// unknown name or a failing command stops the loop, and later commands are not
				// run.
				Method method = instance.getClass().getMethod(command.trim());
				method.invoke(instance);
				now = System.currentTimeMillis();
				// The duration is in whole seconds by integer division: 1999 ms logs 1 second, and
				// anything under 1000 ms logs less than a second.
				commandTime = (now - prev) / 1000;
				logger.logp(Level.INFO, sourceClass, "processCommand", "# Executed command {0}.{1} in " + (commandTime == 0 ? "less than a second" : commandTime + " seconds"), new Object[] { topLevelCommand, command });
			}
		} catch (NoSuchMethodException e) {
			logger.throwing(sourceClass, "processCommand", e);
			throw e;
		} catch (Exception e) {
			logger.throwing(sourceClass, "processCommand", e);
			// For a failure inside the invoked method, this rethrows the method's own exception
			// instead of the reflection wrapper; a failure without a cause is rethrown as is.
			throw e.getCause() != null ? e.getCause() : e;
		}

	}

	public static void processCommand(String command, Class<?> clazz, Class<?>[] parameterTypes, Object[] arguments) throws Throwable {
		long prev, now, commandTime;
		try {
			commandTime = 0;
			prev = System.currentTimeMillis();

			logger.logp(Level.INFO, sourceClass, "processCommand", "# Executing command {0}.{1}", new Object[] { sourceClass, command });
			// getDeclaredMethod searches only clazz itself, and invoking with a null receiver
			// requires the method to be static; getArgTypes supplies the parameter types for
			// convertOldCommonInfo.
			Method method = clazz.getDeclaredMethod(command, parameterTypes);
			method.invoke(null, arguments);

			now = System.currentTimeMillis();
			commandTime = (now - prev) / 1000;
			logger.logp(Level.INFO, sourceClass, "processCommand", "# Executed command {0}.{1} in " + (commandTime == 0 ? "less than a second" : commandTime + " seconds"), new Object[] { sourceClass, command });

		} catch (NoSuchMethodException e) {
			logger.throwing(sourceClass, "processCommand", e);
			throw e;
		} catch (Exception e) {
			logger.throwing(sourceClass, "processCommand", e);
			throw e.getCause() != null ? e.getCause() : e;
		}

	}

	public static boolean isUnix() {
		// Any os.name not starting with "Windows" is treated as Unix.
		return !(System.getProperty("os.name").startsWith("Windows"));
	}

	/**
	 * The process id of the given process (Process.pid()).
	 */
	public static int getUnixPID(Process process) {
		// pid() returns a long; the cast keeps only its low 32 bits.
		return (int) process.pid();
	}
}
