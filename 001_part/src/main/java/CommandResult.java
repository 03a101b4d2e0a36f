/**
 * Exit code and merged output of a command run by Util.runCommand.
 */
public class CommandResult {

    public int exitCode;
    public byte[] out;

    public CommandResult(int exitCode, byte[] out) {
        this.exitCode = exitCode;
        this.out = out;
    }
}
