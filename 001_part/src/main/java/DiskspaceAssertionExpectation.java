/*
 * Describes what a disk-space check requires, with one block per file system. Each block has a
 * heading with the store's name and summed requirement, then a two-column table of each
 * directory's bytes and its usage label with path, then a total line. Records come from
 * getRecordsXFs, which re-reads the requirement file, so the text reflects the file as it is when
 * toString runs.
 */
import java.io.IOException;
import java.nio.file.FileStore;
import java.util.Collection;
import java.util.Map;

public class DiskspaceAssertionExpectation implements AssertionExpectation {

    public DiskspaceAssertion assertion;

    public DiskspaceAssertionExpectation (DiskspaceAssertion assertion) {
        this.assertion = assertion;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        Map<FileStore, Collection<DiskspaceAssertion.DSRecord>> recordsXFs;

        try {
            recordsXFs = assertion.getRecordsXFs();
        } catch (IOException e) {
            // toString cannot throw a checked exception, so a failure to read the requirement file
            // or to locate a store surfaces as a RuntimeException.
            throw new RuntimeException(e);
        }

        for(Map.Entry<FileStore, Collection<DiskspaceAssertion.DSRecord>> entry : recordsXFs.entrySet()) {
            FileStore fs = entry.getKey();
            Collection<DiskspaceAssertion.DSRecord> records = entry.getValue();

            // Summed per store, so it matches the figure validate compares with that store's
            // space.
            long minBytes = 0;
            for(DiskspaceAssertion.DSRecord record : records) {
                minBytes += record.minBytes;
            }

            sb.append("The disk ");
            sb.append(fs.name());
            sb.append(" should have at least ");
            sb.append(Util.getPrettySize(minBytes));
            sb.append(" bytes for use: ");
            sb.append(System.getProperty("line.separator"));

            int maxColA = 0;
            int maxColB = 0;
            for (DiskspaceAssertion.DSRecord record : records) {
                String p = Util.getPrettySize(record.minBytes);
                maxColA = Math.max(maxColA, p.length());

                // The second column holds the label plus " at " plus the directory, so its width
                // is measured on that combined text. For example, "logs at /var/log" has 16
                // characters, wider than the 10 of "For Use By".
                p = record.dirUsage + " at " + record.dir;
                maxColB = Math.max(maxColB, p.length());
            }

            String titleColA = "Bytes Required";
            int widthColA = Math.max(titleColA.length(), maxColA);

            String titleColB = "For Use By";
            int widthColB = Math.max(titleColB.length(), maxColB);

            sb.append(System.getProperty("line.separator"));
            sb.append(titleColA);
            sb.append(Util.repeat(" ", widthColA - titleColA.length() + 4));
            sb.append(titleColB);
            sb.append(System.getProperty("line.separator"));
            sb.append(Util.repeat("-", widthColA + 4 + widthColB));
            sb.append(System.getProperty("line.separator"));

            for (DiskspaceAssertion.DSRecord record : records) {
                String p = Util.getPrettySize(record.minBytes);
                sb.append(p);
                sb.append(Util.repeat(" ", widthColA - p.length() + 4));
                sb.append(record.dirUsage);
                sb.append(" at ");
                sb.append(record.dir);
                sb.append(System.getProperty("line.separator"));
            }

            sb.append(Util.repeat("-", widthColA + 4 + widthColB));
            sb.append(System.getProperty("line.separator"));
            sb.append("Total Required: ");
            sb.append(Util.getPrettySize(minBytes));
            sb.append(System.getProperty("line.separator"));
        }

        return sb.toString();
    }
}
