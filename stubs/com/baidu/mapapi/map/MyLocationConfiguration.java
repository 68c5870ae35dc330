package com.baidu.mapapi.map;

/**
 * Stand-in for the map SDK's my-location layer settings: the stand-in map draws no such layer, so
 * they are not kept.
 */
public class MyLocationConfiguration {
	/**
	 * Only the normal mode exists here; the SDK's enum also has following and compass modes.
	 */
	public enum LocationMode {
		NORMAL
	}

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor marker) {
	}
}
