/*
 * Checks that the file systems holding a set of directories have room for their combined
 * requirements. Requirements come from a text file of "usage|directory|bytes" lines. getRecords
 * parses that file, getRecordsXFs groups the records by the FileStore each directory lives on, and
 * validate sums the bytes per store and compares the sum with the store's total and usable space.
 * The file is re-read on each getRecords call, so descriptions, expectations and states show its
 * contents as they are at the time they are built.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.w3c.dom.Element;

public class DiskspaceAssertion implements Assertion {

    /**
     * One parsed requirement line. It has no equals or hashCode, so records are kept by identity
     * and duplicate lines are each counted.
     */
    static public class DSRecord {
        public String dirUsage;
        public File dir;
        public long minBytes;
    }

    public File dsreqFile;

    public DiskspaceAssertion(File dsreqFile) {
        this.dsreqFile = dsreqFile;
    }

    @Override
    public AssertionExpectation getExpectation() {
        return new DiskspaceAssertionExpectation(this);
    }

    @Override
    public Collection<AssertionState> validate() throws IOException {
        Collection<AssertionState> states = new HashSet<AssertionState>();

        boolean totalLack = false;
        boolean lack = false;

        Map<FileStore, Collection<DSRecord>> recordsXFs = getRecordsXFs();

        for (Map.Entry<FileStore, Collection<DSRecord>> entry : recordsXFs.entrySet()) {

            FileStore fs = entry.getKey();
            Collection<DSRecord> drecords = entry.getValue();

            //
            // Compute the minimum required and usable diskspace
            //
            long minBytes = 0;
            // Directories on the same store share its space, so their needs add up: records of
            // 3000 and 2000 bytes on one store require 5000.
            for (DSRecord record : drecords) {
                minBytes += record.minBytes;
            }

            long totalSpace = fs.getTotalSpace();
            long space = fs.getUsableSpace();

            // Total size is tested first, so a store that is too small in total sets totalLack,
            // and only a store that is big enough in total can set lack.
            if(totalSpace < minBytes) {
                totalLack = true;
            } else if(space < minBytes) {
                lack = true;
            }

        }

        // The flags are combined over all stores, and a shortage of total space outranks a
        // shortage of usable space. Exactly one state is returned: if one store is short in total
        // and another only in usable space, the result is InsufficientDiskspaceAssertionState.
        if(totalLack) {
            states.add(new InsufficientDiskspaceAssertionState(this));
        } else if(lack) {
            states.add(new InsufficientUsableDiskspaceAssertionState(this));
        } else {
            states.add(new SatisfiedDiskspaceAssertionState(this));
        }

        return states;
    }

    private Collection<DSRecord> getRecords() throws IOException {
        Collection<DSRecord> records = new HashSet<DSRecord>();

        BufferedReader in = new BufferedReader(new FileReader(dsreqFile));

        try {
            String line;
            // Lines are trimmed, and blank or #-prefixed lines are skipped. Any other line must
            // split on | into exactly three fields, or an IOException names the line and its field
            // count. The fields themselves are not trimmed, so "data|/var/data|1000" parses but a
            // byte field with spaces throws NumberFormatException.
            while ((line = in.readLine()) != null) {
                line = line.trim();

                if (line.isEmpty()) {
                    continue;
                }

                if (line.startsWith("#")) {
                    continue;
                }

                String tokens[] = line.split("\\|");

                if (tokens.length != 3) {
                    throw new IOException(line + " " + tokens.length);
                }

                DSRecord record = new DSRecord();
                record.dirUsage = tokens[0];
                record.dir = new File(tokens[1]);
                record.minBytes = Long.parseLong(tokens[2]);

                records.add(record);
            }
        } finally { in.close(); }

        return records;
    }

    public Map<FileStore,Collection<DSRecord>> getRecordsXFs() throws IOException {

        Collection<DSRecord> records = getRecords();

        Map<FileStore,Collection<DSRecord>> recordsXFs = new HashMap<FileStore,Collection<DSRecord>>();

        for(DSRecord record : records) {
            // A required directory may not exist yet, so the path is walked up to its nearest
            // existing ancestor. For example, /data/app/new with only /data present is measured on
            // the store of /data.
            Path path = record.dir.toPath().toAbsolutePath();

            while(path != null && !Files.exists(path)) {
                path = path.getParent();
            }

            FileStore fs = Files.getFileStore(path);

            Collection<DSRecord> drecords = recordsXFs.get(fs);

            if(drecords == null) {
                drecords = new HashSet<DSRecord>();
                recordsXFs.put(fs, drecords);
            }

            drecords.add(record);
        }

        return recordsXFs;
    }

    public static void main(String args[]) throws Throwable {

        DiskspaceAssertion assertion = new DiskspaceAssertion(new File(args[0]));

        Collection<AssertionState> states = assertion.validate();

        boolean failed = false;

        for (AssertionState state : states) {
            System.out.println(state);
            if(state.getAssertionStateLevel()==AssertionStateLevel.DISSATISFACTION) {
                failed = true;
            }
        }

        if(failed) {
            System.exit(1);
        }
    }

    public static Assertion parseAssertion(Element assertionE) throws IOException {

        if (!assertionE.hasAttribute("reqfile")) {
            throw new IOException();
        }

        String reqfileString = assertionE.getAttribute("reqfile");

        File reqfile = new File(reqfileString);

        return new DiskspaceAssertion(reqfile);
    }

    @Override
    public String getDescription() {
        StringBuilder sb = new StringBuilder();

        Collection<DSRecord> records;

        try {
            records = getRecords();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Summed over every record regardless of store, unlike validate, which sums per store.
        long minBytes = 0;
        for (DSRecord record : records) {
            minBytes += record.minBytes;
        }

        sb.append("Total storage should be at least ");
        sb.append(Util.getPrettySize(minBytes));
        sb.append(" bytes for use: ");
        sb.append(System.getProperty("line.separator"));

        int maxColA = 0;
        int maxColB = 0;
        for (DSRecord record : records) {
            String p = Util.getPrettySize(record.minBytes);
            maxColA = Math.max(maxColA, p.length());

            p = record.dirUsage;
            maxColB = Math.max(maxColB, p.length());
        }

        String titleColA = "Bytes Required";
        // Each column is as wide as its title or its widest entry, whichever is longer, and is
        // followed by a four-space gap. If the widest size string has 6 characters, widthColA
        // stays 14 (the length of "Bytes Required"), and that row gets 14 - 6 + 4 = 12 spaces of
        // padding.
        int widthColA = Math.max(titleColA.length(), maxColA);

        String titleColB = "For Use By";
        int widthColB = Math.max(titleColB.length(), maxColB);

        sb.append(System.getProperty("line.separator"));
        sb.append(titleColA);
        sb.append(Util.repeat(" ", widthColA - titleColA.length() + 4));
        sb.append(titleColB);
        sb.append(System.getProperty("line.separator"));
        // The dashed rule spans both columns plus the gap between them.
        sb.append(Util.repeat("-", widthColA + 4 + widthColB));
        sb.append(System.getProperty("line.separator"));

        for (DSRecord record : records) {
            String p = Util.getPrettySize(record.minBytes);
            sb.append(p);
            sb.append(Util.repeat(" ", widthColA - p.length() + 4));
            sb.append(record.dirUsage);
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
