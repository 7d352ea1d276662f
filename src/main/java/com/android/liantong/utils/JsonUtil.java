/*
 * Reads one typed value from a JSONObject, returning the caller's default only when the key is
 * absent.
 */
package com.android.liantong.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public static enum JsonType {
		INT, LONG, FLOAT, DOUBLE, STRING, BOOLEAN
	}

	public static Object getValue(JSONObject jsonObject, String key,
			Object defaultValue, JsonType jsonType) throws JSONException {
		Object result = defaultValue;
		// A present key whose value can't be coerced, e.g. "abc" read as INT, makes org.json throw
		// JSONException instead of using the default.
		if (jsonObject.has(key)) {
			switch (jsonType) {
			case INT:
				result = jsonObject.getInt(key);
				break;
			case LONG:
				result = jsonObject.getLong(key);
				break;
			case DOUBLE:
			// FLOAT shares the DOUBLE branch, so the result is a boxed Double, never a Float.
			case FLOAT:
				result = jsonObject.getDouble(key);
				break;
			case STRING:
				result = jsonObject.getString(key);
				break;
			case BOOLEAN:
				result = jsonObject.getBoolean(key);
				break;
			}
		}
		return result;
	}
}
