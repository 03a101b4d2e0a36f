/*
 * Checks that a host is ready for the OSM preparation step. validate runs from the outer root: it
 * requires the aiapip_o2c/common/knobs file and then hands off to runInsideValidation.
 * insideValidate checks, in a fixed order, the tool directory, Java, a list of required programs,
 * and the OSM environment variables and install directories. Each check returns false at its first
 * failure, and the diagnostics go to out. main hands its arguments to doMain in
 * AbstractPrevalidator.
 */
import java.io.File;
import java.io.PrintStream;

public class prevalidate_prepare_osm extends AbstractPrevalidator {
  /**
   * If checkKnobsFile rejects the knobs file, the method returns before runInsideValidation, so
   * the inner run is only started with a knobs file that has passed that check.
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
   * The checks run strictly in sequence and the first failure returns false, so a later check can
   * rely on every earlier one having passed. Only checkJavaHome also receives err.
   */
  public boolean insideValidate(PrintStream out, PrintStream err) {




    // Check environment variables.
    if (!checkExistsEnvironmentVariable("MANAGEABLE_INSTALL_TOOL_DIR", out)) return false;
    // The variable is read only after checkExistsEnvironmentVariable has passed for the same name.
    // Every later getenv in this method follows the same order.
    String toolDirPath = System.getenv("MANAGEABLE_INSTALL_TOOL_DIR");
    File toolDir = new File(toolDirPath);




    // The read/write check is applied to what getNearestExistingAncestor returns for
    // toolDir/aiapip_o2c/aiapip_o2c/map.properties, not to that path itself.
    if (!checkResourceReadAndWrite(getNearestExistingAncestor(new File(toolDir, "aiapip_o2c/aiapip_o2c/map.properties")), out)) return false;




    // Java
    if (!checkExistsEnvironmentVariable("JAVA_HOME", out)) return false;
    String javaHomePath = System.getenv("JAVA_HOME");
    // checkJavaHome is given the tool directory as well as the JAVA_HOME directory.
    if (!checkJavaHome(toolDir, new File(javaHomePath), out, err)) return false;
    // ------------------------------------------------------------------------




    // Check required files.
    if (!checkProgram("/bin/rm", out)) return false;
    // The programs are checked by absolute path, one by one. The first one that checkProgram
    // rejects stops the run, and the rest are not checked.
    if (!checkProgram("/usr/bin/unzip", out)) return false;
    if (!checkProgram("/bin/cp", out)) return false;
    if (!checkProgram("/bin/mkdir", out)) return false;
    if (!checkProgram("/bin/bash", out)) return false;
    if (!checkProgram("/bin/chown", out)) return false;
    if (!checkProgram("/bin/chgrp", out)) return false;
    if (!checkProgram("/bin/sleep", out)) return false;
    if (!checkProgram("/usr/bin/expr", out)) return false;
    if (!checkProgram("/bin/cat", out)) return false;
    // ------------------------------------------------------------------------




    // Other
    if (!checkExistsEnvironmentVariable("OSM_HOST_AIAPIP_MEDIA_DOWNLOAD_DIR", out)) return false;
    String mediaDownloadDirPath = System.getenv("OSM_HOST_AIAPIP_MEDIA_DOWNLOAD_DIR");
    File mediaDownloadDir = new File(mediaDownloadDirPath);


    // TODO: later: check that the host can write to the location

    if (!checkExistsEnvironmentVariable("OSM_SDK_HOME_DIR", out)) return false;
    String sdkHomePath = System.getenv("OSM_SDK_HOME_DIR");
    File sdkHomeDir = new File(sdkHomePath);

    // null is passed where the other checks pass out. The ERROR/CAUSE/FIX lines for a missing SDK
    // directory are printed here instead.
    if (!checkFileResource(sdkHomeDir, null)) {
      out.println("ERROR: There is no OSM SDK installed at \"" + sdkHomeDir.getAbsolutePath() + "\".");
      out.println("CAUSE: An installation of the OSM SDK is required.");
      out.println("FIX: Install the OSM SDK.  The OSS Suite installation in the Manageable Install Kit can be used to install the OSM SDK.");
      return false;
    }








    if (!checkExistsEnvironmentVariable("OSM_WEBLOGIC_HOME_DIR", out)) return false;
    String weblogicHomePath = System.getenv("OSM_WEBLOGIC_HOME_DIR");
    File weblogicHomeDir = new File(weblogicHomePath);

    // Same pattern as the SDK check: null for the stream, with the WebLogic-specific message
    // printed here when the directory check fails.
    if (!checkFileResource(weblogicHomeDir, null)) {
      out.println("ERROR: There is no WebLogic installed at \"" + weblogicHomeDir.getAbsolutePath() + "\".");
      out.println("CAUSE: An installation of WebLogic is required.");
      out.println("FIX: Install WebLogic.  The OSS Suite installation in the Manageable Install Kit can be used to install WebLogic.");
      return false;
    }




    // OSM_HOST and OSM_HOST_OS_USER_NAME must both be set before the method can reach true.
    if (!checkExistsEnvironmentVariable("OSM_HOST", out)) return false;
    String osmHost = System.getenv("OSM_HOST");

    if (!checkExistsEnvironmentVariable("OSM_HOST_OS_USER_NAME", out)) return false;
    String osmHostOSUserName = System.getenv("OSM_HOST_OS_USER_NAME");




    File osmLicenseFile = new File(toolDir, "common/cs");



    // ------------------------------------------------------------------------




    // Format output and return value.


    return true;
  }












  /**
   * Entry point; passes the command-line arguments to doMain.
   */
  public static void main(String[] args) {
    new prevalidate_prepare_osm().doMain(args);
  }
}
