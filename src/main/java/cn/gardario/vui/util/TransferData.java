/*
 * Holds a type, data and vendor string triple that round-trips through JSON text: readString fills
 * the fields from a JSON object string, and toString writes them back as a JSON object. Type and
 * data start empty and vendor starts as AppConfig.DEFAULT_VENDOR.
 */
package cn.gardario.vui.util;

import cn.gardario.common.JsonTool;
import cn.gardario.preference.AppConfig;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Transfer data with type, data and vendor
 */
public class TransferData implements Serializable{
	
	public static final String TAG = "TransferData";
	
	/**
	 * serial version id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * internal string type
	 */
	private String mType = "";
	/**
	 * internal string data
	 */
	private String mData = "";
	/**
	 * internal string vendor
	 */
	private String mVendor = AppConfig.DEFAULT_VENDOR;
	
	public String getData() {
		return mData;
	}
	
	public String getType() {
		return mType;
	}
	
	/**
	 * When the parse result is null, all three fields keep their current values; otherwise each of
	 * the three fields, vendor included, is overwritten with what JsonTool returns for its key.
	 */
	public void readString(String jTransData) {
		JSONObject transData = JsonTool.parseToJSONObject(jTransData);
		if(transData != null) {
			mType = JsonTool.getJsonValue(transData, "type", "");
			mData = JsonTool.getJsonValue(transData, "data", "");
			mVendor = JsonTool.getJsonValue(transData, "vendor", "");
		}
	}
	
	public void setData(String data) {
		mData = data;
	}
	
	public void setType(String type) {
		mType = type;
	}
	
	@Override
	public String toString() {
		// JSONObject.quote escapes and wraps each value, so a value with a quote or backslash
		// still gives valid JSON, e.g. type a"b is written as "a\"b".
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		buffer.append("\"type\": ");
		buffer.append(JSONObject.quote(mType));
		buffer.append(",");
		buffer.append("\"data\" : ");
		buffer.append(JSONObject.quote(mData));
		buffer.append(",");
		buffer.append("\"vendor\" : ");
		buffer.append(JSONObject.quote(mVendor));
		buffer.append("}");
		return buffer.toString();
	}
}
