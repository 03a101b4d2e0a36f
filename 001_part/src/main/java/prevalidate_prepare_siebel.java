/*
 * Checks that a host is ready for the Siebel preparation step. validate requires the
 * aiapip_o2c/common/knobs file under root, then calls runInsideValidation. insideValidate checks
 * the tool directory, Java, the cp, mkdir and bash programs, and the Siebel media download
 * variable. It returns false at the first failed check.
 */
import java.io.File;
import java.io.PrintStream;

public class prevalidate_prepare_siebel extends AbstractPrevalidator {
  /**
   * runInsideValidation is reached only after checkKnobsFile accepts the knobs file.
   */
  public boolean validate(File root, PrintStream out, PrintStream err) {
    // Check that knobs file exists.
    File knobsFile = new File(root, "aiapip_o2c/common/knobs");
    if (!checkKnobsFile(knobsFile, out)) return false;
    // ------------------------------------------------------------------------



    // Re-run ourself from its "inside" location.
    if (!runInsideValidation(root, knobsFile, out, err)) return false;
    // ------------------------------------------------------------------------



    return true;
  }


  /**
   * The checks run in sequence and stop at the first failure. Each environment variable is read
   * only after its existence check passes.
   */
  public boolean insideValidate(PrintStream out, PrintStream err) {




    // Check environment variables.
    if (!checkExistsEnvironmentVariable("MANAGEABLE_INSTALL_TOOL_DIR", out)) return false;
    String toolDirPath = System.getenv("MANAGEABLE_INSTALL_TOOL_DIR");
    File toolDir = new File(toolDirPath);




    // The read/write check targets getNearestExistingAncestor of the map.properties path under the
    // tool directory, not that path itself.
    if (!checkResourceReadAndWrite(getNearestExistingAncestor(new File(toolDir, "aiapip_o2c/aiapip_o2c/map.properties")), out)) return false;




    // Java
    if (!checkExistsEnvironmentVariable("JAVA_HOME", out)) return false;
    String javaHomePath = System.getenv("JAVA_HOME");
    // JAVA_HOME is checked together with the tool directory, and err is passed only here.
    if (!checkJavaHome(toolDir, new File(javaHomePath), out, err)) return false;
    // ------------------------------------------------------------------------




    // Check required files.
    if (!checkProgram("/bin/cp", out)) return false;
    if (!checkProgram("/bin/mkdir", out)) return false;
    if (!checkProgram("/bin/bash", out)) return false;
    // ------------------------------------------------------------------------




    // Other
    if (!checkExistsEnvironmentVariable("SIEBEL_HOST_AIAPIP_MEDIA_DOWNLOAD_DIR", out)) return false;
    // SIEBEL_HOST_AIAPIP_MEDIA_DOWNLOAD_DIR must be set for the method to return true.
    String mediaDownloadDirPath = System.getenv("SIEBEL_HOST_AIAPIP_MEDIA_DOWNLOAD_DIR");
    File mediaDownloadDir = new File(mediaDownloadDirPath);

    // TODO: later: check that the host can write to the location









    // ------------------------------------------------------------------------




    // Format output and return value.


    return true;
  }












  /**
   * Entry point; passes the arguments to doMain.
   */
  public static void main(String[] args) {
    new prevalidate_prepare_siebel().doMain(args);
  }
}
