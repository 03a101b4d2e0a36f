/*
 * Checks that an account's login shell matches an expected program. validate looks the account up
 * with getent passwd, reads the shell field from the output and returns a set holding one state.
 * That state is either a wrong-shell state carrying the shell that was found, or a satisfied
 * state. Instances come from three command-line arguments in main or from an XML element in
 * parseAssertion.
 */
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import org.w3c.dom.Element;

public class DefaultShellAssertion implements Assertion {
    public String user;
    public String userUsage;
    public File shellProgram;

    public DefaultShellAssertion(String user, String userUsage, File shellProgram) {
        this.user = user;
        this.userUsage = userUsage;
        this.shellProgram = shellProgram;
    }

    @Override
    public AssertionExpectation getExpectation() {
        return new DefaultShellAssertionExpectation(this);
    }

    @Override
    public Collection<AssertionState> validate() throws IOException {
        Collection<AssertionState> states = new HashSet<AssertionState>();

        // For an unknown account getent exits with a non-zero status, which makes the parser throw
        // an IOException out of validate.
        CommandResult result = Util.runCommand(new String[] {"/usr/bin/getent", "passwd", user });

        File defaultShellProgram = parseGetPasswdEntryCommandResult(result);

        // File.equals compares path strings, so "/bin/bash" and "/usr/bin/bash" count as different
        // even when one links to the other.
        if(!defaultShellProgram.equals(shellProgram)) {
            states.add(new WrongDefaultShellAssertionState(this,defaultShellProgram));
        } else {
            states.add(new SatisfiedDefaultShellAssertionState(this,defaultShellProgram));
        }

        return states;
    }

    private File parseGetPasswdEntryCommandResult(CommandResult result) throws IOException {
        if(result.exitCode != 0) {
            throw new IOException();
        }

        // A passwd line has seven colon-separated fields and the shell is the last, at index 6.
        // For "svc:x:1001:1001::/home/svc:/bin/bash" this yields /bin/bash, after trim has removed
        // the trailing newline.
        return new File(new String(result.out).trim().split(":")[6]);
    }

    public static void main(String args[]) throws Throwable {
        DefaultShellAssertion assertion = new DefaultShellAssertion(args[0], args[1], new File(args[2]));

        Collection<AssertionState> states = assertion.validate();

        boolean failed = false;
        
        for(AssertionState state : states) {
            System.out.println(state);
            if(state.getAssertionStateLevel()==AssertionStateLevel.DISSATISFACTION) {
                failed = true;
            }
        }

        // Exit status 1 means at least one state was a dissatisfaction; otherwise main returns
        // normally.
        if(failed) {
            System.exit(1);
        }
    }

    /**
     * The user, usage and shell attributes are all required; any missing one raises an IOException
     * without a message.
     */
    public static Assertion parseAssertion(Element assertionE) throws IOException {

        if (!assertionE.hasAttribute("user")) {
            throw new IOException();
        }

        String user = assertionE.getAttribute("user");

        if (!assertionE.hasAttribute("usage")) {
            throw new IOException();
        }

        String userUsage = assertionE.getAttribute("usage");

        if (!assertionE.hasAttribute("shell")) {
            throw new IOException();
        }

        String shellString = assertionE.getAttribute("shell");

        File shell = new File(shellString);

        return new DefaultShellAssertion(user, userUsage, shell);
    }

    @Override
    public String getDescription() {
        StringBuilder sb = new StringBuilder();

        sb.append("The default shell for ");
        sb.append(userUsage);
        sb.append(" should be \"");
        sb.append(shellProgram.getAbsolutePath());
        sb.append("\".");

        return sb.toString();
    }
}
