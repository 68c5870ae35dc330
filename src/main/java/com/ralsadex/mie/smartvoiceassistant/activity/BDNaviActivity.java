/*
 * Builds the guidance screen in code rather than from a layout: a route label, the engine's map
 * view filling the space between, and a quit button. It then points the shared map controller at
 * the start. The controller is a singleton, so this screen forwards its own resume and pause to
 * it.
 */
package com.ralsadex.mie.smartvoiceassistant.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.nplatform.comapi.map.MapGLSurfaceView;
import com.ralsadex.framework.log.NLog;

/**
 * Guidance screen for the route just planned (RoutePlanManager.startNavi): the engine's map view
 * showing the route, its start and end names, and a control to quit. Quitting or Back finishes
 * the screen; the main screen then resets (request code 1).
 */
public class BDNaviActivity extends TBaseActivity {
	public static final String TAG = BDNaviActivity.class.getSimpleName();

	private MapGLSurfaceView mMapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras become an empty Bundle, so the reads below return null names and 0
		// coordinates instead of throwing.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		// Printed only while NLog debug output is on. No format arguments are passed, so the names
		// are printed as they are.
		NLog.e(TAG, "navi from " + extras.getString("start_name") + " to " + extras.getString("end_name"));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView route = new TextView(this);
		// A missing name shows as "null", because string concatenation turns null into that text.
		route.setText(extras.getString("start_name") + " → " + extras.getString("end_name"));
		route.setTextSize(18);
		route.setTextColor(Color.BLACK);
		route.setGravity(Gravity.CENTER);
		route.setPadding(16, 16, 16, 16);
		root.addView(route, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mMapView = BaiduNaviManager.getInstance().createNMapView(this);
		// Height 0 with weight 1 gives the map all the height the label and button leave.
		root.addView(mMapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		Button quit = new Button(this);
		quit.setText("退出导航");
		quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is set, so the caller sees RESULT_CANCELED, the same as after Back.
				finish();
			}
		});
		root.addView(quit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		// The route overview: level 14, centred on the start, with the route layer shown (layer mode 5,
		// as the route preview sets it once a route is planned).
		BNMapController.getInstance().setLevel(14.0F);
		// The coordinates are read as ints and default to 0 when absent.
		BNMapController.getInstance().locateWithAnimation(extras.getInt("start_x"), extras.getInt("start_y"));
		BNMapController.getInstance().setLayerMode(5);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The controller is shared, so its rendering resumes and pauses together with this screen.
		BNMapController.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BNMapController.getInstance().onPause();
	}
}
