/*
 * Sends the automatic-login call: request takes a device identifier and a network type from the
 * caller's parameters, adds terminal details from ConfigurationHelper and the app version code,
 * then flattens, encrypts and posts them to the login-auto endpoint. When a reply is handed to
 * parserResult, it turns the result code into obj.type and a message from resultStatus. Only on
 * STATUS1 does it also copy username, status, usertype and timestamp into obj.data, and then it
 * sends the result to eventHandler.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.JsonUtil;
import com.android.liantong.utils.PackageUtil;
import com.android.liantong.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAutoRequest extends BaseRequest{
	public LoginAutoRequest(Context ct, Handler handler) {
		super(ct, handler);

		// The endpoint and type are assigned before init() runs, so init always sees both values
		// already set.
		requestUrl = hostUrl+"/services/login-auto.action";
		requestType = REQUEST_LOGIN_AUTO;
		init();
	}
	
	@Override
	public void request(HashMap<String, Object> param) {
		// The base handling of param runs first, before any getHashMapValue lookup below reads
		// enc_dev_info or terminalNetType.
		super.request(param);
		
		HashMap<String, String> data = new HashMap<String, String>();
		// 终端唯一编号
		data.put("enc_dev_info", getHashMapValue("enc_dev_info"));
		// 终端系统(Android/IOS)
		data.put("terminalOS", ConfigurationHelper.getTerminalOS(context));
		// 终端IMSI
		data.put("terminalIMSI", ConfigurationHelper.getTerminalIMSI(context));
		// 硬件系统版本
		data.put("terminalHW", ConfigurationHelper.getTerminalHW(context));
		// 终端类型(手机、平板)
		data.put("terminalModel", ConfigurationHelper.getTerminalModel(context));
		// 终端网络类型(WIFI,3G,2G)
		data.put("terminalNetType", getHashMapValue("terminalNetType"));
		// 终端版本号
		data.put("version", Utils.getAppVersionCode(context)+"");
		
		String strData = PackageUtil.mapParamToString(data);
		// The map is joined into a single string first and only that whole string is encrypted, so
		// the posted body is never the plain parameters.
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
		
		// getInt throws JSONException if result is missing or not numeric, so every reply must
		// carry it; the code is stored even when it is not STATUS1.
		int resultCode = jAll.getInt("result");
		obj.type = resultCode;
		obj.message = resultStatus.get(obj.type);
		
		// 调用成功，保存数据
		if (obj.type == STATUS1) {
			// 手机号
			String phone = JsonUtil.getValue(jAll, "username", "", JsonUtil.JsonType.STRING).toString();
			// 会员状态
			int mStatus = jAll.getInt("status");
			// 会员类型
			int usertype = jAll.getInt("usertype");
			// username and timestamp are read through JsonUtil.getValue with a default, while
			// status and usertype use getInt and throw if absent.
			long timestamp = Long.valueOf(JsonUtil.getValue(jAll, "timestamp", "", JsonUtil.JsonType.LONG).toString());
			
			obj.data.put("username", phone);
			obj.data.put("status", mStatus);
			obj.data.put("usertype", usertype);
			obj.data.put("timestamp", timestamp);
		}
		
		// The message is sent whatever the code is, so the handler gets failures too and must
		// check obj.type before reading obj.data.
		msg.obj = obj;
		eventHandler.sendMessage(msg);
	}
	
}
