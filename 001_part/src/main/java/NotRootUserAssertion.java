/*
 * Checks that a named user is not root by comparing the user string with "root". validate returns
 * one state: a RootUserAssertionState on a match, otherwise a SatisfiedNotRootUserAssertionState.
 * Instances come from parseAssertion on an XML element or from main on command-line arguments.
 * Both fall back to the JVM's user.name property when no user is given. main prints the states and
 * exits with status 1 on dissatisfaction.
 */
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import org.w3c.dom.Element;

public class NotRootUserAssertion implements Assertion {

    public String userUsage;
    public String user;
    
    public NotRootUserAssertion (String userUsage, String user) {
        this.userUsage=userUsage;
        this.user=user;
    }
    
    public AssertionExpectation getExpectation () {
        return new NonRootUserAssertionExpectation(this);
    }
    
    public Collection<AssertionState> validate () throws IOException {
        
        Collection<AssertionState> states=new HashSet<AssertionState>();
        
        // An exact, case-sensitive match, so only the string "root" itself counts as root.
        if (this.user.equals("root")) {
            states.add(new RootUserAssertionState(this));
        } else {
            states.add(new SatisfiedNotRootUserAssertionState(this)); }
        
        return states;

    }
    
    public static void main (String[] args) throws Throwable {
        
        String user;
        
        // args[0] is the usage text and is always read, so main needs at least one argument.
        // args[1] is the optional user name.
        if (args.length<2) {
            user=System.getProperty("user.name");
        } else {
            user=args[1];
        }
        
        NotRootUserAssertion assertion=new NotRootUserAssertion(args[0],user);
        
        Collection<AssertionState> states=assertion.validate();
        boolean failed=false;
        for (AssertionState state : states) {
            System.out.println(state);
            if (state.getAssertionStateLevel()==AssertionStateLevel.DISSATISFACTION) {failed=true;}
        }
        
        if (failed) {System.exit(1);}
        
    }
    
    public static Assertion parseAssertion (Element assertionE) throws IOException {
        
        // The usage attribute is required, and its absence raises an IOException with no message.
        // The user attribute is optional.
        if (!assertionE.hasAttribute("usage")) {throw new IOException();}
        String userUsage=assertionE.getAttribute("usage");
        String user;
        if (!assertionE.hasAttribute("user")) {
            user=System.getProperty("user.name");
        } else {
            user=assertionE.getAttribute("user"); }
        return new NotRootUserAssertion(userUsage,user);
        
    }

    public String getDescription() {
        StringBuilder sb=new StringBuilder();
        // For example, usage "installation user" gives: The installation user should not be
        // "root".
        sb.append("The "); sb.append(userUsage); sb.append(" should not be \"root\".");
        return sb.toString();
    }
    
}
