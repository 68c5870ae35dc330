// Stand-in for the recognizer SDK's network helper (not available here).
package cn.gardario.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state as the system reports it. The context given to checkNetworkConnected or
 * judgeCurrentNetTpe is kept so that hasNetWorkConnect can ask again; before any check the
 * network is taken as connected.
 */
public class Network {

	private static Context sContext;
	private static boolean sConnected = true;

	public static boolean checkNetworkConnected(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		NetworkInfo info = activeInfo(sContext);
		sConnected = info != null && info.isConnected();
		return sConnected;
	}

	public static boolean hasNetWorkConnect() {
		if (sContext != null) {
			return checkNetworkConnected(sContext);
		}
		return sConnected;
	}

	/**
	 * @return "TYPE_WIFI", "TYPE_MOBILE", "TYPE_OTHER" or "TYPE_NONE"
	 */
	public static String judgeCurrentNetTpe(Context context) {
		NetworkInfo info = activeInfo(context);
		if (sContext == null) {
			checkNetworkConnected(context);
		}
		if (info == null || !info.isConnected()) {
			return "TYPE_NONE";
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "TYPE_WIFI";
		case ConnectivityManager.TYPE_MOBILE:
			return "TYPE_MOBILE";
		default:
			return "TYPE_OTHER";
		}
	}

	private static NetworkInfo activeInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
