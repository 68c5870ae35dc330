package com.baidu.mapapi.search.sug;

/**
 * Stand-in for the search SDK's suggestion listener, called on the main thread.
 */
public interface OnGetSuggestionResultListener {
	void onGetSuggestionResult(SuggestionResult result);
}
