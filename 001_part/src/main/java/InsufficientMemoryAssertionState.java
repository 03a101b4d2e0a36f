/*
 * Holds the figures of a failed memory check and renders them as a message with the expected
 * requirement, the host's total memory and a fix hint. Its level is always DISSATISFACTION.
 */
import java.util.Collection;

public class InsufficientMemoryAssertionState implements AssertionState {
    public MemoryAssertion assertion;
    Collection<MemoryAssertion.MemRecord> records;
    public long minBytes;
    public long totalSpace;

    /**
     * Takes values the caller has already computed; nothing is measured here.
     */
    public InsufficientMemoryAssertionState (MemoryAssertion assertion,
            Collection<MemoryAssertion.MemRecord> records,
            long minBytes, long totalSpace) {
        this.assertion = assertion;
        this.records = records;
        this.minBytes = minBytes;
        this.totalSpace = totalSpace;
    }

    @Override
    public AssertionStateLevel getAssertionStateLevel() {
        return AssertionStateLevel.DISSATISFACTION;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("The memory requirement is not satisfied in the environment.");
        sb.append(" ");
        sb.append("EXPECTED: ");
        // The EXPECTED part is whatever the assertion's expectation object prints, and a line
        // break follows it before the FOUND part.
        sb.append(assertion.getExpectation().toString());
        sb.append(System.getProperty("line.separator"));
        // totalSpace is printed as the host's total memory.
        sb.append("FOUND: The total memory is ");
        sb.append(Util.getPrettySize(totalSpace));
        sb.append(" bytes.");
        sb.append(" ");
        sb.append("FIX: Procure or allocate more memory for this host.");

        return sb.toString();
    }
}
