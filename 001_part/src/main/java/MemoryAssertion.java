/*
 * Checks that physical memory covers the sum of per-use requirements read from a text file of
 * "usage|bytes" lines. validate compares that sum with total and free physical memory and yields
 * one of three states: insufficient, insufficient usable (a warning), or satisfied. getDescription
 * re-reads the same file to render a two-column table of requirements and their total.
 * parseAssertion builds the assertion from a reqfile attribute, and main from a path argument.
 */
import com.sun.management.OperatingSystemMXBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Collection;
import java.util.HashSet;

import org.w3c.dom.Element;

/**
 * assertion of a minimum of memory in the system.
 *
 */
public class MemoryAssertion implements Assertion
{

    public File memreqFile;

    public MemoryAssertion(File memreqFile)
    {
        this.memreqFile = memreqFile;
    }

    @Override
    public AssertionExpectation getExpectation()
    {
        return new MemoryAssertionExpectation(this);
    }

    @Override
    public Collection<AssertionState> validate()
            throws IOException
    {
        Collection<AssertionState> states = new HashSet<>();
        // The file is read on every validate and getDescription call, so edits to it take effect
        // without rebuilding the assertion.
        final Collection<MemRecord> records = getRecords();

        long minBytes = 0L;
        for (MemRecord record : records)
        {
            minBytes += record.minBytes;
        }

        // The cast relies on the platform bean implementing the com.sun.management extension,
        // which offers physical memory sizes.
        final long totalSpace = ((OperatingSystemMXBean) ManagementFactory
                .getOperatingSystemMXBean()).getTotalPhysicalMemorySize();
        final long space = ((OperatingSystemMXBean) ManagementFactory
                .getOperatingSystemMXBean()).getFreePhysicalMemorySize();
        // The total is tested first, so a machine too small overall is reported as insufficient
        // even if free memory is also short. For example, with 4 GiB needed, 8 GiB total and 2 GiB
        // free, the result is the usable-memory warning.
        if (totalSpace < minBytes)
        {
            states.add(new InsufficientMemoryAssertionState(this, records, minBytes, totalSpace));
        }
        else if (space < minBytes)
        {
            states.add(new InsufficientUsableMemoryAssertionState(this, records, minBytes, totalSpace, space));
        }
        else
        {
            states.add(new SatisfiedMemoryAssertionState(this, records, minBytes, totalSpace));
        }

        return states;
    }

    public Collection<MemRecord> getRecords()
            throws IOException
    {
        final Collection<MemRecord> records = new HashSet<>();
        // The finally block closes the reader even when a line is rejected partway through the
        // file.
        final BufferedReader in = new BufferedReader(new FileReader(memreqFile));
        try
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                line = line.trim();
                // Blank lines and lines starting with # (after trimming) are ignored.
                if (line.isEmpty() || line.startsWith("#"))
                {
                    continue;
                }
                // split drops trailing empty strings, so "cache|" gives one token and is rejected
                // just like "a|b|c". The message carries the line and its token count.
                final String[] tokens = line.split("\\|");
                if (tokens.length != 2)
                {
                    throw new IOException(line + " " + tokens.length);
                }
                MemRecord record = new MemRecord();
                record.compUsage = tokens[0];
                // The byte field must be plain digits with no surrounding spaces, since parseLong
                // rejects them. For example, "db cache|1073741824" gives usage "db cache" and
                // 1073741824 bytes.
                record.minBytes = Long.parseLong(tokens[1]);
                records.add(record);
            }
        }
        finally
        {
            in.close();
        }
        return records;
    }

    /**
     * MemRecord does not override equals, so the HashSet keeps every record and identical lines
     * each add to the sum.
     */
    public static class MemRecord
    {

        public String compUsage;
        public long minBytes;
    }

    public static void main(String[] args)
            throws Throwable
    {
        // args[0] is the path of the requirements file.
        MemoryAssertion assertion = new MemoryAssertion(new File(args[0]));
        Collection<AssertionState> states = assertion.validate();
        boolean failed = false;
        for (AssertionState state : states)
        {
            System.out.println(state);
            if (state.getAssertionStateLevel() == AssertionStateLevel.DISSATISFACTION)
            {
                failed = true;
            }
        }
        if (failed)
        {
            System.exit(1);
        }
    }

    public static Assertion parseAssertion(Element assertionE)
            throws IOException
    {
        if (!assertionE.hasAttribute("reqfile"))
        {
            throw new IOException();
        }
        // The path is not checked here. A missing file only surfaces as an IOException once the
        // records are read.
        final String reqfileString = assertionE.getAttribute("reqfile");
        final File reqfile = new File(reqfileString);
        return new MemoryAssertion(reqfile);
    }

    @Override
    public String getDescription()
    {
        final Collection<MemRecord> records;
        try
        {
            // getDescription cannot throw checked exceptions, so read failures surface as
            // RuntimeException.
            records = getRecords();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        long minBytes = 0L;
        for (MemRecord record : records)
        {
            minBytes += record.minBytes;
        }

        final StringBuilder sb = new StringBuilder();
        sb.append("There should be at least ");
        sb.append(Util.getPrettySize(minBytes));
        sb.append(" bytes of memory for use: ");
        sb.append(System.getProperty("line.separator"));

        // Column widths come from the longest formatted size and the longest usage text. Each is
        // raised to at least its title's length.
        int maxColA = 0;
        int maxColB = 0;
        for (MemRecord record : records)
        {
            String p = Util.getPrettySize(record.minBytes);
            maxColA = Math.max(maxColA, p.length());
            p = record.compUsage;
            maxColB = Math.max(maxColB, p.length());
        }
        String titleColA = "Bytes Required";
        // For example, if every size formats shorter than "Bytes Required" (14 characters) and the
        // longest usage is "database", the widths are 14 and 10. The rule lines below are then 14
        // + 4 + 10 = 28 dashes.
        final int widthColA = Math.max(titleColA.length(), maxColA);
        String titleColB = "For Use By";
        final int widthColB = Math.max(titleColB.length(), maxColB);

        sb.append(System.getProperty("line.separator"));
        sb.append(titleColA);
        // Padding to the column width plus a four-space gap lines up the second column for every
        // row. Rows use the same formula with the formatted size.
        sb.append(Util.repeat(" ", widthColA - titleColA.length() + 4));
        sb.append(titleColB);
        sb.append(System.getProperty("line.separator"));
        sb.append(Util.repeat("-", widthColA + 4 + widthColB));
        sb.append(System.getProperty("line.separator"));
        for (MemRecord record : records)
        {
            String p = Util.getPrettySize(record.minBytes);
            sb.append(p);
            sb.append(Util.repeat(" ", widthColA - p.length() + 4));
            sb.append(record.compUsage);
            sb.append(System.getProperty("line.separator"));
        }
        sb.append(Util.repeat("-", widthColA + 4 + widthColB));
        sb.append(System.getProperty("line.separator"));
        sb.append("Total Required: ");
        sb.append(Util.getPrettySize(minBytes));
        sb.append(System.getProperty("line.separator"));
        return sb.toString();
    }
}
