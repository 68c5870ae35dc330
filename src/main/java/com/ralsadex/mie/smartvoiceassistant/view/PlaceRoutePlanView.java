/*
 * Shows a planned route from the device's current position to a fixed destination on a Baidu
 * navigation map, and offers a button that starts navigation. Construction inflates the layout and
 * starts MyLocationManager. On a usable fix, its listener attaches the map through initMapView,
 * converts both ends with Util.bdToGCJ into integers scaled by 1e5, and asks RoutePlanManager to
 * plan. Results return through the IRouteResultObserver, which shows either the success panel or
 * the retry row and stores the RoutePlanModel the navigation button needs. The map surface is
 * cached on MainApplication and reused, so release only detaches it and pauses the map controller.
 */
package com.ralsadex.mie.smartvoiceassistant.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.routeplan.IRouteResultObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.util.common.ScreenUtil;
import com.baidu.nplatform.comapi.map.MapGLSurfaceView;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.MainApplication;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.SHContext;
import com.ralsadex.mie.smartvoiceassistant.map.util.MyLocationManager;
import com.ralsadex.mie.smartvoiceassistant.map.util.RoutePlanManager;
import com.ralsadex.mie.smartvoiceassistant.model.Location;
import com.ralsadex.mie.smartvoiceassistant.util.UmengHelper;
import com.ralsadex.mie.smartvoiceassistant.util.Util;

public class PlaceRoutePlanView extends LinearLayout implements ISessionView {
	public static final String TAG = PlaceRoutePlanView.class.getSimpleName();
    private Context mContext;
    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    
    private MapGLSurfaceView mMapView = null;
    private RelativeLayout mRoutePlanSuccessLayout = null;
    private TextView mRoutePlanSuccessTittle = null;
    private TextView mLoadingView = null;
    private LinearLayout mReplayRouteView = null;
    /**
     * Null until onRoutePlanSuccess stores it; while null the navigation button does nothing.
     */
    private RoutePlanModel mRoutePlanModel = null;
    private LinearLayout mNavilayout = null;
    private LinearLayout mMapFatherLayout = null;
    /**
     * Must be non-null: its name fills the loading and success texts and its latLng is the route's
     * end point.
     */
    private Location mToLocation = null;
    
    /**
     * Holds the shared map view; it is emptied when navigation starts and on release.
     */
    private ViewGroup mMapViewLayout;
    
    private RoutePlanManager mRoutePlanManager = null;

    private MyLocationManager mLocationManager;
    
    
	/**
	 * A non-Activity context leaves mActivity null, which disables the navigation button and is
	 * passed as is to createNMapView.
	 */
	public PlaceRoutePlanView(Context context, Location toLocation) {
        super(context);
        if(context instanceof Activity) {
        	mActivity = (Activity)context;
        } else {
        	mActivity = null;
        }
        mContext = context;
        mToLocation = toLocation;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setOrientation(VERTICAL);
        initRoutePlanViews();
    }
	
