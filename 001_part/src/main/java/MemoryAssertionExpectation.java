/*
 * Renders a memory requirement as a plain-text report. It fetches the assertion's records and sums
 * their minimum byte counts for the heading and the total. It then lays the records out as a
 * two-column table of size and usage. A first pass over the records measures column widths so that
 * the second pass can pad each size cell and line up the usage column. An IOException from reading
 * the records is rethrown unchecked because toString cannot declare it.
 */
import java.io.IOException;
import java.util.Collection;

public class MemoryAssertionExpectation implements AssertionExpectation {

    public MemoryAssertion assertion;
    
    public MemoryAssertionExpectation (MemoryAssertion assertion) {
        this.assertion=assertion;
    }

    public String toString() {
        
        Collection<MemoryAssertion.MemRecord> records;
        try {
            records = assertion.getRecords();
        } catch (IOException e) { throw new RuntimeException(e); }

        // The same sum is printed twice, in the heading and in the closing total.
        long minBytes = 0;
        for (MemoryAssertion.MemRecord record : records) {minBytes+=record.minBytes;}
        
        StringBuilder sb=new StringBuilder();
        sb.append("There should be at least "); sb.append(Util.getPrettySize(minBytes)); sb.append(" bytes for use: "); sb.append(System.getProperty("line.separator"));

        // Widths are measured on the pretty-printed size text, not on the raw byte counts, because
        // the text is what gets padded.
        int maxColA=0;
        int maxColB=0;
        for (MemoryAssertion.MemRecord record : records) {
            String text;
            text=Util.getPrettySize(record.minBytes) ; maxColA=Math.max(maxColA, text.length());
            text=record.compUsage        ; maxColB=Math.max(maxColB, text.length()); }
        
        String titleColA="Bytes Required";
        // The header can be wider than any cell. For example, "Bytes Required" is 14 characters,
        // so a widest size text of 6 still gives a width of 14.
        int widthColA=Math.max(titleColA.length(), maxColA);
        
        String titleColB="For Use By";
        int widthColB=Math.max(titleColB.length(), maxColB);
        
        sb.append(System.getProperty("line.separator"));
        // Padding of width minus text length plus 4 leaves a four-space gap after the widest
        // entry, so every usage cell starts at the same column.
        sb.append(titleColA); sb.append(Util.repeat(" ", widthColA-titleColA.length()+4)); sb.append(titleColB);
        sb.append(System.getProperty("line.separator"));
        // The rule spans both columns plus the four-space gap.
        sb.append(Util.repeat("-", widthColA+4+widthColB));
        sb.append(System.getProperty("line.separator"));
        
        for (MemoryAssertion.MemRecord record : records) {
            String text;
            // With widthColA at 14, a 5-character size text gets 13 spaces, so the usage text
            // starts after 18 characters.
            text=Util.getPrettySize(record.minBytes) ; sb.append(text); sb.append(Util.repeat(" ", widthColA-text.length()+4));
            sb.append(record.compUsage); sb.append(System.getProperty("line.separator"));
        }
        
        sb.append(Util.repeat("-", widthColA+4+widthColB));
        sb.append(System.getProperty("line.separator"));
        sb.append("Total Required: "); sb.append(Util.getPrettySize(minBytes));
        sb.append(System.getProperty("line.separator"));
        
        return sb.toString();

    }
    
}
