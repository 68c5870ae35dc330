package com.baidu.navisdk.ui.routeguide.fsm;

/**
 * Stand-in for the navigation SDK's guidance state machine: the name of the current screen state
 * ("Car3D", "North2D", "SpaceSearch", ...).
 */
public class RouteGuideFSM {
	private static final RouteGuideFSM sInstance = new RouteGuideFSM();
	private String mState = "Car3D";

	public static RouteGuideFSM getInstance() {
		return sInstance;
	}

	public String getCurrentState() {
		return mState;
	}

	public void setCurrentState(String state) {
		mState = state;
	}
}
