/*
 * Fetches the account details for the current phone, sending only the common parameters. On
 * STATUS1 it copies thirteen top-level string fields of the reply into a PhoneDetail stored under
 * "phoneDetail". The result is posted to eventHandler on every code once parsing succeeds.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.PhoneDetail;
import com.android.liantong.utils.PackageUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 手机助手获取详情 */
public class PhoneDetailRequest extends BaseRequest {

    public PhoneDetailRequest(Context ct, Handler handler) {
        super(ct, handler);

        this.requestUrl = this.hostUrl + "/services/phone-detail.action";
        this.requestType = REQUEST_PHONE_DETAIL;
        init();
    }

    /** 页面发起请求 */
    public void request(HashMap<String, Object> paramers) {
        super.request(paramers);

        // 将获取到参数拼接
        HashMap<String,String> params = new HashMap<String,String>();

        // No page-specific values are added; the common parameters alone identify the request.
        setCommonParams(params);
        // 将拼接好的参数转换成string
        String post = PackageUtil.mapParamToString(params);
        post = EncryptParams(post);
        HttpPostClient.postHttpPackage(this.requestUrl, post, PhoneDetailRequest.this);
    }

    /** http响应 */
    @Override
    public void response(int result, String resultMsg, String responseStr) {
        super.response(result, resultMsg, responseStr);
    }

    /** 业务解析结果 */
    @Override
    protected void parserResult(Message msg, RequestResult requestResult, String res) throws JSONException {

        JSONObject jsonObject = new JSONObject(res);

        int resultCode = jsonObject.getInt("result");
        requestResult.type = resultCode;

        // 解析具体错误信息
        requestResult.message = resultStatus.get(requestResult.type);

        if (requestResult.type == STATUS1) // 查询成功
        {

            PhoneDetail detail = new PhoneDetail();
            // The fields sit at the top level of the reply, not under a nested object. Each is
            // required: one missing key throws JSONException, and then no message is sent.
            detail.phone = jsonObject.getString("phone");
            detail.user_id = jsonObject.getString("user_id");
            detail.USER_TYPE = jsonObject.getString("USER_TYPE");
            detail.CUST_NAME = jsonObject.getString("CUST_NAME");
            detail.CUST_TYPE = jsonObject.getString("CUST_TYPE");
            detail.PRODUCT_ID = jsonObject.getString("PRODUCT_ID");
            detail.PRODUCT_NAME = jsonObject.getString("PRODUCT_NAME");
            detail.PRODUCT_EXPLAIN = jsonObject.getString("PRODUCT_EXPLAIN");
            detail.BRAND_CODE = jsonObject.getString("BRAND_CODE");
            detail.OPEN_DATE = jsonObject.getString("OPEN_DATE");
            detail.OPEN_DEPART = jsonObject.getString("OPEN_DEPART");
            detail.CREDIT_CLASS = jsonObject.getString("CREDIT_CLASS");
            detail.CREDIT_VALUE = jsonObject.getString("CREDIT_VALUE");

            // The key "phoneDetail" is what callers look up in the result data.
            requestResult.data.put("phoneDetail", detail);

        }
        msg.obj = requestResult;
        eventHandler.sendMessage(msg);
    }
}
