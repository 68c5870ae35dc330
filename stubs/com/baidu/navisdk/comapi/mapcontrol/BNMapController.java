package com.baidu.navisdk.comapi.mapcontrol;

/**
 * Stand-in for the navigation SDK's map controller, which moves the rendered map: the stand-in
 * map view draws nothing, so it keeps nothing.
 */
public class BNMapController {
	private static final BNMapController sInstance = new BNMapController();

	public static BNMapController getInstance() {
		return sInstance;
	}

	public void resetCompassPosition(int x, int y, int unused) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void setLevel(float level) {
	}

	public void setLayerMode(int mode) {
	}

	public void locateWithAnimation(int longitudeE5, int latitudeE5) {
	}
}
