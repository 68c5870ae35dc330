/*
 * Walks the settings path to the home/office screen and on through the search screen and the map
 * picker, using the inherited fixtures for places, the fix and idling. Each activity is built from
 * the intent the previous one started or returned, so every step depends on the one before it.
 * Results are fed back with receiveResult, as the system would deliver them. The last assertions
 * read the stored prefs, which hold GCJ-02 coordinates scaled by 100000.
 */
package com.ralsadex.mie.smartvoiceassistant.map.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.activity.MapChoicePlaceActivity;
import com.ralsadex.mie.smartvoiceassistant.activity.SetDefaultPlaceActivity;
import com.ralsadex.mie.smartvoiceassistant.activity.SetSearchPlaceActivity;
import com.ralsadex.mie.smartvoiceassistant.activity.SettingsActivity;
import com.ralsadex.mie.smartvoiceassistant.util.SmartSharedPreferences;
import com.ralsadex.mie.smartvoiceassistant.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Setting home and office, by a searched name or a point chosen on the map. */
public class DefaultPlaceTest extends MapTestBase {

	/** Main screen → settings → the route row. */
	private SetDefaultPlaceActivity openSettings() {
		// A latitude of 0 reads as no place set, as the office test shows, so each test starts
		// with both places empty.
		SmartSharedPreferences.getInstance().setHomeLatitude(app, 0);
		SmartSharedPreferences.getInstance().setCompanyLatitude(app, 0);
		main.findViewById(R.id.setting).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// Checked here so that a wrong intent fails plainly instead of building the wrong
		// activity.
		assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
		settings.findViewById(R.id.rl_setting_route_line).performClick();
		return Robolectric.buildActivity(SetDefaultPlaceActivity.class, shadowOf(settings).getNextStartedActivity())
				.setup().get();
	}

	private SetSearchPlaceActivity openSearch(SetDefaultPlaceActivity settings, int row) {
		settings.findViewById(row).performClick();
		Intent search = shadowOf(settings).getNextStartedActivity();
		SetSearchPlaceActivity activity = Robolectric.buildActivity(SetSearchPlaceActivity.class, search).setup().get();
		idle();
		return activity;
	}

