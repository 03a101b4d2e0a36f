/*
 * Holds the warning for a memory requirement that total physical memory can meet but free memory
 * cannot. Unlike the disk-space state, it stores the figures measured during validation and only
 * formats them. The message shows the expectation text, free and total memory, and a fix hint.
 */
import java.util.Collection;

public class InsufficientUsableMemoryAssertionState implements AssertionState
{

    public MemoryAssertion assertion;
    public Collection<MemoryAssertion.MemRecord> records;
    /**
     * These are the values MemoryAssertion.validate computed: the summed requirement, total
     * physical memory and free physical memory, all in bytes. toString prints only space and
     * totalSpace.
     */
    public long minBytes;
    public long totalSpace;
    public long space;

    public InsufficientUsableMemoryAssertionState(MemoryAssertion assertion, Collection<MemoryAssertion.MemRecord> records, long minBytes, long totalSpace, long space)
    {
        this.assertion = assertion;
        this.records = records;
        this.minBytes = minBytes;
        this.totalSpace = totalSpace;
        this.space = space;
    }

    @Override
    public AssertionStateLevel getAssertionStateLevel()
    {
        return AssertionStateLevel.QUALIFIED_SATISFACTION;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(
                "The memory requirement is satisfied in the environment, " +
                "but the current usable memory is insufficient.");
        sb.append(" ");
        sb.append("EXPECTED: ");
        sb.append(assertion.getExpectation().toString());
        sb.append(System.getProperty("line.separator"));
        sb.append(
                "FOUND: The total usable memory is ");
        sb.append(Util.getPrettySize(space));
        sb.append(" bytes from the total memory of ");
        sb.append(Util.getPrettySize(totalSpace));
        sb.append(" bytes.");
        sb.append(System.getProperty("line.separator"));
        sb.append(
                "FIX: Free up memory to meet the stated requirement.");
        return sb.toString();
    }
}
