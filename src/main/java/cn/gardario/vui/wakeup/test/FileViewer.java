/*
 * Lists the .pcm recordings in one folder, by name only.
 */
package cn.gardario.vui.wakeup.test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the test recordings of a folder.
 */
public class FileViewer {

	/**
	 * @return the names (without folder) of the .pcm files in dir, sorted
	 */
	public static List<String> getAllFileName(String dir) {
		List<String> names = new ArrayList<String>();
		// list() returns null for a missing folder or on an I/O error, which leads to an empty
		// list.
		String[] files = new File(dir).list();
		if (files != null) {
			for (String name : files) {
				// The match is case-sensitive, so ".PCM" files are skipped.
				if (name.endsWith(".pcm")) {
					names.add(name);
				}
			}
		}
		// Plain String order, so "a10.pcm" sorts before "a2.pcm".
		java.util.Collections.sort(names);
		return names;
	}
}
