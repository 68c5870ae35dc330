/*
 * Turns a keyword, optionally with a city, into a one-line Geocoder query. It converts the
 * returned Address objects into Location values, may sort them, cuts out one page and sends a
 * numbered message to the caller's handler. When the search needs the device's city, it first
 * takes a single location fix through MyLocationManager, keeps it in mFix and then re-enters the
 * search. Geocoder work runs off the main thread, and every result is posted back to the main
 * looper before onPlaces runs.
 */
package com.ralsadex.mie.smartvoiceassistant.map.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.model.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Place search through Android's Geocoder. Replies go to the caller's handler:
 * 1023 with an ArrayList of Location (may be empty), 1024 when the search or the location fix
 * failed, 1025 when a nearby search finds nothing, 1026 when a later page has no more places, and
 * 1029 with the address of the current location when the key is "CURRENT_LOC".
 * "com.poi.search.is.incity" looks for the keyword in a city ("CURRENT_CITY" or empty: the city of
 * the current fix); "com.poi.search.is.nearby" looks around the current fix, in pages of
 * PAGE_SIZE starting at page 1, in the geocoder's order or sorted by stars or distance.
 * All searches share one Geocoder.
 */
public class BDPoiSearchManager {
	public static final String TAG = BDPoiSearchManager.class.getSimpleName();

	public static final String TYPE_IN_CITY = "com.poi.search.is.incity";
	public static final String TYPE_NEARBY = "com.poi.search.is.nearby";
	private static final int PAGE_SIZE = 10;
	private static final int MAX_RESULTS = 50;
	/**
	 * Built once, from the application context, and shared by all instances.
	 */
	private static Geocoder sGeocoder;

	private Context mContext;
	private Handler mHandler;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	private String mType;
	private String mKey;
	private String mCity;
	/**
	 * The first successful fix. Later searches, page changes and distance labels reuse it instead
	 * of locating again.
	 */
	private BDLocation mFix;
	private MyLocationManager mLocationManager;

	/**
	 * This constructor only stores its arguments; nothing is searched until poiSearchPlace or
	 * poiSearch is called.
	 */
	public BDPoiSearchManager(Context context, Handler handler, String type) {
		mContext = context;
		mHandler = handler;
		mType = type;
	}

	/**
	 * Starts the search at once: page 1 of the key in the city or around the current fix, or the
	 * current address for "CURRENT_LOC".
	 */
	public BDPoiSearchManager(Context context, Handler handler, String key, String type, String city) {
		this(context, handler, type);
		mKey = key;
		mCity = city;
		// CURRENT_LOC always takes a new fix and replies with its address instead of searching.
		if ("CURRENT_LOC".equals(key)) {
			locate(new Runnable() {
				@Override
				public void run() {
					sendMessage(1029, mFix.getAddrStr());
				}
			});
		} else {
			poiSearch(1, null);
		}
	}

	public void poiSearchPlace(String city, String keyword) {
		mCity = city;
		mKey = keyword;
		poiSearch(1, null);
	}

	/**
	 * Searches page pageNumber (from 1) in the given order (null: the geocoder's order).
	 */
	public void poiSearch(final int pageNumber, final PoiSortType sortType) {
		// A nearby search always needs the fix's city; an in-city search needs it only when no
		// city is named.
		boolean needFix = TYPE_NEARBY.equals(mType) || TextUtils.isEmpty(mCity) || "CURRENT_CITY".equals(mCity);
		// Without a fix, fetch one and call again with the same page and order. If the fix fails,
		// locate sends 1024 and the search ends there.
		if (needFix && mFix == null) {
			locate(new Runnable() {
				@Override
				public void run() {
					poiSearch(pageNumber, sortType);
				}
			});
			return;
		}
		String city = needFix ? mFix.getCity() : mCity;
		// For example, key "coffee" and city "Hangzhou" give "coffee, Hangzhou"; an empty city
		// leaves the key alone.
		String query = TextUtils.isEmpty(city) ? mKey : mKey + ", " + city;
		NLog.e(TAG, "search " + query + " page " + pageNumber);
		geocode(query, new GeocodeCallback() {
			@Override
			public void onPlaces(List<Address> places) {
				// Null means the geocoder failed. An empty list is not a failure and goes on to
				// paging.
				if (places == null) {
					sendMessage(1024, null);
					return;
				}
				ArrayList<Location> all = new ArrayList<Location>();
				for (Address a : places) {
					all.add(toLocation(a));
				}
				// Sorts by stars, highest first, by subtracting in reverse order; places without a
				// "stars" extra count as 0.
				if (sortType == PoiSortType.comprehensive) {
					Collections.sort(all, new Comparator<Location>() {
						@Override
						public int compare(Location l, Location r) {
							return r.getStars() - l.getStars();
						}
					});
				} else if (sortType == PoiSortType.distance_from_near_to_far && mFix != null) {
					// Places without coordinates measure Float.MAX_VALUE and go last.
					Collections.sort(all, new Comparator<Location>() {
						@Override
						public int compare(Location l, Location r) {
							return Float.compare(metres(l), metres(r));
						}
					});
				}
				// Each page re-runs the whole query and slices it: page 3 covers indexes 20 to 29.
				// With at most MAX_RESULTS (50) places, page 6 and later are always empty.
				int from = (pageNumber - 1) * PAGE_SIZE;
				ArrayList<Location> page = new ArrayList<Location>();
				for (int i = from; i < all.size() && i < from + PAGE_SIZE; i++) {
					page.add(all.get(i));
				}
				// An empty page ends a nearby search with 1025 on page 1 or 1026 later; an in-city
				// search still gets 1023 with an empty list.
				if (page.isEmpty() && TYPE_NEARBY.equals(mType)) {
					sendMessage(pageNumber > 1 ? 1026 : 1025, null);
				} else {
					sendMessage(1023, page);
				}
			}
		});
	}

