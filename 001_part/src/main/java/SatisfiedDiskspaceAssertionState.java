/*
 * Success state for the disk space requirement that always reports satisfaction. Its message gives
 * one line per file store that the assertion's records are grouped under. Each line shows the
 * store's total and usable space against the summed minimum bytes needed there. The grouping comes
 * from getRecordsXFs. Any IOException from it or from the FileStore queries is rethrown unchecked
 * because toString cannot throw checked exceptions.
 */
import java.io.IOException;
import java.nio.file.FileStore;
import java.util.Collection;
import java.util.Map;

public class SatisfiedDiskspaceAssertionState implements AssertionState {

    public DiskspaceAssertion assertion;

    public SatisfiedDiskspaceAssertionState (DiskspaceAssertion assertion) {
        this.assertion = assertion; }

    public AssertionStateLevel getAssertionStateLevel() { return AssertionStateLevel.SATISFACTION; }

    public String toString () {
        
        StringBuilder sb = new StringBuilder();

        sb.append("The diskspace requirement is satisfied in the environment.");  sb.append(" ");
        sb.append("EXPECTED: "); sb.append(assertion.getExpectation().toString()); sb.append(System.getProperty("line.separator"));
        sb.append("FOUND: "); sb.append(System.getProperty("line.separator"));
        
        Map<FileStore, Collection<DiskspaceAssertion.DSRecord>> recordsXFs;
        try {
            recordsXFs=assertion.getRecordsXFs();
        } catch (IOException e) {throw new RuntimeException(e); }
        // One report line per file store, in the map's iteration order.
        for (Map.Entry<FileStore, Collection<DiskspaceAssertion.DSRecord>> entry : recordsXFs.entrySet()) {
            
            FileStore fs=entry.getKey();
            Collection<DiskspaceAssertion.DSRecord> records=entry.getValue();
            
            // The requirement is summed per store, so records of 1 GB and 2 GB on the same store
            // show 3 GB required on that store's line.
            long minBytes=0;
            for (DiskspaceAssertion.DSRecord record : records) {
                minBytes+=record.minBytes;
            }
            
            long totalSpace;
            try {
                totalSpace=fs.getTotalSpace();
            } catch (IOException e) {throw new RuntimeException(e);}
            
            long space;
            try {
                // Usable space is what this JVM can write, which can be less than the unallocated
                // space, so it is the figure set against the requirement.
                space=fs.getUsableSpace();
            } catch (IOException e) {throw new RuntimeException(e);}
            
            sb.append("    The total diskspace for \""); sb.append(fs.name());
            sb.append("\" is "); sb.append(Util.getPrettySize(totalSpace));
            sb.append(" bytes of which "); sb.append(Util.getPrettySize(space));
            sb.append(" bytes are usable when ");
            sb.append(Util.getPrettySize(minBytes));
            sb.append(" bytes are required.");
            sb.append(System.getProperty("line.separator"));
            
        }

        return sb.toString(); }

}
