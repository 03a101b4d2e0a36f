/*
 * Rewrites the file named by the first argument in place, so that every line of the form "-
 * fm_publish enable_publish 0" ends in 1 instead.
 */
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class brm_cm_enable_publish {
	public static void main(String[] args) throws IOException{
		File file = new File(args[0]);
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		long length = raf.length();
		// The whole file is read into one array, so a file longer than Integer.MAX_VALUE bytes is
		// refused.
		if(length > Integer.MAX_VALUE){
			throw new IllegalArgumentException();
		}
		byte[] bytes = new byte[(int)length];
		raf.readFully(bytes);
		Pattern p = Pattern.compile("^[ \\t]*-[ \\t]*fm_publish[ \\t]+enable_publish[ \\t]+(0|1)", Pattern.MULTILINE);
		String text = new String(bytes, "UTF-8");
		StringBuilder builder = new StringBuilder(text);
		Matcher matcher = p.matcher(builder);
		boolean found = false;
		while(matcher.find()){
			found = true;
			if("0".equals(matcher.group(1))){
				// Swapping one character for one keeps the matcher's offsets valid for the next
				// find, and a line already set to 1 still counts as found.
				builder.replace(matcher.start(1), matcher.end(1), "1");
			}
		}
		// With no matching line at all, this throws before anything is written.
		if(!found)
			throw new IllegalArgumentException();
		// The file is not truncated, so any old bytes past the end of the rewritten text would
		// remain.
		raf.seek(0L);
		raf.write(builder.toString().getBytes("UTF-8"));
		raf.close();
	}
}
