/*
 * Fetches one page of quick-handling SMS entries. request() adds keyword, pagenum and pagesize to
 * the common parameters, encrypts the form and posts it with this object as the receiver; the
 * three values are read with getHashMapValue, after super.request has been handed the caller's
 * map. parserResult builds QuickMessage objects from the reply and ends by sending msg to
 * eventHandler with the RequestResult as obj, unless a JSON read throws first.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.QuickMessage;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷办理短信列表
 */
public class QuickMessageListRequest extends BaseRequest {

	public QuickMessageListRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		requestUrl = hostUrl + "/services/quick/message-list.action";
		requestType = REQUEST_QUICK_MESSAGE_LIST;

		init();
	}

	@Override
	public void request(HashMap<String, Object> data) {
		super.request(data);
		HashMap<String, String> paramMap = new HashMap<String, String>();

		setCommonParams(paramMap);
		// If getHashMapValue returns null, PackageUtil still sends the key with an empty value, as
		// in "keyword=".
		paramMap.put("keyword", getHashMapValue("keyword"));
		paramMap.put("pagenum", getHashMapValue("pagenum"));
		paramMap.put("pagesize", getHashMapValue("pagesize"));

		String bp = PackageUtil.mapParamToString(paramMap);
		bp = EncryptParams(bp);
		HttpPostClient.postHttpPackage(requestUrl, bp, this);
	}

	@Override
	public void response(int responseCode, String responseMessage,
			String responseData) {
		super.response(responseCode, responseMessage, responseData);
	}

	@Override
	protected void parserResult(Message msg, RequestResult requestResult,
			String responseData) throws JSONException {
		JSONObject mainJsonObject = new JSONObject(responseData);

		int resultcode = mainJsonObject.getInt("result");
		requestResult.type = resultcode;
		requestResult.message = resultStatus.get(requestResult.type);

		if (requestResult.type == STATUS1) {
			// On success datatotal is required and is stored under its own key beside the list, so
			// a caller gets both the count and the rows of this page.
			int datatotal = mainJsonObject.getInt("datatotal");

			JSONArray quickMessageJSONArray = mainJsonObject
					.getJSONArray("quickMessage");

			ArrayList<QuickMessage> quickMessages = new ArrayList<QuickMessage>();
			for (int i = 0; i < quickMessageJSONArray.length(); i++) {
				JSONObject childJSONObject = (JSONObject) quickMessageJSONArray
						.get(i);
				QuickMessage quickMessage = new QuickMessage();
				quickMessage.id = childJSONObject.getString("id");
				// index must be an int in the reply, and id, title, content and phone must all be
				// present, or JSONException ends parsing before any message is sent.
				quickMessage.index = childJSONObject.getInt("index");
				quickMessage.title = childJSONObject.getString("title");
				quickMessage.content = childJSONObject.getString("content");
				quickMessage.phone = childJSONObject.getString("phone");

				quickMessages.add(quickMessage);
			}

			requestResult.data.put("datatotal", datatotal);
			requestResult.data.put("quickMessage", quickMessages);
		}
		msg.obj = requestResult;
		eventHandler.sendMessage(msg);
	}

}
