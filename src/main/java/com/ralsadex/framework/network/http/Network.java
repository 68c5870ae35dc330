/*
 * Singleton that forwards the question to NetworkHelper's shared instance, which answers yes until
 * a context has been registered.
 */
package com.ralsadex.framework.network.http;

import com.ralsadex.framework.network.NetworkHelper;

/**
 * 网络是否可用，用 NetworkHelper 登记的 Context 查询。
 */
public class Network {

	private static final Network sInstance = new Network();

	public static Network getInstance() {
		return sInstance;
	}

	public boolean hasAvailableNetwork() {
		return NetworkHelper.sharedHelper().isNetworkAvailable();
	}
}
