/*
 * File-system helpers: create a directory tree, and create a file of an exact length after first
 * making its parent directory.
 */
package com.ralsadex.framework.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {

	/**
	 * 创建目录及其上级目录
	 * @return 目录已存在或创建成功
	 */
	public static boolean mkdir(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * 创建（或截成）长度正好为 size 字节的文件，需要时先创建上级目录
	 */
	public static void createEmptyFile(String path, long size) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		// isDirectory is checked first because mkdirs returns false when the directory already
		// exists.
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("cannot create directory " + parent);
		}
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		try {
			// setLength grows or cuts the file to the given size, so an existing longer file loses
			// its tail.
			raf.setLength(size);
		} finally {
			raf.close();
		}
	}
}
