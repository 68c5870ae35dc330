/*
 * Holds a LAN device's identifier, host and friendly name. Only setters are declared, and each
 * field starts as an empty string until it is set.
 */
package cn.gardario.vui.util;

/**
 * 局域网内的一台设备：标识、地址和名称。
 */
public class DeviceInfo {

	private String mUUID = "";
	private String mHost = "";
	private String mFriendlyName = "";

	public void setUUID(String uuid) {
		mUUID = uuid;
	}

	public void setHost(String host) {
		mHost = host;
	}

	public void setFriendlyName(String name) {
		mFriendlyName = name;
	}
}
