/*
 * Maps directory type numbers to absolute paths. The table is filled once from the constructor's
 * map and is only read afterwards.
 */
package com.ralsadex.framework.fs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用的目录表：按目录类型给出绝对路径。
 */
public class DirectoryManager {

	private final Map<Integer, String> mDirs = new ConcurrentHashMap<Integer, String>();

	/**
	 * @param dirs 目录类型到绝对路径的对应
	 */
	public DirectoryManager(Map<Integer, String> dirs) {
		// Copies the entries, so later edits to the caller's map are not seen. Null keys or values
		// make ConcurrentHashMap throw.
		mDirs.putAll(dirs);
	}

	/**
	 * @return 该类型目录的绝对路径，没有登记时为 null
	 */
	public String getDirPath(int type) {
		return mDirs.get(type);
	}
}
