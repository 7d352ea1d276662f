/*
 * Fetches one page of notices. request builds the common parameters plus pagenum and pagesize,
 * encrypts the encoded string and posts it with this object as the callback. parserResult then
 * turns the JSON reply into a list of Notice objects and sends it to eventHandler inside a
 * RequestResult. The base class holds requestUrl, requestType, resultStatus and the handler, and
 * routes the reply from response to parserResult.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.Notice;
import com.android.liantong.utils.JsonUtil;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeRequest extends BaseRequest {
	public NoticeRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		this.requestUrl = hostUrl + "/services/notice.action";
		this.requestType = REQUEST_NOTICE;
		init();
	}

	@Override
	public void request(HashMap<String, Object> params) {
		// The base call comes first. After it, pagenum and pagesize are read through
		// getHashMapValue and sent as strings.
		super.request(params);
		HashMap<String, String> p = new HashMap<String, String>();
		setCommonParams(p);
		p.put("pagenum", getHashMapValue("pagenum"));
		p.put("pagesize", getHashMapValue("pagesize"));
		String contentStr = PackageUtil.mapParamToString(p);
		// Encryption runs on the whole encoded string, after mapParamToString has joined every
		// entry.
		contentStr = EncryptParams(contentStr);
		HttpPostClient.postHttpPackage(requestUrl, contentStr, this);

	}
	@Override
	public void response(int rspCode, String rspHeader, String rspContent) {
		super.response(rspCode, rspHeader, rspContent);
	}
	@Override
	protected void parserResult(Message msg, RequestResult rslt, String rspContent) throws JSONException {
		JSONObject mainJsonObject = new JSONObject(rspContent);
		// result is required. If it is missing, getInt throws JSONException, which leaves this
		// method before any message is sent.
		rslt.type = mainJsonObject.getInt("result");
		rslt.message = resultStatus.get(rslt.type);
		// Only the STATUS1 code fills rslt.data. Any other code still reaches the handler, with
		// its status message and no page data.
		if (rslt.type == STATUS1) {
			int pagenum = mainJsonObject.getInt("pagenum");
			int pagesize = mainJsonObject.getInt("pagesize");
			int datatotal = mainJsonObject.getInt("datatotal");
			JSONArray noticeJSONArray = mainJsonObject
					.getJSONArray("notice");
			ArrayList<Notice> notices = new ArrayList<Notice>();
			for (int i = 0; i < noticeJSONArray.length(); i++) {
				// Each array element must be a JSON object, or the cast fails.
				JSONObject childJSONObject = (JSONObject) noticeJSONArray.get(i);
				Notice notice = new Notice();
				notice.id = childJSONObject.getString("id");
				notice.index = childJSONObject.getInt("index");
				notice.type = childJSONObject.getInt("type");
				notice.title = childJSONObject.getString("title");
				notice.time = childJSONObject.getString("time");
				// url and picUrl are optional and fall back to "". The other fields use getString
				// or getInt and throw if they are absent.
				notice.url = JsonUtil.getValue(childJSONObject, "url", "", JsonUtil.JsonType.STRING).toString();
				notice.content = childJSONObject.getString("content");
				notice.picUrl = JsonUtil.getValue(childJSONObject, "picUrl", "", JsonUtil.JsonType.STRING).toString();
				notices.add(notice);
			}

			rslt.data.put("pagenum", pagenum);
			rslt.data.put("pagesize", pagesize);
			rslt.data.put("datatotal", datatotal);
			rslt.data.put("notice", notices);
		}
		msg.obj = rslt;
		eventHandler.sendMessage(msg);
	}
}
