package com.baidu.navisdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.nplatform.comapi.map.MapGLSurfaceView;

/**
 * Stand-in for the navigation SDK's entry point. The stand-in engine needs no data, so
 * initEngine always succeeds (answered on the main thread); createNMapView makes a stand-in map
 * view.
 */
public class BaiduNaviManager {
	private static final BaiduNaviManager sInstance = new BaiduNaviManager();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface NaviEngineInitListener {
		void engineInitStart();

		void engineInitSuccess();

		void engineInitFail();
	}

	public static BaiduNaviManager getInstance() {
		return sInstance;
	}

	public void initEngine(Activity activity, final NaviEngineInitListener listener) {
		listener.engineInitStart();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.engineInitSuccess();
			}
		});
	}

	public MapGLSurfaceView createNMapView(Activity activity) {
		return new MapGLSurfaceView(activity);
	}

	public void destroyNMapView() {
	}
}
