package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceLookup;
import com.baidu.mapapi.search.core.SearchContext;

import java.util.List;

/**
 * Stand-in for the search SDK's geocoder. reverseGeoCode hands the point on to Android's Geocoder
 * and answers later on the main thread, to the listener set by then: the address text of the
 * first place found at that point with the point itself, or null when nothing was found.
 */
public class GeoCoder {
	private OnGetGeoCoderResultListener mListener;
	private boolean mDestroyed;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.mLocation == null) {
			return false;
		}
		final LatLng point = option.mLocation;
		PlaceLookup.atPoint(SearchContext.get(), point.latitude, point.longitude, new PlaceLookup.Callback() {
			@Override
			public void onPlaces(List<Address> places) {
				if (mDestroyed || mListener == null) {
					return;
				}
				if (places == null || places.isEmpty()) {
					mListener.onGetReverseGeoCodeResult(null);
				} else {
					mListener.onGetReverseGeoCodeResult(
							new ReverseGeoCodeResult(PlaceLookup.addressText(places.get(0)), point));
				}
			}
		});
		return true;
	}

	public void destroy() {
		mDestroyed = true;
		mListener = null;
	}
}
