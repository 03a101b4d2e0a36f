/*
 * Wraps the given stream in a BufferedOutputStream, so putBytes and putString gather bytes in
 * memory and the underlying stream sees them when the buffer fills or flush is called.
 */
package oui.j2ee.core.common;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects a request's bytes and sends them with flush().
 */
public class OutputBuffer {
	private final OutputStream out;

	public OutputBuffer(OutputStream out) {
		this.out = new BufferedOutputStream(out);
	}

	/**
	 * Writes the first length bytes of the array, from index 0.
	 */
	public void putBytes(byte[] bytes, int length) throws IOException {
		out.write(bytes, 0, length);
	}

	/**
	 * Strings are encoded as UTF-8.
	 */
	public void putString(String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	public void flush() throws IOException {
		out.flush();
	}
}
