package com.baidu.mapapi.search.sug;

import android.location.Address;
import android.text.TextUtils;

import com.baidu.mapapi.search.core.PlaceLookup;
import com.baidu.mapapi.search.core.SearchContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the search SDK's suggestion search. requestSuggestion asks Android's Geocoder for
 * places named like the keyword in the city and answers later on the main thread: one suggestion a
 * place (its feature name, else the keyword; its locality, else the asked city; its sub-locality),
 * or a result without a list when the lookup failed. After destroy() nothing is answered.
 */
public class SuggestionSearch {
	private static final int MAX_SUGGESTIONS = 10;
	private OnGetSuggestionResultListener mListener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		mListener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		if (option == null || TextUtils.isEmpty(option.mKeyword)) {
			return false;
		}
		final String keyword = option.mKeyword;
		final String city = option.mCity;
		String query = TextUtils.isEmpty(city) ? keyword : keyword + ", " + city;
		PlaceLookup.byName(SearchContext.get(), query, MAX_SUGGESTIONS, new PlaceLookup.Callback() {
			@Override
			public void onPlaces(List<Address> places) {
				if (mListener == null) {
					return;
				}
				List<SuggestionResult.SuggestionInfo> list = null;
				if (places != null) {
					list = new ArrayList<SuggestionResult.SuggestionInfo>();
					for (Address a : places) {
						SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
						info.key = a.getFeatureName() != null ? a.getFeatureName() : keyword;
						info.city = a.getLocality() != null ? a.getLocality() : city;
						info.district = a.getSubLocality() != null ? a.getSubLocality() : "";
						list.add(info);
					}
				}
				mListener.onGetSuggestionResult(new SuggestionResult(list));
			}
		});
		return true;
	}

	public void destroy() {
		mListener = null;
	}
}
