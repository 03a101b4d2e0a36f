/*
 * Builds the warning report for a disk-space requirement that the environment could meet but that
 * current free space cannot. The state keeps only the assertion. toString asks it for the required
 * records grouped by file store, then queries each store at that moment. The printed figures
 * therefore reflect disk usage when the text is produced, not when validation ran. Each store gets
 * one line comparing its total, usable and summed required bytes, framed by EXPECTED, FOUND and
 * FIX sections.
 */
import java.io.IOException;
import java.nio.file.FileStore;
import java.util.Collection;
import java.util.Map;

public class InsufficientUsableDiskspaceAssertionState implements AssertionState
{

    public DiskspaceAssertion assertion;

    public InsufficientUsableDiskspaceAssertionState(DiskspaceAssertion assertion)
    {
        this.assertion = assertion;
    }

    @Override
    public AssertionStateLevel getAssertionStateLevel()
    {
        // A qualified satisfaction is a warning. The main methods in these assertion classes only
        // exit with status 1 on DISSATISFACTION.
        return AssertionStateLevel.QUALIFIED_SATISFACTION;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(
                "The diskspace requirement is satisfied in the environment, " +
                "but the current usable diskspace is insufficient.  Note that the diskspace " +
                "may be consumed by a prior attempt to install in which case this warning may be ignored.");
        sb.append(" ");
        sb.append("EXPECTED: ");
        sb.append(assertion.getExpectation().toString());
        sb.append(System.getProperty("line.separator"));
        sb.append("FOUND: ");
        sb.append(System.getProperty("line.separator"));
        // getRecordsXFs and the FileStore queries throw IOException, which toString cannot
        // declare. Each failure is rethrown unchecked, so printing this state can throw.
        final Map<FileStore, Collection<DiskspaceAssertion.DSRecord>> recordsXFs;
        try
        {
            recordsXFs = assertion.getRecordsXFs();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        for (Map.Entry<FileStore, Collection<DiskspaceAssertion.DSRecord>> entry : recordsXFs.entrySet())
        {
            final FileStore fs = entry.getKey();
            final Collection<DiskspaceAssertion.DSRecord> records = entry.getValue();
            // The requirement for a store is the sum over its records. For example, records of
            // 1000 and 2500 bytes on one store need 3500 bytes.
            long minBytes = 0L;
            for (DiskspaceAssertion.DSRecord record : records)
            {
                minBytes += record.minBytes;
            }
            final long totalSpace;
            try
            {
                totalSpace = fs.getTotalSpace();
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
            final long space;
            try
            {
                // Usable space is read here at formatting time, so two calls to toString can
                // report different numbers.
                space = fs.getUsableSpace();
            }
            catch (IOException e)
            {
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
        sb.append(
                "FIX: Free up diskspace to meet the stated requirement.  " +
                "The diskspace may be consumed by a prior attempt of an installation in which case, that space will be reused.");
        return sb.toString();
    }
}
