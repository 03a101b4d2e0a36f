/**
 * Reports an unmet SE Linux state requirement with the assertion and the state found. The level is
 * always DISSATISFACTION. toString prints the expectation, the quoted current state and a FIX hint
 * that names setenforce and /etc/selinux/config. It calls toString on the state directly, so the
 * state must not be null.
 */
public class WrongSELinuxStateAssertionState implements AssertionState {
	public SELinuxStateAssertion assertion;
	public SELinuxState currentState;
	public WrongSELinuxStateAssertionState(SELinuxStateAssertion assertion, SELinuxState currentState) {
		this.assertion = assertion;
		this.currentState = currentState;
	}
	@Override
	public AssertionStateLevel getAssertionStateLevel() {
		return AssertionStateLevel.DISSATISFACTION;
	}
	@Override
	public String toString() {
	      StringBuilder sb = new StringBuilder();
	      sb.append("The SE Linux state requirement is not satisfied in the environment.");
	      sb.append(" ");
	      sb.append("EXPECTED: ");
	      sb.append(this.assertion.getExpectation().toString());
	      sb.append(" ");
	      sb.append("FOUND: The SE Linux state is \"");
	      sb.append(this.currentState.toString());
	      sb.append("\".");
	      sb.append(" ");
	      sb.append("FIX: As root user (i.e. using sudo), use /usr/sbin/setenforce or modify /etc/selinux/config as appropriate.");
	      return sb.toString();
	}

}
