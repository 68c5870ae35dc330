// Stand-in for the recognizer SDK's file helper (not available here).
package cn.gardario.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File copies and folder checks.
 */
public class FileTool {

	/**
	 * Copies the stream into dst (creating its folder) and closes the stream.
	 */
	public static void copyFile(InputStream src, File dst) throws IOException {
		File parent = dst.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(dst);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = src.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
			src.close();
		}
	}

	/**
	 * Makes sure the folder of path exists (path itself when it ends with "/").
	 *
	 * @return whether the folder exists now
	 */
	public static boolean isPathValid(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		File folder = path.endsWith("/") ? new File(path) : new File(path).getParentFile();
		if (folder == null) {
			return true;
		}
		return folder.isDirectory() || folder.mkdirs();
	}
}
