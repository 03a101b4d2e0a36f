/*
 * Success state for the default shell requirement. It holds the shell program file that was found
 * and always reports satisfaction. Its message quotes the expectation and the file's absolute
 * path.
 */
import java.io.File;

public class SatisfiedDefaultShellAssertionState implements AssertionState {

    public DefaultShellAssertion assertion;
    
    public File defaultShellProgram;

    public SatisfiedDefaultShellAssertionState(DefaultShellAssertion assertion,
            File defaultShellProgram) {
        this.assertion = assertion;
        this.defaultShellProgram=defaultShellProgram; }

    public AssertionStateLevel getAssertionStateLevel() {
        return AssertionStateLevel.SATISFACTION; }

    public String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append("The default shell requirement is satisfied in the environment.");sb.append(" ");
        sb.append("EXPECTED: ");sb.append(assertion.getExpectation().toString());sb.append(" ");
        // getAbsolutePath resolves a relative File against the working directory, so the message
        // shows a full path even for a relative file.
        sb.append("FOUND: ");sb.append("The default shell is \""); sb.append(defaultShellProgram.getAbsolutePath()); sb.append("\".");
        return sb.toString(); }

}
