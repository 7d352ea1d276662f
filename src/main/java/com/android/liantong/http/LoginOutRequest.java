/*
 * Sends a logout for the username held by ConfigurationHelper: a map with that single entry is
 * flattened, encrypted and posted to the loginout endpoint. parserResult records only the reply's
 * result code and the matching resultStatus message, then sends the result to eventHandler with no
 * extra data.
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

public class LoginOutRequest extends BaseRequest{
	public LoginOutRequest(Context ct, Handler handler) {
		super(ct, handler);

		requestUrl = hostUrl+"/services/loginout.action";
		requestType = REQUEST_LOGOUT;
		init();
	}
	
	@Override
	public void request(HashMap<String, Object> param) {
		super.request(param);
		
		HashMap<String, String> data = new HashMap<String, String>();
		// 用户名
		data.put("username", ConfigurationHelper.getUsername(context));
		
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
		
		// Even on STATUS1 nothing else is read, so the handler receives only the code and its
		// message.
		int resultCode = jAll.getInt("result");
		obj.type = resultCode;
		obj.message = resultStatus.get(obj.type);
		
		msg.obj = obj;
		eventHandler.sendMessage(msg);
	}
	
}
