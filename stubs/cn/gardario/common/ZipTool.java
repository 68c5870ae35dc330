// Stand-in for the recognizer SDK's compression helper (not available here).
package cn.gardario.common;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Compresses text to Base64 of its deflated UTF-8 bytes, and back.
 */
public class ZipTool {

	public static String compress(String text) {
		if (text == null) {
			return null;
		}
		Deflater deflater = new Deflater();
		deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * @return the original text, or "" when the data is not compressed text
	 */
	public static String uncompress(String data) {
		if (data == null) {
			return null;
		}
		Inflater inflater = new Inflater();
		try {
			inflater.setInput(Base64.decode(data, Base64.DEFAULT));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			while (!inflater.finished()) {
				int len = inflater.inflate(buffer);
				if (len == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (DataFormatException | IllegalArgumentException e) {
			return "";
		} finally {
			inflater.end();
		}
	}
}
