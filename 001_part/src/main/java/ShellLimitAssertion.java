/*
 * Checks one shell resource limit against a condition. validate runs ulimit in a bash child
 * process with the policy and resource option letters, trims the output and hands the text to the
 * condition, yielding a single satisfied or wrong state. parseAssertion builds an instance from an
 * XML element, loading the condition class named by the child tag through reflection. main builds
 * an instance from command-line arguments and exits with status 1 when the check fails.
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

public class ShellLimitAssertion implements Assertion {
	public ShellLimitResource resource;
	public ShellLimitPolicy policy;
	public LinuxKernelParameterCondition condition;
	public ShellLimitAssertion(ShellLimitResource resource, ShellLimitPolicy policy, LinuxKernelParameterCondition condition) {
		this.resource = resource;
		this.policy = policy;
		this.condition = condition;
	}
	public AssertionExpectation getExpectation() {
		return new ShellLimitAssertionExpectation(this);
	}
	public Collection<AssertionState> validate() throws IOException {
		Collection<AssertionState> states = new HashSet<AssertionState>();
		// The policy option comes before the resource option, so option strings H and n would run
		// ulimit -Hn.
		CommandResult result = Util.runCommand(new String[] { "/bin/bash", "-c", "ulimit -"+this.policy.option+this.resource.option, });
		String value = parseGetShellLimitCommandResult(result);
		// The set always ends up with exactly one state: the wrong one when the condition rejects
		// the output, otherwise the satisfied one.
		if(!condition.satisfiedBy(value)){
			states.add(new WrongShellLimitValueAssertionState(this, value));
		}
		else {
			states.add(new SatisfiedShellLimitValueAssertionState(this, value));
		}
		return states;
	}
	private String parseGetShellLimitCommandResult(CommandResult result) throws IOException{
		return new String(result.out).trim();
	}
	/**
	 * Only the exact form >= N is accepted, so ">= 1024" gives a GTETCondition of 1024. Anything
	 * else, including extra spaces or a number beyond int range, throws IllegalArgumentException.
	 */
	private static LinuxKernelParameterCondition parseCondition(String v) {
		Pattern p = Pattern.compile(">= (\\d+)");
		Matcher m = p.matcher(v);
		if(m.matches()){
			return new GTETCondition(Integer.parseInt(m.group(1)));
		}
		throw new IllegalArgumentException();
	}
	/**
	 * Expects three arguments: a resource enum name, a policy enum name and a condition string
	 * such as ">= 1024". It prints each state and exits with 1 only on dissatisfaction; otherwise
	 * it returns normally.
	 */
	public static void main(String[] args) throws Throwable {
		ShellLimitAssertion assertion = new ShellLimitAssertion(ShellLimitResource.valueOf(args[0]), ShellLimitPolicy.valueOf(args[1]), parseCondition(args[2]));
		Collection<AssertionState> states = assertion.validate();
		boolean failed = false;
		for(AssertionState state : states) {
			System.out.println(state);
			if(state.getAssertionStateLevel() == AssertionStateLevel.DISSATISFACTION)
				failed = true;
		}
		if(failed)
			System.exit(1);
	}
	/**
	 * Both the resource and policy attributes are required, and a missing one raises IOException.
	 * Their values must be enum constant names, or valueOf throws IllegalArgumentException.
	 */
	public static Assertion parseAssertion(Element assertionElement) throws IOException {
		String resource;
		if(assertionElement.hasAttribute("resource")) {
			resource = assertionElement.getAttribute("resource");
		}
		else {
			throw new IOException();
		}
		String policy;
		if(assertionElement.hasAttribute("policy")) {
			policy = assertionElement.getAttribute("policy");
		}
		else {
			throw new IOException();
		}
		LinuxKernelParameterCondition cond = null;
		NodeList childNodes = assertionElement.getChildNodes();
		// Every child element is read as a condition and non-element nodes are skipped; when
		// several elements exist, the last one wins.
		for(int x = 0, c = childNodes.getLength(); x < c; x++) {
			Node childNode = childNodes.item(x);
			if(childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element)childNode;
				String conditionType = childElement.getTagName();
				try {
					// The tag name is taken as a class name whose static parseCondition(Element)
					// method must return a LinuxKernelParameterCondition. Lookup or invocation
					// failures become IOException, and a wrong return type makes cast throw
					// ClassCastException.
					Class<?> clazz = Class.forName(conditionType);
					Method m = clazz.getMethod("parseCondition", Element.class);
					Object o = m.invoke(null, childElement);
					cond = LinuxKernelParameterCondition.class.cast(o);
				}
				catch(ReflectiveOperationException e) {
					throw new IOException(e);
				}
			}
		}
		// With no condition element, cond stays null, and this is rejected.
		if(cond == null)
			throw new IOException();
		return new ShellLimitAssertion(ShellLimitResource.valueOf(resource), ShellLimitPolicy.valueOf(policy), cond);
	}
	public String getDescription() {
      StringBuilder sb = new StringBuilder();
      sb.append("The ");
      sb.append(policy);
      sb.append(" ");
      sb.append("shell limit value for ");
      sb.append(this.resource);
      sb.append(" should be: ");
      sb.append(this.condition.toString());
      sb.append(".");
      return sb.toString();
	}
}
