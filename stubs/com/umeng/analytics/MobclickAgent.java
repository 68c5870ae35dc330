// Stand-in for the analytics SDK: no analytics service is reachable here, so events and page
// visits are written to the log and nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
		Log.d(TAG, "event " + eventId + " " + attributes + " " + value);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}
}
