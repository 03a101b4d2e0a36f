/*
 * Shared helpers for running an external command and collecting its combined output, formatting
 * byte counts with a binary suffix, and repeating a string.
 */
import java.io.IOException;

public class Util {
	public static CommandResult runCommand(String[] args) throws IOException {
		ProcessBuilder pb = new ProcessBuilder(args);
		// Stderr is merged into stdout, so one Drain thread reads everything, and the child's
		// stdin is closed at once so it sees end of input.
		pb.redirectErrorStream(true);
		final Process proc = pb.start();
		proc.getOutputStream().close();
		Drain drain = new Drain(proc.getInputStream());
		Thread thread = new Thread(drain);
		thread.start();
		int exitCode;
		// Interrupts are swallowed and the wait is retried, so runCommand returns only after the
		// process has exited and the drain thread has finished.
		while (true) {
			try {
				exitCode = proc.waitFor();
			} catch (InterruptedException e) {
				continue;
			}
			break;
		}
		while (true) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				continue;
			}
			break;
		}
		// A read failure in the drain thread surfaces here as IOException; a nonzero exit code
		// does not throw and is only returned.
		if (drain.exception != null) {
			throw new IOException(drain.exception);
		}
		return new CommandResult(exitCode, drain.out.toByteArray());
	}
	public static String getPrettySize(long n)
	{
	    int i = 0;
	    double x = n;
	    // Divides by 1024 while the value is at least 1024: 1536 gives x 1.5 and i 1, which rounds
	    // to 2K.
	    while (x >= 1024)
	    {
	        x = x/1024d;
	        i++;
	    }
	    // beyond the known suffixes the raw value is returned
	    String s = null;
	    switch(i){
	    case 1:
	    	s = "K";
	    	break;
	    case 2:
	    	s = "M";
	    	break;
	    case 3:
	    	s = "G";
	    	break;
	    case 4:
	    	s = "T";
	    	break;
	    }
	    // A value under 1024 (i is 0) or one that needs more than four divisions prints as the
	    // plain number.
	    if(s == null){
	    	return String.valueOf(n);
	    }
	    else {
	    	long p = Math.round(x);
	    	return p + s;
	    }
	}
	public static String repeat(String string, int count)
	{
		StringBuffer sb = new StringBuffer();
		for(int x = 0; x < count; x++)
		{
			sb.append(string);
		}
		return sb.toString();
	}
}
