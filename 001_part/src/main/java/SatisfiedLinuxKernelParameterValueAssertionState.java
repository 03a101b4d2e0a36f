/**
 * Success state for a kernel parameter value requirement. It keeps the value that was found and
 * always reports satisfaction.
 */
public class SatisfiedLinuxKernelParameterValueAssertionState implements AssertionState {

    public LinuxKernelParameterAssertion assertion;

    /**
     * Quoted unchanged in the message, so a value of 4096 reads: The Linux kernel parameter value
     * is "4096".
     */
    public String value;

    public SatisfiedLinuxKernelParameterValueAssertionState(LinuxKernelParameterAssertion assertion, String value) {
        this.assertion=assertion;
        this.value=value; }

    public AssertionStateLevel getAssertionStateLevel() {
        return AssertionStateLevel.SATISFACTION; }

    public String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append("The Linux kernel parameter value requirement is satisfied in the environment.");sb.append(" ");
        sb.append("EXPECTED: ");sb.append(assertion.getExpectation().toString());sb.append(" ");
        sb.append("FOUND: ");sb.append("The Linux kernel parameter value is \""); sb.append(this.value); sb.append("\".");
        return sb.toString(); }

}
