/*
 * Asks the server for the public favorable type list and delivers the parsed list through a
 * Handler. The constructor sets requestUrl and requestType and then calls init(). request() turns
 * the common parameters into a form string, passes it through EncryptParams and posts it, giving
 * this object to HttpPostClient as the receiver of the reply. parserResult reads the JSON reply
 * and ends by sending msg to eventHandler, with the RequestResult as its obj.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.FavorableType;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 公众优惠 获取类型列表 */
public class PublicTypeListRequest extends BaseRequest {

	public PublicTypeListRequest(Context ct, Handler handler) {
		super(ct, handler);
		this.requestUrl = this.hostUrl + "/services/favorable/public-type-list.action";
		this.requestType = REQUEST_PUBLIC_TYPE_LIST;
		init();
	}

	/** 页面发起请求 */
	public void request(HashMap<String, Object> paramers) {
		// super.request gets the caller's map first, but nothing is copied from that map, so the
		// posted form holds only what setCommonParams puts in.
		super.request(paramers);
		HashMap<String, String> params = new HashMap<String, String>();
		setCommonParams(params);
		String post = PackageUtil.mapParamToString(params);
		post = EncryptParams(post);
		HttpPostClient.postHttpPackage(this.requestUrl, post, PublicTypeListRequest.this);
	}

	/** http响应 */
	@Override
	public void response(int result, String resultMsg, String responseStr) {
		super.response(result, resultMsg, responseStr);
	}

	/** 业务解析结果 */
	@Override
	protected void parserResult(Message msg, RequestResult requestResult, String res) throws JSONException {
		JSONObject jsonObject = new JSONObject(res);
		requestResult.type = jsonObject.getInt("result");
		requestResult.message = resultStatus.get(requestResult.type);
		// Any code other than STATUS1 still sends the message, with data left empty.
		if (requestResult.type == STATUS1) {
			JSONArray object = jsonObject.getJSONArray("favorableType");
			ArrayList<FavorableType> favorableTypes = new ArrayList<FavorableType>();
			for (int i = 0; i < object.length(); i++) {
				// Every element must be a JSON object with string id and name; a missing key
				// throws JSONException, so parserResult stops before sendMessage.
				JSONObject childObject = (JSONObject) object.get(i);
				FavorableType item = new FavorableType();
				item.id = childObject.getString("id");
				item.name = childObject.getString("name");
				favorableTypes.add(item);
			}
			requestResult.data.put("favorableTypes", favorableTypes);
		}
		msg.obj = requestResult;
		eventHandler.sendMessage(msg);
	}

}
