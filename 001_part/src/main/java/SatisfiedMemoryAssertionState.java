/*
 * Records a met memory requirement with the assertion, the memory records, a minimum byte count
 * and the total found. toString reports the expectation and the total, and the level is always
 * SATISFACTION.
 */
import java.util.Collection;

public class SatisfiedMemoryAssertionState implements AssertionState {
	public MemoryAssertion assertion;
	public Collection<MemoryAssertion.MemRecord> records;
	public long minBytes;
	public long totalSpace;
	public SatisfiedMemoryAssertionState(MemoryAssertion assertion, Collection<MemoryAssertion.MemRecord> records, long minBytes, long totalSpace) {
		this.assertion = assertion;
		this.records = records;
		this.minBytes = minBytes;
		this.totalSpace = totalSpace;
	}
	@Override
	public AssertionStateLevel getAssertionStateLevel() {
		return AssertionStateLevel.SATISFACTION;
	}
	@Override
	public String toString() {
	      StringBuilder sb = new StringBuilder();
	      sb.append("The memory requirement is satisfied in the environment.");
	      sb.append(" ");
	      sb.append("EXPECTED: ");
	      sb.append(this.assertion.getExpectation().toString());
	      // A platform line separator, not a space, splits EXPECTED from FOUND, so this message
	      // spans two lines.
	      sb.append(System.getProperty("line.separator"));
	      sb.append("FOUND: ");
	      sb.append("The total memory is ");
	      // getPrettySize may already add a suffix, so 2048 shows as 2K bytes.
	      sb.append(Util.getPrettySize(this.totalSpace));
	      sb.append(" bytes.");
	      return sb.toString();
	}

}
