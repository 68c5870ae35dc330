/*
 * Lets the user tap a point on a Baidu map and returns its latitude and longitude to the activity
 * that launched it. onCreate shows a loading view and hides the map. It builds the marker icon
 * from a popup view labelled according to the "place_type" extra, starts a LocationClient and sets
 * up the location layer and the tap listeners. MyLocationListener swaps the loading view for the
 * map on a good fix and centres the map on the first one, or closes the screen on a failed fix. A
 * map tap moves the single marker mMarkerA, and tapping that marker sends its position back and
 * finishes.
 */
package com.ralsadex.mie.smartvoiceassistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.ralsadex.mie.smartvoiceassistant.R;

public class MapChoicePlaceActivity extends TBaseActivity {

    MapView mMapView;
    BaiduMap mBaiduMap;
    private Context mContext;
    private LinearLayout mLoadingView;
    
    // 定位相关
    LocationClient mLocClient;
    /**
     * Registered with mLocClient in onCreate; as an inner class it drives mBaiduMap, mLoadingView
     * and mMapView directly from each location callback.
     */
    public MyLocationListener myListener = new MyLocationListener();
    /**
     * Only the first good fix recentres the map, so later fixes move the location dot without
     * undoing the user's panning.
     */
    boolean isFirstLoc = true; // 是否首次定位
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;

    /**
     * The one chosen-point marker: each map tap replaces it, and onMarkerClick matches it by
     * identity.
     */
    private Marker mMarkerA;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_choice_place);
        mContext = this;
        mLoadingView = (LinearLayout) findViewById(R.id.loading);
        mLoadingView.setVisibility(View.VISIBLE);
        /* 设置popview内容 mark点dropdown */
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popMapChoiceView = inflater.inflate(R.layout.map_choice_pop_view, null, false);
        TextView popMapChoiceViewTxt = (TextView) popMapChoiceView.findViewById(R.id.map_choice_name);
        // The caller must pass "place_type"; a value other than the two actions leaves the label
        // with the text from its layout.
        String placeAction = getIntent().getStringExtra("place_type");
        if(placeAction.equals("com.set.home.action")) {
            popMapChoiceViewTxt.setText(R.string.setting_search_place_activity_map_choice_home);
        } else if(placeAction.equals("com.set.company.action")) {
            popMapChoiceViewTxt.setText(R.string.setting_search_place_activity_map_choice_company);
        }

        // Turning the inflated view into a bitmap makes every marker show the home or company
        // label; the bitmap is recycled in onDestroy.
        bdA = BitmapDescriptorFactory.fromView(popMapChoiceView);
        
        mLocClient = new LocationClient(this); // 定位初始化
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        // Coordinates come back in BD-09 latitude/longitude, the same system the marker positions
        // use, so the returned values are in it too.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
        mLocClient.setLocOption(option);
        // Locating begins here; fixes arrive through MyLocationListener.onReceiveLocation.
        mLocClient.start();

        mMapView = (MapView) findViewById(R.id.bmapView);
        // Stays hidden behind the loading view until the first good fix makes it visible.
        mMapView.setVisibility(View.GONE);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 设置定位图层配置信息，只有先允许定位图层后设置定位图层配置信息才会生效，参见 setMyLocationEnabled(boolean)
        mCurrentMarker = null;
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));

        // Zoom 16 is set once here; the first fix only pans with newLatLng, so this zoom is kept.
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16.0f);
        mBaiduMap.animateMapStatus(u);

        // 设置监听
        mBaiduMap.setOnMapClickListener(listener);
        mBaiduMap.setOnMarkerClickListener(mOnMarkerClickListener);
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mMapView.onResume();
       
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        
        bdA.recycle();
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS, cached and network fixes count; any other type is treated as a failure.
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeCacheLocation ||
                    location.getLocType() == BDLocation.TypeNetWorkLocation) {
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(100)
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .build();
                mBaiduMap.setMyLocationData(locData);
                if (isFirstLoc) {
                    isFirstLoc = false;
                    LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                    mBaiduMap.animateMapStatus(u);
                }
                // This runs on every good fix; after the first, the visibility calls change
                // nothing.
                mLoadingView.setVisibility(View.GONE);
                mMapView.setVisibility(View.VISIBLE);
            } else {
                // 定位失败
                Toast.makeText(mContext, "定位失败", Toast.LENGTH_SHORT).show();
                // Any failed fix closes the screen, even after earlier good fixes.
                finish();
            }

        }

    }
    BitmapDescriptor bdA = null;
    // 地图点击监听器
    BaiduMap.OnMapClickListener listener = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng point) {
            // Removing the old marker first keeps at most one chosen point on the map.
            if(mMarkerA != null) {
                mMarkerA.remove();
            }
            // The marker is draggable, and onMarkerClick reads getPosition at click time, so a
            // dragged marker returns its new position.
            OverlayOptions ooA = new MarkerOptions().position(point).icon(bdA).zIndex(9).draggable(true);
            mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
        }

        @Override
        public boolean onMapPoiClick(MapPoi poi) {
            // Taps on map POIs place no marker.
            return false;
        }
    };
    
    // 监听marker
    BaiduMap.OnMarkerClickListener mOnMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
        /**
         * 地图 Marker 覆盖物点击事件监听函数
         * 
         * @param marker 被点击的 marker
         */
        @Override
        public boolean onMarkerClick(final Marker marker) {
            // Taps on any other marker are consumed but do nothing.
            if (marker == mMarkerA) {
                // The launching intent is reused as the result data, so it carries its original
                // extras, such as "place_type", along with the added coordinates.
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putDouble("latitude", marker.getPosition().latitude);
                bundle.putDouble("longitude", marker.getPosition().longitude);
                intent.putExtras(bundle);
                // Result code 0 equals Activity.RESULT_CANCELED, so the caller has to read the
                // latitude/longitude extras rather than test for RESULT_OK.
                setResult(0, intent);
                finish();
            }
            // Always true, so every marker tap is consumed here.
            return true;
        }
    };
    
}
