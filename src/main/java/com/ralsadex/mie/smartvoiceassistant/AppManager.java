/*
 * Lazily created singleton that keeps the app's live activities on a Stack. Every method is
 * synchronized on the instance, so add and finish calls never interleave on the stack.
 */
package com.ralsadex.mie.smartvoiceassistant;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the app's live activities: each pushes itself in onCreate and leaves in onDestroy.
 */
public class AppManager {

	private static AppManager sInstance;

	private final Stack<Activity> mActivityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (sInstance == null) {
			sInstance = new AppManager();
		}
		return sInstance;
	}

	public synchronized void addActivity(Activity activity) {
		// There is no duplicate check, so adding one activity twice leaves two entries.
		mActivityStack.add(activity);
	}

	/**
	 * Takes the activity off the stack and finishes it unless it is already finishing.
	 */
	public synchronized void finishActivity(Activity activity) {
		if (activity != null) {
			// Removes only the first matching entry. A null activity is ignored.
			mActivityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
