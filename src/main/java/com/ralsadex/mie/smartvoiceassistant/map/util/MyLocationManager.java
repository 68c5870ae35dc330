/*
 * Wraps one location client set for GPS, high accuracy and address lookup, which is why each fix
 * carries a city and an address. The listener passed to the constructor receives every fix.
 */
package com.ralsadex.mie.smartvoiceassistant.map.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One location fix per start() or reLocation(), given to the listener on the main thread, also
 * when locating fails (then with a failure type). The fix carries its city and address. stop()
 * may be called from inside the listener and more than once.
 */
public class MyLocationManager {
	public static final String TAG = MyLocationManager.class.getSimpleName();

	private LocationClient mLocationClient;

	public MyLocationManager(Context context, BDLocationListener listener) {
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(listener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Without address lookup, getCity and getAddrStr on a fix would have nothing to return.
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocationClient.setLocOption(option);
	}

	public void start() {
		// If the client is already running, it is asked for another fix instead of being started
		// again.
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			mLocationClient.start();
		}
	}

	public void reLocation() {
		start();
	}

	public void stop() {
		// The check is what makes repeated stop() calls harmless.
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}
}
