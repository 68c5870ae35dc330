package com.baidu.mapapi.map;

/**
 * Stand-in for the map SDK's my-location layer settings: the follow mode, whether the direction
 * is shown and the marker image (null: a plain dot).
 */
public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}

	final LocationMode mMode;
	final boolean mEnableDirection;
	final BitmapDescriptor mMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor marker) {
		mMode = mode;
		mEnableDirection = enableDirection;
		mMarker = marker;
	}
}
