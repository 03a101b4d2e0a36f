/**
 * Describes a met operating system requirement, keeping the checked assertion with the detected
 * distribution name, major and minor version and architecture. The level is always SATISFACTION.
 * toString renders the expectation and then the findings, with the versions joined by a dot, so
 * major 7 and minor 4 print as version 7.4. The name and architecture appear in double quotes.
 */
public class SatisfiedOperatingSystemAssertionState implements AssertionState {
	public OperatingSystemAssertion assertion;
	public String distName;
	public int majVer;
	public int minVer;
	public String arch;
	public SatisfiedOperatingSystemAssertionState(OperatingSystemAssertion assertion, String distName, int majVer, int minVer, String arch) {
		this.assertion = assertion;
		this.distName = distName;
		this.majVer = majVer;
		this.minVer = minVer;
		this.arch = arch;
	}	
	@Override
	public AssertionStateLevel getAssertionStateLevel() {
		return AssertionStateLevel.SATISFACTION;
	}
	@Override
	public String toString() {
	      StringBuilder sb = new StringBuilder();
	      sb.append("The operating system requirement is satisfied in the environment.");
	      sb.append(" ");
	      sb.append("EXPECTED: ");
	      sb.append(this.assertion.getExpectation().toString());
	      sb.append(" ");
	      sb.append("FOUND: ");
	      sb.append("The operating system is \"");
	      sb.append(this.distName);
	      sb.append("\" at version ");
	      sb.append(this.majVer);
	      sb.append(".");
	      sb.append(this.minVer);
	      sb.append(" on architecture \"");
	      sb.append(this.arch);
	      sb.append("\".");
	      return sb.toString();
	}	
}
