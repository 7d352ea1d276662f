/*
 * Points the base request at the quick message-list endpoint without overriding request, so
 * sending is left entirely to BaseRequest. parserResult stores the result code and message, and on
 * STATUS1 reads the phone and converts each element of the functions array into a Function. It
 * places both in obj.data and sends the result to eventHandler.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.Function;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageQueryRequest extends BaseRequest{
	public MessageQueryRequest(Context ct, Handler handler) {
		super(ct, handler);

		requestUrl = hostUrl+"/services/quick/message-list.action";
		requestType = 1;
		init();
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
			String phone = jAll.getString("phone");
			
			JSONArray functionsJSONArray = jAll.getJSONArray("functions");
			
			ArrayList<Function> functions = new ArrayList<Function>();
			for (int i = 0; i < functionsJSONArray.length(); i++) {
				// Every array element must be a JSON object; the cast throws ClassCastException
				// otherwise.
				JSONObject child = (JSONObject) functionsJSONArray.get(i);

				Function function = new Function();
				// id
				function.id = child.getString("id");
				// 名称
				function.name = child.getString("name");
				// 服务代码
				function.code = child.getString("code");
				// 服务类型
				function.type = child.getString("type");
				
				functions.add(function);
			}
			
			obj.data.put("phone", phone);
			// Nothing is put into obj.data unless the code is STATUS1, so on other codes the
			// handler sees only type and message.
			obj.data.put("functions", functions);
		}
		
		msg.obj = obj;
		eventHandler.sendMessage(msg);
	}
}
