/**
 * Reports an unmet operating system requirement. The one-argument constructor is for an
 * undetectable system: it sets the name and architecture to null and both versions to -1, while
 * the five-argument form keeps the detected values. toString branches only on a null distName. In
 * that case it says the system is assumed to be outside the requirements; otherwise it prints the
 * quoted name, the version as major.minor (such as 6.9) and the quoted architecture. Both branches
 * end with the same FIX hint, and the level is always DISSATISFACTION.
 */
public class WrongOperatingSystemAssertionState implements AssertionState {
	public OperatingSystemAssertion assertion;
	public String distName;
	public int majVer;
	public int minVer;
	public String arch;
	public WrongOperatingSystemAssertionState(OperatingSystemAssertion assertion) {
		this.assertion = assertion;
		this.distName = null;
		this.majVer = -1;
		this.minVer = -1;
		this.arch = null;
	}
	public WrongOperatingSystemAssertionState(OperatingSystemAssertion assertion, String distName, int majVer, int minVer, String arch) {
		this.assertion = assertion;
		this.distName = distName;
		this.majVer = majVer;
		this.minVer = minVer;
		this.arch = arch;
	}	
	@Override
	public AssertionStateLevel getAssertionStateLevel() {
		return AssertionStateLevel.DISSATISFACTION;
	}
	@Override
	public String toString() {
	      StringBuilder sb = new StringBuilder();
	      sb.append("The operating system requirement is not satisfied in the environment.");
	      sb.append(" ");
	      sb.append("EXPECTED: ");
	      sb.append(this.assertion.getExpectation().toString());
	      sb.append(" ");
	      sb.append("FOUND: ");
	      if(distName == null){
	      sb.append("The operating system is not detectable and so is assumed to be outside the acceptable requirements.");
	      }
	      else {
	      sb.append("The operating system is \"");
	      sb.append(this.distName);
	      sb.append("\" at version ");
	      sb.append(this.majVer);
	      sb.append(".");
	      sb.append(this.minVer);
	      sb.append(" on architecture \"");
	      sb.append(this.arch);
	      sb.append("\".");
	      }
	      sb.append(" ");
	      sb.append("FIX: Procure an environment that satisfies the operation system requirements stated.");
	      return sb.toString();
	}	
}
