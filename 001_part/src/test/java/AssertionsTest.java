/*
 * Calls each assertion's validate directly and checks the level or class of the states it returns.
 * Most tests read the machine they run on, so their results depend on its users, limits, kernel
 * settings and installed packages. The only helper pins every single-state test to exactly one
 * state, so a second state is also a failure.
 */
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each check's validate, as its main runs it. */
class AssertionsTest {
    @TempDir Path dir;

    /**
     * Fails with the states in its message unless validate returns exactly one state, so
     * iterator().next() is only reached on a one-element collection.
     */
    static AssertionState only(Assertion assertion) throws Exception {
        Collection<AssertionState> states = assertion.validate();
        assertEquals(1, states.size(), states.toString());
        return states.iterator().next();
    }

    @Test void rootUserFails() throws Exception {
        // The user passed is "root" itself, so the check must fail whoever runs the test; the
        // usage text reaches the EXPECTED line.
        AssertionState s = only(new NotRootUserAssertion("installation user", "root"));
        assertEquals(AssertionStateLevel.DISSATISFACTION, s.getAssertionStateLevel());
        assertTrue(s.toString().contains("EXPECTED: The installation user should not be \"root\"."), s.toString());
    }

    @Test void defaultShellIsReadFromGetent() throws Exception {
        // Root's default shell can never equal a path that does not exist, so the check fails; the
        // cast also pins the state class, and the shell it found must be an absolute path.
        AssertionState s = only(new DefaultShellAssertion("root", "installation user", new File("/no/such/shell")));
        assertEquals(AssertionStateLevel.DISSATISFACTION, s.getAssertionStateLevel());
        assertTrue(((WrongDefaultShellAssertionState) s).defaultShellProgram.getPath().startsWith("/"));
    }

    @Test void scriptRunsFromFolder() throws Exception {
        // The empty folder from @TempDir is the folder a program must be able to run from.
        AssertionState s = only(new ExecutableFromDirectoryAssertion(dir.toFile(), "work folder"));
        assertEquals(AssertionStateLevel.SATISFACTION, s.getAssertionStateLevel());
    }

    @Test void kernelParameterAgainstCondition() throws Exception {
        // Integer.MAX_VALUE as the lower bound is expected to exceed the host's kernel.pid_max, so
        // the greater-or-equal condition fails.
        AssertionState s = only(new LinuxKernelParameterAssertion("kernel.pid_max", new GTETCondition(Integer.MAX_VALUE)));
        assertEquals(AssertionStateLevel.DISSATISFACTION, s.getAssertionStateLevel());
    }

    @Test void shellLimitFromUlimit() throws Exception {
        // A soft open-files limit of at least 1 is expected on any host.
        AssertionState s = only(new ShellLimitAssertion(ShellLimitResource.nofile, ShellLimitPolicy.soft, new GTETCondition(1)));
        assertEquals(AssertionStateLevel.SATISFACTION, s.getAssertionStateLevel());
        // ulimit prints "unlimited" for the hard address-space limit
        s = only(new ShellLimitAssertion(ShellLimitResource.as, ShellLimitPolicy.hard, new GTETCondition(1)));
        // Passing here shows that an unlimited value meets a numeric lower bound instead of
        // failing it.
        assertEquals(AssertionStateLevel.SATISFACTION, s.getAssertionStateLevel());
    }

    @Test void seLinuxStateFromGetenforce() throws Exception {
        // With every SELinuxState allowed, whatever mode the host reports must be accepted.
        AssertionState s = only(new SELinuxStateAssertion(EnumSet.allOf(SELinuxState.class)));
        assertEquals(AssertionStateLevel.SATISFACTION, s.getAssertionStateLevel());
    }

    /** One state per pattern: installed, missing, and installed at or above an LT limit. */
    @Test void packagesFromYum() throws Exception {
        // Sorting the state classes by name makes the comparison independent of the order in which
        // validate returns the three states.
        LinuxPackageInstalledAssertion a = new LinuxPackageInstalledAssertion();
        a.patterns.add(PackageLinuxPackagePattern.parse("bash"));
        a.patterns.add(PackageLinuxPackagePattern.parse("no-such-package"));
        a.patterns.add(new LTLinuxPackagePattern("bash", "1", null));
        List<Class<?>> kinds = a.validate().stream().map(Object::getClass).sorted(java.util.Comparator.comparing(Class::getName)).collect(java.util.stream.Collectors.toList());
        assertEquals(List.of(HighVersionLinuxPackageAssertionState.class, MissingLinuxPackageAssertionState.class,
                SatisfiedLinuxPackageAssertionState.class), kinds);
        // the program Test (gcc-c++), called by name: junit's Test hides it here
        String out = ToolsTest.stdout(ToolsTest.main(() -> Class.forName("Test").getMethod("main", String[].class).invoke(null, (Object) new String[0])));
        // The class Test is reached by reflection, and its captured stdout must report the package
        // in this string as not installed, so the host must lack it.
        assertTrue(out.contains("FOUND: The Linux package \"gcc-c++\" is not installed."), out);
    }

    @Test void memoryRequirementsAreSummed() throws Exception {
        File req = dir.resolve("mem.req").toFile();
        // The two sizes sum to 2 × 4611686018427387903 = 9223372036854775806, which still fits in
        // a long and is more than any host has, so the state must be insufficient; the # line is
        // skipped.
        Files.writeString(req.toPath(), "# comment\nserver|" + (Long.MAX_VALUE / 2) + "\ndb|" + (Long.MAX_VALUE / 2) + "\n");
        AssertionState s = only(new MemoryAssertion(req));
        assertInstanceOf(InsufficientMemoryAssertionState.class, s);
    }

    @Test void diskspaceOfFolderNotYetMade() throws Exception {
        File req = dir.resolve("ds.req").toFile();
        // The required path does not exist yet, so the space must be judged for a folder not yet
        // made; the fields are separated by |.
        Files.writeString(req.toPath(), "Logs|" + dir.resolve("logs/new") + "|1024\n");
        AssertionState s = only(new DiskspaceAssertion(req));
        assertEquals(AssertionStateLevel.SATISFACTION, s.getAssertionStateLevel());
    }

    @Test void operatingSystemOtherThanOracleLinuxFails() throws Exception {
        // Skipped where that release file exists, because there versions 7 and 4 could match;
        // elsewhere the check must fail.
        assumeFalse(new File("/etc/oracle-release").exists());
        AssertionState s = only(new OperatingSystemAssertion(List.of(7, 4)));
        assertEquals(AssertionStateLevel.DISSATISFACTION, s.getAssertionStateLevel());
    }
}
