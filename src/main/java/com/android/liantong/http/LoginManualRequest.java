/*
 * Performs the manual login with an SMS code: the username comes from ConfigurationHelper, smscode
 * and network type come from the caller's parameters, and device details and the version code are
 * added. The map is flattened, encrypted and posted to the login-manual endpoint. parserResult
 * stores the result code and its resultStatus message, adds usertype only on STATUS1, and sends
 * the result to eventHandler.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.PackageUtil;
import com.android.liantong.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManualRequest extends BaseRequest{
	public LoginManualRequest(Context ct, Handler handler) {
		super(ct, handler);

		requestUrl = hostUrl+"/services/login-manual.action";
		requestType = REQUEST_LOGIN_MANUAL;
		init();
	}
	
	@Override
	public void request(HashMap<String, Object> param) {
		super.request(param);
		
		HashMap<String, String> data = new HashMap<String, String>();
		// 用户名
		data.put("username", ConfigurationHelper.getUsername(context));
		// 短信验证码
		data.put("smscode", getHashMapValue("smscode"));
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
		
		// A reply without a numeric result field makes this method throw JSONException before
		// anything is sent to the handler.
		int resultCode = jAll.getInt("result");
		obj.type = resultCode;
		obj.message = resultStatus.get(obj.type);
		
		// 调用成功，保存数据
		if (obj.type == STATUS1) {
			// 用户类型
			int usertype = jAll.getInt("usertype");
			
			obj.data.put("usertype", usertype);
		}
		
		// Sent for every result code, so the receiving handler tells success from failure by
		// obj.type.
		msg.obj = obj;
		eventHandler.sendMessage(msg);
	}
	
}
