/*
 * Hashes a file with MD5 in 8 KB chunks and compares the hex digest with the expected sum,
 * ignoring case. A null argument, a path that is not a regular file, or any read or digest error
 * gives false.
 */
package cn.gardario.vui.wakeup;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Checks a file against its expected MD5 sum.
 */
class Md5Checker {

	static boolean verify(String md5hex, File file) {
		if (md5hex == null || file == null || !file.isFile()) {
			return false;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// Stops once read returns -1 at the end of the file.
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// b & 0xff turns the signed byte into 0..255 so that %02x always prints exactly
				// two digits; byte -1 prints as "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			// The digest is built in lower case, but equalsIgnoreCase also accepts an expected sum
			// written in upper case.
			return hex.toString().equalsIgnoreCase(md5hex);
		} catch (Exception e) {
			return false;
		} finally {
			if (in != null) {
				try {
					// Close errors are ignored because the result has already been decided.
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
