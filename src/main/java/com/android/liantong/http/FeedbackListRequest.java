/*
 * Submits feedback text to the server: the body carries the stored username and usertype from
 * ConfigurationHelper and the caller's "content" value, encoded and encrypted. Unlike the other
 * requests it does not call setCommonParams. The reply is reduced to its integer result code and
 * mapped status message, which is always sent to eventHandler without data.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.PackageUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackListRequest extends BaseRequest {

	public FeedbackListRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		requestUrl = hostUrl + "/services/feedback/feedback-list.action";// 请求路径
		requestType = REQUEST_FEEDBACK_LIST;
		init();
	}

	@Override
	public void request(HashMap<String, Object> hashMap) {
		super.request(hashMap);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", ConfigurationHelper.getUsername(context));
		// usertype is turned into a string by concatenation, so a value of 1 is sent as "1".
		map.put("usertype", ConfigurationHelper.getUsertype(context) + "");
		map.put("content", getHashMapValue("content"));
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
		// Parsing stops at the result code; no list or payload is read from the reply despite the
		// endpoint path.
		JSONObject info = new JSONObject(content);
		int resultcode = info.getInt("result");
		result.type = resultcode;
		result.message = resultStatus.get(result.type);
		msg.obj = result;
		eventHandler.sendMessage(msg);
	}
}
