/*
 * Looks up one page of Wi-Fi spots near a point. request() adds pagenum, pagesize, keyword,
 * coord_x and coord_y, read with getHashMapValue, to the common parameters, encrypts the form and
 * posts it with this object as the receiver. On STATUS1 parserResult builds Wifi objects and
 * stores them with the top-level coursewaredId. Whenever parsing completes, it sends msg to
 * eventHandler with the RequestResult.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.Wifi;
import com.android.liantong.utils.JsonUtil;
import com.android.liantong.utils.JsonUtil.JsonType;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近wifi热点列表，另带wifi热点使用教程的课件id(coursewaredId)
 */
public class WifiListRequest extends BaseRequest{
	public WifiListRequest(Context ct, Handler handler) {
		super(ct, handler);

		requestUrl = hostUrl+"/services/position/wifi-list.action";
		requestType = REQUEST_WIFI_LIST;
		init();
	}
	
	@Override
	public void request(HashMap<String, Object> param) {
		super.request(param);
		
		HashMap<String, String> data = new HashMap<String, String>();
		setCommonParams(data);
		data.put("pagenum", getHashMapValue("pagenum"));
		data.put("pagesize", getHashMapValue("pagesize"));
		data.put("keyword", getHashMapValue("keyword"));
		data.put("coord_x", getHashMapValue("coord_x"));
		data.put("coord_y", getHashMapValue("coord_y"));
		
		String strData = PackageUtil.mapParamToString(data);
		strData = EncryptParams(strData);
		
		HttpPostClient.postHttpPackage(requestUrl, strData, this);
	}

	@Override
	protected void parserResult(Message msg, RequestResult obj, String result) throws JSONException {
		JSONObject jAll = new JSONObject(result);
		
		obj.type = jAll.getInt("result");
		obj.message = resultStatus.get(obj.type);
		
		// 调用成功，保存数据
		if (obj.type == STATUS1) {
			JSONArray wifiJSONArray = jAll.getJSONArray("wifi");
			
			ArrayList<Wifi> wifis = new ArrayList<Wifi>();
			for (int i = 0; i < wifiJSONArray.length(); i++) {
				JSONObject child = wifiJSONArray.getJSONObject(i);

				Wifi wifi = new Wifi();
				wifi.id = child.getString("id");
				wifi.name = child.getString("name");
				wifi.address = child.getString("address");
				// tel and note are optional and become "" when absent. id, name, address and both
				// coordinates are required, so a missing one throws JSONException and no message
				// is sent from here.
				wifi.tel = JsonUtil.getValue(child, "tel", "", JsonType.STRING).toString();
				// 备注：该热点教程的课件id
				wifi.note = JsonUtil.getValue(child, "note", "", JsonType.STRING).toString();
				wifi.coordinate_x = child.getString("coordinate_x");
				wifi.coordinate_y = child.getString("coordinate_y");
				
				wifis.add(wifi);
			}
			
			// Unlike the fields above, coursewaredId is stored exactly as getValue returns it,
			// without toString(), and is "" when the reply has none.
			obj.data.put("coursewaredId", JsonUtil.getValue(jAll, "coursewaredId", "", JsonType.STRING));
			obj.data.put("wifi", wifis);
		}
		
		msg.obj = obj;
		eventHandler.sendMessage(msg);
	}
}
