/*
 * Keeps a static list of running services of this base class so stopAllService can stop them
 * together. onCreate registers and onDestroy unregisters, both under the list's lock.
 */
package com.ralsadex.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录活着的 Service，退出时可一并停止。
 */
public class BaseTracedService extends Service {

	private static final List<Service> sServices = new ArrayList<Service>();

	public static void stopAllService() {
		final List<Service> services;
		synchronized (sServices) {
			// Takes a snapshot so that services removing themselves in onDestroy do not disturb
			// the loop.
			services = new ArrayList<Service>(sServices);
		}
		for (Service service : services) {
			service.stopSelf();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (sServices) {
			sServices.add(this);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so binding to this service is refused; it can only be started.
		return null;
	}

	@Override
	public void onDestroy() {
		synchronized (sServices) {
			sServices.remove(this);
		}
		super.onDestroy();
	}
}
