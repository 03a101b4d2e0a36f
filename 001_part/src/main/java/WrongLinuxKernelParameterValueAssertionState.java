/**
 * Reports an unmet Linux kernel parameter requirement, holding the assertion and the value read as
 * text. The level is always DISSATISFACTION. toString prints the expectation, the quoted value
 * found and a FIX hint that points to sysctl and /etc/sysctl.conf as root.
 */
public class WrongLinuxKernelParameterValueAssertionState implements AssertionState {
	public LinuxKernelParameterAssertion assertion;
	public String value;
	public WrongLinuxKernelParameterValueAssertionState(LinuxKernelParameterAssertion assertion, String value) {
		this.assertion = assertion;
		this.value = value;
	}
	@Override
	public AssertionStateLevel getAssertionStateLevel() {
		return AssertionStateLevel.DISSATISFACTION;
	}
	@Override
	public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("The Linux kernel parameter value requirement is not satisfied in the environment.");
      sb.append(" ");
      sb.append("EXPECTED: ");
      sb.append(this.assertion.getExpectation().toString());
      sb.append(" ");
      sb.append("FOUND: The Linux kernel parameter value is \"");
      sb.append(this.value);
      sb.append("\".");
      sb.append(" ");
      sb.append("FIX: As root user (i.e. using sudo), use /sbin/sysctl or modify /etc/sysctl.conf as appropriate.");
      return sb.toString();
	}

}
