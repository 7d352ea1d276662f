/*
 * Asks the server whether a newer app version exists. request() sends the installed versionCode
 * from Utils beside the common parameters; the code is 0 when the package info can't be read. On
 * success parserResult copies four version fields into data, and in every parsed case it sends msg
 * to eventHandler.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.utils.JsonUtil;
import com.android.liantong.utils.PackageUtil;
import com.android.liantong.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 检测版本更新 */
public class UpdateRequest extends BaseRequest {

	public UpdateRequest(Context ct, Handler handler) {
		super(ct, handler);

		requestUrl = hostUrl + "/services/sys/update.action";
		requestType = REQUEST_UPDATE;
		init();
	}

	@Override
	public void request(HashMap<String, Object> param) {
		super.request(param);

		HashMap<String, String> data = new HashMap<String, String>();
		setCommonParams(data);
		// 终端版本号
		data.put("version", Utils.getAppVersionCode(context) + "");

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

		int resultCode = jAll.getInt("result");
		obj.type = resultCode;
		obj.message = resultStatus.get(obj.type);

		if (obj.type == STATUS1) {
			// 版本名、下载地址、版本号、是否强制更新("1")
			String[] keys = { "android_version", "android_download", "android_versionCode", "android_Force" };
			// Each key falls back to "" when absent, and toString() makes every value a String. On
			// success a caller can therefore read all four keys from data as Strings.
			for (String key : keys) {
				obj.data.put(key, JsonUtil.getValue(jAll, key, "", JsonUtil.JsonType.STRING).toString());
			}
		}

		msg.obj = obj;
		eventHandler.sendMessage(msg);
	}
}
