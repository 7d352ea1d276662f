/*
 * Retrieves the list of phone entries for payment. request sends only the common parameters,
 * encrypted and posted with this object as the callback. parserResult maps each element of the
 * reply to a PhoneVerify with id and prefix, and hands the list to eventHandler under "phones".
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.PhoneVerify;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayPhoneListRequest extends BaseRequest {
	public PayPhoneListRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		this.requestUrl = hostUrl + "/services/pay-phone-list.action";
		this.requestType = REQUEST_PAY_PHONE_LIST;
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
		// The raw reply body is written to standard output before the base class handles it.
		System.out.println("-----"+rspContent);
		super.response(rspCode, rspHeader, rspContent);
	}
	@Override
	protected void parserResult(Message msg, RequestResult rslt, String rspContent) throws JSONException {
		JSONObject mainJsonObject = new JSONObject(rspContent);
		rslt.type = mainJsonObject.getInt("result");
		rslt.message = resultStatus.get(rslt.type);
		// The list is filled only for STATUS1. An empty phones array yields an empty list, not
		// null.
		if (rslt.type == STATUS1) {
			JSONArray phonesJSONArray = mainJsonObject
					.getJSONArray("phones");
			ArrayList<PhoneVerify> phones = new ArrayList<PhoneVerify>();
			for (int i = 0; i < phonesJSONArray.length(); i++) {
				JSONObject childJSONObject = (JSONObject) phonesJSONArray.get(i);
				PhoneVerify phoneVerify = new PhoneVerify();
				// Both id and prefix are required strings in each element. A missing one throws
				// JSONException and no message is sent.
				phoneVerify.id = childJSONObject.getString("id");
				phoneVerify.prefix = childJSONObject.getString("prefix");
				phones.add(phoneVerify);
			}

			rslt.data.put("phones", phones);
		}
		msg.obj = rslt;
		eventHandler.sendMessage(msg);
	}
}
