/*
 * Fetches one page of personal-assistant offers. The requested page number and size are sent along
 * with the common parameters, encrypted and posted. On STATUS1 the reply's phone, paging numbers
 * and offer array are copied into the result data, with the offers as a list of Favorable items.
 * Every parsed reply is then posted to eventHandler.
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

/** 个人助理 获取列表信息 */

public class PersonListRequest extends BaseRequest {

	public PersonListRequest(Context ct, Handler handler) {
		super(ct, handler);

		this.requestUrl = this.hostUrl + "/services/favorable/person-list.action";
		this.requestType = REQUEST_PERSON_LIST;
		init();
	}

	/** 页面发起请求 */
	public void request(HashMap<String, Object> paramers) {
		super.request(paramers);

		// 将获取到参数拼接
		HashMap<String, String> params = new HashMap<String, String>();

		setCommonParams(params);
		// The page number and size are passed on exactly as the caller supplied them, read through
		// getHashMapValue.
		params.put("pagenum", getHashMapValue("pagenum"));
		params.put("pagesize", getHashMapValue("pagesize"));
		// 将拼接好的参数转换成string
		String post = PackageUtil.mapParamToString(params);
		post = EncryptParams(post);
		HttpPostClient.postHttpPackage(this.requestUrl, post, PersonListRequest.this);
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

		int resultCode = jsonObject.getInt("result");
		requestResult.type = resultCode;

		// 解析具体错误信息
		requestResult.message = resultStatus.get(requestResult.type);

		if (requestResult.type == STATUS1) // 查询成功
		{
			String phone = JsonUtil.getValue(jsonObject, "phone", "", JsonUtil.JsonType.STRING).toString();			
			// The paging values come back from the server, not from the request. All three are
			// required, and getInt throws JSONException if any is missing or not numeric.
			int pagenum = jsonObject.getInt("pagenum");
			int pagesize = jsonObject.getInt("pagesize");
			int datatotal = jsonObject.getInt("datatotal");
			JSONArray object = jsonObject.getJSONArray("favorable");

			ArrayList<Favorable> favorableList = new ArrayList<Favorable>();

			// Items keep the array order. For example, a page of three offers yields a list of
			// size 3, whatever datatotal says.
			for (int i = 0; i < object.length(); i++) {

				JSONObject childObject = (JSONObject) object.get(i);
				Favorable item = new Favorable();
				item.id = childObject.getString("id");
				item.index = childObject.getInt("index");
				item.type = childObject.getInt("type");
				item.title = childObject.getString("title");
				item.time = childObject.getString("time");
				// ordered is read as an int and stored as its decimal string, so 1 becomes "1".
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
