package com.android.liantong.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public static enum JsonType {
		INT, LONG, FLOAT, DOUBLE, STRING, BOOLEAN
	}

	/**
	 * defaultValue is used only when the key is absent. A present value that cannot be coerced
	 * throws JSONException, and FLOAT yields a Double.
	 */
	public static Object getValue(JSONObject jsonOjbect, String key,
			Object defaultValue, JsonType jsonType) throws JSONException {
		Object result = defaultValue;
		if (jsonOjbect.has(key)) {
			switch (jsonType) {
			case INT:
				result = jsonOjbect.getInt(key);
				break;
			case LONG:
				result = jsonOjbect.getLong(key);
				break;
			case DOUBLE:
			case FLOAT:
				result = jsonOjbect.getDouble(key);
				break;
			case STRING:
				result = jsonOjbect.getString(key);
				break;
			case BOOLEAN:
				result = jsonOjbect.getBoolean(key);
				break;
			}
		}
		return result;
	}
}
