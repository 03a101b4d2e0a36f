import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Map;

/**
 * Base of the prevalidation tools. validate runs from the kit's root folder; insideValidate runs in
 * the child JVM that runInsideValidation starts (the same class with the single argument -inside),
 * with the knobs file's name=value lines in its environment. A failed check prints ERROR:, CAUSE:
 * and FIX: lines to out and returns false.
 */
public abstract class AbstractPrevalidator {
  public static final String INSIDE = "-inside";

  public abstract boolean validate(File root, PrintStream out, PrintStream err);

  public abstract boolean insideValidate(PrintStream out, PrintStream err);

  /** args[0] is the root folder, or -inside; exits 0 when the checks pass, 1 otherwise. */
  public void doMain(String[] args) {
    boolean ret;
    if (args[0].equals(INSIDE)) ret = insideValidate(System.out, System.err);
    else ret = validate(new File(args[0]), System.out, System.err);
    System.exit(ret ? 0 : 1);
  }

  public boolean checkKnobsFile(File knobsFile, PrintStream out) {
    if (knobsFile.isFile() && knobsFile.canRead()) return true;
    out.println("ERROR: There is no readable knobs file at \"" + knobsFile.getAbsolutePath() + "\".");
    out.println("CAUSE: The knobs file holds the settings that the validation checks.");
    out.println("FIX: Run the tool with the root folder of the Manageable Install Kit, whose knobs file has been filled in.");
    return false;
  }

  /**
   * Runs this class again in a new JVM with MANAGEABLE_INSTALL_TOOL_DIR set to root and the knobs
   * file's name=value lines (# lines skipped) in its environment; its output is passed on to out and
   * err. True when it exits 0.
   */
  public boolean runInsideValidation(File root, File knobsFile, PrintStream out, PrintStream err) {
    ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), getClass().getName(), INSIDE);
    Map<String, String> env = pb.environment();
    env.put("MANAGEABLE_INSTALL_TOOL_DIR", root.getAbsolutePath());
    try {
      BufferedReader in = new BufferedReader(new FileReader(knobsFile));
      try {
        String line;
        while ((line = in.readLine()) != null) {
          line = line.trim();
          int eq = line.indexOf('=');
          if (line.startsWith("#") || eq == -1) continue;
          env.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
      } finally { in.close(); }

      Process proc = pb.start();
      proc.getOutputStream().close();
      Drain inDrain = new Drain(proc.getInputStream());
      Drain errDrain = new Drain(proc.getErrorStream());
      Thread inThread = new Thread(inDrain);
      Thread errThread = new Thread(errDrain);
      inThread.start();
      errThread.start();
      int exit;
      while (true) {
        try {
          exit = proc.waitFor();
          inThread.join();
          errThread.join();
          break;
        } catch (InterruptedException e) {}
      }
      out.write(inDrain.out.toByteArray());
      err.write(errDrain.out.toByteArray());
      out.flush();
      err.flush();
      return exit == 0;
    } catch (IOException e) {
      out.println("ERROR: The inside validation of \"" + root.getAbsolutePath() + "\" could not be run: " + e);
      out.println("CAUSE: The knobs file could not be read or the Java program could not be started.");
      out.println("FIX: Check the knobs file and the Java installation.");
      return false;
    }
  }

  public boolean checkExistsEnvironmentVariable(String name, PrintStream out) {
    if (System.getenv(name) != null) return true;
    out.println("ERROR: The environment variable \"" + name + "\" is not set.");
    out.println("CAUSE: The installation requires it.");
    out.println("FIX: Set \"" + name + "\" (for the prevalidate tools, in the knobs file).");
    return false;
  }

  /** True when javaHome/bin/java runs "-version" with exit 0; the tool folder is not needed for that. */
  public boolean checkJavaHome(File toolDir, File javaHome, PrintStream out, PrintStream err) {
    File javaProgram = new File(javaHome, "bin/java");
    boolean usable = javaProgram.isFile() && javaProgram.canExecute();
    if (usable) {
      try {
        CommandResult result = Util.runCommand(new String[] {javaProgram.getAbsolutePath(), "-version"});
        usable = result.exitCode == 0;
        if (!usable) err.write(result.out);
      } catch (IOException e) {
        e.printStackTrace(err);
        usable = false;
      }
    }
    if (usable) return true;
    out.println("ERROR: There is no usable Java at JAVA_HOME \"" + javaHome.getAbsolutePath() + "\".");
    out.println("CAUSE: \"" + javaProgram.getAbsolutePath() + " -version\" does not run.");
    out.println("FIX: Set JAVA_HOME to the folder of a Java installation.");
    return false;
  }

  public boolean checkProgram(String path, PrintStream out) {
    File program = new File(path);
    if (program.isFile() && program.canExecute()) return true;
    out.println("ERROR: The program \"" + path + "\" is missing or not executable.");
    out.println("CAUSE: The installation runs it.");
    out.println("FIX: As root user (i.e. using sudo), install the package that provides it: sudo yum provides " + path);
    return false;
  }

  /** True when the file or folder exists; prints nothing when out is null. */
  public boolean checkFileResource(File file, PrintStream out) {
    if (file.exists()) return true;
    if (out != null) {
      out.println("ERROR: \"" + file.getAbsolutePath() + "\" does not exist.");
      out.println("CAUSE: The installation requires it.");
      out.println("FIX: Create it or correct its path.");
    }
    return false;
  }

  public boolean checkResourceReadAndWrite(File file, PrintStream out) {
    if (!checkFileResource(file, out)) return false;
    if (file.canRead() && file.canWrite()) return true;
    out.println("ERROR: \"" + file.getAbsolutePath() + "\" is not readable and writable by the user \"" + System.getProperty("user.name") + "\".");
    out.println("CAUSE: The installation reads and writes there.");
    out.println("FIX: As root user (i.e. using sudo), change its owner or permissions with chown or chmod.");
    return false;
  }

  /** The file itself if it exists, else its nearest existing ancestor (of its absolute path). */
  public File getNearestExistingAncestor(File file) {
    File f = file.getAbsoluteFile();
    while (f != null && !f.exists()) f = f.getParentFile();
    return f;
  }
}
