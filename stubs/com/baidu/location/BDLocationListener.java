package com.baidu.location;

/**
 * Stand-in for the location SDK's listener: called on the main thread with each fix, or with a
 * failure type when no fix could be had.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
