/**
 * Failure state produced when the checked user is root, and it always reports dissatisfaction. Its
 * message combines the assertion's expectation, the usage text as the finding, and advice to use a
 * non-root user.
 */
public class RootUserAssertionState implements AssertionState {

    public NotRootUserAssertion assertion;

    public RootUserAssertionState(NotRootUserAssertion assertion) {
        this.assertion=assertion;
    }

    public AssertionStateLevel getAssertionStateLevel() {
        return AssertionStateLevel.DISSATISFACTION;
    }

    public String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append("The non-root user requirement is not satisfied in the environment."); sb.append(" ");
        sb.append("EXPECTED: "); sb.append(assertion.getExpectation().toString()); sb.append(" ");
        // For usage "installation user", this reads: FOUND: The installation user is "root".
        sb.append("FOUND: "); sb.append("The "); sb.append(assertion.userUsage); sb.append(" is \"root\"."); sb.append(" ");
        sb.append("FIX: "); sb.append("Use a non-root user.");
        return sb.toString();
    }

}
