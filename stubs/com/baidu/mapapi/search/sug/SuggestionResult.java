package com.baidu.mapapi.search.sug;

import java.util.List;

/**
 * Stand-in for the search SDK's suggestion result: the places whose names match, each with its
 * name (key), city and district.
 */
public class SuggestionResult {

	public static class SuggestionInfo {
		public String key;
		public String city;
		public String district;
	}

	private final List<SuggestionInfo> mSuggestions;

	SuggestionResult(List<SuggestionInfo> suggestions) {
		mSuggestions = suggestions;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return mSuggestions;
	}
}
