/*
 * Shared setup for the map tests. Before each test it grants location permissions, sets a GPS fix,
 * starts the main screen and then empties the place list. Tests change the fix and the places
 * through the Robolectric shadows, speak through say, and read the session list through shown and
 * text.
 */
package com.ralsadex.mie.smartvoiceassistant.map.util;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PlaceLookup;
import com.ralsadex.mie.smartvoiceassistant.MainScreen;
import com.ralsadex.mie.smartvoiceassistant.activity.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

/**
 * The map features from the main screen: the fix and the places come from Robolectric's location manager and
 * geocoder shadows, what the user says goes through the mic, the recognizer and SessionManager.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MapTestBase {
	protected Application app;
	protected MainActivity main;

	@Before
	public void setUpMap() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// The fix is set before the main screen starts, so the screen has a last known location
		// from the start.
		fix(30.6598, 104.0657);
		main = MainScreen.start();
		// Every test starts with no places and sets its own before speaking.
		places();
	}

	protected void fix(double lat, double lng) {
		android.location.Location l = new android.location.Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, lat == 0 ? null : l);
	}

	protected void places(Address... places) {
		// Both geocoder shadows get the same list, so local search and place lookup see the same
		// places; with no arguments the list is empty.
		shadowOf(BDPoiSearchManager.geocoder(app)).setFromLocation(Arrays.asList(places));
		shadowOf(PlaceLookup.geocoder(app)).setFromLocation(Arrays.asList(places));
	}

	protected static Address place(String name, double lat, double lng, int stars, String phone) {
		Address a = new Address(Locale.CHINA);
		a.setFeatureName(name);
		a.setLocality("成都市");
		a.setSubLocality("锦江区");
		a.setThoroughfare(name + "路");
		// This line is what the current-location answer shows: 天府广场 gives 成都市天府广场路1号.
		a.setAddressLine(0, "成都市" + name + "路1号");
		a.setLatitude(lat);
		a.setLongitude(lng);
		a.setPhone(phone);
		Bundle extras = new Bundle();
		extras.putInt("stars", stars);
		a.setExtras(extras);
		return a;
	}

	/** Says the text; the semantic server answers with the service and its intent. */
	protected void say(String text, String service, String intent) {
		// text and service go between quotes without escaping, so they must hold no quote or
		// backslash; intent must already be a JSON value.
		MainScreen.say(main, "{\"rc\":0,\"text\":\"" + text + "\",\"service\":\"" + service
				+ "\",\"semantic\":{\"intent\":" + intent + "}}");
		idle();
	}

	/** The last view of the type on the main screen's session list. */
	@SuppressWarnings("unchecked")
	protected <T extends View> T shown(Class<T> type) {
		ViewGroup screen = MainScreen.sessions(main);
		// Walks back from the last child, so the newest view of the type wins; if there is none it
		// throws AssertionError.
		for (int i = screen.getChildCount() - 1; i >= 0; i--) {
			if (type.isInstance(screen.getChildAt(i))) {
				return (T) screen.getChildAt(i);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Runs the main looper frame by frame: with frames paused, a view that keeps drawing leaves a pending
	 * frame that holds back the work posted after it until the clock moves on.
	 */
	protected static void idle() {
		MainScreen.idle(500);
	}
}
