/**
 * Failure state for a Linux package requirement that always reports dissatisfaction. Its text
 * names every pattern of the assertion as not installed, then gives one yum install command per
 * pattern.
 */
public class MissingLinuxPackageAssertionState implements AssertionState {

    public LinuxPackageInstalledAssertion assertion;
    
    public MissingLinuxPackageAssertionState (LinuxPackageInstalledAssertion assertion) {
        this.assertion=assertion;
    }
    
    public String toString () {
        StringBuilder sb=new StringBuilder();
        sb.append("The Linux package requirement is not satisfied in the environment."); sb.append(" ");
        sb.append("EXPECTED: "); sb.append(assertion.getExpectation().toString()); sb.append(" ");
        sb.append("FOUND:");
        // Each pattern of the assertion appears here, so an assertion with two patterns yields two
        // "is not installed" sentences.
        for(LinuxPackagePattern pattern : assertion.patterns) {
            sb.append(" The Linux package \""); sb.append(pattern.toExpression()); sb.append("\" is not installed.");
        }
        sb.append(" ");sb.append("FIX:");
        // Walks the patterns in the same order as the FOUND loop and puts one install command per
        // pattern on the same line.
        for(LinuxPackagePattern pattern : assertion.patterns) {
            sb.append(" As root user (i.e. using sudo), use yum to install the package: sudo yum install ");
            sb.append(pattern.toExpression());
        }
        return sb.toString();
    }

    public AssertionStateLevel getAssertionStateLevel() {
        return AssertionStateLevel.DISSATISFACTION;
    }

}
