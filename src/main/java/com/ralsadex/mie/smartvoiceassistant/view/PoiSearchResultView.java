/*
 * Lists points of interest near the user for a search key, page by page, with a menu that changes
 * the sort order. loadPoi builds a BDPoiSearchManager bound to mPoiSearchResultViewHandler. That
 * manager, the load-more footer and the sort menu all report through this handler with codes
 * 1023–1026 and 5001. Results are appended to mLocationlist, which PoiResultAdapter also holds.
 * mPageNumber advances after each non-empty page, and a sort change resets it to 1 and sets
 * isFromType so the next results replace the list. loadPoi must run before load-more or a sort
 * change, because both call mBDPoiSearchManager.
 */
package com.ralsadex.mie.smartvoiceassistant.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.poi.PoiSortType;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.adapter.PoiResultAdapter;
import com.ralsadex.mie.smartvoiceassistant.map.util.BDPoiSearchManager;
import com.ralsadex.mie.smartvoiceassistant.map.util.LoadingDialog;
import com.ralsadex.mie.smartvoiceassistant.map.util.PoiSortTypeMenuView;
import com.ralsadex.mie.smartvoiceassistant.model.Location;

import java.util.ArrayList;

public class PoiSearchResultView extends LinearLayout implements ISessionView {
	public static final String TAG = PoiSearchResultView.class.getSimpleName();
    private Context mContext;
    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    private PoiResultAdapter mPoiResultAdapter;
    
    private TextView mTittle = null;
    private ListView mResultListView = null;
    private RelativeLayout mResultLayout = null;
    /**
     * The adapter is given this same list, so every change here is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Location> mLocationlist = new ArrayList<Location>();
    private TextView mLoadingView = null;
    private BDPoiSearchManager mBDPoiSearchManager;
    private String mKey;
    /**
     * Always points at the next page to request; it starts at 1 and rises after each non-empty
     * result.
     */
    private int mPageNumber = 1;
    private View mListFooterView;
    private TextView mSelectMoreView;
    private ProgressBar mLoadingMoreProgressBar;
    private TextView mTypeChoiceView;
    private ImageView mArrowView;
    /**
     * Null until a sort type is chosen, and passed to poiSearch as is.
     */
    private PoiSortType mPoiSortType = null;
    private View mMenuToView;
    private PoiSortTypeMenuView mPoiSortTypeMenu;
    private RelativeLayout mTypeChoiceClickView;
   

	/**
	 * sessionViewHandler goes only to the adapter. loadPoi and the handler read resources through
	 * mActivity, so they need an Activity context.
	 */
	public PoiSearchResultView(Context context,final Handler sessionViewHandler) {
        super(context);
        if(context instanceof Activity) {
        	mActivity = (Activity)context;
        } else {
        	mActivity = null;
        }
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPoiResultAdapter = new PoiResultAdapter(mActivity, mLocationlist, sessionViewHandler);
        setOrientation(VERTICAL);
        initPoiSearchResultViews();
    }
	
