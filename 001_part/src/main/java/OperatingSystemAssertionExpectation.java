/**
 * Expectation text for the operating system requirement, taken unchanged from the assertion's
 * getDescription, so the two read the same.
 */
public class OperatingSystemAssertionExpectation implements
		AssertionExpectation {

	public OperatingSystemAssertion assertion;

	public OperatingSystemAssertionExpectation(OperatingSystemAssertion assertion) {
		this.assertion = assertion;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(assertion.getDescription());

		return sb.toString();
	}

}