	/**
	 * The views end in the loading state, with the success panel and retry row hidden.
	 */
	public void initRoutePlanViews() {
        View view = mLayoutInflater.inflate(R.layout.place_route_plan_view, this, false);           
        mMapViewLayout = (ViewGroup)view.findViewById(R.id.mapview_layout);
        mRoutePlanSuccessLayout = (RelativeLayout)view.findViewById(R.id.route_plan_success_layout);
        mRoutePlanSuccessLayout.setVisibility(View.GONE);
        mMapFatherLayout = (LinearLayout)view.findViewById(R.id.layout);
        
        mLoadingView = (TextView)view.findViewById(R.id.loading);
        mLoadingView.setVisibility(View.VISIBLE);
        mReplayRouteView = (LinearLayout)view.findViewById(R.id.replay_route);
        mReplayRouteView.setVisibility(View.GONE);
        mReplayRouteView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A retry needs a network; re-locating re-enters mBDLocationListener, which plans
				// the route again.
				if(!Util.isNetworkConnected(mContext)) {
					Toast.makeText(mContext, R.string.route_play_view_network_error, Toast.LENGTH_SHORT).show();
				} else if(mLocationManager != null){
					mLocationManager.reLocation();
					mLoadingView.setText(String.format(mContext.getResources().getString(R.string.route_play_view_loading), mToLocation.getName()));
					mReplayRouteView.setVisibility(View.GONE);
				}
			}
		});
        mRoutePlanSuccessTittle = (TextView)view.findViewById(R.id.tittle);
        mLoadingView.setText(String.format(mContext.getResources().getString(R.string.route_play_view_loading), mToLocation.getName()));
        
        mNavilayout = (LinearLayout)view.findViewById(R.id.navi_bt_layout);
        mNavilayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After navigation starts, the map area and the button are removed and the map
				// container is emptied, so the cached map view has no parent here.
				if(mRoutePlanModel != null && mActivity != null && mRoutePlanManager != null) {
					mRoutePlanManager.startNavi(mRoutePlanModel, mActivity);
					mRoutePlanSuccessLayout.removeView(mMapFatherLayout);
					mRoutePlanSuccessLayout.removeView(mNavilayout);
					mMapViewLayout.removeAllViews();
				}
				 
			}
		});
        addView(view);
        // RoutePlanManager must exist before location starts, because the location listener calls
        // startRoutePlan on it.
        mRoutePlanManager = new RoutePlanManager(mRouteResultObserver);
        mLocationManager = new MyLocationManager(mContext,mBDLocationListener);
        mLocationManager.start();
	}
	
	
	/**
	 * Example: on a 1080 px wide screen at density 3, the compass goes to x = 1080 - 90 = 990 and
	 * y = 378.
	 */
	private void updateCompassPosition() {
        // 指南针位置
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int w = dm.widthPixels;

        BNMapController.getInstance().resetCompassPosition(
                        w - ScreenUtil.dip2px(mContext, 30),
                        ScreenUtil.dip2px(mContext, 126), -1);
    }
	
	/**
	 * Reuses the application's cached MapGLSurfaceView and resumes the controller; otherwise it
	 * creates a view and caches it. On API levels below 14 the manager's map view is destroyed
	 * first.
	 */
	public void initMapView(BDLocation location) {
    	if(Build.VERSION.SDK_INT < 14) {
    		BaiduNaviManager.getInstance().destroyNMapView();
    	}
    	MapGLSurfaceView mapView = ((MainApplication)SHContext.getInstance().getApplicationContext()).getMapGLSurfaceView();
    	if(mapView != null) {
    		mMapView = mapView;
    		BNMapController.getInstance().onResume();
    	} else {
    		mMapView = BaiduNaviManager.getInstance().createNMapView(mActivity);
    		((MainApplication)SHContext.getInstance().getApplicationContext()).setMapGLSurfaceView(mMapView);
    	}
    	BNMapController.getInstance().setLevel(14.0F);
    	BNMapController.getInstance().setLayerMode(0);
    	updateCompassPosition();
    	// Centres on the raw fix, not the GCJ-converted values used for planning; a longitude of
    	// 116.25 becomes 11625000.
    	BNMapController.getInstance().locateWithAnimation((int)(location.getLongitude() * 1e5),(int)(location.getLatitude() * 1e5));
    	// The cached map view is still attached here after a retry, so it is detached first.
    	if (mMapView.getParent() != null) {
    		((ViewGroup) mMapView.getParent()).removeView(mMapView);
    	}
    	// addView throws IllegalStateException for a child that still has a parent.
    	mMapViewLayout.addView(mMapView);  
	}

	BDLocationListener mBDLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// GPS, cached and network fixes are the location types treated as a successful fix
			if(location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeCacheLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
				// Runs on every accepted fix, including each retry, so the map is attached again
				// each time.
				initMapView(location); 
				// These stay 0 when the conversion returns null or fewer than two values; index 0
				// is latitude and index 1 longitude.
				int startLatitude = 0;
				int startLongitude = 0;
				int endLatitude = 0;
				int endLongitude = 0;
				double[] beginGCJ = Util.bdToGCJ(location.getLatitude(), location.getLongitude());
				if(beginGCJ != null && beginGCJ.length > 1) {
					// Example: a latitude of 39.5 becomes 3950000 after scaling by 1e5 and
					// truncating.
					startLatitude = (int)(beginGCJ[0] * 1e5);
					startLongitude = (int)(beginGCJ[1] * 1e5);
				}
				double[] endGCJ = Util.bdToGCJ(mToLocation.getLatLng().latitude, mToLocation.getLatLng().longitude);
				if(endGCJ != null && endGCJ.length > 1) {
					endLatitude = (int)(endGCJ[0] * 1e5);
					endLongitude = (int)(endGCJ[1] * 1e5);
				}
				boolean isSuccessLaunch = mRoutePlanManager.startRoutePlan(startLatitude, startLongitude, endLatitude, endLongitude);
				// If the launch fails, the view itself hides the loading text and offers the retry
				// row.
				if(!isSuccessLaunch) {
					NLog.e(TAG, "route plan is launch fail!");
					mLoadingView.setVisibility(GONE);
					mReplayRouteView.setVisibility(View.VISIBLE);
				}
			} else {
				// Any other location type logs an error, records an analytics event, toasts only
				// when offline, and shows the error text with the retry row.
				Log.e(TAG, "location is fail");
				UmengHelper.AnalyticsAction("map_loc_fail");
				if (!Util.isNetworkConnected(mContext)) {
					Toast.makeText(mContext, R.string.route_play_view_network_error, Toast.LENGTH_SHORT).show();
				}
				mLoadingView.setText(R.string.route_play_view_error);
				mReplayRouteView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Only the success and fail callbacks change this view.
	 */
	private IRouteResultObserver mRouteResultObserver = new IRouteResultObserver() {
		
		@Override
		public void onRoutePlanYawingSuccess() {
			
		}
		
		@Override
		public void onRoutePlanYawingFail() {
			
		}
		
		@Override
		public void onRoutePlanSuccess() {
			mRoutePlanSuccessLayout.setVisibility(View.VISIBLE);
			mRoutePlanSuccessTittle.setText(String.format(mContext.getResources().getString(R.string.route_play_view_loading_success), mToLocation.getName()));
			mLoadingView.setVisibility(View.GONE);
			BNMapController.getInstance().setLayerMode(5);
			// Storing the model is what makes the navigation button act.
			mRoutePlanModel = (RoutePlanModel)NaviDataEngine.getInstance().getModel("RoutePlanModel");
		}
		
		@Override
		public void onRoutePlanStart() {
			
		}
		
		@Override
		public void onRoutePlanFail() {
			NLog.e(TAG, "route plan fail");
			// The loading view stays visible and now shows the error text, with the retry row
			// beneath it.
			mLoadingView.setText(R.string.route_play_view_error);
			mReplayRouteView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onRoutePlanCanceled() {
			
		}
	};

	@Override
	public boolean isOnly() {
		return false;
	}

	@Override
	public boolean isTemporary() {
		return false;
	}

	@Override
	public void add() {
		
	}

	/**
	 * Emptying the container frees the cached map view for its next parent; route planning and
	 * location updates are then stopped.
	 */
	@Override
	public void release() {
		NLog.e(TAG, "view release()");
		mMapViewLayout.removeAllViews();
		BNMapController.getInstance().onPause();
    	mRoutePlanManager.stopRoutePlan();
    	mLocationManager.stop();
	}

}
