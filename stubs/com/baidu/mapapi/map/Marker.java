package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the map SDK's marker: an image placed at a point of the stand-in map, which a tap
 * hands to the map's marker-click listener.
 */
public class Marker extends Overlay {
	final LatLng mPosition;
	final BitmapDescriptor mIcon;
	final int mZIndex;

	Marker(BaiduMap map, MarkerOptions options) {
		super(map);
		mPosition = options.mPosition;
		mIcon = options.mIcon;
		mZIndex = options.mZIndex;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
