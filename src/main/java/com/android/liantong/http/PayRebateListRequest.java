/*
 * Retrieves the payment rebate tiers. request sends only the common parameters, encrypted and
 * posted with this object as the callback. parserResult turns each payRebate element into a
 * PayRebate with id, amount and rebate, and places the list in the RequestResult for eventHandler.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.PayRebate;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayRebateListRequest extends BaseRequest {
	public PayRebateListRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		this.requestUrl = hostUrl + "/services/pay-rebate-list.action";
		this.requestType = REQUEST_PAY_REBATE_LIST;
		init();
	}

	@Override
	public void request(HashMap<String, Object> params) {
		super.request(params);
		HashMap<String, String> p = new HashMap<String, String>();
		setCommonParams(p);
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
		// The array is read only for STATUS1. Other codes carry no data.
		if (rslt.type == STATUS1) {
			JSONArray payRebateJSONArray = mainJsonObject
					.getJSONArray("payRebate");
			ArrayList<PayRebate> payRebates = new ArrayList<PayRebate>();
			for (int i = 0; i < payRebateJSONArray.length(); i++) {
				JSONObject childJSONObject = (JSONObject) payRebateJSONArray.get(i);
				PayRebate payRebate = new PayRebate();
				payRebate.id = childJSONObject.getString("id");
				// getDouble accepts either a JSON number or a numeric string, so both "50" and 50
				// give 50.0. Anything else throws JSONException.
				payRebate.amount = childJSONObject.getDouble("amount");
				payRebate.rebate = childJSONObject.getDouble("rebate");
				payRebates.add(payRebate);
			}

			// Only the list is stored. This reply comes with no paging fields.
			rslt.data.put("payRebate", payRebates);
		}
		msg.obj = rslt;
		eventHandler.sendMessage(msg);
	}
}
