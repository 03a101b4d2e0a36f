import java.io.IOException;

import org.w3c.dom.Element;

/**
 * a pattern for Linux packages with the specified name whose version/release
 * is less than the specified version/release.
 */
public class LTLinuxPackagePattern implements LinuxPackagePattern
{

    /**
     * release is null when the XML element has no release attribute.
     */
    public String name;
    public String version;
    public String release;

    public LTLinuxPackagePattern(String name, String version, String release)
    {
        this.name = name;
        this.version = version;
        this.release = release;
    }

    @Override
    public String toExpression()
    {
        // Architecture is left null, so the expression is name-version-release, or name-version
        // when release is null; for example foo, 1.2, 3 gives foo-1.2-3.
        return new LinuxPackage(name, null, version, release).toString();
    }

    @Override
    public String toString()
    {
        LinuxPackage pack = new LinuxPackage(name, null, version, release);
        return pack.name + " (version/release less than " + pack.ver + (pack.rel == null ? "" : "/" + pack.rel) + ")";
    }

    /**
     * parse a string resembling a Linux package pattern that describes a lt constraint and return a pattern.
     *
     * @param expression the Linux package pattern
     * @return parsed Linux package pattern
     */
    public static LTLinuxPackagePattern parse(String expression)
    {
        // parsePackage accepts only the full yum line form (name.arch version-release repo) and
        // throws IllegalArgumentException otherwise.
        LinuxPackage pattern = LinuxPackage.parsePackage(expression);
        if (pattern.name == null || pattern.ver == null)
        {
            throw new IllegalArgumentException();
        }
        return new LTLinuxPackagePattern(pattern.name, pattern.ver, pattern.rel);
    }

    public static LinuxPackagePattern parsePattern(Element assertionE)
            throws IOException
    {
        // The name and version attributes are required, and a missing one raises IOException with
        // no message; release is optional.
        if (!assertionE.hasAttribute("name"))
        {
            throw new IOException();
        }
        String name = assertionE.getAttribute("name");
        if (!assertionE.hasAttribute("version"))
        {
            throw new IOException();
        }
        String version = assertionE.getAttribute("version");
        String release = null;
        if (assertionE.hasAttribute("release"))
        {
            release = assertionE.getAttribute("release");
        }
        return new LTLinuxPackagePattern(name, version, release);
    }
}
