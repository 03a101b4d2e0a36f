/*
 * Calls each tool's main in-process on files in a temp folder, then checks the files it rewrites
 * or what it prints. The stdout helper swaps System.out for a buffer while a Runnable runs; main
 * adapts a body that throws anything into a Runnable by rethrowing as RuntimeException.
 * AssertionsTest reuses both helpers.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** cmphosts, config_knobs, template, brm_cm_enable_publish, gen_cart_model_vars and setsec. */
class ToolsTest {
    @TempDir Path dir;

    static String stdout(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        // The finally restores the old stream even when r throws, so a failing tool cannot leave
        // System.out redirected for later tests.
        try { r.run(); } finally { System.setOut(old); }
        return out.toString();
    }

    interface Main { void run() throws Throwable; }
    static Runnable main(Main m) {
        return () -> { try { m.run(); } catch (Throwable t) { throw new RuntimeException(t); } };
    }

    @Test void cmphostsLocalhost() {
        // Both the one-host and the two-host forms must accept localhost.
        assertTrue(cmphosts.cmphosts("localhost"));
        assertTrue(cmphosts.cmphosts("localhost", "localhost"));
    }

    @Test void configKnobsRewritesAndKeepsBackup() throws Throwable {
        Path f = dir.resolve("knobs");
        // The commented port line becomes port=90, host=a becomes host=b, and the line without =
        // stays as it is.
        Files.writeString(f, "host=a\n# port = 80\nother\n");
        config_knobs.main(new String[] {"-file=" + f, "-Dport=90", "-Dhost=b"});
        assertEquals("host=b\nport=90\nother\n", Files.readString(f));
        // The folder holds two entries afterwards: the rewritten knobs file and its backup.
        assertEquals(2, dir.toFile().list().length);
    }

    @Test void templateReplacesKnownVariables() throws Throwable {
        Path map = dir.resolve("map.properties"), in = dir.resolve("in.txt");
        Files.writeString(map, "host=db\n");
        // port is not in the map, so its placeholder is left as it is.
        Files.writeString(in, "%%host%%:%%port%%");
        String out = stdout(main(() -> template.main(new String[] {"-map=" + map, "-in=" + in})));
        assertEquals("db:%%port%%", out.trim());
    }

    @Test void enablePublishTurnsZeroIntoOne() throws Throwable {
        Path f = dir.resolve("pin.conf");
        // Only the trailing 0 of the enable_publish line changes; the other line and the leading "
        // - " stay.
        Files.writeString(f, "x\n - fm_publish enable_publish 0\n");
        brm_cm_enable_publish.main(new String[] {f.toString()});
        assertEquals("x\n - fm_publish enable_publish 1\n", Files.readString(f));
    }

    @Test void cartridgeModelDefaults() throws Throwable {
        File zip = dir.resolve("cart.zip").toFile();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("META-INF/cartridge.xml"));
            // Only properties in the Model category are printed, so x in Other is dropped and port
            // comes out with escaped quotes around 7001.
            z.write(("<c xmlns='http://www.mslv.com/studio/core/model/common'><propertyCategory name='Model'>"
                    + "<property name='port'><defaultValue>7001</defaultValue></property></propertyCategory>"
                    + "<propertyCategory name='Other'><property name='x'><defaultValue>1</defaultValue></property>"
                    + "</propertyCategory></c>").getBytes(StandardCharsets.UTF_8));
        }
        String out = stdout(main(() -> gen_cart_model_vars.main(new String[] {zip.getPath()})));
        assertEquals("-Dmodel.port=\\\"7001\\\"", out);
    }

    @Test void setsecStoresSecret() throws Throwable {
        File ks = dir.resolve("mik/common/ks/secrets.jceks").toFile();
        assertTrue(ks.getParentFile().mkdirs());
        InputStream oldIn = System.in;
        // The secret is fed through System.in; the old stream is put back in the finally.
        System.setIn(new ByteArrayInputStream("s3cret".getBytes(StandardCharsets.UTF_8)));
        try {
            String out = stdout(main(() -> setsec.main(new String[] {ks.getPath(), "MIK_localhost_nobody", "Password: ", "false", "true"})));
            // When the secret is stored, the alias is printed first.
            assertTrue(out.startsWith("Setting alias: MIK_localhost_nobody"), out);
            // with sudo: a secret larger than a pipe holds is still being written when ssh, unable to connect, ends
            System.setIn(new ByteArrayInputStream("s".repeat(1 << 17).getBytes(StandardCharsets.UTF_8)));
            // 1 << 17 is 131072 bytes; the run must still return and print the ssh error for user
            // nobody at localhost.
            out = stdout(main(() -> setsec.main(new String[] {ks.getPath(), "MIK_localhost_nobody", "Password: ", "true", "true", "/usr/bin/sudo"})));
            assertTrue(out.contains("ERROR: Cannot ssh as user \"nobody\" to host \"localhost\"."), out);
        } finally { System.setIn(oldIn); }
        // After both runs, the alias must be a key entry in the JCEKS store; the store is loaded
        // without a password.
        KeyStore store = KeyStore.getInstance("JCEKS");
        try (FileInputStream in = new FileInputStream(ks)) { store.load(in, null); }
        assertTrue(store.isKeyEntry("MIK_localhost_nobody"));
    }
}
