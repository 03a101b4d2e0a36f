/*
 * Starts, stops and watches the WebLogic administration and managed servers of one domain.
 * Starting runs scripts from the domain's bin directory through ProcessTask, with the path chosen
 * by the command getters and the extension fixed by the constructor from the OS. Stopping the
 * admin server also runs a script, while stopping a managed server goes through a Target built
 * from the connection inputs. The poll methods test reachability repeatedly until the wanted state
 * is seen or the tries run out, and then throw TimeoutException. The managed-server checks read
 * targetName, so setTargetName must be called before them.
 */
package oracle.communications.platform.em.automation.common;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.rbo.Domain;
import oui.j2ee.core.rbo.Target;
import oui.j2ee.core.wlsimpl.WeblogicFactory;

/**
 * This class is used for getting information and manage the target instance
 * like start/stop shutdown etc
 * 
 * 
 */
public class TargetManager {

	private final static Logger logger = Logger
			.getLogger(TargetManager.class.getName());

	final static private String className = "TargetManager";

	public enum CONTROL {
		START, STOP
	}

	/**
	 * Root of the domain; every script path is built under its bin directory.
	 */
	String domainHome;

	/**
	 * Admin host, port, user, password, keystore and URL, used for every connection and passed to
	 * started managed servers.
	 */
	WebLogicConnectionInputs inputs;

	String FS = File.separator;

	String SP = " ";

	String scriptExtension;

	/**
	 * Read only by isManagedServerReachable and the managed-server timeout messages; null until
	 * setTargetName is called.
	 */
	String targetName;

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public TargetManager(String domainHome, WebLogicConnectionInputs inputs) {
		this.domainHome = domainHome;
		this.inputs = inputs;
		// Any os.name beginning with Windows selects .cmd scripts; every other system uses .sh.
		this.scriptExtension = System.getProperty("os.name").startsWith(
				"Windows") ? ".cmd" : ".sh";
	}

	/**
	 * Has no trailing separator, unlike getWLStartupScriptsDir; it is the directory handed to
	 * ProcessTask.
	 */
	private String getControlScriptsBin() {
		return new StringBuilder(domainHome).append(FS).append("bin")
				.toString();
	}

	/**
	 * Only START and STOP are acted on, and a null control runs nothing. START runs a script with
	 * the server name and admin URL as arguments. STOP ignores scriptName and shuts the server
	 * down through the admin connection only when Target reports it running, so stopping a stopped
	 * server does nothing.
	 */
	public void controlManagedServer(String serverName, CONTROL control,
			String scriptName) throws Exception {

		String script = null;

		if (control == CONTROL.START) {

			script = getManagedServerStartCommand(serverName, scriptName);

			List<String> commandList = new ArrayList<String>();
			// On Unix the script is passed to /bin/sh rather than run directly.
			commandList.add(CommandHelper.isUnix() ? "/bin/sh" : "");
			commandList.add(script);
			commandList.add(serverName);
			commandList.add(inputs.getUrl());

			ProcessTask task = new ProcessTask("Start Managed Server "
					+ serverName, getControlScriptsBin(), commandList);
			task.execute();

		}
		if (control == CONTROL.STOP) {

			Target target = new Target(serverName, inputs.getHost(),
					String.valueOf(inputs.getPort()), inputs.getUser(),
					inputs.getPassword(), inputs.getKeyStore());

			if (target.isTargetRunning()) {
				target.shutdownTarget();
			}

		}

	}

	public void controlAdminServer(CONTROL control) throws Exception {
		String script = null;

		// The shell prefix is built once and shared by the start and stop branches.
		List<String> commandList = new ArrayList<String>();
		commandList.add(CommandHelper.isUnix() ? "/bin/sh" : "");

		if (control == CONTROL.START) {

			script = getAdminServerStartCommand();

			commandList.add(script);

			ProcessTask task = new ProcessTask("Start Administration Server ",
					getControlScriptsBin(), commandList);

			task.execute();

		}
		if (control == CONTROL.STOP) {

			script = getAdminServerStopCommand();

			commandList.add(script);

			ProcessTask task = new ProcessTask("Stop Administration Server ",
					getControlScriptsBin(), commandList);

			task.execute();

		}

	}

	/**
	 * Ends with a separator so that script file names can be appended directly.
	 */
	private String getWLStartupScriptsDir() {
		return new StringBuilder(domainHome).append(FS).append("bin")
				.append(FS).toString();
	}

	/**
	 * Example on Unix with domainHome /u01/dom and scriptName startMS: returns
	 * /u01/dom/bin/startMS.sh if that file exists, otherwise /u01/dom/bin/startManagedWebLogic.sh;
	 * a null scriptName goes straight to the default.
	 */
	public String getManagedServerStartCommand(String serverName,
			String scriptName) {

		String finalScript = null;

		boolean defaultScript = false;

		if (scriptName != null) {
			finalScript = new StringBuilder(getWLStartupScriptsDir())
					.append(scriptName + scriptExtension).toString();

			if (!new File(finalScript).exists()) {
				defaultScript = true;
			}
		} else {
			defaultScript = true;
		}

		if (defaultScript) {
			finalScript = new StringBuilder(getWLStartupScriptsDir()).append(
					"startManagedWebLogic" + scriptExtension).toString();
		}

		return finalScript;

	}

