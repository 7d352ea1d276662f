/*
 * Fetches a page of offers filtered by company, office, business and store, and converts the reply
 * into Favorable objects. request adds the four filter ids to the common parameters, then encrypts
 * and posts them. parserResult puts the list and paging numbers into requestResult.data only when
 * the result equals STATUS1. It then sends msg to eventHandler unless parsing threw first.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.Favorable;
import com.android.liantong.utils.JsonUtil;
import com.android.liantong.utils.JsonUtil.JsonType;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessFavorableListRequest extends BaseRequest {
	public BusinessFavorableListRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		requestUrl = hostUrl+"/services/favorable/business-favorable-list.action";
		requestType = REQUEST_BUSINESS_FAVORABLE_LIST;

		init();
	}

	@Override
	public void request(HashMap<String, Object> data)  {
		super.request(data);
        
		HashMap<String, String> paramMap = new HashMap<String, String>();
		setCommonParams(paramMap);
    	
		// setParam is given each filter key by name; these four are the only keys added beyond the
		// common parameters.
		setParam(paramMap, "companyId");
		setParam(paramMap, "officeId");
		setParam(paramMap, "businessId");
		setParam(paramMap, "storeId");
		
		String bp = PackageUtil.mapParamToString(paramMap);

		bp = EncryptParams(bp);

		HttpPostClient.postHttpPackage(requestUrl, bp, this);
		
	}

	@Override
	public void response(int responseCode, String responseMessage, String responseData) {
		super.response(responseCode, responseMessage, responseData);
	}
	@Override
	protected void parserResult(Message msg, RequestResult requestResult, String responseData)
			throws Exception {
		JSONObject mainJsonObject = new JSONObject(responseData);

		int resultcode = mainJsonObject.getInt("result");
		requestResult.type = resultcode;
		requestResult.message = resultStatus.get(requestResult.type);
		
		if (requestResult.type == STATUS1) {
			String  phone = JsonUtil.getValue(mainJsonObject, "phone", "", JsonType.STRING).toString();
			// Paging values come through JsonUtil.getValue with a default of 0, are turned into
			// text and parsed back into an int. For example, a pagenum of 2 becomes "2" and then
			// 2.
			int pagenum = Integer.valueOf(JsonUtil.getValue(mainJsonObject, "pagenum", 0, JsonType.INT).toString());
			
			int pagesize = Integer.valueOf(JsonUtil.getValue(mainJsonObject, "pagesize", 0, JsonType.INT).toString());
	
			int datatotal = Integer.valueOf(JsonUtil.getValue(mainJsonObject, "datatotal", 0, JsonType.INT).toString());
	
			// Unlike the paging values, the favorable array is required: getJSONArray throws
			// JSONException if it is missing. An empty array yields an empty list.
			JSONArray favorableJSONArray = mainJsonObject.getJSONArray("favorable");
			
			ArrayList<Favorable> favorables = new ArrayList<Favorable>();
			for (int i = 0; i <favorableJSONArray.length(); i++) {
				// Each element is cast to JSONObject, so a non-object entry throws
				// ClassCastException. Every field but picUrl is required; picUrl alone has an
				// empty-string default.
				JSONObject childJSONObject = (JSONObject)favorableJSONArray.get(i);
				Favorable favorable = new Favorable();
				favorable.id = childJSONObject.getString("id");
				favorable.index = childJSONObject.getInt("index");
				favorable.type = childJSONObject.getInt("type");
				favorable.title = childJSONObject.getString("title");
				favorable.time = childJSONObject.getString("time");
				// order is read as an int and kept as text, so an order of 3 is stored as "3".
				favorable.order = String.valueOf(childJSONObject.getInt("order"));
				favorable.content = childJSONObject.getString("content");
				favorable.picUrl = JsonUtil.getValue(childJSONObject, "picUrl", "", JsonType.STRING).toString();
				
				favorables.add(favorable);
			}
			
			requestResult.data.put("phone", phone);
			requestResult.data.put("pagenum", pagenum);
			requestResult.data.put("pagesize", pagesize);
			requestResult.data.put("datatotal", datatotal);
			requestResult.data.put("favorable", favorables);
						
		}
		
		msg.obj = requestResult;
		eventHandler.sendMessage(msg);
	}

}
