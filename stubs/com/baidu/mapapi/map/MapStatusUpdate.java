package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the map SDK's camera change: a new zoom level, or a new centre.
 */
public class MapStatusUpdate {
	final Float mZoom;
	final LatLng mTarget;

	MapStatusUpdate(Float zoom, LatLng target) {
		mZoom = zoom;
		mTarget = target;
	}
}
