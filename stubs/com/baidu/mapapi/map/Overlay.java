package com.baidu.mapapi.map;

/**
 * Stand-in for the map SDK's overlay: something placed on the map until removed.
 */
public abstract class Overlay {
	final BaiduMap mMap;

	Overlay(BaiduMap map) {
		mMap = map;
	}

	public void remove() {
		mMap.removeOverlay(this);
	}
}
