package com.baidu.location;

/**
 * Stand-in for the location SDK's fix record. Holds one fix from Android's LocationManager, its
 * city and address from Android's Geocoder, and the fix type: 61 (GPS), 65 (cache) and 161
 * (network) are successes, any other value a failure.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCacheLocation = 65;
	public static final int TypeNetWorkLocation = 161;
	/** No fix from any provider. */
	public static final int TypeCriteriaException = 62;
	/** Location is not permitted or the service is missing. */
	public static final int TypeServerError = 167;

	private int mLocType;
	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private String mCity;
	private String mAddrStr;

	BDLocation(int locType) {
		mLocType = locType;
	}

	BDLocation(int locType, double latitude, double longitude, float radius, String city, String addrStr) {
		mLocType = locType;
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mCity = city;
		mAddrStr = addrStr;
	}

	public int getLocType() {
		return mLocType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public String getCity() {
		return mCity;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
