/**
 * Renders the expected outcome of an executable-directory check as a sentence giving the tested
 * directory's absolute path, taken from the wrapped assertion.
 */
public class ExecutableFromDirectoryAssertionExpectation implements AssertionExpectation {
    public ExecutableFromDirectoryAssertion assertion;

    public ExecutableFromDirectoryAssertionExpectation(ExecutableFromDirectoryAssertion assertion) {
        this.assertion = assertion;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("Programs in the following directory should be executable: ");
        sb.append(assertion.directory.getAbsolutePath());
        sb.append(".");

        return sb.toString();
    }
}