	/**
	 * Same fallback rule as the start command, with stopManagedWebLogic as the default script.
	 */
	public String getManagedServerStopCommand(String serverName,
			String scriptName) {

		String finalScript = null;

		boolean defaultScript = false;

		if (scriptName != null) {
			finalScript = new StringBuilder(getWLStartupScriptsDir())
					.append(scriptName + scriptExtension).toString();

			if (!new File(finalScript).exists()) {
				defaultScript = true;
			}
		} else {
			defaultScript = true;
		}

		if (defaultScript) {
			finalScript = new StringBuilder(getWLStartupScriptsDir()).append(
					"stopManagedWebLogic" + scriptExtension).toString();
		}

		return finalScript;

	}

	/**
	 * Example: /u01/dom/bin/startWebLogic.sh on Unix; unlike the managed-server getters, this does
	 * not check that the file exists.
	 */
	public String getAdminServerStartCommand() {
		return new StringBuilder(getWLStartupScriptsDir()).append(
				"startWebLogic").append(scriptExtension).toString();
	}

	public String getAdminServerStopCommand() {
		return new StringBuilder(getWLStartupScriptsDir()).append("stopWebLogic")
				.append(scriptExtension).toString();
	}

	/**
	 * Polls every 3000 ms, so timeOut 60000 gives 20 checks and a timeOut under 3000 gives none.
	 * Not reaching the state is only logged, never thrown; a server with no runtime (not running)
	 * throws JOUITargetNotFoundException at the first check.
	 */
	public void ensureServerState(String serverName, String expectedState,
			int timeOut) throws Exception {

		logger.logp(Level.INFO, className, "ensureServerState",
				"Waiting for server {0} to reach {1} with a timeout of {3}",
				new Object[] { serverName, expectedState, timeOut });

		// The state is read from serverName's runtime, through the admin server named in inputs.
		Target target = new Target(serverName, inputs.getHost(),
				String.valueOf(inputs.getPort()), inputs.getUser(),
				inputs.getPassword(), inputs.getKeyStore());

		int sleepMS = 3000;
		int loop = timeOut / sleepMS;
		// timeTook stays -1 unless the state is reached, so the not-reached log reports -1.
		int timeTook = -1;
		boolean reached = false;

		WeblogicFactory wfact = new WeblogicFactory();
		try {

			// The runtime connection is opened before polling, and closeReadSession in the finally
			// block runs even when a check throws.
			wfact.initializeDomainRuntimeConnection(inputs.getHost(),
					String.valueOf(inputs.getPort()), inputs.getUser(),
					inputs.getPassword(), inputs.getKeyStore());
			for (int i = 0; i < loop; i++) {
				String state = target.getServerRuntimeAttribute("State");
				if (state != null) {
					// Compared ignoring case, and a null state counts as not yet reached. Example:
					// a match on the third check (i = 2) records 6000 ms.
					if (state.equalsIgnoreCase(expectedState)) {
						reached = true;
						timeTook = i * sleepMS;
						break;
					}
				}
				Thread.sleep(sleepMS);
			}

			if (reached) {
				logger.logp(Level.INFO, className, "ensureServerState",
						"Server {0} reached {1} in {2} milli seconds",
						new Object[] { serverName, expectedState, timeTook });
			} else {
				logger.logp(Level.INFO, className, "ensureServerState",
						"Server {0} didnt reached {1} in {2} milli seconds",
						new Object[] { serverName, expectedState, timeTook });
			}

		} finally {
			wfact.closeReadSession();

		}

	}

	public boolean isAdminServerReachable() throws Exception {

		// Built outside the try, so a failure while constructing Domain propagates instead of
		// returning false.
		Domain domain = new Domain(inputs.getHost(), String.valueOf(inputs
				.getPort()), inputs.getUser(), inputs.getPassword(),
				inputs.getKeyStore());

		boolean reachable = false;
		// Reachable means getDomainName returned; every exception it throws is swallowed and reads
		// as not reachable.
		try {
			String domainName = domain.getDomainName();
			reachable = true;

			logger.logp(Level.FINE, className, "isAdminServerReachable",
					"Now connected to domain {0}", domainName);

		} catch (JOUIUnabletoConnectException e) {
		} catch (IOException e) {

		} catch (Exception e) {
		}

		return reachable;

	}

	/**
	 * Checks the server named by targetName. Construction errors propagate, while any exception
	 * from isTargetRunning reads as not running.
	 */
	public boolean isManagedServerReachable() throws Exception {

		Target target = new Target(getTargetName(), inputs.getHost(),
				String.valueOf(inputs.getPort()), inputs.getUser(),
				inputs.getPassword(), inputs.getKeyStore());

		boolean reachable = false;
		try {
			reachable = target.isTargetRunning();

		} catch (JOUIUnabletoConnectException e) {

		} catch (IOException e) {

		} catch (Exception e) {
		}

		return reachable;

	}

