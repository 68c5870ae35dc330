package com.baidu.location;

/**
 * Stand-in for the location SDK's request options. The stand-in client reads only whether the
 * address is needed; the other settings are kept as given. Coordinates are passed on as Android
 * reports them, whatever coordinate type is asked for.
 */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean mOpenGps;
	String mCoorType;
	boolean mIsNeedAddress;
	boolean mNeedDeviceDirect;
	LocationMode mLocationMode = LocationMode.Hight_Accuracy;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		mNeedDeviceDirect = needDeviceDirect;
	}

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}
}
