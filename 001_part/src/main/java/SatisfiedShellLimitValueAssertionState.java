/**
 * Describes a met shell limit requirement, built by ShellLimitAssertion.validate with the trimmed
 * ulimit output as its value. The level is always SATISFACTION, and toString prints the
 * assertion's expectation followed by that raw value in double quotes.
 */
public class SatisfiedShellLimitValueAssertionState implements AssertionState {
	public ShellLimitAssertion assertion;
	public String value;
	public SatisfiedShellLimitValueAssertionState(ShellLimitAssertion assertion, String value) {
		this.assertion = assertion;
		this.value = value;
	}
	@Override
	public AssertionStateLevel getAssertionStateLevel() {
		return AssertionStateLevel.SATISFACTION;
	}
	@Override
	public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("The shell limit value requirement is satisfied in the environment.");
      sb.append(" ");
      sb.append("EXPECTED: ");
      sb.append(this.assertion.getExpectation().toString());
      sb.append(" ");
      sb.append("FOUND: The shell limit value is \"");
      sb.append(this.value);
      sb.append("\".");
      return sb.toString();
	}
}
