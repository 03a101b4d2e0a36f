/*
 * Stores a password as a PBE secret key under one alias in a JCEKS keystore, creating the keystore
 * if the file is absent. main reads the password from stdin or the console and compares it with
 * any key already stored. Only when the password differs does main rewrite the file. For aliases
 * shaped like MIK_host_user, it then calls checkAccess. checkAccess runs ssh to that host and
 * user, optionally feeds the password to a remote sudo, and copies the process output through two
 * Drain threads.
 */
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

//
// This utility sets a JCEKS secret key keystore.
//
// Arguments:
// - keystore
// - key name.
// - password prompt.
// - overwrite flag (true/false).
// - read stdin flag (true/false).
// - check sudo bin for access test.
//
public class setsec {
  public static void main(String[] args) throws Throwable {
    // Parse arguments.
    File ksFile = new File(args[0]);
    String alias = args[1];
    String prompt = args[2];
    // Boolean.parseBoolean yields true only for "true" in any letter case; any other text means
    // false. Fewer than five arguments throws ArrayIndexOutOfBoundsException, while the sixth is
    // optional.
    boolean overwrite = Boolean.parseBoolean(args[3]);
    boolean fromStdIn = Boolean.parseBoolean(args[4]);
    String checkSudo = null;
    if (args.length > 5) checkSudo = args[5];
    // ------------------------------------------------------------------------



    // Load keystore.
    KeyStore ks = KeyStore.getInstance("JCEKS");
    // A missing file gives an empty keystore via load(null, null). Loading with a null password
    // skips the keystore integrity check.
    if (ksFile.exists()) {
      FileInputStream in = new FileInputStream(ksFile);
      ks.load(in, null);
      in.close();
    } else ks.load(null, null);
    // ------------------------------------------------------------------------



    // Set password.
    if (overwrite || !ks.containsAlias(alias)) {
      System.out.println("Setting alias: " + alias);
      char[] password = null;



      // Read password from standard input.
      if (fromStdIn) {
        // All of stdin is read up to end of stream, so a trailing newline stays in the password:
        // piping "secret\n" stores 7 characters.
        CharArrayWriter out = new CharArrayWriter();
        InputStreamReader in = new InputStreamReader(System.in);
        char[] chunk = new char[1024];
        int cread;
        while ((cread = in.read(chunk)) != -1) out.write(chunk, 0, cread);
        password = out.toCharArray();
      }
      // Read password from command line on terminal.
      else password = System.console().readPassword(prompt);
      // ----------------------------------------------------------------------



      SecretKeyFactory factory = SecretKeyFactory.getInstance("PBE");
      // The entry is looked up with the same empty protection password that setEntry uses below.
      // getEntry gives null for an absent alias, and casting null yields null.
      KeyStore.SecretKeyEntry entry = KeyStore.SecretKeyEntry.class.cast(ks.getEntry(alias, new KeyStore.PasswordProtection(new char[0])));
      boolean changed = false;



      // Doesn't exist yet; definitely a change.
      if (entry == null) changed = true;
      else {
         // The existing password is recovered from the stored key's PBEKeySpec and compared
         // character by character. An equal password means no write and no access test.
         PBEKeySpec spec = PBEKeySpec.class.cast(factory.getKeySpec(entry.getSecretKey(), PBEKeySpec.class));
         char[] oldPassword = spec.getPassword();
         changed = !Arrays.equals(oldPassword, password);
      }
      // ----------------------------------------------------------------------



      if (changed) {
        // Generate secret key.
        SecretKey generatedSecret = factory.generateSecret(new PBEKeySpec(password));
        // ----------------------------------------------------------------------



        // Store it in the keystore.
        ks.setEntry(alias, new KeyStore.SecretKeyEntry(generatedSecret), new KeyStore.PasswordProtection(new char[0]));
        // ----------------------------------------------------------------------



        // Save keystore file.
        FileOutputStream out = new FileOutputStream(ksFile);
        // The keystore is saved with an empty password, which the null-password load above does
        // not verify.
        ks.store(out, new char[0]);
        out.close();
        // ----------------------------------------------------------------------



        // Automatically perform a test to ensure access.
        Matcher matcher = Pattern.compile("MIK_(.+?)_(.+)").matcher(alias);
        if (matcher.matches()) checkAccess(
          ksFile.getParentFile().getParentFile().getParentFile(),
          matcher.group(1), matcher.group(2), checkSudo, password);
        // ----------------------------------------------------------------------
      }
    }
    // ------------------------------------------------------------------------
  }
  // ----------------------------------------------------------------------------



