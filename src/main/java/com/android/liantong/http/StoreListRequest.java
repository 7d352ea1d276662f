/*
 * Looks up one page of stores near a point. request() adds pagenum, pagesize, coord_x, coord_y and
 * keyword, each read with getHashMapValue, to the common parameters, encrypts the form and posts
 * it with this object as the receiver. parserResult turns the store array into Store objects and
 * ends by sending msg with the RequestResult to eventHandler, unless a JSON read throws first.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.Store;
import com.android.liantong.utils.JsonUtil;
import com.android.liantong.utils.JsonUtil.JsonType;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近优惠商家列表
 */
public class StoreListRequest extends BaseRequest {
	public StoreListRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		this.requestUrl = hostUrl + "/services/position/store-list.action";
		this.requestType = REQUEST_STORE_LIST;
		init();
	}

	@Override
	public void request(HashMap<String, Object> params) {
		super.request(params);
		HashMap<String, String> p = new HashMap<String, String>();
		setCommonParams(p);
		p.put("pagenum", getHashMapValue("pagenum"));
		p.put("pagesize", getHashMapValue("pagesize"));
		p.put("coord_x", getHashMapValue("coord_x"));
		p.put("coord_y", getHashMapValue("coord_y"));
		p.put("keyword", getHashMapValue("keyword"));
		String contentStr = PackageUtil.mapParamToString(p);
		contentStr = EncryptParams(contentStr);
		HttpPostClient.postHttpPackage(requestUrl, contentStr, this);
	}

	@Override
	protected void parserResult(Message msg, RequestResult rslt, String rspContent) throws JSONException {
		JSONObject mainJsonObject = new JSONObject(rspContent);
		rslt.type = mainJsonObject.getInt("result");
		rslt.message = resultStatus.get(rslt.type);
		if (rslt.type == STATUS1) {
			JSONArray storeJSONArray = mainJsonObject.getJSONArray("store");
			ArrayList<Store> stores = new ArrayList<Store>();
			for (int i = 0; i < storeJSONArray.length(); i++) {
				JSONObject storeJSONObject = storeJSONArray.getJSONObject(i);
				Store store = new Store();
				store.id = storeJSONObject.getString("id");
				store.name = storeJSONObject.getString("name");
				store.businessName = storeJSONObject.getString("businessName");
				store.address = storeJSONObject.getString("address");
				store.tel = storeJSONObject.getString("tel");
				// The coordinates are kept as the strings the server sends, and nothing here
				// parses them as numbers.
				store.coordinate_x = storeJSONObject.getString("coordinate_x");
				store.coordinate_y = storeJSONObject.getString("coordinate_y");
				// favorStatus may be absent, in which case JsonUtil.getValue gives the default 0
				// and the result is cast to Integer. Every other field above is required and
				// throws JSONException when missing.
				store.favorStatus = (Integer) JsonUtil.getValue(storeJSONObject, "favorStatus", 0, JsonType.INT);
				stores.add(store);
			}
			rslt.data.put("store", stores);
		}
		msg.obj = rslt;
		eventHandler.sendMessage(msg);
	}
}