	/** Gets one fix, then runs next; a failed fix answers 1024. */
	private void locate(final Runnable next) {
		// A new manager is made for each fix.
		mLocationManager = new MyLocationManager(mContext, new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopping at once makes only the first callback count.
				mLocationManager.stop();
				int type = location.getLocType();
				// Only GPS, cache or network fixes are kept; any other type counts as a failed
				// fix.
				if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeCacheLocation
						|| type == BDLocation.TypeNetWorkLocation) {
					mFix = location;
					next.run();
				} else {
					NLog.e(TAG, "location is fail " + type);
					sendMessage(1024, null);
				}
			}
		});
		mLocationManager.start();
	}

	private Location toLocation(Address a) {
		Location l = new Location();
		// Without a feature name, the place is named after the search key.
		l.setName(a.getFeatureName() != null ? a.getFeatureName() : mKey);
		StringBuilder address = new StringBuilder();
		// getMaxAddressLineIndex returns -1 when there are no lines, which leaves the address
		// empty; lines are joined with ", ".
		for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
			if (address.length() > 0) {
				address.append(", ");
			}
			address.append(a.getAddressLine(i));
		}
		l.setAddress(address.toString());
		l.setStreet(a.getThoroughfare());
		l.setPhoneNum(a.getPhone());
		Bundle extras = a.getExtras();
		if (extras != null) {
			l.setStars(extras.getInt("stars", 0));
			l.setPrice(extras.getDouble("price", 0));
		}
		if (a.hasLatitude() && a.hasLongitude()) {
			l.setLatLng(new LatLng(a.getLatitude(), a.getLongitude()));
			if (mFix != null) {
				float m = metres(l);
				// For example, 850.4 m shows as "850m" and 1234 m shows as "1.2km".
				l.setDistance(m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000));
			}
		}
		return l;
	}

	/**
	 * Needs mFix to be set; both callers check it first.
	 */
	private float metres(Location l) {
		if (l.getLatLng() == null) {
			return Float.MAX_VALUE;
		}
		float[] result = new float[1];
		android.location.Location.distanceBetween(mFix.getLatitude(), mFix.getLongitude(),
				l.getLatLng().latitude, l.getLatLng().longitude, result);
		return result[0];
	}

	private interface GeocodeCallback {
		void onPlaces(List<Address> places);
	}

	/**
	 * Synchronized so that two first calls at once still build only one Geocoder.
	 */
	static synchronized Geocoder geocoder(Context context) {
		if (sGeocoder == null) {
			sGeocoder = new Geocoder(context.getApplicationContext());
		}
		return sGeocoder;
	}

	/** Asks the Geocoder off the main thread and answers on it; null means the search failed. */
	private void geocode(final String query, final GeocodeCallback callback) {
		final Geocoder geocoder = geocoder(mContext);
		// From API 33 the geocoder answers through a listener; older versions make a blocking call
		// on a thread of their own.
		if (Build.VERSION.SDK_INT >= 33) {
			geocoder.getFromLocationName(query, MAX_RESULTS, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> places) {
					answer(callback, places);
				}

				@Override
				public void onError(String message) {
					answer(callback, null);
				}
			});
		} else {
			new Thread() {
				@Override
				public void run() {
					List<Address> places = null;
					try {
						places = geocoder.getFromLocationName(query, MAX_RESULTS);
					} catch (Exception e) {
						NLog.e(TAG, "geocoder fail " + e);
					}
					answer(callback, places);
				}
			}.start();
		}
	}

	private void answer(final GeocodeCallback callback, final List<Address> places) {
		// Whatever thread the geocoder answered on, onPlaces runs on the main looper.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onPlaces(places);
			}
		});
	}

	private void sendMessage(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
}
