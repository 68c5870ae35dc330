package cn.gardario.vui.util;

/**
 * 局域网内的一台设备：标识、地址和名称。
 */
public class DeviceInfo {

	private String mUUID = "";
	private String mHost = "";
	private String mFriendlyName = "";

	public String getUUID() {
		return mUUID;
	}

	public void setUUID(String uuid) {
		mUUID = uuid;
	}

	public String getHost() {
		return mHost;
	}

	public void setHost(String host) {
		mHost = host;
	}

	public String getFriendlyName() {
		return mFriendlyName;
	}

	public void setFriendlyName(String name) {
		mFriendlyName = name;
	}
}
