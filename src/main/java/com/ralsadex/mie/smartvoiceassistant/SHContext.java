/*
 * Static holder for the application object, set by init and read through getInstance. getInstance
 * returns null until init has run, and a second init replaces the holder.
 */
package com.ralsadex.mie.smartvoiceassistant;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application object so that code without a context of its own can reach it.
 * MainApplication installs itself here in onCreate.
 */
public class SHContext {

	private static SHContext sInstance;

	private Application mApplication;

	private SHContext(Application application) {
		mApplication = application;
	}

	public static void init(Application application) {
		sInstance = new SHContext(application);
	}

	public static SHContext getInstance() {
		return sInstance;
	}

	/**
	 * The MainApplication object itself, so callers may cast it.
	 */
	public Context getApplicationContext() {
		return mApplication;
	}
}
