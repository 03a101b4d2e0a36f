/*
 * Feeds prerequisite XML files to check_prerequisites. One test calls parseAssertions in-process
 * and checks the class and order of the assertions it builds; the other runs main in a child JVM
 * on an element that is rejected. write wraps each body in a prerequisites root element in the
 * temp folder.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A whole prerequisite file through check_prerequisites. */
class XmlPrerequisitesTest {
    @TempDir Path dir;

    File write(String body) throws IOException {
        Path f = dir.resolve("prereqs.xml");
        Files.writeString(f, "<prerequisites>" + body + "</prerequisites>");
        return f.toFile();
    }

    @Test void everyClassIsReadAndValidated() throws Exception {
        Path req = dir.resolve("req");
        // A single Logs line needs 1 in the existing temp folder, so the diskspace assertion must
        // pass.
        Files.writeString(req, "Logs|" + dir + "|1\n");
        File f = write("<NotRootUserAssertion usage='u' user='osm'/>"
                + "<DefaultShellAssertion user='root' usage='u' shell='/bin/sh'/>"
                + "<ExecutableFromDirectoryAssertion dir='" + dir + "' usage='d'/>"
                + "<LinuxKernelParameterAssertion param='kernel.pid_max'><GTETCondition value='1'/></LinuxKernelParameterAssertion>"
                + "<ShellLimitAssertion resource='nofile' policy='hard'><GTETCondition value='1'/></ShellLimitAssertion>"
                + "<SELinuxStateAssertion><state>Disabled</state></SELinuxStateAssertion>"
                + "<LinuxPackageInstalledAssertion><PackageLinuxPackagePattern name='bash'/>"
                + "<LTLinuxPackagePattern name='bash' version='999'/></LinuxPackageInstalledAssertion>"
                + "<MemoryAssertion reqfile='mem.req'/><DiskspaceAssertion reqfile='" + req + "'/>"
                + "<OperatingSystemAssertion><majorVersion>7</majorVersion><minorVersion>4</minorVersion></OperatingSystemAssertion>");
        // List.copyOf keeps document order, so index 6 is the package assertion and index 8 the
        // diskspace one.
        List<Assertion> assertions = List.copyOf(check_prerequisites.parseAssertions(f));
        assertEquals(List.of("NotRootUserAssertion", "DefaultShellAssertion", "ExecutableFromDirectoryAssertion",
                "LinuxKernelParameterAssertion", "ShellLimitAssertion", "SELinuxStateAssertion",
                "LinuxPackageInstalledAssertion", "MemoryAssertion", "DiskspaceAssertion", "OperatingSystemAssertion"),
                assertions.stream().map(a -> a.getClass().getName()).collect(Collectors.toList()));
        // Two package patterns give two states.
        assertEquals(2, assertions.get(6).validate().size());
        assertEquals(AssertionStateLevel.SATISFACTION, assertions.get(8).validate().iterator().next().getAssertionStateLevel());
    }

    @Test void malformedFileIsRejected() throws Exception {
        // With no condition child, parseAssertion throws; invoke wraps that in a reflective
        // exception, which parseAssertions rethrows as an IOException carrying the tag name.
        File f = write("<ShellLimitAssertion resource='nofile' policy='soft'/>");
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "check_prerequisites", f.getPath());
        // Standard error is merged into standard output so that the uncaught exception's trace can
        // be searched; an uncaught exception makes the JVM exit with 1.
        Process p = pb.redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(1, p.waitFor());
        assertTrue(out.contains("java.io.IOException: ShellLimitAssertion"), out);
    }
}
