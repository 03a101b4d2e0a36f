/**
 * Renders a shell limit assertion's expectation as one sentence built from its policy, resource
 * and condition, in the form: The <policy> shell limit value for <resource> should be:
 * <condition>. The wording matches ShellLimitAssertion.getDescription.
 */
public class ShellLimitAssertionExpectation implements AssertionExpectation {
	public ShellLimitAssertion assertion;
	public ShellLimitAssertionExpectation(ShellLimitAssertion assertion) {
		this.assertion = assertion;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("The ");
		sb.append(this.assertion.policy);
      sb.append(" ");
      sb.append("shell limit value for ");
      sb.append(this.assertion.resource);
      sb.append(" should be: ");
      sb.append(this.assertion.condition.toString());
      sb.append(".");
      return sb.toString();
	}

}
