/*
 * Requests one page of favorables of a given type and turns the JSON reply into a result for the
 * page. request adds the common parameters plus favorableTypeId, pagenum and pagesize, encrypts
 * the joined string and posts it with this object as the HttpPostClient callback. parserResult
 * then reads the reply and sends it to eventHandler as msg.obj.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.Favorable;
import com.android.liantong.utils.JsonUtil;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 公众优惠 获取某类型的优惠列表 */

public class PublicListRequest extends BaseRequest {

	public PublicListRequest(Context ct, Handler handler) {
		super(ct, handler);

		this.requestUrl = this.hostUrl + "/services/favorable/public-list.action";
		this.requestType = REQUEST_PUBLIC_LIST;
		init();
	}

	/** 页面发起请求 */
	public void request(HashMap<String, Object> paramers) {
		// Called first; the lookups below then read favorableTypeId, pagenum and pagesize by key
		// through getHashMapValue.
		super.request(paramers);

		// 将获取到参数拼接
		HashMap<String, String> params = new HashMap<String, String>();

		setCommonParams(params);
		params.put("favorableTypeId", getHashMapValue("favorableTypeId"));
		params.put("pagenum", getHashMapValue("pagenum"));
		params.put("pagesize", getHashMapValue("pagesize"));
		// 将拼接好的参数转换成string
		String post = PackageUtil.mapParamToString(params);
		// Encryption is applied to the whole joined string, after all parameters have been added.
		post = EncryptParams(post);
		HttpPostClient.postHttpPackage(this.requestUrl, post, PublicListRequest.this);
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

		// getInt throws JSONException if result is missing, in which case this method sends no
		// message.
		int resultCode = jsonObject.getInt("result");
		requestResult.type = resultCode;

		// 解析具体错误信息
		requestResult.message = resultStatus.get(requestResult.type);

		// Only STATUS1 fills data; other codes send just the type and its mapped message.
		if (requestResult.type == STATUS1) // 查询成功
		{
			// phone and picUrl are optional and default to empty strings. Every other field is
			// required, and a missing one aborts the parse with JSONException.
			String phone = JsonUtil.getValue(jsonObject, "phone", "", JsonUtil.JsonType.STRING).toString();			
			int pagenum = jsonObject.getInt("pagenum");
			int pagesize = jsonObject.getInt("pagesize");
			int datatotal = jsonObject.getInt("datatotal");
			JSONArray object = jsonObject.getJSONArray("favorable");

			ArrayList<Favorable> favorableList = new ArrayList<Favorable>();

			for (int i = 0; i < object.length(); i++) {

				JSONObject childObject = (JSONObject) object.get(i);
				Favorable item = new Favorable();
				item.id = childObject.getString("id");
				item.index = childObject.getInt("index");
				item.type = childObject.getInt("type");
				item.title = childObject.getString("title");
				item.time = childObject.getString("time");
				// ordered arrives as a number and is kept in string form, so 1 becomes "1".
				item.ordered = String.valueOf(childObject.getInt("ordered"));
				item.content = childObject.getString("content");
				item.picUrl = JsonUtil.getValue(childObject, "picUrl", "", JsonUtil.JsonType.STRING).toString();
				favorableList.add(item);
			}
			requestResult.data.put("phone", phone);
			requestResult.data.put("pagenum", pagenum);
			requestResult.data.put("pagesize", pagesize);
			requestResult.data.put("datatotal", datatotal);
			requestResult.data.put("favorable", favorableList);
		}
		msg.obj = requestResult;
		eventHandler.sendMessage(msg);
	}

}
