/*
 * Tracks every live activity of this base class in a static list ordered by recency. onCreate
 * appends, onResume moves the activity to the end and onDestroy removes it, so the last element is
 * the top. All list access locks the list itself. finishActivityStack takes a snapshot and clears
 * the list, then finishes each activity on its own UI thread.
 */
package com.ralsadex.base;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：记录活着的 Activity，最近创建或回到前台的在最上面。
 */
public class BaseActivity extends Activity {

	private static final List<Activity> sActivityStack = new ArrayList<Activity>();

	private boolean mVisible;

	/**
	 * @return 最上面的 Activity，没有时为 null
	 */
	public static Activity topActivity() {
		synchronized (sActivityStack) {
			return sActivityStack.isEmpty() ? null : sActivityStack.get(sActivityStack.size() - 1);
		}
	}

	/**
	 * 结束所有记录的 Activity，可在任意线程调用
	 */
	public static void finishActivityStack() {
		final List<Activity> activities;
		synchronized (sActivityStack) {
			// Copies and clears under the lock, then finishes outside it, so onDestroy removals
			// cannot change the list being iterated.
			activities = new ArrayList<Activity>(sActivityStack);
			sActivityStack.clear();
		}
		for (final Activity activity : activities) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Skips activities that are already finishing so that finish is not called on
					// them again.
					if (!activity.isFinishing()) {
						activity.finish();
					}
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (sActivityStack) {
			sActivityStack.add(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mVisible = true;
		synchronized (sActivityStack) {
			// Re-adds only if the activity is still listed, so an activity cleared by
			// finishActivityStack is not put back when it resumes.
			if (sActivityStack.remove(this)) {
				sActivityStack.add(this);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mVisible = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		synchronized (sActivityStack) {
			sActivityStack.remove(this);
		}
	}

	/**
	 * @return 界面是否在前台（onResume 与 onPause 之间）
	 */
	protected boolean isVisible() {
		return mVisible;
	}
}
