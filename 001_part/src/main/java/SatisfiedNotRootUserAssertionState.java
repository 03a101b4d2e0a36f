/**
 * Describes a met non-root user requirement: it holds the checked assertion and always reports
 * SATISFACTION. Its toString joins the assertion's expectation with the assertion's userUsage and
 * user fields, with the user in double quotes.
 */
public class SatisfiedNotRootUserAssertionState implements AssertionState {
	public NotRootUserAssertion assertion;
	public SatisfiedNotRootUserAssertionState(NotRootUserAssertion assertion) {
		this.assertion = assertion;
	}
	@Override
	public AssertionStateLevel getAssertionStateLevel() {
		return AssertionStateLevel.SATISFACTION;
	}
	@Override
	public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("The non-root user requirement is satisfied in the environment.");
      sb.append(" ");
      sb.append("EXPECTED: ");
      sb.append(this.assertion.getExpectation().toString());
      sb.append(" ");
      sb.append("FOUND: The ");
      sb.append(this.assertion.userUsage);
      sb.append(" is \"");
      sb.append(this.assertion.user);
      sb.append("\".");
      return sb.toString();
	}

}
