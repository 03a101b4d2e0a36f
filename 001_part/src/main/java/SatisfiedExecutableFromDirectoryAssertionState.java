/**
 * Success state for the executable-from-directory requirement that always reports satisfaction.
 * Its message joins the assertion's expectation to a fixed finding that programs in the directory
 * are executable.
 */
public class SatisfiedExecutableFromDirectoryAssertionState implements AssertionState {

    public ExecutableFromDirectoryAssertion assertion;

    public SatisfiedExecutableFromDirectoryAssertionState(ExecutableFromDirectoryAssertion assertion) {
        this.assertion=assertion;
    }

    public AssertionStateLevel getAssertionStateLevel() {
        return AssertionStateLevel.SATISFACTION;
    }

    public String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append("The executable from directory requirement is satisfied in the environment."); sb.append(" ");
        // The expectation is asked of the assertion each time, so the message follows the
        // assertion's current settings.
        sb.append("EXPECTED: "); sb.append(assertion.getExpectation().toString()); sb.append(" ");
        sb.append("FOUND: "); sb.append("Programs in the directory are executable.");
        return sb.toString();
    }
    
}
