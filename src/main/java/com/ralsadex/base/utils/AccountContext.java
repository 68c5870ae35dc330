/*
 * Builds the process-wide ServiceContext from the application context. It registers a
 * DirectoryManager under "dir", mapping DirType.cache's number to a cache folder path, and then
 * publishes the instance as the singleton.
 */
package com.ralsadex.base.utils;

import android.content.Context;

import com.ralsadex.framework.fs.DirectoryManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用的 ServiceContext：登记目录表 "dir"。
 */
public class AccountContext extends ServiceContext {

	private AccountContext(Context context) {
		super(context);
	}

	public static void initInstance(Context context) {
		// Falls back to the given context when getApplicationContext returns null.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		AccountContext instance = new AccountContext(app);
		// 下载的安装包放在外部缓存目录，安装程序能读到；没有外部存储时用内部缓存目录
		File cache = app.getExternalCacheDir();
		if (cache == null) {
			cache = app.getCacheDir();
		}
		Map<Integer, String> dirs = new HashMap<Integer, String>();
		dirs.put(DirType.cache.value(), cache.getAbsolutePath());
		instance.registerSystemObject("dir", new DirectoryManager(dirs));
		// Published last, so getInstance never returns this instance before "dir" is registered.
		setInstance(instance);
	}
}
