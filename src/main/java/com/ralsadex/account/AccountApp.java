/*
 * Application entry point. On process start it subscribes to exit events, turns on verbose debug
 * logging and logs the external storage path. It then sets up URL configuration, the network
 * sensor, the account context and the update manager, all with the application context. When an
 * ExitEvent is posted through the default notification center, the subscriber removes itself and
 * shuts the app down: it finishes activities, stops services and kills the process.
 */
package com.ralsadex.account;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.ralsadex.base.BaseActivity;
import com.ralsadex.base.BaseTracedService;
import com.ralsadex.base.DialogUpdateConfirmer;
import com.ralsadex.base.UpdateNotifyController;
import com.ralsadex.base.update.UpdateManager;
import com.ralsadex.base.utils.AccountContext;
import com.ralsadex.base.utils.ExitEvent;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;

public class AccountApp extends Application {

	private Subscriber<ExitEvent> mExitSubscriber = new Subscriber<ExitEvent>() {

		@Override
		public void onEvent(ExitEvent event) {
			// Unsubscribing before exit means this handler reacts to one event only.
			NotificationCenter.defaultCenter().unsubscribe(ExitEvent.class, this);
			exit();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Subscribes before the other setup steps, so the exit handler is in place from the start
		// of onCreate.
		watchExit();
		NLog.setDebug(true,Log.VERBOSE);
		String checkPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		NLog.trace(Log.DEBUG,checkPath);
		UrlConfig.init(getApplicationContext());
		NetworkHelper.sharedHelper().registerNetworkSensor(
				getApplicationContext());
		AccountContext.initInstance(getApplicationContext());
		initUpdateManager();
	}
	
	void initUpdateManager() {
		DialogUpdateConfirmer confirmer = new DialogUpdateConfirmer(getApplicationContext());
		UpdateManager.getInstance().setUpdateConfirmer(confirmer);
		UpdateNotifyController controller = new UpdateNotifyController(getApplicationContext());
		UpdateManager.getInstance().setUpdateNotify(controller);
	}
	
	void watchExit() {
		NotificationCenter.defaultCenter().subscriber(ExitEvent.class,
				mExitSubscriber);
	}

	protected void exit() {
		BaseActivity.finishActivityStack();
		BaseTracedService.stopAllService();
		// Killing the own process is the last step, so activity and service shutdown must come
		// before it.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
