/*
 * Lets the user pick a place by typing and choosing a suggestion or by picking a point on a map,
 * then broadcasts the chosen address, latitude and longitude under the action passed in the
 * "place_type" extra and finishes. On create it starts a location lookup that writes the current
 * city into a static field, and that city is the default for suggestion requests and POI searches.
 * Typing sends Baidu suggestion requests whose results refill the list. Clicking an item runs a
 * POI search that answers through the handler as message 1023 or 1024. The map path returns
 * coordinates through onActivityResult, and those coordinates are reverse geocoded. Both paths end
 * in sendPlaceBroadcast, with a loading dialog shown before each search and dismissed on failure.
 */
package com.ralsadex.mie.smartvoiceassistant.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.map.util.BDPoiSearchManager;
import com.ralsadex.mie.smartvoiceassistant.map.util.LoadingDialog;
import com.ralsadex.mie.smartvoiceassistant.map.util.MyLocationManager;
import com.ralsadex.mie.smartvoiceassistant.model.Location;
import com.ralsadex.mie.smartvoiceassistant.util.UmengHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class SetSearchPlaceActivity extends TBaseActivity implements
		View.OnClickListener {

	private static final String TAG = SetSearchPlaceActivity.class
			.getSimpleName();

	private Context mContext;
	private String mPlaceAction;
	private RelativeLayout mMapChoicelayout;

	private SimpleAdapter mSuggestAdapter = null;
	private ListView mListView = null;
	private List<HashMap<String, Object>> mSuggestListData = new ArrayList<HashMap<String, Object>>();
	private AutoCompleteTextView mPlaceAddressSearchView = null;
	/**
	 * Static, so it is shared by every instance. It is set just before a list click writes text
	 * into the box, and the next non-empty text change clears it, so exactly one suggestion
	 * request is skipped.
	 */
	private static boolean mRequestFromClickListItem = false;
	private SuggestionSearch mSuggestionSearch = null;
	private LoadingDialog progressDialog = null;

	/**
	 * Default city until a location fix supplies one; being static, a city found once carries over
	 * to later instances in the same process.
	 */
	private static String mLocCity = "成都";
	private MyLocationManager mLocationManager;

	/**
	 * 接收定位结果，成功时记录当前城市。
	 */
	BDLocationListener mBDLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only GPS, network or cached fixes that carry a city update the city. Any other type
			// shows a failure toast, and location is stopped after the first callback either way.
			if (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == BDLocation.TypeCacheLocation) {
				// 保存定位城市
				if (location.getCity() != null) {
					mLocCity = location.getCity();
				}
				mLocationManager.stop();
				return;

			} else {
				Toast.makeText(mContext, "定位失败", Toast.LENGTH_SHORT).show();
				UmengHelper.AnalyticsAction("map_loc_fail");
			}
			mLocationManager.stop();
			return;
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_search_place);
		this.mContext = this;
		Intent intent = getIntent();
		// Used as the broadcast action of the result and forwarded to the map picker; it is null
		// when the extra is absent.
		this.mPlaceAction = intent.getStringExtra("place_type");

		initViews();

		// Started after the views exist; the listener stops this manager after its first callback,
		// so the city is refreshed once per creation.
		mLocationManager = new MyLocationManager(mContext,
				mBDLocationListener);
		mLocationManager.start();

	}

	private void initViews() {

		mListView = (ListView) findViewById(R.id.search_result_list);
		// Only the "keyname" and "address" keys of each map are shown; "city" stays in the map for
		// the click handler to choose where to search.
		mSuggestAdapter = new SimpleAdapter(this, mSuggestListData,
				R.layout.simple_list_item_2,
				new String[] { "keyname", "address" }, new int[] {
						R.id.tv_key_name, R.id.tv_address });
		mListView.setAdapter(mSuggestAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				if (parent == null || parent.getAdapter() == null) {
					return;
				}
				HashMap<String, Object> map = (HashMap<String, Object>) (parent
						.getAdapter().getItem(index));
				String keyName = null;
				String city = null;
				if (map.containsKey("keyname")) {
					keyName = (String) map.get("keyname");
				}
				if (map.containsKey("city")) {
					city = (String) map.get("city");
				}

				// An empty or missing name only logs, leaving the list and text as they are.
				if (!TextUtils.isEmpty(keyName)) {
					mSuggestListData.clear();
					mSuggestAdapter.notifyDataSetChanged();
					NLog.d(TAG, "----onItemClick mSugAdapter.notifyDataSetChanged();----");

					// Set before the clicked name is put in the box, so that text change does not
					// fire a new suggestion request.
					mRequestFromClickListItem = true;
					mPlaceAddressSearchView.setText(keyName);

					/**
					 * 建议项没有城市或与定位城市相同时，在定位城市中搜索。
					 */
					if (TextUtils.isEmpty(city)
							|| ((city != null && city.equals(mLocCity)))) {
						// Example: a suggestion with city "成都" while mLocCity is "成都" searches the
						// clicked name in 成都.
						searchAddress(mLocCity, keyName);
					} else {
						// A different city ending in 市 is searched directly with the clicked name
						// as keyword.
						if (city != null && city.endsWith("市")) {
							searchAddress(city, keyName);
						} else {
							// Otherwise the clicked name itself becomes the city and the keyword
							// is that name minus its last character, so a key "ABCD" searches city
							// "ABCD" for "ABC"; a one-character name starts no search.
							String cityName = keyName;
							if (cityName.length() > 1) {
								String keyword = cityName.substring(0,
										cityName.length() - 1);
								searchAddress(cityName, keyword);
							}
						}
					}
				}

				NLog.d(TAG, "ListView.index = %s, keyName = %s",
						index, keyName);
			}
		});

		// Opens the map picker with request code 0; its result comes back in onActivityResult.
		mMapChoicelayout = (RelativeLayout)findViewById(R.id.map_choice_option);
		mMapChoicelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetSearchPlaceActivity.this,MapChoicePlaceActivity.class);
				intent.putExtra("place_type", mPlaceAction);
				startActivityForResult(intent, 0);
			}
		});

		// One suggestion search per activity, released in onDestroy.
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(mOnGetSuggestionResult);

		mPlaceAddressSearchView = (AutoCompleteTextView) this
				.findViewById(R.id.address_point);
		mPlaceAddressSearchView.setOnClickListener(this);
		mPlaceAddressSearchView.setCursorVisible(true);
		mPlaceAddressSearchView.setSelectAllOnFocus(true);
		mPlaceAddressSearchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text sends no request and leaves the current list as it is.
				if (s.length() > 0) {
					mPlaceAddressSearchView.setCursorVisible(true);
					String city = mLocCity;
					if (s != null && s.toString() != null && city != null) {
						// Each typed change requests suggestions within mLocCity; the answer
						// arrives later in mOnGetSuggestionResult.
						if (!mRequestFromClickListItem) {
							mSuggestionSearch
									.requestSuggestion(new SuggestionSearchOption()
											.keyword(s.toString()).city(city));
						}
						mRequestFromClickListItem = false;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}


	/**
	 * Replaces the whole list with every suggestion that has a key; a null result or null
	 * suggestion list leaves the old list showing.
	 */
	OnGetSuggestionResultListener mOnGetSuggestionResult = new OnGetSuggestionResultListener() {

		@Override
		public void onGetSuggestionResult(SuggestionResult res) {
			if (res == null || res.getAllSuggestions() == null) {
				return;
			}
			mSuggestListData.clear();
			for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
				if (info.key != null) {
					NLog.d(TAG, "---- info.key = %s", info.key);
					NLog.d(TAG, "---- info.city = %s", info.city);
					NLog.d(TAG, "---- info.district = %s", info.district);

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("keyname", info.key);
					// The address column is the city followed by the district, with no separator.
					map.put("address", info.city + info.district);
					map.put("city", info.city);
					mSuggestListData.add(map);
				}
			}
			if (mSuggestListData != null) {
				NLog.d(TAG, "----mSuggestListData.size = %S", mSuggestListData.size());
			}
			mSuggestAdapter.notifyDataSetChanged();
		}

	};

	/**
	 * Shows the loading dialog, then hands the search to a new BDPoiSearchManager for each call,
	 * which reports to mSetSearchPlaceActivityHandler.
	 */
	public void searchAddress(String szCity, String szKeyword) {
		startProgressDialog();
		BDPoiSearchManager poiSearchMgr = new BDPoiSearchManager(mContext,mSetSearchPlaceActivityHandler, "com.poi.search.is.incity");
		poiSearchMgr.poiSearchPlace(szCity, szKeyword);
	}

	private Handler mSetSearchPlaceActivityHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 1023 carries an ArrayList of Location in msg.obj; success needs at least one entry
			// whose first LatLng is set, otherwise it is treated as a failure.
			case 1023:
				Intent intent;
				Bundle poiBundle;
				ArrayList<Location> poiList;
				poiList = (ArrayList<Location>) msg.obj;
				// 只取第一个poi点的信息
				if(poiList.size()>0 && poiList.get(0).getLatLng() != null){
					intent = new Intent();
					poiBundle = new Bundle();
					poiBundle.putString("address", poiList.get(0).getAddress());
					poiBundle.putDouble("latitude", poiList.get(0).getLatLng().latitude);
					poiBundle.putDouble("longitude", poiList.get(0).getLatLng().longitude);
					intent.putExtras(poiBundle);
					// The broadcast finishes the activity, and onDestroy then dismisses the
					// still-open dialog.
					sendPlaceBroadcast(intent);
				}else{
					stopProgressDialog();
					Toast.makeText(mContext, "搜索错误！清重新选择", Toast.LENGTH_SHORT).show();
				}
			    break;
			// 1024 is the failure message: hide the dialog and ask the user to pick again.
			case 1024:
				stopProgressDialog();
				Toast.makeText(mContext, "搜索错误！清重新选择", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 0 with result code 0 and non-null data continues; missing coordinate extras
		// default to 0.0.
		if(requestCode == 0 && resultCode == 0 && data != null){
			Intent intent = getIntent();
			// Copies the picker's extras into this activity's own launch intent; the broadcast
			// itself is built later from the geocode result.
			intent.putExtras(data);
			double latitude = data.getDoubleExtra("latitude", 0);
			double longitude = data.getDoubleExtra("longitude", 0);
			startProgressDialog();
			getAddress(new LatLng(latitude,longitude));
		}
	}
	
	/*坐标反解析地址*/
	private void getAddress(LatLng latlng) {
	    // 反定解析，坐标转换成地址
	    GeoCoder geoCoder = GeoCoder.newInstance();
	    ReverseGeoCodeOption option = new ReverseGeoCodeOption();
	    option.location(latlng);
	    geoCoder.reverseGeoCode(option);
	    geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(
					ReverseGeoCodeResult result) {
				// Success requires a result with a location; both branches destroy the GeoCoder so
				// each lookup frees its own instance.
				if (result != null && result.getLocation() != null) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("address",result.getAddress());
					b.putDouble("latitude",result.getLocation().latitude);
					b.putDouble("longitude",result.getLocation().longitude);
					i.putExtras(b);
					sendPlaceBroadcast(i);
					geoCoder.destroy();
				}else{
					stopProgressDialog();
					Toast.makeText(mContext, "搜索错误！清重新选择", Toast.LENGTH_SHORT).show();
					geoCoder.destroy();
				}
			}
			
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		});
	}
	
	/**
	 * Common exit of the POI and map paths: tag the intent with mPlaceAction, broadcast it and
	 * close this screen.
	 */
	private void sendPlaceBroadcast(Intent i){
		i.setAction(mPlaceAction);
		sendBroadcast(i);
		finish();
	}
	
    /**
     * Reuses one dialog until stopProgressDialog clears the field, after which the next call
     * creates a new one.
     */
    private void startProgressDialog(){
        if (progressDialog == null){
        	progressDialog = LoadingDialog.createDialog(this);
        }
        progressDialog.show();
    }
    
    private void stopProgressDialog(){
        if (progressDialog != null){
        	progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    /**
     * Dismisses any open dialog, releases the suggestion search and stops location so no callback
     * arrives after destruction.
     */
    @Override
	protected void onDestroy(){
		super.onDestroy();
		stopProgressDialog();
		mSuggestionSearch.destroy();
		mLocationManager.stop();
	}
}
