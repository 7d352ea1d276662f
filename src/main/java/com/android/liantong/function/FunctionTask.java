/*
 * Reports one function code to the server's function.action endpoint from a background thread. It
 * sends the code together with the stored username, user type and phone, plus the session cookie
 * from MyApplication. The body is built with PackageUtil.mapParamToString and posted as UTF-8, and
 * the result never reaches the caller.
 */
package com.android.liantong.function;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.liantong.data.MyApplication;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.PackageUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 功能点统计：把功能编码报给服务器，不理会应答和失败
 */
public class FunctionTask extends AsyncTask<String, Void, Void> {

	private Context context;

	public FunctionTask(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * codes[0]为功能编码；FavorableFunctionTask另带次数和优惠id
	 */
	@Override
	protected Void doInBackground(String... codes) {
		// With no arguments, or with an empty first code, nothing is sent.
		if (codes.length == 0 || TextUtils.isEmpty(codes[0])) {
			return null;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", ConfigurationHelper.getUsername(context));
		params.put("usertype", String.valueOf(ConfigurationHelper.getUsertype(context)));
		params.put("phone", ConfigurationHelper.getPhone(context));
		params.put("functionCode", codes[0]);
		// Three or more arguments add count and favorableId from positions 1 and 2; exactly two
		// arguments send only the code.
		if (codes.length > 2) {
			params.put("count", codes[1]);
			params.put("favorableId", codes[2]);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(BaseRequest.hostUrl
					+ "/services/sys/function.action").openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Cookie", MyApplication.requestCookie);
			OutputStream out = conn.getOutputStream();
			out.write(PackageUtil.mapParamToString(params).getBytes("utf-8"));
			out.close();
			// Reading the response code makes the request complete with the server; the body is
			// left unread.
			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {
			// 统计失败不影响使用
		}
		return null;
	}
}
