/*
 * Rewrites a key=value configuration file, replacing the values of keys passed on the command line
 * as -Dname=value, and keeps the old file as a backup whose name ends in the current millisecond
 * time. The file is renamed to the backup first, then read line by line from the backup while a
 * fresh file is written at the original path. Lines with no '=' or with an unknown name are copied
 * unchanged.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class config_knobs {

	public static void main(String[] args) throws Throwable {
		File config_file = null;
		Map<String, String> knobs = new HashMap<String, String>();
		for (int k = 0; k < args.length; ++k) {
			String knobvalue = args[k];
			if (knobvalue.startsWith("-D")) {
				int eq = knobvalue.indexOf('=');
				if (eq != -1) {
					// The split is at the first '=', so "-Dfoo=bar=baz" gives knob "foo" with
					// value "bar=baz"; a -D argument with no '=' is ignored.
					String knob = knobvalue.substring(2, eq);
					String value = knobvalue.substring(eq+1);
					knobs.put(knob, value);
				}
			} else if (knobvalue.startsWith("-file=")) {
				int eq = knobvalue.indexOf('=');
				config_file = new File(knobvalue.substring(eq+1));
			}
		}
		if (config_file == null) throw new IOException();
		
		File bf = new File(config_file.getParentFile(), config_file.getName()+"."+System.currentTimeMillis());
		if (!config_file.renameTo(bf)) throw new IOException();
		
		BufferedReader in = null;
		BufferedWriter out = null; 
		try {
			in = new BufferedReader(new FileReader(bf));
			out = new BufferedWriter(new FileWriter(config_file));
			String line;
			while ((line=in.readLine())!=null) {
				int eq = line.indexOf('=');
				if (eq == -1) {
					out.write(line);
					out.newLine();
					continue;
				}
				
				String name = line.substring(0, eq).trim();
				String value = line.substring(eq+1).trim();
				// A commented-out "# port = 80" yields name "port", so a knob -Dport=8080 turns it
				// into the uncommented line "port=8080".
				if (name.startsWith("#")) name = name.substring(1).trim();
				String replace = knobs.get(name);
				if (replace == null) {
					out.write(line);
					out.newLine();
					continue;
				}
				
				out.write(name+"="+replace);
				out.newLine();
			}
		} finally {
			IOException ioe = null;
			if (in != null) {
			    try {
					in.close();
				} catch (IOException e) {
					ioe = e;
				}
			}
			if (out != null) {
			    try {
					out.close();
				} catch (IOException e) {
					ioe = e;
				}
			}
			// If both closes fail, the exception from closing the writer is the one thrown.
			if (ioe != null) throw ioe;
		}
	}
	
}
