package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceLookup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the location SDK's client. start() and each requestLocation() while started give
 * exactly one answer: the newest last known fix of Android's LocationManager providers (type 61
 * from "gps", 161 from the others), with its city and address from Android's Geocoder when the
 * option asks for the address; or type 62 without a fix, 167 without permission. Listeners are
 * called on the main thread, always after the call returns; stop() drops answers not yet given.
 */
public class LocationClient {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;
	private int mGeneration;

	public LocationClient(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			locate();
		}
	}

	public void stop() {
		mStarted = false;
		mGeneration++;
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** Asks for one more fix; 0 when asked, 1 when the client is not started. */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		locate();
		return 0;
	}

	private void locate() {
		final int generation = mGeneration;
		android.location.Location fix = null;
		try {
			LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getAllProviders()) {
				android.location.Location l = lm.getLastKnownLocation(provider);
				if (l != null && (fix == null || l.getTime() > fix.getTime())) {
					fix = l;
				}
			}
		} catch (SecurityException e) {
			deliver(generation, new BDLocation(BDLocation.TypeServerError));
			return;
		}
		if (fix == null) {
			deliver(generation, new BDLocation(BDLocation.TypeCriteriaException));
			return;
		}
		// Only 61 or 161 is given here, never the cache type 65 the SDK can report; the newest
		// last known fix is used however old it is, so a stale GPS fix still counts as 61.
		final int type = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		final double lat = fix.getLatitude();
		final double lng = fix.getLongitude();
		final float radius = fix.getAccuracy();
		if (!mOption.mIsNeedAddress) {
			deliver(generation, new BDLocation(type, lat, lng, radius, null, null));
			return;
		}
		PlaceLookup.atPoint(mContext, lat, lng, new PlaceLookup.Callback() {
			@Override
			public void onPlaces(List<Address> places) {
				String city = null;
				String addr = null;
				if (places != null && !places.isEmpty()) {
					Address a = places.get(0);
					city = a.getLocality() != null ? a.getLocality() : a.getAdminArea();
					addr = PlaceLookup.addressText(a);
				}
				deliver(generation, new BDLocation(type, lat, lng, radius, city, addr));
			}
		});
	}

	private void deliver(final int generation, final BDLocation location) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (generation != mGeneration) {
					return;
				}
				for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}
}
