/*
 * Asks the server for a recommended offer and turns the reply into a map of strings for the
 * handler. The constructor sets the endpoint and request type. request sends only the common
 * parameters, encrypted, through HttpPostClient, passing this object along. parserResult reads the
 * JSON reply into requestResult and posts it to eventHandler in msg.obj. The caller's data map is
 * handed only to super.request; none of its entries is copied into paramMap here.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.utils.JsonUtil;
import com.android.liantong.utils.JsonUtil.JsonType;
import com.android.liantong.utils.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 推荐优惠
 *
 */
public class BillRecommandRequest extends BaseRequest {

	public BillRecommandRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		// The path is appended to the hostUrl inherited from BaseRequest, so the full address
		// follows whatever that field holds.
		requestUrl = hostUrl + "/services/bill/bill-recommand.action";
		requestType = 13;

		init();
	}

	@Override
	public void request(HashMap<String, Object> data) {
		super.request(data);

		HashMap<String, String> paramMap = new HashMap<String, String>();
		setCommonParams(paramMap);

		String bp = PackageUtil.mapParamToString(paramMap);

		// The encoded parameter string is replaced by the output of EncryptParams, and only that
		// output is posted.
		bp = EncryptParams(bp);

		HttpPostClient.postHttpPackage(requestUrl, bp, this);
	}

	@Override
	public void response(int responseCode, String responseMessage,
			String responseData) {
		super.response(responseCode, responseMessage, responseData);
	}

	@Override
	protected void parserResult(Message msg, RequestResult requestResult,
			String responseData) throws Exception {
		JSONObject mainJsonObject = new JSONObject(responseData);

		int resultcode = mainJsonObject.getInt("result");
		requestResult.type = resultcode;
		requestResult.message = resultStatus.get(requestResult.type);

		// Only a result equal to STATUS1 fills requestResult.data; any other code sends the
		// message with just type and message set.
		if (requestResult.type == STATUS1) {
			// phone and content are read with getString and throw JSONException when absent, which
			// ends the method before sendMessage. The other seven keys go through
			// JsonUtil.getValue with an empty-string default.
			String phone = mainJsonObject.getString("phone");

			String currentContent = JsonUtil.getValue(mainJsonObject,
					"currentContent", "", JsonType.STRING).toString();

			String content = mainJsonObject.getString("content");

			String thisCall = JsonUtil.getValue(mainJsonObject, "thisCall", "",
					JsonType.STRING).toString();

			String longCall = JsonUtil.getValue(mainJsonObject, "longCall", "",
					JsonType.STRING).toString();

			String smsCall = JsonUtil.getValue(mainJsonObject, "smsCall", "",
					JsonType.STRING).toString();

			String changeFlow = JsonUtil.getValue(mainJsonObject, "changeFlow",
					"", JsonType.STRING).toString();

			String dealUrl = JsonUtil.getValue(mainJsonObject, "dealUrl", "",
					JsonType.STRING).toString();

			String flagTran = JsonUtil.getValue(mainJsonObject, "flagTran", "",
					JsonType.STRING).toString();

			requestResult.data.put("phone", phone);
			requestResult.data.put("content", content);
			requestResult.data.put("dealUrl", dealUrl);
			requestResult.data.put("currentContent", currentContent);
			requestResult.data.put("thisCall", thisCall);
			requestResult.data.put("longCall", longCall);
			requestResult.data.put("smsCall", smsCall);
			requestResult.data.put("changeFlow", changeFlow);
			requestResult.data.put("flagTran", flagTran);
		}

		msg.obj = requestResult;
		eventHandler.sendMessage(msg);

	}

}
