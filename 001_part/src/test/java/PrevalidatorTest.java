/*
 * Runs check_java in a child JVM and calls prevalidate_prepare_osm's validate in-process; that
 * validate then starts its own child JVM for the inside run, with the knobs file's lines as its
 * environment.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** check_java, and prevalidate_prepare_osm's inside run. */
class PrevalidatorTest {
    @TempDir Path dir;

    @Test void checkJavaAcceptsThisJava() throws Exception {
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "check_java", dir.toString());
        // JAVA_HOME is the running JVM's own home, so check_java must exit 0.
        pb.environment().put("JAVA_HOME", System.getProperty("java.home"));
        assertEquals(0, pb.inheritIO().start().waitFor());
    }

    @Test void insideRunGetsKnobsAsEnvironment() throws Exception {
        // The knobs file goes under aiapip_o2c/common in the root folder passed to validate.
        File common = dir.resolve("aiapip_o2c/common").toFile();
        assertTrue(common.mkdirs());
        // The other folders exist, but the last one is never created, so the inside run must fail
        // and its error must be the first text written to out.
        Files.writeString(new File(common, "knobs").toPath(), "# knobs\nJAVA_HOME=" + System.getProperty("java.home")
                + "\nOSM_HOST_AIAPIP_MEDIA_DOWNLOAD_DIR=" + dir + "\nOSM_SDK_HOME_DIR=" + dir
                + "\nOSM_WEBLOGIC_HOME_DIR=" + dir.resolve("no_weblogic") + "\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean ok = new prevalidate_prepare_osm().validate(dir.toFile(), new PrintStream(out, true), System.err);
        assertFalse(ok);
        assertTrue(out.toString().startsWith("ERROR: There is no WebLogic installed at"), out.toString());
    }
}
