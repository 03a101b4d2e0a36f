/**
 * Renders the expected outcome of a default-shell check as a sentence that names the account and
 * the absolute path of the required shell, both read from the wrapped assertion.
 */
public class DefaultShellAssertionExpectation implements AssertionExpectation {

    public DefaultShellAssertion assertion;

    public DefaultShellAssertionExpectation (DefaultShellAssertion assertion) {
        this.assertion = assertion;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("The default shell for the user \"");
        sb.append(assertion.user);
        sb.append("\" should be \"");
        sb.append(assertion.shellProgram.getAbsolutePath());
        sb.append("\".");

        return sb.toString();
    }
}
