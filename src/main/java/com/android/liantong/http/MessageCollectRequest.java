/*
 * Posts the common fields plus a message id from the caller's parameters, encrypted, to the
 * message-collect endpoint. parserResult keeps only the reply's result code and its resultStatus
 * message and sends them to eventHandler.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.utils.PackageUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCollectRequest extends BaseRequest{
	public MessageCollectRequest(Context ct, Handler handler) {
		super(ct, handler);

		requestUrl = hostUrl+"/services/holiday/message-collect.action";
		requestType = REQUEST_MESSAGE_COLLECT;
		init();
	}
	
	@Override
	public void request(HashMap<String, Object> param) {
		super.request(param);
		
		HashMap<String, String> data = new HashMap<String, String>();
		setCommonParams(data);
		// 祝福语ID
		data.put("id", getHashMapValue("id"));
		
		String strData = PackageUtil.mapParamToString(data);
		strData = EncryptParams(strData);
		
		HttpPostClient.postHttpPackage(requestUrl, strData, this);
	}

	@Override
	public void response(int statusCode, String statusText, String result) {
		super.response(statusCode, statusText, result);
	}

	@Override
	protected void parserResult(Message msg, RequestResult obj, String result) throws JSONException {
		JSONObject jAll = new JSONObject(result);
		
		// A missing or non-numeric result throws JSONException; otherwise any code is passed on
		// with no further data read.
		int resultCode = jAll.getInt("result");
		obj.type = resultCode;
		obj.message = resultStatus.get(obj.type);
		
		msg.obj = obj;
		eventHandler.sendMessage(msg);
	}
}
