package com.baidu.mapapi.search.sug;

/**
 * Stand-in for the search SDK's suggestion request: a keyword and the city to look in.
 */
public class SuggestionSearchOption {
	String mKeyword;
	String mCity;

	public SuggestionSearchOption keyword(String keyword) {
		mKeyword = keyword;
		return this;
	}

	public SuggestionSearchOption city(String city) {
		mCity = city;
		return this;
	}
}
