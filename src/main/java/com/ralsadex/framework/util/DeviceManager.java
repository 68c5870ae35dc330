/*
 * Reads the screen's pixel width and height from the display metrics of the given context's
 * resources, fresh on each call, so the values follow the current configuration.
 */
package com.ralsadex.framework.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceManager {

	/** 屏幕宽度（像素） */
	public static int getDisplayMetricsWith(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** 屏幕高度（像素） */
	public static int getDisplayMetricsHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
