package com.baidu.mapapi.search.core;

import android.content.Context;

/**
 * Part of the search stand-ins (no such class in the SDK): the application context the searches
 * use, as given to SDKInitializer.initialize, or else the running application.
 */
public class SearchContext {
	private static Context sContext;

	public static void set(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Context get() {
		if (sContext == null) {
			try {
				sContext = (Context) Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication").invoke(null);
			} catch (Exception e) {
				throw new IllegalStateException("SDKInitializer.initialize was not called", e);
			}
		}
		return sContext;
	}
}