	@SuppressLint("InflateParams")
	public void initPoiSearchResultViews() {
        View view = mLayoutInflater.inflate(R.layout.poi_search_result_view, this, false);
        // The footer is inflated without a parent. It is added before setAdapter and is not
        // selectable.
        mListFooterView = mLayoutInflater.inflate(R.layout.poi_search_result_footer_view,null,false);
        mTittle = (TextView)view.findViewById(R.id.poi_tittle);
        mResultListView = (ListView)view.findViewById(R.id.poi_result_list);
        mResultListView.addFooterView(mListFooterView,null,false);
        mResultListView.setAdapter(mPoiResultAdapter);
        mSelectMoreView = (TextView)mListFooterView.findViewById(R.id.load_more_tex);
        mLoadingMoreProgressBar = (ProgressBar)mListFooterView.findViewById(R.id.loading_more_progress);
        mSelectMoreView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mPageNumber already points past the last loaded page. The spinner replaces the
				// link until a 1023 or 1024 message arrives.
				mBDPoiSearchManager.poiSearch(mPageNumber,mPoiSortType);
				mSelectMoreView.setVisibility(View.GONE);
				mLoadingMoreProgressBar.setVisibility(View.VISIBLE);
			}
		});
        
        mTypeChoiceView = (TextView)view.findViewById(R.id.poi_type_choice);
        mTypeChoiceClickView = (RelativeLayout)view.findViewById(R.id.type_choice_click_view);
        mTypeChoiceClickView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPoiSortTypeMenu.showOrCloseMenu();
			}
		});
        mArrowView = (ImageView)view.findViewById(R.id.arrow);
        mMenuToView = view.findViewById(R.id.menu_to_view);
        // The menu reports the chosen sort type to the handler as message 5001.
        mPoiSortTypeMenu = new PoiSortTypeMenuView(mContext,mMenuToView,mArrowView,mTypeChoiceView,mPoiSearchResultViewHandler);
        mLoadingView = (TextView)view.findViewById(R.id.loading);
        mResultLayout = (RelativeLayout)view.findViewById(R.id.poi_result_layout);
        addView(view);
	}
	
	public void loadPoi(String key) {
		mKey = key;
		NLog.e(TAG,"poi search key is " + mKey);
		mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setText(String.format(mActivity.getResources().getString(R.string.poi_view_loading), mKey));
        mResultLayout.setVisibility(View.GONE);
        mTittle.setText(String.format(mActivity.getResources().getString(R.string.poi_view_tittle), mKey));
        // Each call replaces the search manager; mKey is reused in every later message text.
        mBDPoiSearchManager = new BDPoiSearchManager(mActivity,mPoiSearchResultViewHandler,mKey,BDPoiSearchManager.TYPE_NEARBY,"CURRENT_CITY");
	}
	
	
    /**
     * Created lazily and dropped on dismiss, so each start after a stop builds a new dialog.
     */
    private LoadingDialog progressDialog = null;
    
    private void startProgressDialog(){
        if (progressDialog == null){
            progressDialog = LoadingDialog.createDialog(mActivity);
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
     * Set by a sort change and cleared by the next 1023, so only that result replaces the list.
     */
    private boolean isFromType = false;
    @SuppressLint("HandlerLeak")
	private Handler mPoiSearchResultViewHandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1024:
				// search failed; a sort change's dialog closes and a failed load-more can be retried
				stopProgressDialog();
				mLoadingView.setText(String.format(mActivity.getResources().getString(R.string.poi_view_loading_error_tx), 
						mKey));
				mSelectMoreView.setVisibility(View.VISIBLE);
				mLoadingMoreProgressBar.setVisibility(View.GONE);
				break;
			case 1023:
				// search results arrived
				if(isFromType) {
					// Old entries stay on screen until the replacement results arrive.
					mLocationlist.clear();
					mPoiResultAdapter.notifyDataSetChanged();
					isFromType = false;
				}
				stopProgressDialog();
				// msg.obj must be a non-null ArrayList<Location>, because the cast is unchecked.
				ArrayList<Location> locationlist = (ArrayList<Location>)msg.obj;
				if(locationlist.size() > 0) {
					mLocationlist.addAll(locationlist);
					mPoiResultAdapter.notifyDataSetChanged();
					mLoadingView.setVisibility(View.GONE);
					mResultLayout.setVisibility(View.VISIBLE);
					// Example: after page 1 loads, mPageNumber becomes 2, which the next load-more
					// requests.
					mPageNumber++;
					mListFooterView.setVisibility(View.VISIBLE);
					mSelectMoreView.setVisibility(View.VISIBLE);
					mLoadingMoreProgressBar.setVisibility(View.GONE);
				} else {
					// An empty page leaves mPageNumber unchanged, so load-more asks for the same
					// page again.
					mLoadingView.setText(String.format(mActivity.getResources().getString(R.string.poi_view_loading_error_tx), 
							mKey));
					mSelectMoreView.setVisibility(View.VISIBLE);
					mLoadingMoreProgressBar.setVisibility(View.GONE);
				}
				break;
			case 1025:
				// no poi found
				stopProgressDialog();
				mLoadingView.setText(String.format(mActivity.getResources().getString(R.string.poi_view_poi_is_null), 
						mKey));
				break;
			case 1026:
				// no more poi to load
				String poiIsNull = String.format(mActivity.getResources().getString(R.string.poi_view_poi_more_is_null),
						mKey);
				Toast.makeText(mContext, poiIsNull, Toast.LENGTH_SHORT).show();
				// Hides load-more until a new sort or key brings results again.
				mListFooterView.setVisibility(View.GONE);
				break;
			case 5001:
				// sort type chosen in the menu
				PoiSortType poiSortType = (PoiSortType)msg.obj;
				mPoiSortTypeMenu.showOrCloseMenu();
				// Choosing the current sort type again only toggles the menu closed.
				if(poiSortType != mPoiSortType) {
					isFromType = true;
					mPageNumber = 1;
					mPoiSortType = poiSortType;
					mBDPoiSearchManager.poiSearch(mPageNumber,mPoiSortType);
					startProgressDialog();
				}
				break;
			default:
				break;
			}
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

	@Override
	public void release() {
    	// Also dismisses any open progress dialog so it does not outlive the view.
    	removeAllViews();
    	stopProgressDialog();
	}

}
