/**
 * the condition on a Linux kernel parameter value.
 */
public interface LinuxKernelParameterCondition
{

    /**
     * Receives the trimmed sysctl output and returns true if it is acceptable.
     */
    boolean satisfiedBy(String value);
}
