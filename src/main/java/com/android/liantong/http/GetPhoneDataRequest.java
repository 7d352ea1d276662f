/*
 * Fetches device parameters from a fixed external URL with a GET request that has an empty body,
 * skipping the common parameters and encryption used by the other requests. parserResult() treats
 * the reply's "result" field as a string flag, mapping "true" to STATUS1 and anything else to
 * STATUS2. On success it copies msg, a numeric timestamp, app_id and enc_dev_info into
 * result.data, and the result is always posted to eventHandler.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.utils.JsonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取手机加密参数
 * 
 */
public class GetPhoneDataRequest extends BaseRequest {

	public GetPhoneDataRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		requestUrl = "http://m.service.example/services/dev_id?app_id=YOUR_APP_ID";// 请求路径
		requestType = REQUEST_GET_PHONE_DATA;
		init();
	}

	@Override
	public void request(HashMap<String, Object> hashMap) {
		super.request(hashMap);
		// No body is built; everything the server needs is carried in the URL's query string.
		String packages = "";
		HttpPostClient.postHttpPackage(requestUrl, packages, this,
				HttpPostClient.RequestMethod.GET);
	}

	@Override
	public void response(int code, String result, String content) {
		super.response(code, result, content);
	}

	@Override
	protected void parserResult(Message msg, RequestResult result,
			String content) throws JSONException {
		JSONObject info = new JSONObject(content);
		// Only the exact text "true" counts as success; "True", "1" or any other value selects
		// STATUS2.
		if (info.getString("result").equals("true")) {
			result.type = STATUS1;
		} else {
			result.type = STATUS2;
		}
		result.message = resultStatus.get(result.type);
		if (result.type == STATUS1) {
			String msgpublic = info.getString("msg");
			// The timestamp is sent as a string and parsed to a double, so "1500.5" becomes
			// 1500.5; a non-numeric value throws NumberFormatException.
			double timestamp = Double.valueOf(info.getString("timestamp"));
			// app_id and enc_dev_info are read through JsonUtil with an empty-string default,
			// unlike msg and timestamp, which use getString and throw when missing.
			String app_id = JsonUtil.getValue(info, "app_id", "",
					JsonUtil.JsonType.STRING).toString();
			String enc_dev_info = JsonUtil.getValue(info, "enc_dev_info", "",
					JsonUtil.JsonType.STRING).toString();
			result.data.put("msg", msgpublic);
			result.data.put("timestamp", timestamp);
			result.data.put("app_id", app_id);
			result.data.put("enc_dev_info", enc_dev_info);
		}
		msg.obj = result;
		eventHandler.sendMessage(msg);
	}
}
