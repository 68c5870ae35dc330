package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the search SDK's geocode listener. The stand-in GeoCoder calls it on the main
 * thread; a failed reverse geocode is given as null.
 */
public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
