/*
 * Loads the list of holiday types: request() posts only the common parameters, encoded and
 * encrypted, and parserResult() turns the reply into a list of HolidayType items. On a STATUS1
 * reply it stores the optional phone string under "phone" and the list under "holiday" in
 * result.data; for any other code only type and message are set. The RequestResult is always
 * posted to eventHandler when parsing succeeds.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.HolidayType;
import com.android.liantong.utils.JsonUtil;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolidayListRequest extends BaseRequest {

	public HolidayListRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		requestUrl = hostUrl + "/services/holiday/holiday-list.action";// 请求路径
		requestType = REQUEST_HOLIDAY_LIST;
		init();
	}

	@Override
	public void request(HashMap<String, Object> hashMap) {
		super.request(hashMap);
		HashMap<String, String> map = new HashMap<String, String>();
		// 设置公共的请求头
		setCommonParams(map);
		String packages = PackageUtil.mapParamToString(map);
		packages = EncryptParams(packages);
		HttpPostClient.postHttpPackage(requestUrl, packages, this);
	}

	@Override
	public void response(int code, String result, String content) {
		super.response(code, result, content);
	}

	@Override
	protected void parserResult(Message msg, RequestResult result,
			String content) throws JSONException {
		JSONObject info = new JSONObject(content);
		int resultcode = info.getInt("result");
		result.type = resultcode;
		result.message = resultStatus.get(result.type);
		if (result.type == STATUS1) {
			// phone is optional and read with an empty-string default, while the holiday array
			// below is required and throws JSONException when absent.
			String phone = JsonUtil.getValue(info, "phone", "", JsonUtil.JsonType.STRING)
					.toString();
			JSONArray holidayJArry = info.getJSONArray("holiday");
			ArrayList<HolidayType> holidays = new ArrayList<HolidayType>();
			// Items are kept in the server's order; an array of two objects yields a list of size
			// two, and an empty array yields an empty list rather than no entry.
			for (int i = 0; i < holidayJArry.length(); i++) {
				JSONObject childJ = (JSONObject) holidayJArry.get(i);
				HolidayType item = new HolidayType();
				// id, name and desc must be present on every item, but note may be missing and is
				// read with an empty-string default.
				item.id = childJ.getString("id");
				item.name = childJ.getString("name");
				item.desc = childJ.getString("desc");
				item.note = JsonUtil.getValue(childJ, "note", "", JsonUtil.JsonType.STRING)
						.toString();
				holidays.add(item);
			}
			result.data.put("phone", phone);
			result.data.put("holiday", holidays);
		}
		msg.obj = result;
		eventHandler.sendMessage(msg);
	}
}
