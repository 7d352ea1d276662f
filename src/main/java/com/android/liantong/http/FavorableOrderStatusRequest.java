/*
 * Checks the order status of one favorable record, posting the common parameters with the caller's
 * id and type in encrypted form. parserResult() maps the integer result code to a message and,
 * only when it equals STATUS1, also reads the integer "status" field into result.data under
 * "status". The RequestResult is always sent to eventHandler, so receivers must test result.type
 * before looking for "status".
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.utils.PackageUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FavorableOrderStatusRequest extends BaseRequest {

	public FavorableOrderStatusRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		requestUrl = hostUrl + "/services/favorable/favorable-order-status.action";// 请求路径
		requestType = REQUEST_FAVORABLE_ORDER_STATUS;
		init();
	}

	@Override
	public void request(HashMap<String, Object> hashMap) {
		super.request(hashMap);
		HashMap<String, String> map = new HashMap<String, String>();
		// 设置公共的请求头
		setCommonParams(map);
		map.put("id", getHashMapValue("id"));
		map.put("type", getHashMapValue("type"));
		String packages = PackageUtil.mapParamToString(map);
		packages = EncryptParams(packages);
		HttpPostClient.postHttpPackage(requestUrl, packages, this);
	}

	@Override
	public void response(int code, String result, String content) {
		super.response(code, result, content);
	}

	@Override
	protected void parserResult(Message msg, RequestResult result,
			String content) throws JSONException {
		JSONObject info = new JSONObject(content);
		int resultcode = info.getInt("result");
		result.type = resultcode;
		result.message = resultStatus.get(result.type);
		if (result.type == STATUS1) {
			// A success reply without an integer "status" throws JSONException here and no message
			// is sent.
			int status = info.getInt("status");
			result.data.put("status", status);
		}
		msg.obj = result;
		eventHandler.sendMessage(msg);
	}
}
