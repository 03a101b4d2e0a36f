/*
 * Checks one kernel parameter against a condition by running sysctl and testing the trimmed
 * output. validate always yields exactly one state, either wrong-value or satisfied. An assertion
 * is built either by parseAssertion from an XML element or by main from the command line.
 * parseAssertion loads the condition class named by the child element's tag. main prints every
 * state and exits with status 1 if any is a dissatisfaction.
 */
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * assertion that the Linux kernel parameter has a value that satisfies
 * the specified condition.
 */
public class LinuxKernelParameterAssertion implements Assertion
{

    public String parameterName;

    public LinuxKernelParameterCondition condition;

    public LinuxKernelParameterAssertion(String parameterName, LinuxKernelParameterCondition condition)
    {
        this.parameterName = parameterName;
        this.condition = condition;
    }

    @Override
    public AssertionExpectation getExpectation()
    {
        return new LinuxKernelParameterAssertionExpectation(this);
    }

    @Override
    public Collection<AssertionState> validate()
            throws IOException
    {
        Collection<AssertionState> states = new HashSet<>();
        // The -n flag makes sysctl print only the value, without the parameter name. For example,
        // the output might be "65536" followed by a newline.
        final CommandResult result = Util.runCommand(new String[]{"/sbin/sysctl", "-n", parameterName});

        // The value is stdout decoded with the platform charset and trimmed. A multi-value
        // parameter keeps its inner whitespace, for example "4096\t87380".
        final String value = parseGetKernelParameterCommandResult(result);
        // The condition alone decides between the two states. No exit status or error output is
        // consulted here.
        if (!condition.satisfiedBy(value))
        {
            states.add(new WrongLinuxKernelParameterValueAssertionState(this, value));
        }
        else
        {
            states.add(new SatisfiedLinuxKernelParameterValueAssertionState(this, value));
        }
        return states;
    }

    private String parseGetKernelParameterCommandResult(CommandResult result)
            throws IOException
    {
        return new String(result.out).trim();
    }

    private static LinuxKernelParameterCondition parseCondition(String value)
    {
        // Only the exact form ">= N" with a single space is accepted, because matches() must cover
        // the whole string. For example, ">= 65536" gives GTETCondition(65536). Anything else
        // throws IllegalArgumentException. Digits beyond int range throw NumberFormatException.
        Pattern pattern = Pattern.compile(">= (\\d+)");
        Matcher matcher = pattern.matcher(value);
        if (matcher.matches())
        {
            return new GTETCondition(Integer.parseInt(matcher.group(1)));
        }
        throw new IllegalArgumentException();
    }

    public static void main(String[] args)
            throws Throwable
    {
        // args[0] is the parameter name and args[1] the condition text.
        LinuxKernelParameterAssertion assertion =
                new LinuxKernelParameterAssertion(args[0], parseCondition(args[1]));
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

    public static Assertion parseAssertion(Element assertionE)
            throws IOException
    {
        if (!assertionE.hasAttribute("param"))
        {
            throw new IOException();
        }
        final String param = assertionE.getAttribute("param");
        LinuxKernelParameterCondition cond = null;
        NodeList childNl = assertionE.getChildNodes();
        // Text and comment nodes are skipped. Each element's tag name is loaded as a class name
        // and must have a public static parseCondition(Element). If several condition elements are
        // present, the last one overwrites the earlier ones.
        for (int i = 0, nchildN = childNl.getLength(); i < nchildN; i++)
        {
            Node childN = childNl.item(i);
            if (childN.getNodeType() == Node.ELEMENT_NODE)
            {
                Element childE = (Element) childN;
                String condType = childE.getTagName();
                final Object obj;
                try
                {
                    final Class<?> clazz = Class.forName(condType);
                    final Method method =
                            clazz.getMethod("parseCondition", new Class[]{Element.class});
                    obj = method.invoke(null, new Object[]{childE});
                }
                catch (ReflectiveOperationException e)
                {
                    throw new IOException(e);
                }
                // The cast throws ClassCastException if the class returns something that is not a
                // LinuxKernelParameterCondition.
                cond = LinuxKernelParameterCondition.class.cast(obj);
            }
        }
        // An element with no child elements has no condition and is rejected.
        if (cond == null)
        {
            throw new IOException();
        }
        return new LinuxKernelParameterAssertion(param, cond);
    }

    @Override
    public String getDescription()
    {
        // Produces the same text as LinuxKernelParameterAssertionExpectation.toString.
        final StringBuilder sb = new StringBuilder();
        sb.append("The Linux kernel parameter value for parameter ");
        sb.append(this.parameterName);
        sb.append(" should be: ");
        sb.append(condition.toString());
        sb.append(".");
        return sb.toString();
    }
}
