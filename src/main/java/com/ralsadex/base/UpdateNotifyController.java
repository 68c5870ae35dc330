/*
 * Shows the download state of an update as one status-bar notification under a fixed id, so each
 * progress, finish or error call replaces the last. The three show methods share one lazily built
 * NotificationCompat.Builder and put a fresh custom RemoteViews layout on it each time. Settings
 * made on that builder, such as the content intent, therefore carry over between calls. Finish and
 * error notifications send a broadcast carrying version data when tapped.
 */
package com.ralsadex.base;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.ralsadex.base.update.IUpdateNotify;
import com.ralsadex.base.update.NewVersionInfo;
import com.ralsadex.update.R;

/** 更新提示 */
public class UpdateNotifyController implements IUpdateNotify {
	/**
	 * Used by all three notifications, so this class posts only one update notification at a time.
	 */
	public static final int UPDATE_NOTIFY_ID = 1001;
	private NotificationCompat.Builder mBuilder;
	NotificationManager mNotificationManager;
	Context mContext;

	public UpdateNotifyController(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Creates the builder on first use only; later calls reuse it with whatever ticker, content
	 * and intent the previous call left on it.
	 */
	private void makeSureViews() {
		if (mBuilder == null) {
			mBuilder = new NotificationCompat.Builder(mContext);
			mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(mContext.getString(R.string.app_name));
			mBuilder.setAutoCancel(false);
		}
	}

	@Override
	public void showFinishNotification(NewVersionInfo version) {
		makeSureViews();
		Context context = mContext;
		RemoteViews tRemoteViews = new RemoteViews(context.getPackageName(), R.layout.upgrade_notification);
		tRemoteViews.setTextViewText(R.id.title, context.getString(R.string.app_name));
		tRemoteViews.setImageViewResource(R.id.icon, R.drawable.ic_launcher);
		String msg = context.getString(R.string.downloaded_finish);
		tRemoteViews.setTextViewText(R.id.text, msg);
		tRemoteViews.setViewVisibility(R.id.progress, View.GONE);

		// Tapping sends this broadcast with the APK path and version code; request code 0 with
		// FLAG_UPDATE_CURRENT makes a later finish notification refresh these extras in the same
		// PendingIntent.
		Intent intent = new Intent("com.ralsadex.account.intent.action.DOWNLOAD_COMPLETE");
		intent.putExtra("path", version.apkPath);
		intent.putExtra("versionCode", version.versionCode);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setTicker(msg);
		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setContent(tRemoteViews);
		mNotificationManager.notify(UPDATE_NOTIFY_ID, mBuilder.build());
	}

	@Override
	public void showErrorNotification(NewVersionInfo version, int err) {
		makeSureViews();
		Context context = mContext;
		RemoteViews tRemoteViews = new RemoteViews(context.getPackageName(), R.layout.upgrade_notification);
		tRemoteViews.setTextViewText(R.id.title, context.getString(R.string.app_name));
		tRemoteViews.setImageViewResource(R.id.icon, R.drawable.ic_launcher);
		String msg = context.getString(R.string.update_download_fail);
		tRemoteViews.setTextViewText(R.id.text, msg);
		tRemoteViews.setViewVisibility(R.id.progress, View.GONE);

		// A different action from the finish intent, so it gets its own PendingIntent despite the
		// same request code; the whole version object travels under the "verion_info" key.
		Intent intent = new Intent("com.ralsadex.account.intent.action.DOWNLOAD_FAIL");
		intent.putExtra("verion_info", version);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setTicker(msg);
		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setContent(tRemoteViews);
		mNotificationManager.notify(UPDATE_NOTIFY_ID, mBuilder.build());
	}

	@Override
	public void showProgressNotification(NewVersionInfo version, int progress) {
		makeSureViews();
		Context context = mContext;
		RemoteViews tRemoteViews = new RemoteViews(context.getPackageName(), R.layout.upgrade_notification);
		tRemoteViews.setTextViewText(R.id.title, context.getString(R.string.app_name));
		tRemoteViews.setImageViewResource(R.id.icon, R.drawable.ic_launcher);
		String msg = context.getString(R.string.notification_downloading);
		tRemoteViews.setTextViewText(R.id.text, msg);
		tRemoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
		// The maximum is 100, so progress is read as a percentage, and the bar is not
		// indeterminate.
		tRemoteViews.setProgressBar(R.id.progress, 100, progress, false);

		// No content intent is set here, so one left on the shared builder by an earlier finish or
		// error call stays attached.
		mBuilder.setTicker(msg);
		mBuilder.setAutoCancel(true);
		mBuilder.setContent(tRemoteViews);
		mNotificationManager.notify(UPDATE_NOTIFY_ID, mBuilder.build());
	}

}
