/*
 * Builds the notice detail address instead of fetching it: getUrl joins the common fields and an
 * id from the caller's parameters onto a fixed absolute endpoint that does not use hostUrl. The
 * string is left unencrypted and is returned to the caller rather than posted. request only
 * delegates to the base class.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.utils.PackageUtil;

import java.util.HashMap;

import org.json.JSONException;

public class NoticeDetailRequest extends BaseRequest{
	public NoticeDetailRequest(Context ct, Handler handler) {
		super(ct, handler);

		requestUrl = "http://m.portal.example/services/notice-detail.action";
		requestType = REQUEST_NOTICE_DETAIL;
		init();
	}
	
	@Override
	public void request(HashMap<String, Object> param) {
		super.request(param);
	}
	
	// 拼接带参数的公告详情地址，不发送请求
	public String getUrl(HashMap<String, Object> param){
		// param is kept in requestParam, with null replaced by an empty map, before
		// getHashMapValue reads id below.
		this.requestParam = param;
		
		if (requestParam == null) {
			requestParam = new HashMap<String, Object>();
		}
		
		HashMap<String, String> data = new HashMap<String, String>();
		setCommonParams(data);
		// 公告ID
		data.put("id", getHashMapValue("id"));
		
		String strData = PackageUtil.mapParamToString(data);
		
		// The flattened string is appended right after the endpoint with nothing inserted between
		// them, so its own leading characters decide how the address reads.
		return requestUrl + strData;
	}

	@Override
	public void response(int statusCode, String statusText, String result) {
		super.response(statusCode, statusText, result);
	}

	@Override
	protected void parserResult(Message msg, RequestResult obj, String result) throws JSONException {
		
	}
}
