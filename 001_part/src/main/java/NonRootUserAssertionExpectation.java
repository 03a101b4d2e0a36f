/**
 * Expectation text for a NotRootUserAssertion: toString reads the assertion's userUsage, so
 * "installation user" gives The installation user should not be "root".
 */
public class NonRootUserAssertionExpectation implements AssertionExpectation {

    public NotRootUserAssertion assertion;

    public NonRootUserAssertionExpectation(NotRootUserAssertion assertion) {
        this.assertion = assertion;
    }

    public String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append("The "); sb.append(assertion.userUsage); sb.append(" should not be \"root\".");
        return sb.toString();
    }
}
