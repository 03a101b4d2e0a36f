/**
 * Renders the kernel-parameter expectation as a sentence, reading the assertion's current
 * parameter name and condition each time it is printed.
 */
public class LinuxKernelParameterAssertionExpectation implements AssertionExpectation
{

    public LinuxKernelParameterAssertion assertion;

    public LinuxKernelParameterAssertionExpectation(LinuxKernelParameterAssertion assertion)
    {
        this.assertion = assertion;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("The Linux kernel parameter value for parameter ");
        sb.append(assertion.parameterName);
        sb.append(" should be: ");
        sb.append(assertion.condition.toString());
        sb.append(".");
        return sb.toString();
    }
}
