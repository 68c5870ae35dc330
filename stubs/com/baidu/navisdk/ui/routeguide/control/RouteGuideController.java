package com.baidu.navisdk.ui.routeguide.control;

/**
 * Stand-in for the navigation SDK's guidance controller. Only LocateButtonListener uses it, and
 * nothing constructs that listener: its timer does nothing.
 */
public class RouteGuideController {
	private static final RouteGuideController sInstance = new RouteGuideController();

	public static RouteGuideController getInstance() {
		return sInstance;
	}

	public void startTimer(int millis) {
	}

	public void stopTimer() {
	}
}
