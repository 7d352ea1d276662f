/*
 * Loads a page of offices for a point and a keyword. request sends the common parameters with
 * pagenum, pagesize, coord_x, coord_y and keyword, encrypted and posted with this object as the
 * callback. parserResult turns the JSON reply into Office objects, plus the paging totals and a
 * phone string, for eventHandler.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.Office;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficeListRequest extends BaseRequest {
	public OfficeListRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		this.requestUrl = hostUrl + "/services/position/office-list.action";
		this.requestType = REQUEST_OFFICE_LIST;
		init();
	}

	@Override
	public void request(HashMap<String, Object> params) {
		super.request(params);
		HashMap<String, String> p = new HashMap<String, String>();
		setCommonParams(p);
		p.put("pagenum", getHashMapValue("pagenum"));
		p.put("pagesize", getHashMapValue("pagesize"));
		// The coordinates and keyword go out as whatever strings getHashMapValue returns. No
		// format is checked here.
		p.put("coord_x", getHashMapValue("coord_x"));
		p.put("coord_y", getHashMapValue("coord_y"));
		p.put("keyword", getHashMapValue("keyword"));
		String contentStr = PackageUtil.mapParamToString(p);
		contentStr = EncryptParams(contentStr);
		HttpPostClient.postHttpPackage(requestUrl, contentStr, this);

	}
	@Override
	public void response(int rspCode, String rspHeader, String rspContent) {
		super.response(rspCode, rspHeader, rspContent);

	}
	@Override
	protected void parserResult(Message msg, RequestResult rslt, String rspContent) throws JSONException {
		JSONObject mainJsonObject = new JSONObject(rspContent);
		rslt.type = mainJsonObject.getInt("result");
		rslt.message = resultStatus.get(rslt.type);
		// The paging fields and the office list are read only for the STATUS1 code. Other codes
		// reach the handler with just type and message.
		if (rslt.type == STATUS1) {
			// phone is required at the top level here. A reply without it throws JSONException and
			// no message is sent.
			String phone = mainJsonObject.getString("phone");
			int pagenum = mainJsonObject.getInt("pagenum");
			int pagesize = mainJsonObject.getInt("pagesize");
			int datatotal = mainJsonObject.getInt("datatotal");
			JSONArray officeJSONArray = mainJsonObject
					.getJSONArray("office");
			ArrayList<Office> offices = new ArrayList<Office>();
			for (int i = 0; i < officeJSONArray.length(); i++) {
				// Each element must be a JSON object, or the cast throws ClassCastException rather
				// than JSONException.
				JSONObject childJSONObject = (JSONObject) officeJSONArray.get(i);
				Office office = new Office();
				office.id = childJSONObject.getString("id");
				office.name = childJSONObject.getString("name");
				office.companyName = childJSONObject.getString("companyName");
				office.address = childJSONObject.getString("address");
				office.tel = childJSONObject.getString("tel");
				// The coordinates stay as the strings received. favorStatus is read as an int, so
				// a non-numeric value throws.
				office.coordinate_x = childJSONObject.getString("coordinate_x");
				office.coordinate_y = childJSONObject.getString("coordinate_y");
				office.favorStatus = childJSONObject.getInt("favorStatus");
				offices.add(office);
			}

			rslt.data.put("phone", phone);
			rslt.data.put("pagenum", pagenum);
			rslt.data.put("pagesize", pagesize);
			rslt.data.put("datatotal", datatotal);
			rslt.data.put("office", offices);
		}
		// The same Message carries the result whatever the status code is.
		msg.obj = rslt;
		eventHandler.sendMessage(msg);
	}
}
