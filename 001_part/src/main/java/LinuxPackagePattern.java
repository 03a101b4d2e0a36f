/**
 * represents the pattern of a Linux package.
 */
public interface LinuxPackagePattern
{

    /**
     * Only PackageLinuxPackagePattern and LTLinuxPackagePattern are handled by validate; any other
     * implementation throws IllegalArgumentException.
     */
    String toExpression();
}
