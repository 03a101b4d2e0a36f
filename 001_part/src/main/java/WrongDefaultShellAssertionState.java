/*
 * Reports an unmet default shell requirement: it keeps the assertion and the shell program found,
 * and always reports DISSATISFACTION. toString gives the expectation, the shell found and a FIX
 * hint about chsh.
 */
import java.io.File;

public class WrongDefaultShellAssertionState implements AssertionState {
	public DefaultShellAssertion assertion;
	public File defaultShellProgram;
	public WrongDefaultShellAssertionState(DefaultShellAssertion assertion, File defaultShellProgram) {
		this.assertion = assertion;
		this.defaultShellProgram = defaultShellProgram;
	}
	@Override
	public AssertionStateLevel getAssertionStateLevel() {
		return AssertionStateLevel.DISSATISFACTION;
	}
	@Override
	public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("The default shell requirement is not satisfied in the environment.");
      sb.append(" ");
      sb.append("EXPECTED: ");
      sb.append(this.assertion.getExpectation().toString());
      sb.append(" ");
      sb.append("FOUND: ");
      sb.append("The default shell is \"");
      // getAbsolutePath resolves a relative File against the working directory, so the full path
      // is always shown.
      sb.append(this.defaultShellProgram.getAbsolutePath());
      sb.append("\".");
      sb.append(" ");
      sb.append("FIX: As root user (i.e. using sudo), use /usr/bin/chsh (for local users) or contact your user administrator for a change.");
      return sb.toString();
	}

}