	/**
	 * Example with times 80 and sleep 6000: up to 80 checks, logged as 480000 ms. startupTime is i
	 * * sleep taken before each check, so success on the first check reports 0 and a timeout
	 * reports 474000, not the full span. With times 0 or less, no check runs and TimeoutException
	 * reports -1.
	 */
	public void pollAdminServerStart(int times, int sleep) throws Exception {
		logger.logp(Level.INFO, className, "pollAdminServerStart",
				"Polling admin  server start for {0} milli seconds",
				(times * sleep));

		logger.logp(Level.FINE, className, "pollAdminServerStart",
				"times = {0}, sleep={1}", new Object[] { times, sleep });

		int startupTime = -1;
		boolean started = false;

		for (int i = 0; i < times; i++) {
			startupTime = i * sleep;

			if (isAdminServerReachable()) {
				started = true;
				break;
			}

			Thread.sleep(sleep);
		}

		if (started) {
			logger.logp(Level.INFO, className, "pollAdminServerStart",
					"Administration server started in {0} milli seconds",
					startupTime);
		} else {
			logger.logp(Level.INFO, className, "pollAdminServerStart",
					"Administration server start polling timed out in {0} milli seconds",
					startupTime);

			throw new TimeoutException(
					"Administration server start polling timed out in "
							+ startupTime + " milli seconds");
		}

	}

	/**
	 * Mirrors pollAdminServerStart but ends when the server is unreachable; because
	 * isAdminServerReachable swallows errors, a failed connection of any kind counts as stopped.
	 */
	public void pollAdminServerStop(int times, int sleep) throws Exception {
		logger.logp(Level.INFO, className, "pollAdminServerStop",
				"Polling admin  server stop for {0} milli seconds",
				(times * sleep));

		logger.logp(Level.FINE, className, "pollAdminServerStop",
				"times = {0}, sleep={1}", new Object[] { times, sleep });

		int stopTime = -1;
		boolean stopped = false;

		for (int i = 0; i < times; i++) {
			stopTime = i * sleep;

			if (!isAdminServerReachable()) {
				stopped = true;
				break;
			}

			Thread.sleep(sleep);
		}

		if (stopped) {
			logger.logp(Level.INFO, className, "pollAdminServerStop",
					"Administration server stopped in {0} milli seconds",
					stopTime);
		} else {
			logger.logp(Level.INFO, className, "pollAdminServerStop",
					"Administration server stop polling timed out in {0} milli seconds",
					stopTime);
			throw new TimeoutException(
					"Administration server stop polling timed out in "
							+ stopTime + " milli seconds");
		}

	}

	/**
	 * Same counting as the admin polls, but checks the server named by targetName, which must be
	 * set first.
	 */
	public void pollManagedServerStop(int times, int sleep) throws Exception {

		logger.logp(Level.INFO, className, "pollManagedServerStop",
				"Polling a managed server stop for {0} milli seconds",
				(times * sleep));
		logger.logp(Level.FINE, className, "pollManagedServerStop",
				"times = {0}, sleep={1}", new Object[] { times, sleep });

		int stopTime = -1;
		boolean stopped = false;
		for (int i = 0; i < times; i++) {
			stopTime = i * sleep;

			if (!isManagedServerReachable()) {
				stopped = true;
				break;
			}

			Thread.sleep(sleep);
		}

		if (stopped) {
			logger.logp(Level.INFO, className, "pollManagedServerStop",
					"Managed server stopped in in {0} milli seconds",
					stopTime);
		} else {
			logger.logp(Level.INFO, className, "pollManagedServerStop",
					"Managed server stop polling timed out in {0} milli seconds",
					stopTime);
			throw new TimeoutException("Managed server " + getTargetName()
					+ " stop polling timed out in " + stopTime
					+ " milli seconds");
		}

	}

	public void pollManagedServerStart(int times, int sleep) throws Exception {

		logger.logp(Level.INFO, className, "pollManagedServerStart",
				"Polling a managed server start for {0} milli seconds",
				(times * sleep));
		logger.logp(Level.FINE, className, "pollManagedServerStart",
				"times = {0}, sleep={1}", new Object[] { times, sleep });

		int startupTime = -1;
		boolean started = false;
		for (int i = 0; i < times; i++) {
			startupTime = i * sleep;

			if (isManagedServerReachable()) {
				started = true;
				break;
			}

			Thread.sleep(sleep);
		}

		if (started) {
			logger.logp(Level.INFO, className, "pollManagedServerStart",
					"Managed server started in in {0} milli seconds",
					startupTime);
		} else {
			// A timeout here logs at WARNING, where the other three polls log at INFO.
			logger.logp(Level.WARNING, className, "pollManagedServerStart",
					"Managed server start polling timed out in {0} milli seconds",
					startupTime);
			throw new TimeoutException("Managed server " + getTargetName()
					+ " start polling timed out in " + startupTime
					+ " milli seconds");
		}

	}

}
