package lcdi.edu.cancern.api.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

	/**
	 * Reads the whole stream and decodes it with the given charset.
	 */
	public static String InputStreamTOString(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Reads until the stream ends. The stream is left open for the caller to close.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		// Decoding happens once at the end, so a multibyte character split across two buffers
		// still decodes whole.
		return out.toString(charset);
	}

	/**
	 * Writes the text to the file as UTF-8, replacing what it held.
	 */
	public static void writeFile(String path, String text) throws IOException {
		OutputStream out = new FileOutputStream(new File(path));
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			// Runs even when the write fails, so the file is never left open.
			out.close();
		}
	}
}
