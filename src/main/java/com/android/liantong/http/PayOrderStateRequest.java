/*
 * Fetches one page of pay orders within a time range. request sends beginTime, endTime, pagenum
 * and pagesize with the common parameters, encrypted and posted with this object as the callback.
 * parserResult builds PayOrder entries plus the paging totals for eventHandler.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.PayOrder;
import com.android.liantong.utils.JsonUtil;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderStateRequest extends BaseRequest {
	public PayOrderStateRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		this.requestUrl = hostUrl + "/services/pay-order-list.action";
		this.requestType = REQUEST_PAY_ORDER_LIST;
		init();
	}

	@Override
	public void request(HashMap<String, Object> params) {
		super.request(params);
		HashMap<String, String> p = new HashMap<String, String>();
		setCommonParams(p);
		// The range bounds are forwarded as the strings getHashMapValue returns. Their format is
		// set by the caller and the server.
		p.put("beginTime", getHashMapValue("beginTime"));
		p.put("endTime", getHashMapValue("endTime"));
		p.put("pagenum", getHashMapValue("pagenum"));
		p.put("pagesize", getHashMapValue("pagesize"));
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
		if (rslt.type == STATUS1) {
			// phone is optional here and defaults to "", unlike in the office list reply.
			String phone = JsonUtil.getValue(mainJsonObject, "phone", "", JsonUtil.JsonType.STRING).toString();
			// pagenum, pagesize and datatotal are required ints. A missing one throws
			// JSONException before any message is sent.
			int pagenum = mainJsonObject.getInt("pagenum");
			int pagesize = mainJsonObject.getInt("pagesize");
			int datatotal = mainJsonObject.getInt("datatotal");
			JSONArray payOrdersJSONArray = mainJsonObject
					.getJSONArray("payOrder");
			ArrayList<PayOrder> payOrders = new ArrayList<PayOrder>();
			for (int i = 0; i < payOrdersJSONArray.length(); i++) {
				JSONObject childJSONObject = (JSONObject) payOrdersJSONArray.get(i);
				PayOrder payOrder = new PayOrder();
				// Only orderId is taken from each entry. Other keys in the entry are ignored.
				payOrder.orderId = childJSONObject.getString("orderId");
				payOrders.add(payOrder);
			}

			rslt.data.put("phone", phone);
			rslt.data.put("pagenum", pagenum);
			rslt.data.put("pagesize", pagesize);
			rslt.data.put("datatotal", datatotal);
			rslt.data.put("payOrder", payOrders);
		}
		// Non-STATUS1 codes reach the handler with type and message only.
		msg.obj = rslt;
		eventHandler.sendMessage(msg);
	}
}
