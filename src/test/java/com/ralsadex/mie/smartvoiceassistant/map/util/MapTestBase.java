package com.ralsadex.mie.smartvoiceassistant.map.util;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.LinearLayout;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PlaceLookup;
import com.ralsadex.mie.smartvoiceassistant.MainApplication;
import com.ralsadex.mie.smartvoiceassistant.session.BDPoiSession;
import com.ralsadex.mie.smartvoiceassistant.view.SessionContainer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Locale;

/**
 * Fix and places come from Robolectric's location manager and geocoder shadows. The session's
 * views are shown the way SessionManager shows them: posted to its handler, added to the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public abstract class MapTestBase {
	protected Application app;
	protected Activity activity;
	protected LinearLayout screen;
	protected BDPoiSession session;

	@Before
	public void setUpMap() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		activity.setContentView(screen);
		SDKInitializer.initialize(app);
		new InitNaviEnine().initNavi(activity);
		fix(30.6598, 104.0657);
		places();
		Handler manager = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj instanceof View) {
					screen.addView((View) msg.obj);
				}
			}
		};
		session = new BDPoiSession(activity, manager, new SessionContainer(activity));
		idle();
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
		shadowOf(BDPoiSearchManager.geocoder(app)).setFromLocation(Arrays.asList(places));
		shadowOf(PlaceLookup.geocoder(app)).setFromLocation(Arrays.asList(places));
	}

	protected static Address place(String name, double lat, double lng, int stars, String phone) {
		Address a = new Address(Locale.CHINA);
		a.setFeatureName(name);
		a.setLocality("成都市");
		a.setSubLocality("锦江区");
		a.setThoroughfare(name + "路");
		a.setAddressLine(0, "成都市" + name + "路1号");
		a.setLatitude(lat);
		a.setLongitude(lng);
		a.setPhone(phone);
		Bundle extras = new Bundle();
		extras.putInt("stars", stars);
		a.setExtras(extras);
		return a;
	}

	protected void say(String text, String service, String intent) throws Exception {
		session.putProtocol(new JSONObject("{\"text\":\"" + text + "\",\"service\":\"" + service
				+ "\",\"semantic\":{\"intent\":" + intent + "}}"));
		idle();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T shown(Class<T> type) {
		for (int i = screen.getChildCount() - 1; i >= 0; i--) {
			if (type.isInstance(screen.getChildAt(i))) {
				return (T) screen.getChildAt(i);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** The texts of the visible text views under v, one a line. */
	protected static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
