/*
 * Reads the numeric "protocal" code out of socket text so that old-protocol messages can be told
 * apart.
 */
package cn.gardario.vui.util;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

/**
 * Socket data of the old protocol version, whose "protocal" key holds a numeric code. New-style
 * TransferData text has no such key, so its protocol reads as "".
 */
public class OldData {

	private String mProtocal = "";

	public void readString(String data) {
		JSONObject json = JsonTool.parseToJSONObject(data);
		// Text that does not parse, for which JsonTool returns null, yields "" exactly like a JSON
		// object without the key, so callers cannot tell the two cases apart.
		mProtocal = json == null ? "" : JsonTool.getJsonValue(json, "protocal", "");
	}

	public String getProtocal() {
		return mProtocal;
	}
}
