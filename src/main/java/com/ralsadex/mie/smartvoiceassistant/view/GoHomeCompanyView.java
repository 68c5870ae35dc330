/*
 * Plans and launches navigation to the user's stored home or office. planRoute reads the saved
 * coordinates and, if both are set, starts a location request. If they are missing, it shows a
 * prompt to open the settings page. The location callback converts the fix into scaled integer
 * coordinates and asks RoutePlanManager for a route, and the route observer starts navigation on
 * success. Failure at either stage shows a retry row. A broadcast from the settings page runs
 * planRoute again with the last destination, and release unregisters that receiver and stops both
 * managers.
 */
package com.ralsadex.mie.smartvoiceassistant.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.navisdk.comapi.routeplan.IRouteResultObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.activity.SetDefaultPlaceActivity;
import com.ralsadex.mie.smartvoiceassistant.map.util.MyLocationManager;
import com.ralsadex.mie.smartvoiceassistant.map.util.RoutePlanManager;
import com.ralsadex.mie.smartvoiceassistant.util.SmartSharedPreferences;
import com.ralsadex.mie.smartvoiceassistant.util.UmengHelper;
import com.ralsadex.mie.smartvoiceassistant.util.Util;

public class GoHomeCompanyView extends LinearLayout implements ISessionView {
	public static final String TAG = GoHomeCompanyView.class.getSimpleName();

	private LayoutInflater mLayoutInflater;
	private TextView mLoadingView;
	private LinearLayout mReplayRouteView;

	/**
	 * Coordinates are held as ints read from SmartSharedPreferences, and a 0 in either part of a
	 * pair means "not set". mEnd* holds whichever of home or company planRoute chose.
	 */
	private int mHomeLongitude, mHomeLatitude;
	private int mCompanyLongitude, mCompanyLatitude;
	private int mEndLongitude, mEndLatitude;
	private MyLocationManager mLocationManager;
	private Context mContext;
	private Activity mActivity;
	private SetPlaceBroadcastReceiver mSetPlaceBroadcastReceiver;
	private LinearLayout mOPenSettingLayout;
	private String mToPlace;

	private RoutePlanManager mRoutePlanManager = null;
	private RoutePlanModel mRoutePlanModel = null;

