package com.baidu.mapapi.search.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Part of the stand-ins for the map SDK's search and location services (no such class in the SDK):
 * asks Android's Geocoder for the places of a name or the address at a point, off the caller's
 * path, and answers on the main thread, always later than the call. A failed lookup answers null.
 */
public class PlaceLookup {

	public interface Callback {
		void onPlaces(List<Address> places);
	}

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
	private static Geocoder sGeocoder;

	public static synchronized Geocoder geocoder(Context context) {
		if (sGeocoder == null) {
			sGeocoder = new Geocoder(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return sGeocoder;
	}

	public static void byName(Context context, final String name, final int max, final Callback callback) {
		final Geocoder geocoder = geocoder(context);
		if (Build.VERSION.SDK_INT >= 33) {
			geocoder.getFromLocationName(name, max, listener(callback));
		} else {
			new Thread() {
				@Override
				public void run() {
					List<Address> places = null;
					try {
						places = geocoder.getFromLocationName(name, max);
					} catch (Exception e) {
					}
					answer(callback, places);
				}
			}.start();
		}
	}

	public static void atPoint(Context context, final double latitude, final double longitude, final Callback callback) {
		final Geocoder geocoder = geocoder(context);
		if (Build.VERSION.SDK_INT >= 33) {
			geocoder.getFromLocation(latitude, longitude, 1, listener(callback));
		} else {
			new Thread() {
				@Override
				public void run() {
					List<Address> places = null;
					try {
						places = geocoder.getFromLocation(latitude, longitude, 1);
					} catch (Exception e) {
					}
					answer(callback, places);
				}
			}.start();
		}
	}

	private static Geocoder.GeocodeListener listener(final Callback callback) {
		return new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> places) {
				answer(callback, places);
			}

			@Override
			public void onError(String message) {
				answer(callback, null);
			}
		};
	}

	private static void answer(final Callback callback, final List<Address> places) {
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onPlaces(places);
			}
		});
	}

	/** The address text of a place: its address lines joined, or its name. */
	public static String addressText(Address a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(a.getAddressLine(i));
		}
		return sb.length() > 0 ? sb.toString() : a.getFeatureName();
	}
}
