/*
 * Shows a loading panel that gets the device location, plans a route from there to one fixed
 * destination, and hands the result to navigation. The constructor inflates the layout and starts
 * MyLocationManager. Each usable location fix converts both endpoints with Util.bdToGCJ, scales
 * them to integers and calls RoutePlanManager.startRoutePlan. Results come back through
 * mRouteResultObserver: on success it reads the RoutePlanModel and starts navigation in the host
 * Activity, and on failure it shows an error text and the retry row. The retry row calls
 * reLocation, which starts the chain again, and release stops both managers.
 */
package com.ralsadex.mie.smartvoiceassistant.view;

import android.app.Activity;
import android.content.Context;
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
import com.ralsadex.mie.smartvoiceassistant.map.util.MyLocationManager;
import com.ralsadex.mie.smartvoiceassistant.map.util.RoutePlanManager;
import com.ralsadex.mie.smartvoiceassistant.model.Location;
import com.ralsadex.mie.smartvoiceassistant.util.UmengHelper;
import com.ralsadex.mie.smartvoiceassistant.util.Util;

public class RoutePlanView extends LinearLayout implements ISessionView {
	public static final String TAG = RoutePlanView.class.getSimpleName();
	private Context mContext;
	private TextView mLoadingView = null;
	private LinearLayout mReplayRouteView;
	private LayoutInflater mLayoutInflater;
	private Activity mActivity;
	private RoutePlanModel mRoutePlanModel = null;
	private Location mToLocation = null;
	private RoutePlanManager mRoutePlanManager = null;
	private MyLocationManager mLocationManager;
	/**
	 * Called by mLocationManager with each fix. Every usable fix sends a new route plan request,
	 * so a reLocation from the retry row plans the route again.
	 */
	BDLocationListener mBDLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only these three location types count as a fix. Any other type is handled as a
			// failure and shows the retry row.
			if (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeCacheLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
				// These stay zero when a conversion returns null or a short array, so the request
				// then uses 0,0 for that endpoint.
				int mlat = 0;
				int mlng = 0;
				int tolat = 0;
				int tolng = 0;
				double[] mll = Util.bdToGCJ(location.getLatitude(),location.getLongitude());
				if (mll != null && mll.length > 1) {
					// Scales degrees to whole units of 1e-5 degree and truncates toward zero, so
					// 30.5 becomes 3050000.
					mlat = (int) (mll[0] * 1E5);
					mlng = (int) (mll[1] * 1E5);
				}
				// mToLocation comes from the constructor and is never replaced, so it must carry a
				// LatLng.
				double[] toll = Util.bdToGCJ(mToLocation.getLatLng().latitude, mToLocation.getLatLng().longitude);
				if (toll != null && toll.length > 1) {
					tolat = (int) (toll[0] * 1E5);
					tolng = (int) (toll[1] * 1E5);
				}
				// A false return is handled the same way as a planning failure: the error text is
				// set and the retry row is shown.
				boolean ret = mRoutePlanManager.startRoutePlan(mlat, mlng, tolat, tolng);
				if (!ret) {
					NLog.e(TAG, "route plan is launch fail!");
					mLoadingView.setText(R.string.route_play_view_error);
					mReplayRouteView.setVisibility(VISIBLE);
				}
			} else {
				Log.e(TAG,"location is fail");
				UmengHelper.AnalyticsAction("map_loc_fail");
				// The toast appears only when offline. The error text and the retry row are shown
				// in both cases.
				if (!Util.isNetworkConnected(mContext)) {
					Toast.makeText(mContext,R.string.route_play_view_network_error, Toast.LENGTH_SHORT).show();
				}
				mLoadingView.setText(R.string.route_play_view_error);
				mReplayRouteView.setVisibility(VISIBLE);
			}
		}
	};
	/**
	 * Receives the outcome of the request started by the location listener.
	 */
	private IRouteResultObserver mRouteResultObserver = new IRouteResultObserver() {
		/**
		 * 路线规划成功
		 */
		public void onRoutePlanSuccess() {
			// The planned route is read by model name from the navi SDK's shared NaviDataEngine,
			// because the callback does not receive it.
			mRoutePlanModel = (RoutePlanModel) NaviDataEngine.getInstance()
					.getModel("RoutePlanModel");
			Log.e(TAG,"plan route is success");
			mLoadingView.setText(String.format(mContext.getResources().getString(R.string.route_play_view_loading_success), mToLocation.getName()));
			// Navigation needs an Activity. When the view was built from a non-Activity context,
			// the success text stays but navigation does not start.
			if(mRoutePlanModel == null || mActivity == null || mRoutePlanManager == null)
				return;
			mRoutePlanManager.startNavi(mRoutePlanModel, mActivity);
		}
		/**
		 * 路线规划失败
		 */
		public void onRoutePlanFail() {
			NLog.e(TAG, "route plan fail");
			mLoadingView.setText(R.string.route_play_view_error);
			mReplayRouteView.setVisibility(VISIBLE);
		}
		/**
		 * 路线规划被取消
		 */
		public void onRoutePlanCanceled() {
			NLog.e(TAG, "route plan canceled");
		}
		/**
		 * 路线规划开始
		 */
		public void onRoutePlanStart() {
			NLog.e(TAG, "route plan stared");
		}
		@Override
		public void onRoutePlanYawingSuccess() {
		}
		@Override
		public void onRoutePlanYawingFail() {
		}
	};
	
	/**
	 * to is the destination. Its name fills the loading texts and its coordinates go into the plan
	 * request.
	 */
	public RoutePlanView(Context context, Location to) {
		super(context);
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		} else {
			mActivity = null;
		}
		mContext = context;
		mToLocation = to;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setOrientation(LinearLayout.VERTICAL);
		initRoutePlanViews();
	}

	/**
	 * mRoutePlanManager is created before location starts because the location listener uses it
	 * for every fix.
	 */
	public void initRoutePlanViews() {
		View routeplanView = mLayoutInflater.inflate(R.layout.route_plan_view,
				this, false);
		mLoadingView = (TextView) routeplanView
				.findViewById(R.id.loading);
		mLoadingView.setVisibility(VISIBLE);
		mReplayRouteView = (LinearLayout)routeplanView.findViewById(R.id.replay_route);
		mReplayRouteView.setVisibility(GONE);
		// Retry: when offline, shows a toast and leaves the row visible. When online, requests a
		// new location, restores the loading text and hides the row until the next failure.
		mReplayRouteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Util.isNetworkConnected(mContext)){
					Toast.makeText(mContext,R.string.route_play_view_network_error, Toast.LENGTH_SHORT).show();
				} else if(mLocationManager != null){
					mLocationManager.reLocation();
					mLoadingView.setText(String.format(mActivity
							.getResources().getString(
									R.string.route_play_view_loading),
									mToLocation.getName()));
					mReplayRouteView.setVisibility(GONE);
				}
			}
		});
		
		mLoadingView.setText(String.format(mActivity
				.getResources().getString(
						R.string.route_play_view_loading),
						mToLocation.getName()));
		this.addView(routeplanView);
		mRoutePlanManager = new RoutePlanManager(mRouteResultObserver);
		mLocationManager = new MyLocationManager(mContext,mBDLocationListener);
		mLocationManager.start();
	}

	@Override
	public boolean isOnly() {
		return false;
	}
	
	@Override
	public boolean isTemporary() {
		return false;
	}

	@Override
	public void release() {
		// SessionContainer.removeAllSessionViews calls this. It stops any pending plan request and
		// location updates.
		NLog.e(TAG, "RoutePlanView release");
		mRoutePlanManager.stopRoutePlan();
		mLocationManager.stop();
	}

	@Override
	public void add() {
	}
}
