/*
 * Reports that installed Linux packages are newer than a package requirement allows. Its text
 * joins the assertion's expectation, each installed package in brackets and a downgrade hint, and
 * its level is always DISSATISFACTION.
 */
import java.util.Collection;

public class HighVersionLinuxPackageAssertionState implements AssertionState {
    public LinuxPackageInstalledAssertion assertion;
    public Collection<LinuxPackage> installedPackages;

    public HighVersionLinuxPackageAssertionState (LinuxPackageInstalledAssertion assertion,
                                                Collection<LinuxPackage> installedPackages) {
        this.assertion = assertion;
        this.installedPackages = installedPackages;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("The Linux package requirement is not satisfied in the environment.");
        sb.append(" ");
        sb.append("EXPECTED: ");
        sb.append(assertion.getExpectation().toString());
        sb.append(" ");
        sb.append("FOUND: The Linux package(s) that are installed exceed the required version:");
        // Each package's own toString text appears in brackets, separated by spaces. An empty
        // collection leaves the FOUND part ending at the colon.
        for(LinuxPackage pack : installedPackages) {
            sb.append(" ");
            sb.append("[");
            sb.append(pack.toString());
            sb.append("]");
        }
        sb.append(" ");
        sb.append("FIX: ");
        sb.append("As root user (i.e. using sudo), use yum to downgrade the package: sudo yum downgrade ...");

        return sb.toString();
    }

    @Override
    public AssertionStateLevel getAssertionStateLevel() {
        return AssertionStateLevel.DISSATISFACTION;
    }
}
