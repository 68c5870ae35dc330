package com.baidu.navisdk.ui.routeguide.fsm;

/**
 * Stand-in for the navigation SDK's guidance state machine. Only LocateButtonListener uses it, and
 * nothing constructs that listener: it has no state.
 */
public class RouteGuideFSM {
	private static final RouteGuideFSM sInstance = new RouteGuideFSM();

	public static RouteGuideFSM getInstance() {
		return sInstance;
	}

	public String getCurrentState() {
		return null;
	}
}