  private static boolean checkAccess(
    File mikHome, String host, String user, String checkSudo, char[] sudoPassword
  ) {

    // Set up ssh command.
    String cmd = null;
    if (checkSudo != null)
      cmd = "/bin/bash -c 'IFS= read -r PASS ; echo \"${PASS}\" | " + checkSudo + " -S -k echo OK'";
    else cmd = "/bin/bash -c '/bin/echo OK'";
    // ------------------------------------------------------------------------


    // Test ssh access.
    ProcessBuilder pb = new ProcessBuilder(
      "/usr/bin/setsid",
      "/usr/bin/ssh",
      "-t", "-t",
      "-o", "StrictHostKeyChecking=yes",
      user + "@" + host,
      cmd
    );
    Map<String,String> env = pb.environment();
    // The MIK_ASKPASS_* values tell the askpass script which host and user it serves. ssh consults
    // SSH_ASKPASS only when DISPLAY is set, hence ":0".
    env.put("MIK_ASKPASS_HOST", host);
    env.put("MIK_ASKPASS_USER", user);
    env.put("SSH_ASKPASS", mikHome.toString() + "/common/askpass_ssh.sh");
    env.put("DISPLAY", ":0");
    Process proc;
    try {
      proc = pb.start();
      OutputStream out = proc.getOutputStream();
      // In sudo mode the password and a newline are written, then stdin is closed. Otherwise stdin
      // is closed at once, so the remote side sees end of input.
      if (checkSudo != null) {
        Writer writer = new OutputStreamWriter(out);
        try {
          writer.write(sudoPassword);
          writer.write("\n");
          writer.close();
        } catch (IOException e) {} // ssh has ended already: its exit status decides
      } else out.close();
    } catch (IOException e) { throw new Error(e); }
    // ------------------------------------------------------------------------



    // Read from process until its complete.
    Drain inDrain = new Drain(proc.getInputStream(), System.out);
    Drain errDrain = new Drain(proc.getErrorStream(), System.err);
    Thread inThread = new Thread(inDrain);
    Thread errThread = new Thread(errDrain);
    inThread.start();
    errThread.start();
    int exit;
    // An interrupt restarts the whole wait. The loop ends only after the exit status is known and
    // both drains have finished copying.
    while (true) {
      try {
        exit = proc.waitFor();
        inThread.join();
        errThread.join();
        break;
      } catch (InterruptedException e) {} 
    }
    if (exit != 0) {
      System.out.println("ERROR: Cannot ssh as user \"" + user + "\" to host \"" + host + "\".");
      System.out.println("CAUSE: ");
      System.out.println("FIX: Set up ssh access by running the config_access.sh tool (for the system you are trying to install) included in the Manageable Install Kit.");
      return false;
    }
    // A drain's read error is rethrown only after a zero exit; a non-zero exit returns false
    // first.
    if (inDrain.throwable != null) throw new Error(inDrain.throwable);
    if (errDrain.throwable != null) throw new Error(errDrain.throwable);
    // ------------------------------------------------------------------------



    return true;
  }
  // --------------------------------------------------------------------------
  private static class Drain implements Runnable {
    private InputStream in;
    private PrintStream out;
    /**
     * Set by run on an IOException. It is read by checkAccess after join, which makes the write
     * visible.
     */
    public Throwable throwable;

    public Drain(InputStream in, PrintStream out) {
      this.in = in;
      this.out = out;
      this.throwable = null;
    }

    @Override
    public void run() {
      // A 50 KiB buffer is copied to out until end of stream.
      byte[] b = new byte[50 * 1024];
      int bread;
      try { while ((bread = in.read(b)) != -1) out.write(b, 0, bread); }
      catch (IOException e) { this.throwable = e; }
    }
  }
  // --------------------------------------------------------------------------
}
