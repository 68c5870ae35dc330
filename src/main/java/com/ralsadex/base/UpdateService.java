/*
 * Hosts an update in the background: between onCreate and onDestroy it listens for UpdateEvent on
 * the default NotificationCenter and stops itself when an event reports completion. Starting it
 * with the resume action asks the UpdateManager singleton to resume the upgrade.
 */
package com.ralsadex.base;

import android.content.Intent;
import android.os.IBinder;

import com.ralsadex.base.update.UpdateEvent;
import com.ralsadex.base.update.UpdateManager;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;

public class UpdateService extends BaseTracedService {
	final static String RESUME_DOWNLOAD_INTENT = "com.ralsadex.account.intent.resume_download";

	private Subscriber<UpdateEvent> mSubscriber = new Subscriber<UpdateEvent>() {

		@Override
		public void onEvent(UpdateEvent event) {
			if (event.event == UpdateEvent.UE_COMPLETE) {
				stopSelf();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		NotificationCenter.defaultCenter().subscriber(UpdateEvent.class, mSubscriber);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationCenter.defaultCenter().unsubscribe(UpdateEvent.class, mSubscriber);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a system restart of the service, is ignored, but the start is still
		// passed to the base class.
		if (intent != null) {
			String action = intent.getAction();
			if (RESUME_DOWNLOAD_INTENT.equals(action)) {
				UpdateManager.getInstance().startUpgrade(UpdateManager.ACTION_RESUME);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
