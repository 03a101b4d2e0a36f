/*
 * Reports a met Linux package requirement. The constructor keeps the checked assertion and the
 * packages found, and getAssertionStateLevel always answers SATISFACTION. toString builds one line
 * from the assertion's expectation text, followed by each installed package in square brackets.
 */
import java.util.Collection;

public class SatisfiedLinuxPackageAssertionState implements AssertionState {
	public LinuxPackageInstalledAssertion assertion;
	public Collection<LinuxPackage> installedPackages;
	public SatisfiedLinuxPackageAssertionState(LinuxPackageInstalledAssertion assertion, Collection<LinuxPackage> installedPackages) {
		this.assertion = assertion;
		this.installedPackages = installedPackages;
	}

	@Override
	public String toString() {
	      StringBuilder sb = new StringBuilder();
      sb.append("The Linux package requirement is satisfied in the environment.");
      sb.append(" ");
      sb.append("EXPECTED: ");
      sb.append(this.assertion.getExpectation().toString());
      sb.append(" ");
      sb.append("FOUND: The Linux package(s) are installed:");
      // Each package adds a space and its bracketed text, so an empty collection leaves the
      // message ending at the colon.
      for(LinuxPackage pack : this.installedPackages) {
          sb.append(" ");
          sb.append("[");
          sb.append(pack.toString());
          sb.append("]");
      }
      return sb.toString();
	}
	@Override
	public AssertionStateLevel getAssertionStateLevel() {
		return AssertionStateLevel.SATISFACTION;
	}

}
