/*
 * Fetches a page of holiday messages: request sends the common fields with holidayId, collected,
 * page number and page size from the caller's parameters, encrypted, to the message-list endpoint.
 * On STATUS1, parserResult reads the phone and paging totals and turns each holidayMessage element
 * into a HolidayMessage. It puts the totals and the list into obj.data under the reply's key
 * names, and the result then goes to eventHandler.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.HolidayMessage;
import com.android.liantong.utils.JsonUtil;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListRequest extends BaseRequest{
	public MessageListRequest(Context ct, Handler handler) {
		super(ct, handler);

		requestUrl = hostUrl+"/services/holiday/message-list.action";
		requestType = REQUEST_MESSAGE_LIST;
		init();
	}
	
	@Override
	public void request(HashMap<String, Object> param) {
		super.request(param);
		
		HashMap<String, String> data = new HashMap<String, String>();
		setCommonParams(data);
		// 节日ID
		data.put("holidayId", getHashMapValue("holidayId"));
		// 收藏筛选
		data.put("collected", getHashMapValue("collected"));
		// 页号
		data.put("pagenum", getHashMapValue("pagenum"));
		// 页大小
		data.put("pagesize", getHashMapValue("pagesize"));
		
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
		
		// 调用成功，保存数据
		if (obj.type == STATUS1) {
			// 用户手机号
			String phone = JsonUtil.getValue(jAll, "phone", "", JsonUtil.JsonType.STRING).toString();
			// 页号
			int pageNum = jAll.getInt("pagenum");
			// 页大小
			int pageSize = jAll.getInt("pagesize");
			// 数据总量
			int dataTotal = jAll.getInt("datatotal");
			
			// An empty holidayMessage array gives an empty list; a missing one throws
			// JSONException.
			JSONArray holidayMessageJSONArray = jAll.getJSONArray("holidayMessage");
			
			ArrayList<HolidayMessage> holidayMessages = new ArrayList<HolidayMessage>();
			for (int i = 0; i < holidayMessageJSONArray.length(); i++) {
				// A non-object element makes the cast throw ClassCastException rather than
				// JSONException.
				JSONObject child = (JSONObject) holidayMessageJSONArray.get(i);

				HolidayMessage holidayMessage = new HolidayMessage();
				// id
				holidayMessage.id = child.getString("id");
				// 名称
				holidayMessage.name = child.getString("name");
				// 内容
				holidayMessage.content = child.getString("content");
				// 节日ID
				holidayMessage.holidayId = child.getString("holidayId");
				// 节日名称
				holidayMessage.holidayName = child.getString("holidayName");
				// 备注
				holidayMessage.note = JsonUtil.getValue(child, "note", "", JsonUtil.JsonType.STRING).toString();
				// 是否已收藏
				holidayMessage.collected = child.getInt("collected");
				
				holidayMessages.add(holidayMessage);
			}
			
			// Keys match the reply's names, so the handler reads each value back under the same
			// string it had in the JSON.
			obj.data.put("phone", phone);
			obj.data.put("pagenum", pageNum);
			obj.data.put("pagesize", pageSize);
			obj.data.put("datatotal", dataTotal);
			obj.data.put("holidayMessage", holidayMessages);
		}
		
		msg.obj = obj;
		eventHandler.sendMessage(msg);
	}
}
