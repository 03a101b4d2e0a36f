package oracle.communications.platform.em.automation.common;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ProcessTask represents a background or foreground task launched by using the command/arguments in this domain
 * 
 *
 */
public class ProcessTask {
	private static final Logger logger = Logger.getLogger(ProcessTask.class.getName());
	private static final String sourceClass="ProcessTask";

	private  String name;
	private  String dir;
	private  String command;
	private List<String> commandList = null;
	
	/**
	 * @return the arguments
	 */
	public List<String> getArguments() {
		return commandList;
	}

	/**
	 * @param argument the argument to set
	 */
	public void addArgument(String argument) {
		this.commandList.add(argument);
	}

	private boolean runInBackround = true;
	
	/**
	 * @return the runInBackround
	 */
	public boolean isRunInBackround() {
		return runInBackround;
	}

	/**
	 * @param runInBackround the runInBackround to set
	 */
	public void setRunInBackround(boolean runInBackround) {
		this.runInBackround = runInBackround;
	}

	/**
	 * The list is kept by reference, not copied. addArgument and getArguments act on the caller's
	 * list, and a null list makes addArgument throw.
	 */
	public ProcessTask(String name,String dir,List<String> commandList)
	{
		this.name = name;
		this.commandList = commandList;
		this.dir = dir;
	}

	public String getName() {
		return name;
	}

	public String getDir() {
		return dir;
	}

	public String getCommand(){
		return command;
	}
	
	/**
	 * spawn the command list as a process in the task directory: a background process's output is
	 * discarded, a foreground process's goes to this process's output and it is awaited, a
	 * non-zero exit status thrown as IOException
	 * @throws IOException
	 */
	public void execute() throws IOException
	{	
		logger.logp(Level.INFO, sourceClass, "runBackgroundProcess", "Spawning a process using command {0}",commandList);
		
		logger.logp(Level.INFO, sourceClass, "execute", runInBackround ? "Process will run in background" : "Process will run in foreground");
		ProcessBuilder processBuilder = new ProcessBuilder(commandList);
		processBuilder.directory(new File(dir));
		processBuilder.redirectErrorStream(false);
		ProcessBuilder.Redirect output = runInBackround ? ProcessBuilder.Redirect.DISCARD : ProcessBuilder.Redirect.INHERIT;
		processBuilder.redirectOutput(output).redirectError(output);
		Process serverProcess = processBuilder.start();
		
		// The PID is logged only on Unix.
		if(CommandHelper.isUnix())
		{
		logger.logp(Level.INFO, sourceClass, "runBackgroundProcess", "Spawned a process with ID = {0} using command {1}", new Object[]{CommandHelper.getUnixPID(serverProcess),processBuilder.command()});
		}
		else
		{
			logger.logp(Level.INFO, sourceClass, "runBackgroundProcess", "Spawned a process using command {0}", processBuilder.command());	
		}
		if (!runInBackround)
		{
			int exitCode;
			try {
				exitCode = serverProcess.waitFor();
			} catch (InterruptedException e) {
				throw new IOException(name + " was interrupted", e);
			}
			if (exitCode != 0)
			{
				throw new IOException(name + " exited with status " + exitCode);
			}
		}
	}
}
