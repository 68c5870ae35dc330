// Stand-in for the recognizer SDK's usage-log upload service (not available here): the logs are
// kept in memory and written to the Android log; nothing is sent anywhere.
package cn.gardario.common.logpush;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class USCLogPush {

	private static final String TAG = "USCLogPush";
	private static final String USER_ID = UUID.randomUUID().toString();
	private static final List<String> sPending = new ArrayList<String>();

	public static String getUserId() {
		return USER_ID;
	}

	public static void addEventLog(String key, String value) {
		add("event", key, value);
	}

	public static void addSematicLog(String key, String value) {
		add("semantic", key, value);
	}

	public static void addVoiceLog(String key, String value) {
		add("voice", key, value);
	}

	public static void setLogServiceEvent(Context context, String event, String value) {
		add("service", event, value);
	}

	/**
	 * Hands the pending logs on (to the Android log) and clears them.
	 */
	public static void pushEventLog(Context context) {
		synchronized (sPending) {
			for (String line : sPending) {
				Log.d(TAG, line);
			}
			sPending.clear();
		}
	}

	private static void add(String kind, String key, String value) {
		synchronized (sPending) {
			sPending.add(kind + ":" + key + "=" + value);
		}
	}
}
