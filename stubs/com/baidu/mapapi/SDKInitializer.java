package com.baidu.mapapi;

import android.content.Context;

import com.baidu.mapapi.search.core.SearchContext;

/**
 * Stand-in for the map SDK's start-up call. It keeps the application context for the stand-in
 * searches, which are created without one.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
		SearchContext.set(context);
	}
}
