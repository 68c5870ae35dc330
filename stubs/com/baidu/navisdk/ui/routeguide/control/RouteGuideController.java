package com.baidu.navisdk.ui.routeguide.control;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the navigation SDK's guidance controller: a timer that, unless stopped or
 * restarted, returns the guidance screen to following the car when it runs out.
 */
public class RouteGuideController {
	private static final RouteGuideController sInstance = new RouteGuideController();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM.getInstance().setCurrentState("Car3D");
		}
	};

	public static RouteGuideController getInstance() {
		return sInstance;
	}

	public void startTimer(int millis) {
		mHandler.removeCallbacks(mTimeout);
		mHandler.postDelayed(mTimeout, millis);
	}

	public void stopTimer() {
		mHandler.removeCallbacks(mTimeout);
	}
}
