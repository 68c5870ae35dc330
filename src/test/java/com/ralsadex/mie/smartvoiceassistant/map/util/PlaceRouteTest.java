/*
 * Tests routing to a named place. Saying a destination lists the matching places, and pick taps
 * one to open its route preview. A preview either shows a map and starts navigation, or shows a
 * retry control after a failed plan. The geocoder's places decide what the list holds, and a
 * latitude of 95, off the map, makes planning fail.
 */
package com.ralsadex.mie.smartvoiceassistant.map.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.nplatform.comapi.map.MapGLSurfaceView;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.activity.BDNaviActivity;
import com.ralsadex.mie.smartvoiceassistant.view.PlaceRoutePlanView;
import com.ralsadex.mie.smartvoiceassistant.view.SearchPlaceResultView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Route to a named place: result list, route preview with its map, guidance. */
public class PlaceRouteTest extends MapTestBase {

	private PlaceRoutePlanView pick(int row) {
		ListView list = (ListView) shown(SearchPlaceResultView.class).findViewById(R.id.search_place_result_list);
		// The list holds one row ahead of the places (two places give a count of 1 + 2), so place
		// n is at position n + 1.
		list.performItemClick(null, row + 1, 0);
		idle();
		return shown(PlaceRoutePlanView.class);
	}

	@Test
	public void pickAPlaceSeeTheRouteAndNavigate() {
		places(place("天府广场", 30.6570, 104.0660, 5, null), place("春熙路", 30.6574, 104.0812, 4, null));
		say("去天府广场", "cn.gardario.map", "{\"toPOI\":\"天府广场\",\"toCity\":\"成都\"}");
		SearchPlaceResultView results = shown(SearchPlaceResultView.class);
		assertEquals(app.getString(R.string.search_place_choice_place), text(results, R.id.loading));
		assertEquals(1 + 2, ((ListView) results.findViewById(R.id.search_place_result_list)).getCount());

		// Row 1 is the second place, 春熙路, and the preview title carries its name.
		PlaceRoutePlanView preview = pick(1);
		assertEquals(View.VISIBLE, preview.findViewById(R.id.route_plan_success_layout).getVisibility());
		assertEquals(app.getString(R.string.route_play_view_loading_success, "春熙路"), text(preview, R.id.tittle));
		View map = ((ViewGroup) preview.findViewById(R.id.mapview_layout)).getChildAt(0);
		assertTrue(map instanceof MapGLSurfaceView);

		preview.findViewById(R.id.navi_bt_layout).performClick();
		ShadowActivity.IntentForResult navi = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BDNaviActivity.class.getName(), navi.intent.getComponent().getClassName());
		// Navigation starts for result with request code 1, and by then the map view has been
		// taken out of its layout.
		assertEquals(1, navi.requestCode);
		assertNull(map.getParent());
	}

	@Test
	public void aFailedPlanShowsRetryAndRetryPlansAgain() {
		// A place off the map cannot be routed to.
		places(place("天府广场", 95, 104.0660, 5, null));
		say("去天府广场", "cn.gardario.map", "{\"toPOI\":\"天府广场\",\"toCity\":\"\"}");
		PlaceRoutePlanView preview = pick(0);
		View retry = preview.findViewById(R.id.replay_route);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(app.getString(R.string.route_play_view_error), text(preview, R.id.loading));

		retry.performClick();
		// The retry control hides on the tap itself and shows again once the repeated plan fails
		// while the looper runs.
		assertEquals(View.GONE, retry.getVisibility());
		idle();
		assertEquals(View.VISIBLE, retry.getVisibility());
		// The map layout still holds one child, and a failed plan starts no navigation.
		assertEquals(1, ((ViewGroup) preview.findViewById(R.id.mapview_layout)).getChildCount());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void noPlaceFoundSaysSoAndCurrentLocationSaysWhereYouAre() {
		places();
		say("去天府广场", "cn.gardario.map", "{\"toPOI\":\"天府广场\",\"toCity\":\"成都\"}");
		assertEquals(app.getString(R.string.search_place_empty, "天府广场"),
				text(shown(SearchPlaceResultView.class), R.id.loading));

		places(place("天府广场", 30.6570, 104.0660, 5, null));
		// CURRENT_LOC as the destination asks where the user is; the answer carries the address
		// line of the place the geocoder returns.
		say("我在哪", "cn.gardario.map", "{\"toPOI\":\"CURRENT_LOC\"}");
		assertEquals(app.getString(R.string.search_current_location_success, "成都市天府广场路1号"),
				text(shown(SearchPlaceResultView.class), R.id.loading));
	}
}
