/*
 * Process-wide singleton that answers whether a network is connected. It uses a context stored by
 * registerNetworkSensor, kept in a volatile field so a registration on one thread is seen by
 * queries on any other.
 */
package com.ralsadex.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态查询。registerNetworkSensor 记下应用的 Context，之后每次都向 ConnectivityManager
 * 查询当前的网络；没有登记过 Context 时无从判断，按有网络处理，由请求本身报错。
 */
public class NetworkHelper {

	private static final NetworkHelper sHelper = new NetworkHelper();

	private volatile Context mContext;

	public static NetworkHelper sharedHelper() {
		return sHelper;
	}

	public void registerNetworkSensor(Context context) {
		// Keeps the application context so that no activity is held. The given context is used
		// only when it returns none.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public boolean isNetworkAvailable() {
		Context context = mContext;
		if (context == null) {
			return true;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without the connectivity service the answer is "no network", unlike the unregistered
		// case.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as unavailable.
		return info != null && info.isConnected();
	}
}
