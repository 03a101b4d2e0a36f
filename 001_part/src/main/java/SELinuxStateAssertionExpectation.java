/**
 * Expectation text for the SELinux requirement, built from the assertion's allowed set. It
 * produces the same sentence as the assertion's getDescription.
 */
public class SELinuxStateAssertionExpectation implements AssertionExpectation {

    public SELinuxStateAssertion assertion;

    public SELinuxStateAssertionExpectation (SELinuxStateAssertion assertion) {
        this.assertion=assertion;
    }

    public String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append("The SE Linux state should be one of \""); sb.append(assertion.sestates.toString()); sb.append("\".");
        return sb.toString();
    }
    
}
