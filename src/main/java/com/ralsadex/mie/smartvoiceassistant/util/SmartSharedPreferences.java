/*
 * Saves and reads home and company places, each an address text plus an integer latitude and
 * longitude, in the preferences returned by Util.getDefaultSharedPreferences. Callers reach one
 * shared instance through getInstance. Each setter and getter pair must use the same key string.
 */
package com.ralsadex.mie.smartvoiceassistant.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SmartSharedPreferences {
	public static final String TAG = SmartSharedPreferences.class.getSimpleName();
	
	/**
	 * The nested holder class is initialized on the first call, so the single instance is created
	 * lazily and only once, under the JVM's class-initialization locking.
	 */
	public static SmartSharedPreferences getInstance() {
        return SmartvoiceassistantSharedPreferences.sharedPreferences;
    }
	
	static class SmartvoiceassistantSharedPreferences {
        public static SmartSharedPreferences sharedPreferences = new SmartSharedPreferences();
    }
	
	public void setHomeAddress(Context context, String address) {
		SharedPreferences prefs = Util.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("com.set.place.sp.home.address", address);
		// apply updates the in-memory preferences at once and writes to disk in the background. A
		// following get in the same process already sees the new value, but no write error is
		// reported.
		editor.apply();
	}
	
	public String getHomeAddress(Context context) {
		SharedPreferences prefs = Util.getDefaultSharedPreferences(context);
		// Returns null when no address has been saved.
		return prefs.getString("com.set.place.sp.home.address", null);
	}
	
	public void setHomeLatitude(Context context, int latitude) {
		SharedPreferences prefs = Util.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("com.set.place.sp.home.latitude", latitude);
		editor.apply();
	}
	
	public int getHomeLatitude(Context context) {
		SharedPreferences prefs = Util.getDefaultSharedPreferences(context);
		// Returns 0 when no latitude has been saved, so a stored 0 cannot be told apart from an
		// unset value.
		return prefs.getInt("com.set.place.sp.home.latitude", 0);
	}
	
	
	public void setHomeLongitude(Context context, int longitude) {
		SharedPreferences prefs = Util.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// The key here ends with a space, and the getter repeats it exactly; changing either one
		// alone would make reads return 0.
		editor.putInt("com.set.place.sp.home.longitude ", longitude);
		editor.apply();
	}
	
	public int getHomeLongitude(Context context) {
		SharedPreferences prefs = Util.getDefaultSharedPreferences(context);
		return prefs.getInt("com.set.place.sp.home.longitude ", 0);
	}
	
	public void setCompanyAddress(Context context, String address) {
		SharedPreferences prefs = Util.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("com.set.place.sp.company.address", address);
		editor.apply();
	}
	
	public String getCompanyAddress(Context context) {
		SharedPreferences prefs = Util.getDefaultSharedPreferences(context);
		return prefs.getString("com.set.place.sp.company.address", null);
	}
	
	public void setCompanyLatitude(Context context, int latitude) {
		SharedPreferences prefs = Util.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("com.set.place.sp.company.latitude", latitude);
		editor.apply();
	}
	
	public int getCompanyLatitude(Context context) {
		SharedPreferences prefs = Util.getDefaultSharedPreferences(context);
		return prefs.getInt("com.set.place.sp.company.latitude", 0);
	}
	
	
	public void setCompanyLongitude(Context context, int longitude) {
		SharedPreferences prefs = Util.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("com.set.place.sp.company.longitude ", longitude);
		editor.apply();
	}
	
	public int getCompanyLongitude(Context context) {
		SharedPreferences prefs = Util.getDefaultSharedPreferences(context);
		return prefs.getInt("com.set.place.sp.company.longitude ", 0);
	}
}