	/** Types the text a character at a time, as a user does. */
	private static void type(SetSearchPlaceActivity search, String text) {
		// For "春熙" this sets "春" and then "春熙", idling after each so that every change's
		// suggestion lookup runs.
		for (int i = 1; i <= text.length(); i++) {
			((AutoCompleteTextView) search.findViewById(R.id.address_point)).setText(text.substring(0, i));
			idle();
		}
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, make a tap rather than a drag for the map's
		// touch handling.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void homeByASuggestionOfficeOnTheMapOkStoresBothCancelNothing() {
		// One known place, so the suggestion list has exactly one row.
		places(place("春熙路", 30.6574, 104.0812, 4, null));
		SetDefaultPlaceActivity settings = openSettings();
		SetSearchPlaceActivity search = openSearch(settings, R.id.setting_home_layout);
		type(search, "春熙");
		ListView suggestions = (ListView) search.findViewById(R.id.search_result_list);
		assertEquals(1, suggestions.getAdapter().getCount());
		// Picking the only row finishes the search screen and hands its address back to the
		// settings screen.
		suggestions.performItemClick(null, 0, 0);
		idle();
		assertTrue(search.isFinishing());
		assertEquals("成都市春熙路路1号", text(settings, R.id.home_address));

		places(place("天府广场", 30.6570, 104.0660, 5, null));
		search = openSearch(settings, R.id.setting_company_layout);
		search.findViewById(R.id.map_choice_option).performClick();
		ShadowActivity.IntentForResult choice = shadowOf(search).getNextStartedActivityForResult();
		// The map picker is started for a result with request code 0, which receiveResult below
		// reuses.
		assertEquals(0, choice.requestCode);
		MapChoicePlaceActivity map = Robolectric.buildActivity(MapChoicePlaceActivity.class, choice.intent).setup().get();
		idle();
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		assertEquals(View.VISIBLE, mapView.getVisibility());
		// The map is shown and the loading view hidden, so the picker has a fix to centre on.
		assertEquals(View.GONE, map.findViewById(R.id.loading).getVisibility());
		float cx = mapView.getWidth() / 2f;
		float cy = mapView.getHeight() / 2f;
		// Both taps land 40 px east of the centre; after the second, the picker finishes with its
		// point.
		tap(mapView, cx + 40, cy);
		tap(mapView, cx + 40, cy - 5);
		assertTrue(map.isFinishing());
		Intent picked = shadowOf(map).getResultIntent();
		// Result code 0 is what the search screen is handed below.
		assertEquals(0, shadowOf(map).getResultCode());
		// East of the fix it was centred on, on the same latitude.
		assertEquals(30.6598, picked.getDoubleExtra("latitude", 0), 1e-9);
		assertTrue(picked.getDoubleExtra("longitude", 0) > 104.0657);
		shadowOf(search).receiveResult(choice.intent, 0, picked);
		idle();
		assertTrue(search.isFinishing());
		assertEquals("成都市天府广场路1号", text(settings, R.id.company_address));

		settings.findViewById(R.id.ok_bt).performClick();
		assertTrue(settings.isFinishing());
		SmartSharedPreferences prefs = SmartSharedPreferences.getInstance();
		// Home was the BD-09 point 30.6574, 104.0812. It is stored in its GCJ-02 form times
		// 100000, truncated by the int cast, so 30.65xx becomes 3065xxx.
		double[] gcj = Util.bdToGCJ(30.6574, 104.0812);
		assertEquals((int) (gcj[0] * 100000), prefs.getHomeLatitude(app));
		assertEquals((int) (gcj[1] * 100000), prefs.getHomeLongitude(app));
		assertEquals("成都市春熙路路1号", prefs.getHomeAddress(app));
		// The office is computed from the picked point, not from the place list's entry.
		gcj = Util.bdToGCJ(30.6598, picked.getDoubleExtra("longitude", 0));
		assertEquals((int) (gcj[1] * 100000), prefs.getCompanyLongitude(app));
		assertEquals("成都市天府广场路1号", prefs.getCompanyAddress(app));

		settings = Robolectric.buildActivity(SetDefaultPlaceActivity.class).setup().get();
		// The broadcast changes only the pending home on the new settings screen.
		app.sendBroadcast(new Intent("com.set.home.action").putExtra("address", "别处")
				.putExtra("latitude", 30.1).putExtra("longitude", 104.1));
		idle();
		settings.findViewById(R.id.cancel_bt).performClick();
		assertTrue(settings.isFinishing());
		// Cancel leaves the stored home exactly as the earlier OK saved it.
		assertEquals("成都市春熙路路1号", prefs.getHomeAddress(app));
	}

	@Test
	public void aSearchThatFindsNothingKeepsTheScreenAndSaysSo() {
		places(place("春熙路", 30.6574, 104.0812, 4, null));
		SetSearchPlaceActivity search = openSearch(openSettings(), R.id.setting_home_layout);
		type(search, "春熙");
		// Emptying the places after the suggestion has shown makes the search run by the click
		// find nothing.
		places();
		((ListView) search.findViewById(R.id.search_result_list)).performItemClick(null, 0, 0);
		idle();
		assertEquals(false, search.isFinishing());
		assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("搜索错误"));
	}

	@Test
	public void aFixWithoutACityStillLeavesTheSuggestionsComing() {
		// no place is known at the fix, so it comes without a city
		SetSearchPlaceActivity search = openSearch(openSettings(), R.id.setting_home_layout);
		// Places are set only after the search screen has opened on its fix, yet typing still
		// brings the one suggestion.
		places(place("春熙路", 30.6574, 104.0812, 4, null));
		type(search, "春熙");
		assertEquals(1, ((ListView) search.findViewById(R.id.search_result_list)).getAdapter().getCount());
	}
}