	/**
	 * Navigation can only start when the view was built with an Activity context. With any other
	 * context, mActivity stays null.
	 */
	public GoHomeCompanyView(Context context) {
		super(context);
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		} else {
			mActivity = null;
		}
		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews();
	}

	private void initViews() {

		View view = mLayoutInflater.inflate(R.layout.go_home_company_view, this,
				false);

		mLoadingView = (TextView) view.findViewById(R.id.loading);

		mReplayRouteView = (LinearLayout) view
				.findViewById(R.id.loading_error_layout);
		mReplayRouteView.setVisibility(View.GONE);
		mReplayRouteView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry asks for a new location fix and shows the loading text again. It goes
				// ahead only when the network is up, and otherwise just shows a toast.
				if (Util.isNetworkConnected(mContext)) {
					if (mLocationManager != null) {
						mLocationManager.reLocation();
						mLoadingView.setVisibility(View.VISIBLE);
						mReplayRouteView.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(mContext, R.string.route_play_view_network_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mOPenSettingLayout = (LinearLayout) view.findViewById(R.id.open_setting);
		mOPenSettingLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						SetDefaultPlaceActivity.class);
				intent.putExtra("com.set.is.form.gocompanyview",
						true);
				// Starting an Activity from a non-Activity context requires
				// FLAG_ACTIVITY_NEW_TASK.
				if (mActivity == null) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				mContext.startActivity(intent);
			}
		});

		// The managers are given this view's observer and listener, so the results of planRoute
		// arrive in mBDLocationListener and mRouteResultObserver.
		mRoutePlanManager = new RoutePlanManager(mRouteResultObserver);
		mLocationManager = new MyLocationManager(mContext, mBDLocationListener);
		addView(view);
		registerPlaceReceiver();
	}

	/**
	 * The receiver is registered on the constructor's context and must be matched by exactly one
	 * release call. Unregistering it a second time throws IllegalArgumentException.
	 */
	private void registerPlaceReceiver() {
		mSetPlaceBroadcastReceiver = new SetPlaceBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.set.form.gohomecompanyview.action");
		mContext.registerReceiver(mSetPlaceBroadcastReceiver, intentFilter);
	}

	/**
	 * toPlace must not be null. Only "LOC_HOME" and "LOC_OFFICE" do anything, and any other value
	 * leaves the view as it is. The value is saved so that the settings broadcast can run the same
	 * destination again.
	 */
	public void planRoute(String toPlace) {
		mToPlace = toPlace;
		if (toPlace.equals("LOC_HOME")) {
			mHomeLatitude = SmartSharedPreferences.getInstance().getHomeLatitude(
					mContext);
			mHomeLongitude = SmartSharedPreferences.getInstance().getHomeLongitude(
					mContext);
			// If either stored coordinate is 0, the destination counts as unset. The user is then
			// shown the "open settings" row instead of starting a location request.
			if (mHomeLatitude != 0 && mHomeLongitude != 0) {
				mLoadingView.setText(R.string.go_home_company_loading_home);
				mLoadingView.setVisibility(View.VISIBLE);
				mOPenSettingLayout.setVisibility(View.GONE);
				mEndLatitude = mHomeLatitude;
				mEndLongitude = mHomeLongitude;
				mLocationManager.start();
			} else {
				mLoadingView.setText(R.string.go_home_company_home_empty);
				mOPenSettingLayout.setVisibility(View.VISIBLE);
			}
		} else if (toPlace.equals("LOC_OFFICE")) {
			mCompanyLatitude = SmartSharedPreferences.getInstance()
					.getCompanyLatitude(mContext);
			mCompanyLongitude = SmartSharedPreferences.getInstance()
					.getCompanyLongitude(mContext);
			if (mCompanyLatitude != 0 && mCompanyLongitude != 0) {
				mLoadingView.setText(R.string.go_home_company_loading_company);
				mLoadingView.setVisibility(View.VISIBLE);
				mOPenSettingLayout.setVisibility(View.GONE);
				mEndLatitude = mCompanyLatitude;
				mEndLongitude = mCompanyLongitude;
				mLocationManager.start();
			} else {
				mLoadingView.setText(R.string.go_home_company_company_empty);
				mOPenSettingLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	BDLocationListener mBDLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// Only GPS, cached and network fixes count as success. Any other result type shows the
			// retry row and stops here.
			if (bdLocation.getLocType() != BDLocation.TypeGpsLocation
					&& bdLocation.getLocType() != BDLocation.TypeCacheLocation
					&& bdLocation.getLocType() != BDLocation.TypeNetWorkLocation) {
				Log.e(TAG, "location is fail");
				UmengHelper.AnalyticsAction("map_loc_fail");
				if (!Util.isNetworkConnected(mContext)) {
					Toast.makeText(mContext, R.string.route_play_view_network_error,
							Toast.LENGTH_SHORT).show();
				}

				mLoadingView.setVisibility(View.GONE);
				mReplayRouteView.setVisibility(View.VISIBLE);
				return;
			}
			Log.e(TAG, "get my location is success");
			int startLatitude = 0;
			int startLongitude = 0;
			// The converted degrees are scaled by 100000 and truncated, so 39.91234 becomes
			// 3991234. If the conversion returns null or fewer than two values, the start point
			// stays 0,0.
			double[] result = Util.bdToGCJ(bdLocation.getLatitude(),
					bdLocation.getLongitude());
			if (result != null && result.length > 1) {
				startLatitude = (int) (result[0] * 100000.0);
				startLongitude = (int) (result[1] * 100000.0);
			}
			boolean isRouteSuccess = mRoutePlanManager.startRoutePlan(
					startLatitude, startLongitude, mEndLatitude, mEndLongitude);
			// A false return means the plan never started, so no observer callback will come. The
			// retry row has to be shown here.
			if (!isRouteSuccess) {
				NLog.e(TAG, "route plan is launch fail!");
				mLoadingView.setVisibility(View.GONE);
				mReplayRouteView.setVisibility(View.VISIBLE);
			}
		}
	};

	public class SetPlaceBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			NLog.e(TAG, intent.getAction());
			// The settings page sends this action after saving, so planning runs again for the
			// destination last passed to planRoute.
			if (action.equals("com.set.form.gohomecompanyview.action")) {
				planRoute(mToPlace);
			}
		}
	}

	private IRouteResultObserver mRouteResultObserver = new IRouteResultObserver() {

		@Override
		public void onRoutePlanYawingSuccess() {

		}

		@Override
		public void onRoutePlanYawingFail() {

		}

		@Override
		public void onRoutePlanSuccess() {
			// The planned route is read from the navigation data engine. Navigation starts only
			// when there is a model and an Activity to host it.
			mRoutePlanModel = (RoutePlanModel) NaviDataEngine.getInstance()
					.getModel("RoutePlanModel");
			Log.e(TAG, "plan route is success");
			if (mRoutePlanModel != null && mActivity != null
					&& mRoutePlanManager != null) {
				mRoutePlanManager.startNavi(mRoutePlanModel, mActivity);
			}

		}

		@Override
		public void onRoutePlanStart() {

		}

		@Override
		public void onRoutePlanFail() {
			Log.e(TAG, "plan route is fail");
			// The loading text is replaced with the retry row, which requests a new location fix
			// when tapped.
			mLoadingView.setVisibility(View.GONE);
			mReplayRouteView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRoutePlanCanceled() {
			NLog.e(TAG, "route play cancel");
		}
	};

	@Override
	public boolean isTemporary() {
		return false;
	}

	@Override
	public void release() {
		// The order follows setup: the settings receiver, then location updates, then any route
		// plan in progress.
		mContext.unregisterReceiver(mSetPlaceBroadcastReceiver);
		mLocationManager.stop();
		mRoutePlanManager.stopRoutePlan();
	}

	@Override
	public boolean isOnly() {
		return false;
	}

	@Override
	public void add() {

	}

}
