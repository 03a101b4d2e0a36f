/**
 * Reports an unmet shell limit requirement, built by ShellLimitAssertion.validate when the
 * condition rejects the trimmed ulimit output. The level is always DISSATISFACTION. toString
 * prints the expectation, that output in quotes and a FIX hint about ulimit and
 * /etc/security/limits.conf.
 */
public class WrongShellLimitValueAssertionState implements AssertionState {
	public ShellLimitAssertion assertion;
	public String value;
	public WrongShellLimitValueAssertionState(ShellLimitAssertion assertion, String value) {
		this.assertion = assertion;
		this.value = value;
	}
	@Override
	public AssertionStateLevel getAssertionStateLevel() {
		return AssertionStateLevel.DISSATISFACTION;
	}
	@Override
	public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("The shell limit value requirement is not satisfied in the environment.");
      sb.append(" ");
      sb.append("EXPECTED: ");
      sb.append(this.assertion.getExpectation().toString());
      sb.append(" ");
      sb.append("FOUND: The shell limit value is \"");
      sb.append(this.value);
      sb.append("\".");
      sb.append(" ");
      sb.append("FIX: As root user (i.e. using sudo), use the built-in shell command 'ulimit' and/or modify /etc/security/limits.conf as appropriate.");
      return sb.toString();
	}
}
