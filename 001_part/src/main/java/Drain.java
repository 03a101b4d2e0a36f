/*
 * A Runnable that copies an input stream into the in-memory buffer out until end of stream,
 * keeping any read failure in exception because run cannot throw it.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Drain implements Runnable {
    private InputStream in;
    public ByteArrayOutputStream out;
    public IOException exception;

    public Drain (InputStream in) {
        this.in = in;
        this.out = new ByteArrayOutputStream();
        this.exception = null;
    }

    @Override
    public void run() {
        byte[] b = new byte[1024*100];
        int bread;
        try {
            while ((bread = in.read(b)) != -1) {
                out.write(b,0,bread);
            }
        } catch (IOException e) {
            exception = e;
        }
    }
}
