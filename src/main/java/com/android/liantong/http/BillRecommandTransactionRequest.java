/*
 * Tells the server that a recommended offer has been completed, and reports only the server's
 * result code back. request sends the common parameters, encrypted, to the transaction endpoint.
 * parserResult copies the numeric "result" into requestResult.type with its looked-up message and
 * posts msg to eventHandler. No data fields are read from the reply, whatever the status.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.utils.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *推荐优惠--完成交易
 * 
 *
 */
public class BillRecommandTransactionRequest extends BaseRequest {

	public BillRecommandTransactionRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		requestUrl = hostUrl + "/services/bill/bill-recommand-transaction.action";
		requestType = REQUEST_BILL_RECOMMAND_TRANSACTION;

		init();
	}

	@Override
	public void request(HashMap<String, Object> data) {
		super.request(data);

		HashMap<String, String> paramMap = new HashMap<String, String>();
		setCommonParams(paramMap);

		String bp = PackageUtil.mapParamToString(paramMap);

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

		// A missing or non-numeric result throws JSONException here, so eventHandler gets no
		// message in that case.
		int resultcode = mainJsonObject.getInt("result");
		requestResult.type = resultcode;
		requestResult.message = resultStatus.get(requestResult.type);

		msg.obj = requestResult;
		eventHandler.sendMessage(msg);

	}

}
