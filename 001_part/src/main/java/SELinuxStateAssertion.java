/*
 * Checks the current SELinux mode against an allowed set. validate runs /usr/sbin/getenforce,
 * turns its trimmed output into a SELinuxState and returns a single state. That state is satisfied
 * only when the set contains the mode. The allowed set comes from state child elements in XML via
 * parseAssertion, or from command-line arguments in main. main prints each state and exits with
 * status 1 on dissatisfaction.
 */
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SELinuxStateAssertion implements Assertion {

    public Collection<SELinuxState> sestates;
    
    public SELinuxStateAssertion (Collection<SELinuxState> sestates) {
        this.sestates=sestates;
    }
    
    public AssertionExpectation getExpectation () {
        return new SELinuxStateAssertionExpectation(this);
    }

    public Collection<AssertionState> validate() throws IOException {

        Collection<AssertionState> states=new HashSet<AssertionState>();
        
        CommandResult result=Util.runCommand(new String[] {"/usr/sbin/getenforce"});
        SELinuxState currentState=parseSELinuxStateCommandResult(result);

        // An empty allowed set makes every mode a dissatisfaction.
        if (!sestates.contains(currentState)) {
            states.add(new WrongSELinuxStateAssertionState(this,currentState));
        } else {
            states.add(new SatisfiedSELinuxStateAssertionState(this,currentState)); }
        
        return states;
        
    }
    
    private SELinuxState parseSELinuxStateCommandResult (CommandResult result) {
        // Trimming drops the trailing newline, so output "Enforcing\n" becomes Enforcing. Text
        // that is not an exact constant name makes valueOf throw IllegalArgumentException out of
        // validate.
        return SELinuxState.valueOf(new String(result.out).trim()); }
    
    public static void main (String[] args) throws Throwable {
        
        Collection<SELinuxState> sestates=new HashSet<SELinuxState>();
        // Each argument must be an exact constant name. With no arguments the set is empty and any
        // mode fails.
        for (String arg : args) {
            sestates.add(SELinuxState.valueOf(arg));
        }
        
        SELinuxStateAssertion assertion=new SELinuxStateAssertion(sestates);
        
        Collection<AssertionState> states=assertion.validate();
        boolean failed=false;
        for (AssertionState state : states) {
            System.out.println(state);
            if (state.getAssertionStateLevel()==AssertionStateLevel.DISSATISFACTION) {failed=true;}
        }
        
        if (failed) {System.exit(1);}
        
    }    

    public static Assertion parseAssertion (Element assertionE) throws IOException {
        
        Collection<SELinuxState> sestates=new HashSet<SELinuxState>();
        
        NodeList childNl=assertionE.getChildNodes();
        int nchildN=childNl.getLength();
        // Only element children are examined, so text and comment nodes between elements are
        // skipped, and other tag names are ignored.
        for (int i=0;i<nchildN;i++) {
            
            Node childN=childNl.item(i);
            
            if (childN.getNodeType()==Element.ELEMENT_NODE) {
                
                Element childE=(Element)childN;
                
                if (childE.getTagName().equals("state")) {
                    // The text content is passed to valueOf untrimmed, so whitespace around the
                    // value, as in pretty-printed XML, makes it throw.
                    String stateString=childE.getTextContent();
                    SELinuxState state=SELinuxState.valueOf(stateString);
                    sestates.add(state);
                }
                
            }
            
        }

        return new SELinuxStateAssertion(sestates);
        
    }

    public String getDescription() {
        StringBuilder sb=new StringBuilder();
        // The set prints in HashSet order, for example ["[Enforcing, Permissive]"] or the reverse.
        sb.append("The SE Linux state should be one of \""); sb.append(sestates.toString()); sb.append("\".");
        return sb.toString();
    }

}
