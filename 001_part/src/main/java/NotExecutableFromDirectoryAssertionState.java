/**
 * Failure state for the executable-from-directory requirement that always reports dissatisfaction.
 * Its text pairs the assertion's expectation with a fixed finding and a fix that names the noexec
 * attribute.
 */
public class NotExecutableFromDirectoryAssertionState implements AssertionState {

    public ExecutableFromDirectoryAssertion assertion;

    public NotExecutableFromDirectoryAssertionState(ExecutableFromDirectoryAssertion assertion) {
        this.assertion=assertion;
    }

    public AssertionStateLevel getAssertionStateLevel() {
        return AssertionStateLevel.DISSATISFACTION;
    }

    public String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append("The executable from directory requirement is not satisfied in the environment."); sb.append(" ");
        // The expectation text comes from the assertion, so this part of the message changes with
        // it.
        sb.append("EXPECTED: "); sb.append(assertion.getExpectation().toString()); sb.append(" ");
        sb.append("FOUND: "); sb.append("Programs in the directory are not executable."); sb.append(" ");
        sb.append("FIX: "); sb.append("Remove the \"noexec\" attribute from the directory.");
        return sb.toString();
    }
    
}
