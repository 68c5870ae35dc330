package com.baidu.location;

/**
 * Stand-in for the location SDK's request options. The stand-in client reads only whether the
 * address is needed; the other settings are not kept. Coordinates are passed on as Android
 * reports them, whatever coordinate type is asked for.
 */
public class LocationClientOption {
	/**
	 * Only the high-accuracy mode exists here; the SDK's enum also has battery-saving and
	 * device-sensor modes.
	 */
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean mIsNeedAddress;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}

	public void setLocationMode(LocationMode mode) {
	}
}
