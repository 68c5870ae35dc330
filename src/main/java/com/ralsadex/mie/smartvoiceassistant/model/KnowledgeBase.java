/*
 * Loads string arrays from resources and keeps them in a static cache keyed by resource id, so
 * each array is read from resources once and then served from memory.
 */
package com.ralsadex.mie.smartvoiceassistant.model;

import android.content.Context;
import android.util.SparseArray;

public class KnowledgeBase {
	
	public final static String TAG = KnowledgeBase.class.getSimpleName();
	
	// 文本数据缓存
	private static SparseArray<String[]> mStrArrCache = new SparseArray<String[]>();

	/**
	 * 获取字符串数组
	 * @param res 字符串数组的资源ID
	 * @return 字符串数组
	 */
	public static String[] getStringArray(Context context, int res) {
		String[] strs = mStrArrCache.get(res);
		if (strs == null) {
			strs = context.getResources().getStringArray(res);
			mStrArrCache.put(res, strs);
		}
		return strs;
	}
}
