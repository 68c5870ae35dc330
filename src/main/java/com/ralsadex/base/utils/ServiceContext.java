/*
 * Holds one volatile singleton, set by a subclass through setInstance, that exposes the context it
 * was built with and a concurrent name-to-object registry. getInstance returns null until
 * setInstance runs, and a later setInstance replaces the instance.
 */
package com.ralsadex.base.utils;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内的公共服务：应用的 Context 和按名字登记的系统对象（如 "dir" 目录表）。
 * 由 AccountContext.initInstance 在应用启动时建立。
 */
public class ServiceContext {

	private static volatile ServiceContext sInstance;

	private final Context mContext;
	/**
	 * ConcurrentHashMap rejects null keys and values, so registering or looking up null throws
	 * NullPointerException.
	 */
	private final Map<String, Object> mSystemObjects = new ConcurrentHashMap<String, Object>();

	protected ServiceContext(Context context) {
		mContext = context;
	}

	public static ServiceContext getInstance() {
		return sInstance;
	}

	protected static void setInstance(ServiceContext instance) {
		sInstance = instance;
	}

	public Context getApplicationContext() {
		return mContext;
	}

	/**
	 * @return 登记在该名字下的对象，没有时为 null
	 */
	public Object getSystemObject(String name) {
		return mSystemObjects.get(name);
	}

	protected void registerSystemObject(String name, Object object) {
		// Registering a name again replaces the earlier object.
		mSystemObjects.put(name, object);
	}
}
