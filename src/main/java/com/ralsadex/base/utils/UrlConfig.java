/*
 * Resolves the update-check URL once in init and caches it in a volatile static that any thread
 * can read.
 */
package com.ralsadex.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ralsadex.framework.util.PrefsUtils;

/**
 * 服务器地址。检查更新的地址取自设置项 "update_url"，没有设置时取清单里
 * &lt;meta-data android:name="UPDATE_URL"&gt; 的值。
 */
public class UrlConfig {

	public static final String PREF_UPDATE_URL = "update_url";
	public static final String META_UPDATE_URL = "UPDATE_URL";

	private static volatile String sUpdateVersionURL;

	public static void init(Context context) {
		String url = PrefsUtils.loadPrefString(context, PREF_UPDATE_URL, null);
		// isEmpty treats a missing saved value and an empty one alike, so both fall through to the
		// manifest value.
		if (TextUtils.isEmpty(url)) {
			url = ContextUtils.getMetaData(context, META_UPDATE_URL);
		}
		sUpdateVersionURL = url;
	}

	/**
	 * Null until init runs, or when neither the preference nor the manifest has a value.
	 */
	public static String getUpdateVersionURL() {
		return sUpdateVersionURL;
	}
}
