package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the search SDK's reverse geocode result: the address found at a point, and that
 * point.
 */
public class ReverseGeoCodeResult {
	private final String mAddress;
	private final LatLng mLocation;

	ReverseGeoCodeResult(String address, LatLng location) {
		mAddress = address;
		mLocation = location;
	}

	public String getAddress() {
		return mAddress;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
