package com.ralsadex.mie.smartvoiceassistant.map.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.activity.BDNaviActivity;
import com.ralsadex.mie.smartvoiceassistant.util.Util;
import com.ralsadex.mie.smartvoiceassistant.view.PoiSearchResultView;
import com.ralsadex.mie.smartvoiceassistant.view.RoutePlanView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 3: local search with paging, the sort menu, and a row's navigate and call. */
public class LocalSearchTest extends MapTestBase {

	private PoiSearchResultView search() throws Exception {
		say("附近的火锅", "cn.gardario.localsearch", "{\"category\":\"火锅\"}");
		return shown(PoiSearchResultView.class);
	}

	private static ListView list(PoiSearchResultView view) {
		return (ListView) view.findViewById(R.id.poi_result_list);
	}

	private static View row(PoiSearchResultView view, int i) {
		ListView list = list(view);
		return list.getAdapter().getView(i, null, list);
	}

	/** Twelve places, the nearest last, the best rated in the middle. */
	private void twelvePlaces() {
		Address[] places = new Address[12];
		for (int i = 0; i < 12; i++) {
			places[i] = place("火锅" + i, 30.6598 + 0.001 * (12 - i), 104.0657, i == 5 ? 5 : 3, "02880000" + i);
		}
		places(places);
	}

	@Test
	public void nearbyResultsPageSortAndRunOut() throws Exception {
		twelvePlaces();
		PoiSearchResultView view = search();
		assertEquals(app.getString(R.string.poi_view_tittle, "火锅"),
				((TextView) view.findViewById(R.id.poi_tittle)).getText().toString());
		assertEquals(10 + 1, list(view).getCount());
		TextView distance = (TextView) row(view, 0).findViewById(R.id.distance);
		assertEquals("1.3km", distance.getText().toString());

		view.findViewById(R.id.load_more_tex).performClick();
		idle();
		assertEquals(12 + 1, list(view).getCount());
		assertEquals("111m", ((TextView) row(view, 11).findViewById(R.id.distance)).getText().toString());

		view.findViewById(R.id.type_choice_click_view).performClick();
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.sort_type_distance).performClick();
		idle();
		assertEquals(false, menu.isShowing());
		assertEquals(app.getString(R.string.poi_view_sort_type_menu_distance),
				((TextView) view.findViewById(R.id.poi_type_choice)).getText().toString());
		assertEquals(10 + 1, list(view).getCount());
		assertEquals("火锅11", ((TextView) row(view, 0).findViewById(R.id.name)).getText().toString());

		view.findViewById(R.id.type_choice_click_view).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.sort_type_star).performClick();
		idle();
		assertEquals("火锅5", ((TextView) row(view, 0).findViewById(R.id.name)).getText().toString());

		view.findViewById(R.id.load_more_tex).performClick();
		idle();
		view.findViewById(R.id.load_more_tex).performClick();
		idle();
		assertEquals(app.getString(R.string.poi_view_poi_more_is_null, "火锅"), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, row(view, list(view).getCount() - 1).getVisibility());
	}

	@Test
	public void aRowNavigatesAndCalls() throws Exception {
		twelvePlaces();
		PoiSearchResultView view = search();
		row(view, 3).findViewById(R.id.call_phone).performClick();
		ShadowActivity.IntentForResult call = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CALL, call.intent.getAction());
		assertEquals("tel:028800003", call.intent.getDataString());
		assertEquals(2, call.requestCode);

		row(view, 3).findViewById(R.id.bd_navi).performClick();
		idle();
		ShadowActivity.IntentForResult navi = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BDNaviActivity.class.getName(), navi.intent.getComponent().getClassName());
		assertEquals(app.getString(R.string.route_play_view_loading_success, "火锅3"),
				((TextView) shown(RoutePlanView.class).findViewById(R.id.loading)).getText().toString());
		assertEquals((int) (Util.bdToGCJ(30.6598 + 0.001 * (12 - 3), 104.0657)[0] * 1e5), navi.intent.getIntExtra("end_y", 0));
	}

	@Test
	public void nothingFoundNoFixAndNoNumberSaySo() throws Exception {
		places();
		PoiSearchResultView view = search();
		assertEquals(app.getString(R.string.poi_view_poi_is_null, "火锅"),
				((TextView) view.findViewById(R.id.loading)).getText().toString());

		places(place("火锅", 30.66, 104.07, 3, null));
		fix(0, 0);
		assertEquals(app.getString(R.string.poi_view_loading_error_tx, "火锅"),
				((TextView) search().findViewById(R.id.loading)).getText().toString());
		fix(30.6598, 104.0657);
		view = search();
		row(view, 0).findViewById(R.id.call_phone).performClick();
		assertEquals(app.getString(R.string.poi_view_poi_phone_number_is_null), ShadowToast.getTextOfLatestToast());
	}
}
