/*
 * Turns a map or local-search voice result into an on-screen view. After the base class handles
 * the protocol, the method clears the session container and, by service type, builds a home/office
 * route view, a place search view or a POI search view. Each view is loaded, has its hashCode
 * registered with SessionContainer and is posted to the session manager handler. Search views get
 * mBDPoiSessionHandler; when they send a chosen Location back as message 1025 or 1029, a route
 * plan view is built and posted the same way.
 */
package com.ralsadex.mie.smartvoiceassistant.session;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.map.util.InitNaviEnine;
import com.ralsadex.mie.smartvoiceassistant.model.KnowledgeMode;
import com.ralsadex.mie.smartvoiceassistant.model.Location;
import com.ralsadex.mie.smartvoiceassistant.util.UmengHelper;
import com.ralsadex.mie.smartvoiceassistant.util.Util;
import com.ralsadex.mie.smartvoiceassistant.view.GoHomeCompanyView;
import com.ralsadex.mie.smartvoiceassistant.view.PlaceRoutePlanView;
import com.ralsadex.mie.smartvoiceassistant.view.PoiSearchResultView;
import com.ralsadex.mie.smartvoiceassistant.view.RoutePlanView;
import com.ralsadex.mie.smartvoiceassistant.view.SearchPlaceResultView;
import com.ralsadex.mie.smartvoiceassistant.view.SessionContainer;

import org.json.JSONObject;

public class BDPoiSession extends SingleBaseSession {

	private PoiSearchResultView mPoiSearchResultView;

	private SearchPlaceResultView mSearchPlaceResultView;

	private GoHomeCompanyView mGoHomeCompanyView;

	private String mToCity;

	private String mToPlace;

	/**
	 * Set only by the three-argument constructor, so it may be null; every clearing step checks
	 * for that.
	 */
	private SessionContainer mSessionViewContainer;

	private String mPoikey;

	public BDPoiSession(Context context, Handler handler,
			SessionContainer sessionViewContainer) {
		super(context, handler);
		TAG = BDPoiSession.class.getSimpleName();
		this.mSessionViewContainer = sessionViewContainer;
	}

	/**
	 * Leaves mSessionViewContainer null, so views are never cleared, and does not reassign TAG.
	 */
	public BDPoiSession(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		// The base class handles the protocol first; the inherited mText, mService and mSemantic
		// read below belong to it.
		super.putProtocol(jsonObject);
		if (mSessionViewContainer != null) {
			mSessionViewContainer.removeAllSessionViews();
		}
		// When the recognized text is the service name itself, only a help hint is shown and
		// nothing is searched.
		if (mText.equals("cn.gardario.map")) {
			addHelpHintView(mService);
		} else {
			addQuestionViewText(mText);
			// Empty text shows the service's head string as the question and an error answer, with
			// no search.
			if (TextUtils.isEmpty(mText)) {
				addQuestionViewText(KnowledgeMode.getHeadString(mContext,"cn.gardario.map"));
				String answer = mContext.getResources().getString(R.string.session_error);
				addAnswerViewText(answer);
			} else {
				addQuestionViewText(mText);
				// 1.3.本协议用的是cn.gardario.map，这个是service
				String type = getJsonValue(jsonObject, "service", "");
				// 1.4.获取语义json里面的intent
				JSONObject intentObject = getJSONObject(mSemantic, "intent");
				if ("cn.gardario.map".equals(type)) {// 如果是规划路线
					// 1.5.从intent里面获取toPOI
					mToPlace = getJsonValue(intentObject, "toPOI", "");
					// 1.6.从intent里面获取目的城市
					mToCity = getJsonValue(intentObject, "toCity", "");
					// These two placeholder destinations go to the home/company route view instead
					// of a place search.
					if (mToPlace.equals("LOC_HOME")
							|| mToPlace.equals("LOC_OFFICE")) {
						mGoHomeCompanyView = new GoHomeCompanyView(mContext);
						// The view is loaded and posted only for an Activity context; otherwise it
						// is built but never shown.
						if (mContext instanceof Activity) {
							mGoHomeCompanyView.planRoute(mToPlace);
							// 视图入栈
							SessionContainer.addViewNow(mGoHomeCompanyView
									.hashCode());
							// The hashCode is registered before the view is posted, which keeps
							// the container's record in step with what is shown.
							sendMsg(1027,
									mGoHomeCompanyView);
						}
					} else {
						UmengHelper.AnalyticsAction("map_route_session");
						mSearchPlaceResultView = new SearchPlaceResultView(
								mContext, mBDPoiSessionHandler);
						if (mContext instanceof Activity) {
							NLog.e(TAG, "create search place result view");
							mSearchPlaceResultView.loadSearch(mToPlace, mToCity);
							// 视图入栈
							SessionContainer.addViewNow(mSearchPlaceResultView
									.hashCode());
							sendMsg(1026,
									mSearchPlaceResultView);
						}
					}
				} else if ("cn.gardario.localsearch".equals(type)) {
					// 从intent里面获取category，有可能获取不到category
					mPoikey = getJsonValue(intentObject, "category", "");
					// 如果category为空（获取不到），那么取keyword
					if (mPoikey.isEmpty()) {
						mPoikey = getJsonValue(intentObject, "keyword", "");
					}
					UmengHelper.AnalyticsAction("map_poi_session");
					mPoiSearchResultView = new PoiSearchResultView(mContext,
								mBDPoiSessionHandler);
					if (mContext instanceof Activity) {
						NLog.e(TAG, "create poi result view");
						mPoiSearchResultView.loadPoi(mPoikey);
						SessionContainer.addViewNow(mPoiSearchResultView
								.hashCode());
						sendMsg(1022,
								mPoiSearchResultView);
					}
				} else {
					// Any other service uses the whole spoken text as the destination and searches
					// it in "CURRENT_CITY".
					mToPlace = mText;
					/*
					 * 当前网络情况 1、没有网络 2、有网络
					 */
					UmengHelper.AnalyticsAction("map_route_session");
					boolean isNetWorkAvailable = Util.isNetworkConnected(mContext);
					// Without a network only an error answer is added and no view is built.
					if (!isNetWorkAvailable) {
						addAnswerViewText(mContext.getResources().getString(R.string.route_play_view_network_error));
					} else {
						mSearchPlaceResultView = new SearchPlaceResultView(
								mContext, mBDPoiSessionHandler);
						if (mContext instanceof Activity) {
							NLog.e(TAG, "create search place result view11");
							mSearchPlaceResultView.loadSearch(mToPlace,
									"CURRENT_CITY");
							// 视图入栈
							SessionContainer.addViewNow(mSearchPlaceResultView
									.hashCode());
							sendMsg(1026,
									mSearchPlaceResultView);
						}
					}
				}
			}
		}
	}

