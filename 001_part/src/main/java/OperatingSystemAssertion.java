import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OperatingSystemAssertion implements Assertion {

	public List<Integer> versions;

	public OperatingSystemAssertion(List<Integer> versions) {
		this.versions = versions;
	}

	public AssertionExpectation getExpectation() {
		return new OperatingSystemAssertionExpectation(this);
	}

	/**
	 * Both /etc/oracle-release and /etc/redhat-release must exist, and only the first line of each
	 * is read. The RHEL checks run first and can return before any Oracle check.
	 */
	public Collection<AssertionState> validate() throws IOException {

		Collection<AssertionState> states = new HashSet<AssertionState>();

		// The environment is Oracle Linux.
		File file = new File("/etc/oracle-release");
		File fileRhel = new File("/etc/redhat-release");

		// file does not exist.
		if (!file.exists()) {
			states.add(new WrongOperatingSystemAssertionState(this));
			// If this happens, we cannot do anything about it, so return.
			return states;
		}

		if (!fileRhel.exists()) {
			states.add(new WrongOperatingSystemAssertionState(this));
			// If this happens, we cannot do anything about it, so return.
			return states;
		}

		// Read the version of oracle linux from the file
		// /etc/oracle-release
		BufferedReader in = new BufferedReader(new FileReader(file));
		String line;
		try { line = in.readLine(); } finally { in.close(); }
		// An empty file reads as an empty line, which gives a wrong-OS state below.
		line = line == null ? "" : line.trim();

		// Pattern for the version of oracle linux
		Pattern regex = Pattern.compile("(.*) release (\\d+)\\u002E(\\d+).*");
		// Confirm the version of oracle linux
		Matcher matcher = regex.matcher(line);
		if (!matcher.matches()) {
			states.add(new WrongOperatingSystemAssertionState(this));
			return states;
		}

		// Obtain the major and minor version of oracle linux
		String distName = matcher.group(1);
		// Example: "Oracle Linux Server release 7.4" gives the name "Oracle Linux Server", major 7
		// and minor 4. A line without "release N.N" yields a wrong-OS state instead.
		String majVerString = matcher.group(2);
		String minVerString = matcher.group(3);

		// A digit run beyond int range makes parseInt throw NumberFormatException.
		int majVer = Integer.parseInt(majVerString);
		int minVer = Integer.parseInt(minVerString);

		// Obtain the major and minor version as per the application. These will be obtained from the XML file.
		int majorVersionOfApplication = 0, minorVersionOfApplication = 0;

		// Index 0 is the major and index 1 the minor version. With fewer than two entries the
		// minimum stays 0.0, so any 5, 6 or 7 release passes the version checks.
		if (this.versions != null) {
			if (versions.size() > 1) {
				majorVersionOfApplication = this.versions.get(0);
				minorVersionOfApplication = this.versions.get(1);
			}
		}
		
		
		
		BufferedReader inRhel = new BufferedReader(new FileReader(fileRhel));
		String lineRhel;
		try { lineRhel = inRhel.readLine(); } finally { inRhel.close(); }
		lineRhel = lineRhel == null ? "" : lineRhel.trim();

		// Pattern for the version of RHEL
		Pattern regexRhel = Pattern.compile("(.*) release (\\d+)\\u002E(\\d+).*");
		// Confirm the version of RHEL
		Matcher matcherRhel = regex.matcher(lineRhel);
		if (!matcherRhel.matches()) {
			states.add(new WrongOperatingSystemAssertionState(this));
			return states;
		}

		// Obtain the major and minor version of RHEL
		String distNameRhel = matcherRhel.group(1);
		String majVerStringRhel = matcherRhel.group(2);
		String minVerStringRhel = matcherRhel.group(3);

		int majVerRhel = Integer.parseInt(majVerStringRhel);
		int minVerRhel = Integer.parseInt(minVerStringRhel);
		
		
		// Obtain the architecture.
		CommandResult result = Util.runCommand(new String[] { "/bin/uname",
				"-m" });
		// A non-zero exit from uname -m aborts validation with an IOException rather than a state.
		if (result.exitCode != 0) {
			throw new IOException();
		}

		String arch = new String(result.out).trim();
		
		// Checks for RHEL
		
		if(!distNameRhel.equals("Red Hat Enterprise Linux Server")) {
			states.add(new WrongOperatingSystemAssertionState(this, distNameRhel, majVerRhel, minVerRhel, arch));
			return states;
		}
		
		//Check that the versions of RHEL are good.
		
		if (majVerRhel != 6 && majVerRhel != 5 && majVerRhel != 7) {
			states.add(new WrongOperatingSystemAssertionState(this, distNameRhel, majVerRhel, minVerRhel, arch));
			// If this happens, we cannot do anything about it, so return.
			return states;
		}

		// Worked example with 7.4 required: 6.9 fails here on the major part and 7.3 fails on the
		// minor part below. 8.0 was already rejected as not 5, 6 or 7.
		if (majVerRhel < majorVersionOfApplication) {
			states.add(new WrongOperatingSystemAssertionState(this, distNameRhel, majVerRhel, minVerRhel, arch));
			// If this happens, we cannot do anything about it, so return.
			return states;
		}

		if (majVerRhel == majorVersionOfApplication && minVerRhel < minorVersionOfApplication) {
			states.add(new WrongOperatingSystemAssertionState(this, distNameRhel, majVerRhel, minVerRhel, arch));
			// If this happens, we cannot do anything about it, so return.
			return states;
		}

		
		// Checks for Oracle
		
		// Check that the dist is Oracle Linux.
		if (!distName.equals("Oracle Linux Server")) {
			states.add(new WrongOperatingSystemAssertionState(this, distName,
					majVer, minVer, arch));
			return states;
		}

		// Check that the clients version is equal to or
		// greater than the required versions. Also less than or equal to 7
		if (majVer != 6 && majVer != 5 && majVer != 7) {
			states.add(new WrongOperatingSystemAssertionState(this, distName,
					majVer, minVer, arch));
			// If this happens, we cannot do anything about it, so return.
			return states;
		}

		if (majVer < majorVersionOfApplication) {
			states.add(new WrongOperatingSystemAssertionState(this, distName,
					majVer, minVer, arch));
			// If this happens, we cannot do anything about it, so return.
			return states;
		}

		if (majVer == majorVersionOfApplication && minVer < minorVersionOfApplication) {
			states.add(new WrongOperatingSystemAssertionState(this, distName,
					majVer, minVer, arch));
			// If this happens, we cannot do anything about it, so return.
			return states;
		}

		// Arch must be 64-bit Intel.
		if (!arch.equals("x86_64")) {
			// The uname -m output must match exactly. This is reached only after both the RHEL and
			// the Oracle version checks have passed.
			states.add(new WrongOperatingSystemAssertionState(this, distName,
					majVer, minVer, arch));
			// If this happens, we cannot do anything about it, so return.
			return states;
		}

		// Now by this point almost all checks have been done.
		states.add(new SatisfiedOperatingSystemAssertionState(this, distName,
				majVer, minVer, arch));

		return states;

	}

	/**
	 * Checks against a fixed requirement of 7.4. Exits 1 if any state is a failure and otherwise
	 * returns normally.
	 */
	public static void main(String[] args) throws Throwable {
		List<Integer> appVersions = new ArrayList<Integer>();
		int majorV = 7;
		int minorV = 4;
		
		appVersions.add(majorV);
		appVersions.add(minorV);
		OperatingSystemAssertion assertion = new OperatingSystemAssertion(
				appVersions);

		Collection<AssertionState> states = assertion.validate();

		boolean failed = false;
		for (AssertionState state : states) {
			System.out.println(state);
			if (state.getAssertionStateLevel() == AssertionStateLevel.DISSATISFACTION) {
				failed = true;
			}
		}

		if (failed) {
			System.exit(1);
		}

	}

	/**
	 * Versions are appended in document order, so majorVersion must come before minorVersion to
	 * land at index 0. Text content is not trimmed, so whitespace or a non-digit makes
	 * Integer.valueOf throw NumberFormatException. Other child elements are ignored.
	 */
	public static Assertion parseAssertion(Element assertionE)
			throws IOException {

		List<Integer> versions = new ArrayList<Integer>();

		NodeList childNl = assertionE.getChildNodes();

		int nchildN = childNl.getLength();

		for (int i = 0; i < nchildN; i++) {

			Node childN = childNl.item(i);

			if (childN.getNodeType() == Element.ELEMENT_NODE) {

				Element childE = (Element) childN;

				if (childE.getTagName().equals("majorVersion") || childE.getTagName().equals("minorVersion")) {

					if (childE.getTagName().equals("majorVersion")) {
			            Integer majorVersion = Integer.valueOf(childE.getTextContent());
			            versions.add(majorVersion);
			        }

			        if (childE.getTagName().equals("minorVersion")) {
			            Integer minorVersion = Integer.valueOf(childE.getTextContent());
			            versions.add(minorVersion);
			        }

				}

			}

		}
		return new OperatingSystemAssertion(versions);
	}

	/**
	 * Shows the same 0.0 default as validate when fewer than two versions were parsed.
	 */
	public String getDescription() {
		StringBuilder sb = new StringBuilder();

		int majorVersionOfApplication = 0, minorVersionOfApplication = 0;

		if (this.versions != null) {
			if (versions.size() > 1) {
				majorVersionOfApplication = this.versions.get(0);
				minorVersionOfApplication = this.versions.get(1);
			}
		}

		sb.append("The operating system should be Oracle Linux (version "
				+ majorVersionOfApplication + "." + minorVersionOfApplication
				+ "), 64-bit Intel.");
		return sb.toString();
	}

}
