/*
 * Reports a disk-space failure: the state DiskspaceAssertion.validate returns when some store's
 * total size is below its requirement. Its text gives the expectation, then for each store the
 * total, usable and required bytes, then a fix hint. Its level is always DISSATISFACTION.
 */
import java.io.IOException;
import java.nio.file.FileStore;
import java.util.Collection;
import java.util.Map;

public class InsufficientDiskspaceAssertionState implements AssertionState {
    public DiskspaceAssertion assertion;

    public InsufficientDiskspaceAssertionState (DiskspaceAssertion assertion) {
        this.assertion = assertion;
    }

    @Override
    public AssertionStateLevel getAssertionStateLevel() {
        return AssertionStateLevel.DISSATISFACTION;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("The diskspace requirement is not satisfied in the environment.");
        sb.append(" ");
        sb.append("EXPECTED: ");
        sb.append(assertion.getExpectation().toString());
        sb.append(System.getProperty("line.separator"));
        sb.append("FOUND: ");
        sb.append(System.getProperty("line.separator"));

        Map<FileStore, Collection<DiskspaceAssertion.DSRecord>> recordsXFs;

        // Records and store sizes are fetched again when the text is built rather than kept from
        // validation, so the figures can differ from what validate saw if the file or disks have
        // changed. Checked exceptions are wrapped because toString cannot throw them.
        try {
            recordsXFs = assertion.getRecordsXFs();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        for(Map.Entry<FileStore, Collection<DiskspaceAssertion.DSRecord>> entry : recordsXFs.entrySet()) {
            FileStore fs = entry.getKey();
            Collection<DiskspaceAssertion.DSRecord> records = entry.getValue();

            // Summed per store, matching the value validate compared for that store.
            long minBytes = 0;
            for(DiskspaceAssertion.DSRecord record : records) {
                minBytes += record.minBytes;
            }

            long totalSpace;
            try {
                totalSpace = fs.getTotalSpace();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            long space;
            try {
                space = fs.getUsableSpace();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            sb.append("    The total diskspace for \"");
            sb.append(fs.name());
            sb.append("\" is ");
            sb.append(Util.getPrettySize(totalSpace));
            sb.append(" bytes of which ");
            sb.append(Util.getPrettySize(space));
            sb.append(" bytes are usable when ");
            sb.append(Util.getPrettySize(minBytes));
            sb.append(" bytes are required.");
            sb.append(System.getProperty("line.separator"));

        }

        sb.append("FIX: Free up diskspace to meet the stated requirement.");

        return sb.toString();
    }
}
