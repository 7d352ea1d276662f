/*
 * Asks for the current payment offer using only the common parameters. The outcome is recorded in
 * the shared MyApplication.payfavorableDetail as well as in the RequestResult sent to
 * eventHandler. Every reply that parses replaces the shared holder with a fresh
 * PayfavorableDetail. Readers can check haveRequest to see that a reply has arrived, and
 * haveFavorable to see whether it carried an offer.
 */
package com.android.liantong.http;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.data.MyApplication;
import com.android.liantong.utils.PackageUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayFavorableDetailRequest extends BaseRequest {
	public PayFavorableDetailRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		this.requestUrl = hostUrl + "/services/pay-favorable-detail.action";
		this.requestType = REQUEST_PAY_FAVORABLE_DETAIL;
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
		// The holder is built before the status check, so a non-success reply also replaces the
		// shared value. In that case haveFavorable stays false and id, favDetail and favImage stay
		// null.
		PayfavorableDetail payfavorableDetail = new PayfavorableDetail();
		if (rslt.type == STATUS1) {
			// All three fields are required when the code is STATUS1. A missing one throws before
			// the shared value is replaced.
			String id = mainJsonObject.getString("id");
			String favDetail = mainJsonObject.getString("favDetail");
			String favImage = mainJsonObject.getString("favImage");

			rslt.data.put("id", id);
			rslt.data.put("favDetail", favDetail);
			rslt.data.put("favImage", favImage);
			
			payfavorableDetail.id = id;
			payfavorableDetail.favDetail = favDetail;
			payfavorableDetail.favImage = favImage;
			payfavorableDetail.haveFavorable = true;
		}
		// This is set for every reply that parses, whatever its code.
		payfavorableDetail.haveRequest = true;
		MyApplication.payfavorableDetail = payfavorableDetail;
		msg.obj = rslt;
		eventHandler.sendMessage(msg);
	}
	/**
	 * Plain holder for the offer. favImageUri is not set anywhere in this class.
	 */
	public static class PayfavorableDetail {
		/** 是否有优惠信息，true:有；false：没有；*/
		public boolean haveFavorable = false;
		/** 是否请求过优惠信息；*/
		public boolean haveRequest = false;
		public String id;
		public String favDetail;
		public String favImage;
		
		public Uri favImageUri;
	}
}
