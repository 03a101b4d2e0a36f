/**
 * Renders the package expectation as one "should be installed" sentence per pattern of the
 * assertion, joined without separators.
 */
public class LinuxPackageInstalledAssertionExpectation implements AssertionExpectation
{

    public LinuxPackageInstalledAssertion assertion;

    public LinuxPackageInstalledAssertionExpectation(LinuxPackageInstalledAssertion assertion)
    {
        this.assertion = assertion;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        for (LinuxPackagePattern pattern : assertion.patterns)
        {
            sb.append("The Linux package \"");
            sb.append(pattern.toString());
            sb.append("\" should be installed.");
        }
        return sb.toString();
    }
}
