/*
 * Two static helpers: hand an APK file to the system installer, and read an application meta-data
 * value as text.
 */
package com.ralsadex.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.ralsadex.framework.log.NLog;

import java.io.File;

public class ContextUtils {

	private static final String TAG = "ContextUtils";

	/**
	 * 把安装包交给系统的安装程序
	 * @return 是否找到了安装程序
	 */
	public static boolean install(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK lets a context that is not an Activity start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			NLog.w(TAG, "no installer for %s", apkPath);
			return false;
		}
	}

	/**
	 * @return 应用 &lt;meta-data&gt; 中 key 的值（转成字符串），没有时为 null
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// containsKey tells an absent key from one stored with a null value, though both
			// return null here.
			if (meta != null && meta.containsKey(key)) {
				Object value = meta.get(key);
				// Values that are not strings come back as text, e.g. an integer 5 becomes "5".
				return value == null ? null : String.valueOf(value);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup is logged and ends in the null return below.
			NLog.printStackTrace(e);
		}
		return null;
	}
}