	/**
	 * msg发送view
	 * 
	 * @param whatid
	 * @param view
	 */
	private void sendMsg(int whatid, View view) {
		Message msg = new Message();
		msg.what = whatid;
		msg.obj = view;
		// The view travels in obj, and the what code tells the manager which kind of view it is.
		mSessionManagerHandler.sendMessage(msg);
	}

	/**
	 * Only 1025 and 1029 are handled; other codes are ignored. Both expect a Location in obj and
	 * end by posting a route view as 1022.
	 */
	private Handler mBDPoiSessionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1025:
				NLog.e(TAG, "create plan route view");
				// The toast only warns, and the route view is still built when the engine flag is
				// false.
				if (!InitNaviEnine.IS_INIT_SUCCESS) {
					Toast.makeText(mContext, "初始化失败！", Toast.LENGTH_SHORT).show();
				}
				if (mSessionViewContainer != null) {
					mSessionViewContainer.removeAllSessionViews();
				}
				Location toLocation = (Location) msg.obj;
				// A Location named "Station" yields the question text "到Station".
				addQuestionViewText("到" + toLocation.getName());
				RoutePlanView routeplanview = new RoutePlanView(mContext,
						toLocation);
				SessionContainer.addViewNow(routeplanview.hashCode());
				sendMsg(1022, routeplanview);
				break;
			case 1029:
				NLog.e(TAG, "create place plan route view");
				if (!InitNaviEnine.IS_INIT_SUCCESS) {
					Toast.makeText(mContext, "初始化失败！", Toast.LENGTH_SHORT).show();
				}
				if (mSessionViewContainer != null) {
					mSessionViewContainer.removeAllSessionViews();
				}
				Location placeToLocation = (Location) msg.obj;
				addQuestionViewText("到" + placeToLocation.getName());
				// This case differs from 1025 only in building a PlaceRoutePlanView instead of a
				// RoutePlanView.
				PlaceRoutePlanView placeRouteplanview = new PlaceRoutePlanView(
						mContext, placeToLocation);
				SessionContainer.addViewNow(placeRouteplanview.hashCode());
				sendMsg(1022, placeRouteplanview);
				break;
			}
		}
	};
}
