// Stand-in for the recognizer SDK's JSON helper (not available here).
package cn.gardario.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient JSON reading.
 */
public class JsonTool {

	/**
	 * @return the object, or null when the text is not a JSON object
	 */
	public static JSONObject parseToJSONObject(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * @return the value of key as text, or defaultValue when the object or key is missing
	 */
	public static String getJsonValue(JSONObject json, String key, String defaultValue) {
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return defaultValue;
		}
		return json.optString(key, defaultValue);
	}
}
