/*
 * Checks that packages matching each pattern are installed, by running yum's "list installed" and
 * parsing the listing. Exact-name patterns pass whenever something is listed. Less-than patterns
 * fail as high-version if any listed package is at or above the bound. Each pattern adds its own
 * state to the result, so validate issues one yum call per pattern. parseAssertion builds patterns
 * reflectively from child elements, and main checks a single exact pattern from args[0].
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * assertion that the Linux package identified by the Linux package names is installed.
 *
 */
public class LinuxPackageInstalledAssertion implements Assertion
{

    /**
     * HashSet iteration order is unspecified, so the order of states and of description sentences
     * is not fixed.
     */
    public Collection<LinuxPackagePattern> patterns = new HashSet<>();

    @Override
    public AssertionExpectation getExpectation()
    {
        return new LinuxPackageInstalledAssertionExpectation(this);
    }

    @Override
    public Collection<AssertionState> validate()
            throws IOException
    {
        Collection<AssertionState> states = new HashSet<>();

        for (LinuxPackagePattern pattern : patterns)
        {
            if (pattern instanceof PackageLinuxPackagePattern)
            {
                PackageLinuxPackagePattern dpattern = PackageLinuxPackagePattern.class.cast(pattern);
                // The pattern's expression is passed to yum as given. --color=never and -q keep
                // the output plain for the line parser below.
                CommandResult result = Util.runCommand(new String[]{"/usr/bin/yum", "--color=never", "-q", "list", "installed", dpattern.toExpression()});
                Collection<LinuxPackage> installedPackages = parseYumListInstalledCommandResult(result);
                if (installedPackages.isEmpty())
                {
                    states.add(new MissingLinuxPackageAssertionState(this));
                }
                else
                {
                    states.add(new SatisfiedLinuxPackageAssertionState(this, installedPackages));
                }

            }
            else if (pattern instanceof LTLinuxPackagePattern)
            {
                LTLinuxPackagePattern dpattern = LTLinuxPackagePattern.class.cast(pattern);
                // Only the name is queried, so every installed version is listed and the version
                // bound is applied in Java.
                CommandResult result = Util.runCommand(new String[]{"/usr/bin/yum", "--color=never", "-q", "list", "installed", dpattern.name});
                Collection<LinuxPackage> installedPackages = parseYumListInstalledCommandResult(result);
                if (installedPackages.isEmpty())
                {
                    states.add(new MissingLinuxPackageAssertionState(this));
                }
                else
                {
                    // compare returns -1 when the installed package is newer than the bound and 0
                    // when equal. For example, installed 2.1 against bound 2.0 gives -1, so the
                    // package is too high. One such package is enough to mark the whole pattern
                    // high-version.
                    boolean high = false;
                    for (LinuxPackage pack : installedPackages)
                    {
                        int q = pack.compare(new LinuxPackage(dpattern.name, null, dpattern.version, dpattern.release));
                        if (q == -1 || q == 0)
                        {
                            high = true;
                            break;
                        }
                    }
                    if (high)
                    {
                        states.add(new HighVersionLinuxPackageAssertionState(this, installedPackages));
                    }
                    else
                    {
                        states.add(new SatisfiedLinuxPackageAssertionState(this, installedPackages));
                    }
                }

            }
            else
            {
                // Only the two pattern types above can be checked; any other LinuxPackagePattern
                // aborts validation.
                throw new IllegalArgumentException();
            }
        }

        return states;
    }

    private Collection<LinuxPackage> parseYumListInstalledCommandResult(CommandResult result)
            throws IOException
    {
        Collection<LinuxPackage> packages = new HashSet<>();
        BufferedReader in = new BufferedReader(new StringReader(new String(result.out)));
        String line;
        boolean inlist = false;
        while ((line = in.readLine()) != null)
        {
            line = line.trim();
            // This message means nothing matched, and the resulting empty collection makes
            // validate report a missing package.
            if (line.equals("Error: No matching Packages to list"))
            {
                return new HashSet<>();
            }
            else if (line.equals("Installed Packages"))
            {
                // Package lines are only parsed after this header line.
                inlist = true;
            }
            else if (!inlist)
            {
                // lines before the package list header are skipped
            }
            else
            {
                // Greedy groups split the first column at its last dot and the second at its last
                // hyphen. For example, "bash.x86_64  4.2.46-34.el7  @base" gives name bash, arch
                // x86_64, version 4.2.46 and release 34.el7. The third column must be present but
                // is not kept.
                Pattern rep = Pattern.compile("(\\S+)\\u002E(\\S+)\\s+(\\S+)-(\\S+)\\s+(\\S+)");
                Matcher rem = rep.matcher(line);
                if (rem.matches())
                {
                    String name = rem.group(1);
                    String arch = rem.group(2);
                    String ver = rem.group(3);
                    String rel = rem.group(4);
                    packages.add(new LinuxPackage(name, arch, ver, rel));
                }
                else
                {
                    // Any line after the header that does not fit the three-column form fails the
                    // whole parse.
                    throw new IOException();
                }
            }
        }

        return packages;
    }

    public static void main(String[] args)
            throws Throwable
    {
        LinuxPackageInstalledAssertion assertion = new LinuxPackageInstalledAssertion();
        // The command line supports only an exact-name pattern. The less-than form is reachable
        // only through parseAssertion.
        LinuxPackagePattern pattern = PackageLinuxPackagePattern.parse(args[0]);
        assertion.patterns.add(pattern);
        Collection<AssertionState> states = assertion.validate();
        boolean failed = false;
        for (AssertionState state : states)
        {
            System.out.println(state);
            if (state.getAssertionStateLevel() == AssertionStateLevel.DISSATISFACTION)
            {
                failed = true;
            }
        }
        if (failed)
        {
            System.exit(1);
        }
    }

    /**
     * Non-element children are skipped. Each element's tag is a class name with a public static
     * parsePattern(Element), as LTLinuxPackagePattern provides. Reflection failures, including
     * exceptions inside parsePattern, become IOException, and a wrong return type gives
     * ClassCastException. No child elements produce an assertion whose validate returns no states.
     */
    public static Assertion parseAssertion(Element assertionE)
            throws IOException
    {
        LinuxPackageInstalledAssertion assertion = new LinuxPackageInstalledAssertion();
        NodeList childNl = assertionE.getChildNodes();
        for (int i = 0, nchildN = childNl.getLength(); i < nchildN; i++)
        {
            Node childN = childNl.item(i);
            if (childN.getNodeType() == Node.ELEMENT_NODE)
            {
                Element childE = (Element) childN;
                String patternType = childE.getTagName();
                final Object obj;
                try
                {
                    final Class<?> clazz = Class.forName(patternType);
                    final Method method =
                            clazz.getMethod("parsePattern", new Class[]{Element.class});
                    obj = method.invoke(null, new Object[]{childE});
                }
                catch (ReflectiveOperationException e)
                {
                    throw new IOException(e);
                }
                LinuxPackagePattern pattern = LinuxPackagePattern.class.cast(obj);
                assertion.patterns.add(pattern);
            }
        }
        return assertion;
    }

    @Override
    public String getDescription()
    {
        // Sentences are joined with no separator, and an assertion with no patterns yields an
        // empty string.
        final StringBuilder sb = new StringBuilder();
        for (LinuxPackagePattern pattern : patterns)
        {
            sb.append("The Linux package \"");
            sb.append(pattern.toString());
            sb.append("\" should be installed.");
        }
        return sb.toString();
    }
}
