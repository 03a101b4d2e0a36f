/*
 * Replaces %%name%% markers in text files with values from property files and prints each result
 * to standard output. Arguments are -map=file and -in=file in any order. All map files are merged
 * into one Properties before any input is read. Each input is then read whole, scanned left to
 * right, and printed with println.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

//
// Substitutes %%var%% with a value from the map property files for
// files.
//
public class template {
  public static void main(String[] args) throws Throwable {
    // Parse arguments.
    List<File> mapFiles = new ArrayList<File>();
    List<File> inFiles = new ArrayList<File>();

    for (String arg : args) {
      // The split is at the first '=', so "-in=a=b" names the file "a=b". An argument without '='
      // or with another name throws IllegalArgumentException.
      int eq = arg.indexOf('=');
      if (eq == -1) throw new IllegalArgumentException();

      String name = arg.substring(0, eq);
      String value = arg.substring(eq + 1);

      if (name.equals("-map")) mapFiles.add(new File(value));
      else if (name.equals("-in")) inFiles.add(new File(value));
      else throw new IllegalArgumentException();
    }
    // ------------------------------------------------------------------------
  
  

    // Load map files.
    Properties map = new Properties();
    // Map files load in argument order, so a key in a later file overrides the same key from an
    // earlier one.
    for (File mapFile : mapFiles) {
      InputStream in = new FileInputStream(mapFile);
      try { map.load(in); }
      finally { in.close(); }
    }
    // ------------------------------------------------------------------------
  


    char[] buf = new char[500 * 1024];
    for (File inFile : inFiles) {
      // Read contents of file.
      StringBuilder sb = new StringBuilder();
        // FileReader decodes with the platform default charset.
        Reader in = new FileReader(inFile);
        try {
          int cread;
        while ((cread = in.read(buf)) != -1) sb.append(buf, 0, cread);
      } finally { in.close(); }
      // ----------------------------------------------------------------------



      // Replace all %%-delimited variables.
      for (int pos = 0;pos != -1;) {
        // Find start and end offsets.
        pos = sb.indexOf("%%", pos);
        if (pos != -1) {
          int end = sb.indexOf("%%", pos + 2);
          // An opening "%%" with no closing one, as in "50%% off", throws instead of printing.
          if (end == -1) throw new IllegalArgumentException();
          // --------------------------------------------------------------



          // Check map property value.
          String name = sb.substring(pos + 2, end);
          String value = map.getProperty(name);
          // Unknown names stay as written, and the scan resumes after the closing "%%": for
          // "%%X%%" at offset 0, pos becomes 0+2+1+2=5.
          if (value == null) pos = pos + 2 + name.length() + 2;
          else {
            sb.replace(pos, end + 2, value);
            // pos moves past the inserted text, so a value that itself contains "%%...%%" is not
            // expanded again.
            pos += value.length();
          }
        }
      }
      // ----------------------------------------------------------------------



      // Print result.
      System.out.println(sb.toString());
    }
  }
}
