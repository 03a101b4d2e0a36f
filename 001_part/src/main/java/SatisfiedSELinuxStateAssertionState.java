/**
 * Describes a met SE Linux state requirement: it keeps the checked assertion and the state found,
 * and always reports SATISFACTION. Its toString prints the expectation and then the state's string
 * form in double quotes; this reads null if no state was given.
 */
public class SatisfiedSELinuxStateAssertionState implements AssertionState {
	public SELinuxStateAssertion assertion;
	public SELinuxState currentState;
	public SatisfiedSELinuxStateAssertionState(SELinuxStateAssertion assertion, SELinuxState currentState) {
		this.assertion = assertion;
		this.currentState = currentState;
	}
	@Override
	public AssertionStateLevel getAssertionStateLevel() {
		return AssertionStateLevel.SATISFACTION;
	}
	@Override
	public String toString() {
	      StringBuilder sb = new StringBuilder();
	      sb.append("The SE Linux state requirement is satisfied in the environment.");
	      sb.append(" ");
	      sb.append("EXPECTED: ");
	      sb.append(this.assertion.getExpectation().toString());
	      sb.append(" ");
	      sb.append("FOUND: The SE Linux state is \"");
	      sb.append(this.currentState);
	      sb.append("\".");
	      return sb.toString();
	}

}
