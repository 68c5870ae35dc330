/*
 * Receives the update download broadcasts. On completion it reads the "path" extra and hands it to
 * ContextUtils.install; if the path is null or empty it only logs a warning. On failure it starts
 * UpdateService with its resume-download action. Any other action is ignored.
 */
package com.ralsadex.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralsadex.base.utils.ContextUtils;
import com.ralsadex.framework.log.NLog;

public class APKDownloadReceiver extends BroadcastReceiver {

	final static String DOWNLOAD_COMPLETE_ACTION = "com.ralsadex.account.intent.action.DOWNLOAD_COMPLETE";
	final static String DOWNLOAD_FAIL_ACTION = "com.ralsadex.account.intent.action.DOWNLOAD_FAIL";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action  = intent.getAction();
		if (DOWNLOAD_COMPLETE_ACTION.equals(action)) {
			String path = intent.getStringExtra("path");
			if (TextUtils.isEmpty(path)) {
				NLog.w(this.getClass().getSimpleName(), "download complete intent has no path param");
			} else {
				ContextUtils.install(context, path);
			}
		} else if (DOWNLOAD_FAIL_ACTION.equals(action)) {
			Intent i = new Intent(context, UpdateService.class);
			i.setAction(UpdateService.RESUME_DOWNLOAD_INTENT);
			context.startService(i);
		}
	}

}
