/*
 * Runs a point-of-interest search for a place name and lets the user pick one of the results.
 * loadSearch sets a loading text and starts a BDPoiSearchManager tied to this view's own handler.
 * That handler updates the list and the status text when it receives results (1023), a failure
 * (1024) or a current-location address (1029). Results are appended to mLocationlist, the same
 * list the adapter was built with, so notifyDataSetChanged shows them. Tapping a row sends the
 * chosen Location to the caller's handler, also with what 1029.
 */
package com.ralsadex.mie.smartvoiceassistant.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.adapter.SearchPlaceResultAdapter;
import com.ralsadex.mie.smartvoiceassistant.map.util.BDPoiSearchManager;
import com.ralsadex.mie.smartvoiceassistant.model.Location;

import java.util.ArrayList;

public class SearchPlaceResultView extends LinearLayout implements ISessionView, AdapterView.OnItemClickListener {
	public static final String TAG = SearchPlaceResultView.class.getSimpleName();
	private LayoutInflater mLayoutInflater;
	private TextView mLoadingView;
	private ListView mSearchPlaceListView;
	private SearchPlaceResultAdapter mResultAdapter = null;
	private Activity mActivity;
	private String mToplace;
	private ArrayList<Location> mLocationlist = new ArrayList<Location>();
	private View mListHeaderLineView;
	private Handler mBDPoiSessionHandler;

	/**
	 * Created without a looper argument, so it runs on the thread that built the view. The search
	 * replies therefore update widgets on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mSearchPlaceResultViewViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// search results received
			case 1023:
				// Results are appended rather than replacing the list, so a second loadSearch on
				// the same view adds to the earlier results.
				ArrayList<Location> templist = (ArrayList<Location>) msg.obj;
				// An empty result does not make the list visible. Instead it shows the no-results
				// text with the searched name.
				if(templist.size() > 0){
					mLocationlist.addAll(templist);
					mResultAdapter.notifyDataSetChanged();
					mSearchPlaceListView.setVisibility(VISIBLE);
					mLoadingView.setText(R.string.search_place_choice_place);
				} else {
					mLoadingView.setText(String.format(mActivity
							.getResources().getString(
									R.string.search_place_empty),
									mToplace));
				}
				break;
			// search failed
			case 1024:
				NLog.e(TAG,"search fail");
				mLoadingView.setText(mActivity
						.getResources().getString(
								R.string.search_place_fail));
				break;
			// current location address received
			case 1029:
				// This payload is an address string, not a list.
				String address = (String) msg.obj;
				mLoadingView.setText(String.format(mActivity
						.getResources().getString(
								R.string.search_current_location_success),
								address));
				break;
			}
		}
	};
	
	/**
	 * handler receives the user's pick. The adapter shares mLocationlist, so later additions
	 * appear in the list.
	 */
	public SearchPlaceResultView(Context context, Handler handler) {
		super(context);
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		} else {
			mActivity = null;
		}
		mBDPoiSessionHandler = handler;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResultAdapter = new SearchPlaceResultAdapter(mActivity, mLocationlist); 
		initSearchPlaceResultView();
	}

	public void initSearchPlaceResultView() {
		View searchPlaceView = mLayoutInflater.inflate(
				R.layout.search_place_result_view, this, false);
		// addHeaderView makes this divider row 0, which shifts every result position by one.
		mListHeaderLineView = mLayoutInflater.inflate(
				R.layout.divider_line, null, false);
		mLoadingView = (TextView) searchPlaceView
				.findViewById(R.id.loading);
		mSearchPlaceListView = (ListView) searchPlaceView
				.findViewById(R.id.search_place_result_list);
		// Passing false as isSelectable keeps the divider from being chosen as a result.
		mSearchPlaceListView.addHeaderView(mListHeaderLineView, null, false);
		mSearchPlaceListView.setAdapter(mResultAdapter);
		mSearchPlaceListView.setOnItemClickListener(this);
		this.addView(searchPlaceView);
	}

	/**
	 * toPlace must be non-null. The CURRENT_LOC value only changes the status text; the same
	 * in-city search is started with it, limited to mCity.
	 */
	public void loadSearch(String toPlace, String mCity) {
		mToplace = toPlace;
		if(toPlace.equals("CURRENT_LOC")){
			mLoadingView.setText(R.string.search_current_location);
		} else {
			mLoadingView.setText(String.format(mActivity
					.getResources().getString(
							R.string.search_place_loading),
							mToplace));
		}
		// The manager is not kept in a field. It reports back through the handler passed here.
		new BDPoiSearchManager(mActivity, mSearchPlaceResultViewViewHandler, mToplace,
				BDPoiSearchManager.TYPE_IN_CITY, mCity);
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
	}

	@Override
	public void add() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the header divider line
		if(position > 0){
			// Because of the header, a tap on position 3 sends mLocationlist entry 2.
			Message m = new Message();
			m.what = 1029;
			m.obj = mLocationlist.get(position-1);
			mBDPoiSessionHandler.sendMessage(m);
		}
	}
}
