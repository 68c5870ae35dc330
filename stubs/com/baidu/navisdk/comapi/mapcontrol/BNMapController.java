package com.baidu.navisdk.comapi.mapcontrol;

import java.util.ArrayList;
import java.util.List;

import com.baidu.nplatform.comapi.map.MapGLSurfaceView;

/**
 * Stand-in for the navigation SDK's map controller: it keeps the state the stand-in map views draw
 * (centre as degrees x 1e5, level, layer mode, compass position) and redraws them on each change.
 * Layer mode 5 shows the planned route.
 */
public class BNMapController {
	private static final BNMapController sInstance = new BNMapController();
	private final List<MapGLSurfaceView> mViews = new ArrayList<MapGLSurfaceView>();
	private int mLongitudeE5;
	private int mLatitudeE5;
	private float mLevel = 14f;
	private int mLayerMode;
	private int mCompassX, mCompassY;
	private boolean mPaused;

	public static BNMapController getInstance() {
		return sInstance;
	}

	public void attach(MapGLSurfaceView view) {
		if (!mViews.contains(view)) {
			mViews.add(view);
		}
	}

	public void detach(MapGLSurfaceView view) {
		mViews.remove(view);
	}

	public void resetCompassPosition(int x, int y, int unused) {
		mCompassX = x;
		mCompassY = y;
		redraw();
	}

	public void onResume() {
		mPaused = false;
		redraw();
	}

	public void onPause() {
		mPaused = true;
	}

	public void setLevel(float level) {
		mLevel = level;
		redraw();
	}

	public void setLayerMode(int mode) {
		mLayerMode = mode;
		redraw();
	}

	public void locateWithAnimation(int longitudeE5, int latitudeE5) {
		mLongitudeE5 = longitudeE5;
		mLatitudeE5 = latitudeE5;
		redraw();
	}

	public int getLongitudeE5() {
		return mLongitudeE5;
	}

	public int getLatitudeE5() {
		return mLatitudeE5;
	}

	public float getLevel() {
		return mLevel;
	}

	public int getLayerMode() {
		return mLayerMode;
	}

	public int[] getCompassPosition() {
		return new int[] { mCompassX, mCompassY };
	}

	public boolean isPaused() {
		return mPaused;
	}

	private void redraw() {
		for (MapGLSurfaceView v : mViews) {
			v.invalidate();
		}
	}
}
