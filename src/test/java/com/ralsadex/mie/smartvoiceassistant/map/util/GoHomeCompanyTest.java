/*
 * Checks the go-home and go-to-office voice commands end to end. A spoken map answer makes the
 * main screen either start guidance for a result or show a card saying why it cannot. Coordinates
 * travel as ints scaled by 100000 (3067000 is 30.67): the end comes from the stored place and the
 * start from the fix. The guidance result is fed back to the main screen as the system would
 * deliver it. The tests share the prefs, so each one sets the places it needs first.
 */
package com.ralsadex.mie.smartvoiceassistant.map.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralsadex.mie.smartvoiceassistant.MainScreen;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.activity.BDNaviActivity;
import com.ralsadex.mie.smartvoiceassistant.activity.SetDefaultPlaceActivity;
import com.ralsadex.mie.smartvoiceassistant.util.SmartSharedPreferences;
import com.ralsadex.mie.smartvoiceassistant.view.FunctionContainer;
import com.ralsadex.mie.smartvoiceassistant.view.GoHomeCompanyView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** "Go home" / "go to the office". */
public class GoHomeCompanyTest extends MapTestBase {

	@Test
	public void goHomeWithHomeSetPlansFromTheFixAndStartsGuidance() {
		SmartSharedPreferences.getInstance().setHomeLatitude(app, 3067000);
		SmartSharedPreferences.getInstance().setHomeLongitude(app, 10407000);
		say("回家", "cn.gardario.map", "{\"toPOI\":\"LOC_HOME\"}");

		ShadowActivity.IntentForResult navi = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BDNaviActivity.class.getName(), navi.intent.getComponent().getClassName());
		// The stored home passes through unchanged, as end_y (latitude) and end_x (longitude).
		assertEquals(3067000, navi.intent.getIntExtra("end_y", 0));
		assertEquals(10407000, navi.intent.getIntExtra("end_x", 0));
		// The start is the fix, 30.6598 N 104.0657 E, within the BD-09/GCJ-02 offset.
		assertEquals(3066000, navi.intent.getIntExtra("start_y", 0), 1000);
		assertEquals(10406000, navi.intent.getIntExtra("start_x", 0), 1000);

		BDNaviActivity guidance = Robolectric.buildActivity(BDNaviActivity.class, navi.intent).setup().get();
		assertTrue(MainScreen.texts(guidance.getWindow().getDecorView()).contains("华侨城 → 滨海苑"));
		ArrayList<View> quit = new ArrayList<View>();
		guidance.getWindow().getDecorView().findViewsWithText(quit, "退出导航", View.FIND_VIEWS_WITH_TEXT);
		// The quit control is found by its text, not by an id, and clicking it finishes guidance.
		quit.get(0).performClick();
		assertTrue(guidance.isFinishing());
		// A second guidance screen checks that back also finishes it; its result is the one
		// returned to the main screen.
		guidance = Robolectric.buildActivity(BDNaviActivity.class, navi.intent).setup().get();
		guidance.onBackPressed();
		assertTrue(guidance.isFinishing());
		shadowOf(main).receiveResult(navi.intent, shadowOf(guidance).getResultCode(), shadowOf(guidance).getResultIntent());
		idle();
		// Once guidance returns, the session list holds only the function view.
		assertEquals(1, MainScreen.sessions(main).getChildCount());
		assertTrue(MainScreen.sessions(main).getChildAt(0) instanceof FunctionContainer);
	}

	@Test
	public void officeUnsetSaysSoAndSavingThePlacePlansTheRoute() {
		// A latitude and longitude of 0 mean the office is unset.
		SmartSharedPreferences.getInstance().setCompanyLatitude(app, 0);
		SmartSharedPreferences.getInstance().setCompanyLongitude(app, 0);
		say("去公司", "cn.gardario.map", "{\"toPOI\":\"LOC_OFFICE\"}");
		GoHomeCompanyView card = shown(GoHomeCompanyView.class);
		assertEquals(app.getString(R.string.go_home_company_company_empty), text(card, R.id.loading));
		// Nothing is planned while the office is unset.
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		card.findViewById(R.id.open_setting).performClick();
		Intent setting = shadowOf(main).getNextStartedActivity();
		assertEquals(SetDefaultPlaceActivity.class.getName(), setting.getComponent().getClassName());
		SetDefaultPlaceActivity place = Robolectric.buildActivity(SetDefaultPlaceActivity.class, setting).setup().get();
		// The broadcast hands the office to the settings screen; OK stores it, and the main screen
		// then plans the route.
		app.sendBroadcast(new Intent("com.set.company.action").putExtra("address", "天府软件园")
				.putExtra("latitude", 30.5460).putExtra("longitude", 104.0720));
		idle();
		place.findViewById(R.id.ok_bt).performClick();
		idle();

		ShadowActivity.IntentForResult navi = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BDNaviActivity.class.getName(), navi.intent.getComponent().getClassName());
		assertEquals(SmartSharedPreferences.getInstance().getCompanyLatitude(app), navi.intent.getIntExtra("end_y", 0));
		// 30.5460 in BD-09 is about 30.540 in GCJ-02, so the stored value is about 3054000, within
		// 1000.
		assertEquals(3054000, navi.intent.getIntExtra("end_y", 0), 1000);
	}

	@Test
	public void failedFixShowsRetryAndRetryPlansAgain() {
		SmartSharedPreferences.getInstance().setHomeLatitude(app, 3067000);
		SmartSharedPreferences.getInstance().setHomeLongitude(app, 10407000);
		// A 0, 0 fix is treated as failed, so the card shows the retry layout instead of planning.
		fix(0, 0);
		say("回家", "cn.gardario.map", "{\"toPOI\":\"LOC_HOME\"}");
		View retry = shown(GoHomeCompanyView.class).findViewById(R.id.loading_error_layout);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		// With a valid fix, the same retry view plans again and starts guidance.
		fix(30.6598, 104.0657);
		retry.performClick();
		idle();
		assertEquals(BDNaviActivity.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
