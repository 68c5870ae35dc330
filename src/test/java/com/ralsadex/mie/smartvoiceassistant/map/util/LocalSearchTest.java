/*
 * Drives nearby search end to end from a spoken request. twelvePlaces feeds fixed places to the
 * geocoder shadows, search says the request and returns the result view it adds, and list and row
 * read the result list through its adapter. The tests page through the results, change the sort,
 * retry a failed load, and handle an empty answer, a missing fix and a missing phone number. They
 * also follow a row into a call and into navigation. Places are always set before searching.
 */
package com.ralsadex.mie.smartvoiceassistant.map.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.activity.BDNaviActivity;
import com.ralsadex.mie.smartvoiceassistant.util.Util;
import com.ralsadex.mie.smartvoiceassistant.view.PoiSearchResultView;
import com.ralsadex.mie.smartvoiceassistant.view.RoutePlanView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Local search with paging, the sort menu, and a row's navigate and call. */
public class LocalSearchTest extends MapTestBase {

	private PoiSearchResultView search() {
		say("附近的火锅", "cn.gardario.localsearch", "{\"category\":\"火锅\"}");
		return shown(PoiSearchResultView.class);
	}

	private static ListView list(PoiSearchResultView view) {
		return (ListView) view.findViewById(R.id.poi_result_list);
	}

	private static View row(PoiSearchResultView view, int i) {
		ListView list = list(view);
		// Builds the row from the adapter rather than reading a laid-out child, so any position
		// works; the extra last position is the row whose visibility follows whether more can
		// load.
		return list.getAdapter().getView(i, null, list);
	}

	/** Twelve places, the nearest last, the best rated in the middle. */
	private void twelvePlaces() {
		Address[] places = new Address[12];
		for (int i = 0; i < 12; i++) {
			// Latitude falls by 0.001 per index toward the fix at 30.6598. Place 0 is 0.012
			// degrees away (about 1.3 km) and place 11 is 0.001 away (about 111 m). Only place 5
			// has 5 stars, and each phone number ends in its index.
			places[i] = place("火锅" + i, 30.6598 + 0.001 * (12 - i), 104.0657, i == 5 ? 5 : 3, "02880000" + i);
		}
		places(places);
	}

	@Test
	public void nearbyResultsPageSortAndRunOut() {
		twelvePlaces();
		PoiSearchResultView view = search();
		assertEquals(app.getString(R.string.poi_view_tittle, "火锅"), text(view, R.id.poi_tittle));
		// A first page holds ten places plus the extra row, hence 10 + 1.
		assertEquals(10 + 1, list(view).getCount());
		assertEquals("1.3km", text(row(view, 0), R.id.distance));

		view.findViewById(R.id.load_more_tex).performClick();
		idle();
		assertEquals(12 + 1, list(view).getCount());
		// All twelve are now listed, and row 11 is the nearest place, 0.001 degrees of latitude
		// away, shown as 111m.
		assertEquals("111m", text(row(view, 11), R.id.distance));

		view.findViewById(R.id.type_choice_click_view).performClick();
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.sort_type_distance).performClick();
		idle();
		assertEquals(false, menu.isShowing());
		assertEquals(app.getString(R.string.poi_view_sort_type_menu_distance), text(view, R.id.poi_type_choice));
		// A new sort closes the menu and reloads from the first page, so the count falls back to
		// 10 + 1, with the nearest place, 火锅11, on top.
		assertEquals(10 + 1, list(view).getCount());
		assertEquals("火锅11", text(row(view, 0), R.id.name));

		view.findViewById(R.id.type_choice_click_view).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.sort_type_star).performClick();
		idle();
		// Sorting by stars puts the only five-star place, index 5, first.
		assertEquals("火锅5", text(row(view, 0), R.id.name));

		view.findViewById(R.id.load_more_tex).performClick();
		idle();
		view.findViewById(R.id.load_more_tex).performClick();
		idle();
		// The first load-more brings the last two places; the second finds nothing, shows the
		// toast and hides the extra row.
		assertEquals(app.getString(R.string.poi_view_poi_more_is_null, "火锅"), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, row(view, list(view).getCount() - 1).getVisibility());

		sortBy(view, R.id.sort_type_distance);
		// Sorting again starts over, so the extra row shows again.
		assertEquals(View.VISIBLE, row(view, list(view).getCount() - 1).getVisibility());
	}

	private void sortBy(PoiSearchResultView view, int type) {
		view.findViewById(R.id.type_choice_click_view).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(type).performClick();
		idle();
	}

	@Test
	public void aFailedLoadMoreCanBeRetriedAndASortThatFindsNothingEndsItsWait() {
		twelvePlaces();
		PoiSearchResultView view = search();
		// A geocoder error makes this load-more fail; it is cleared before the checks so the retry
		// can succeed.
		shadowOf(BDPoiSearchManager.geocoder(app)).setErrorMessage("offline");
		view.findViewById(R.id.load_more_tex).performClick();
		idle();
		shadowOf(BDPoiSearchManager.geocoder(app)).setErrorMessage(null);
		assertEquals(View.VISIBLE, view.findViewById(R.id.load_more_tex).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.loading_more_progress).getVisibility());
		view.findViewById(R.id.load_more_tex).performClick();
		idle();
		assertEquals(12 + 1, list(view).getCount());

		// With no places the re-sort finds nothing, and its wait must not stay on screen.
		places();
		sortBy(view, R.id.sort_type_distance);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRowNavigatesAndCalls() {
		twelvePlaces();
		PoiSearchResultView view = search();
		row(view, 3).findViewById(R.id.call_phone).performClick();
		// Calling starts an ACTION_CALL for result with request code 2 and place 3's number,
		// 028800003.
		ShadowActivity.IntentForResult call = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CALL, call.intent.getAction());
		assertEquals("tel:028800003", call.intent.getDataString());
		assertEquals(2, call.requestCode);

		row(view, 3).findViewById(R.id.bd_navi).performClick();
		idle();
		ShadowActivity.IntentForResult navi = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BDNaviActivity.class.getName(), navi.intent.getComponent().getClassName());
		assertEquals(app.getString(R.string.route_play_view_loading_success, "火锅3"),
				text(shown(RoutePlanView.class), R.id.loading));
		// end_y is the first value Util.bdToGCJ gives for place 3, times 1e5 and truncated to int.
		assertEquals((int) (Util.bdToGCJ(30.6598 + 0.001 * (12 - 3), 104.0657)[0] * 1e5), navi.intent.getIntExtra("end_y", 0));
	}

	@Test
	public void nothingFoundNoFixAndNoNumberSaySo() {
		places();
		PoiSearchResultView view = search();
		assertEquals(app.getString(R.string.poi_view_poi_is_null, "火锅"), text(view, R.id.loading));

		places(place("火锅", 30.66, 104.07, 3, null));
		// A zero latitude leaves no last known location, so the search shows its loading error
		// although a place exists.
		fix(0, 0);
		assertEquals(app.getString(R.string.poi_view_loading_error_tx, "火锅"), text(search(), R.id.loading));
		fix(30.6598, 104.0657);
		view = search();
		// This place has no phone, so a tap shows a toast and starts no call.
		row(view, 0).findViewById(R.id.call_phone).performClick();
		assertEquals(app.getString(R.string.poi_view_poi_phone_number_is_null), ShadowToast.getTextOfLatestToast());
	}
}
