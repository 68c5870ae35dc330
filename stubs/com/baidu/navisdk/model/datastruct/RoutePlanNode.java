package com.baidu.navisdk.model.datastruct;

/**
 * Stand-in for the navigation SDK's route point: latitude and longitude as integers (the callers
 * pass degrees x 1e5 and read them back unchanged) and a name; where the point came from and its
 * description are not kept.
 */
public class RoutePlanNode {
	private final int mLatitude;
	private final int mLongitude;
	private final String mName;

	public RoutePlanNode(int latitude, int longitude, int from, String name, String description) {
		mLatitude = latitude;
		mLongitude = longitude;
		mName = name;
	}

	public int getLatitudeE6() {
		return mLatitude;
	}

	public int getLongitudeE6() {
		return mLongitude;
	}

	public String getName() {
		return mName;
	}

	/** A point is valid when it lies on the globe and is not the unset 0,0. */
	public boolean isValid() {
		return !(mLatitude == 0 && mLongitude == 0) && Math.abs(mLatitude) <= 9000000
				&& Math.abs(mLongitude) <= 18000000;
	}
}
