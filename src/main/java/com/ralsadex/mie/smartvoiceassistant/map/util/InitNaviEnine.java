/*
 * Hands the activity to the navigation manager's initEngine and logs each stage of the start. The
 * result is kept only in a static flag, so other code has to read the flag rather than wait for a
 * callback.
 */
package com.ralsadex.mie.smartvoiceassistant.map.util;

import android.app.Activity;

import com.baidu.navisdk.BaiduNaviManager;
import com.ralsadex.framework.log.NLog;

/**
 * Starts the navigation engine once; IS_INIT_SUCCESS turns true when the engine reports that it
 * is ready.
 */
public class InitNaviEnine {
	public static final String TAG = InitNaviEnine.class.getSimpleName();

	public static boolean IS_INIT_SUCCESS = false;

	public void initNavi(Activity activity) {
		BaiduNaviManager.getInstance().initEngine(activity, new BaiduNaviManager.NaviEngineInitListener() {

			@Override
			public void engineInitStart() {
				NLog.e(TAG, "navi engine init start");
			}

			@Override
			public void engineInitSuccess() {
				NLog.e(TAG, "navi engine init success");
				IS_INIT_SUCCESS = true;
			}

			@Override
			public void engineInitFail() {
				NLog.e(TAG, "navi engine init fail");
				// A later failure clears an earlier success, so the flag always shows the last
				// outcome.
				IS_INIT_SUCCESS = false;
			}
		});
	}
}
