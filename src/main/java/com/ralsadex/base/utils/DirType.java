/*
 * Directory kinds, each with the numeric key DirectoryManager maps; cache is 1.
 */
package com.ralsadex.base.utils;

/**
 * 目录类型，value() 是 DirectoryManager 中的编号
 */
public enum DirType {
	cache(1);

	private final int mValue;

	DirType(int value) {
		mValue = value;
	}

	public int value() {
		return mValue;
	}
}
