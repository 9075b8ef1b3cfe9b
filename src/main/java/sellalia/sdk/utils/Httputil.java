/*
 * Turns a reply body into a JSONObject; an empty string or the text of a JSON array also gives
 * null.
 */
package sellalia.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Httputil {

	/**
	 * 解析服务器返回的内容，不是JSON对象时返回null
	 */
	public static JSONObject getJson(String body) {
		if (body == null) {
			return null;
		}
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			return null;
		}
	}
}
