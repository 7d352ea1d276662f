/*
 * Fetches one page of malls: request sends the common fields with page number, page size, keyword
 * and two coordinates taken from the caller's parameters, encrypted, to the mall-list endpoint. On
 * STATUS1, parserResult reads the paging totals and turns each element of the mall array into a
 * Mall. It stores the totals and the list in obj.data under the reply's own key names, then sends
 * the result to eventHandler.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.Mall;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallListRequest extends BaseRequest{
	public MallListRequest(Context ct, Handler handler) {
		super(ct, handler);

		requestUrl = hostUrl+"/services/position/mall-list.action";
		requestType = REQUEST_MALL_LIST;
		init();
	}
	
	@Override
	public void request(HashMap<String, Object> param) {
		super.request(param);
		
		HashMap<String, String> data = new HashMap<String, String>();
		// Common fields first, then the query fields, each taken from param through
		// getHashMapValue without range checks on page number or size.
		setCommonParams(data);
		// 页号
		data.put("pagenum", getHashMapValue("pagenum"));
		// 页大小
		data.put("pagesize", getHashMapValue("pagesize"));
		// 关键字
		data.put("keyword", getHashMapValue("keyword"));
		// X坐标
		data.put("coord_x", getHashMapValue("coord_x"));
		// Y坐标
		data.put("coord_y", getHashMapValue("coord_y"));
		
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
			// 页号
			int pageNum = jAll.getInt("pagenum");
			// 页大小
			int pageSize = jAll.getInt("pagesize");
			// 数据总量
			int dataTotal = jAll.getInt("datatotal");
			
			// getJSONArray throws if mall is missing even on STATUS1; an empty array simply yields
			// an empty list.
			JSONArray mallJSONArray = jAll.getJSONArray("mall");
			
			ArrayList<Mall> malls = new ArrayList<Mall>();
			for (int i = 0; i < mallJSONArray.length(); i++) {
				// Each element must be a JSON object, otherwise the cast throws
				// ClassCastException, which the declared JSONException does not cover.
				JSONObject child = (JSONObject) mallJSONArray.get(i);

				Mall mall = new Mall();
				// id
				mall.id = child.getString("id");
				// 名称
				mall.name = child.getString("name");
				// 地址
				mall.address = child.getString("address");
				// 电话
				mall.tel = child.getString("tel");
				// 备注
				mall.note = child.getString("note");
				// x坐标
				mall.coordinate_x = child.getString("coordinate_x");
				// y坐标
				mall.coordinate_y = child.getString("coordinate_y");
				
				malls.add(mall);
			}
			
			// Paging values are echoed from the reply, e.g. pagenum 2, pagesize 10 and datatotal
			// 35 arrive with up to ten malls in the list.
			obj.data.put("pagenum", pageNum);
			obj.data.put("pagesize", pageSize);
			obj.data.put("datatotal", dataTotal);
			obj.data.put("mall", malls);
		}
		
		msg.obj = obj;
		eventHandler.sendMessage(msg);
	}
}
