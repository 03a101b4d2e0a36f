/*
 * Runs a single package check for gcc-c++ through the shared Assertion interface and prints the
 * merged set of resulting states.
 */
import java.util.Collection;
import java.util.HashSet;

public class Test {
	public static void main(String[] args) throws Throwable {
		Collection<Assertion> assertions = new HashSet<Assertion>();
		LinuxPackageInstalledAssertion assertion1 = new LinuxPackageInstalledAssertion();
		LinuxPackagePattern pattern = PackageLinuxPackagePattern.parse("gcc-c++");
		assertion1.patterns.add(pattern);
		assertions.add(assertion1);
		Collection<AssertionState> states = new HashSet<AssertionState>();
		for(Assertion assertion : assertions){
			// States from every assertion go into one HashSet, so the print order is not fixed.
			states.addAll(assertion.validate());
		}
		System.out.println(states);
	}
}
