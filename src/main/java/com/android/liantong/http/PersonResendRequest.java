/*
 * Asks the server to resubmit one personal-assistant item, identified by id and type. The request
 * is built and posted the same way as in the detail request. The reply carries only a status:
 * parserResult() sets the code and message and posts them to eventHandler.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.utils.PackageUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 个人助理重新提交 */
public class PersonResendRequest extends BaseRequest {

    public PersonResendRequest(Context ct, Handler handler) {
        super(ct, handler);

        this.requestUrl = this.hostUrl + "/services/favorable/person-resend.action";
        this.requestType = REQUEST_PERSON_RESEND;
        init();
    }

    /** 页面发起请求 */
    public void request(HashMap<String, Object> paramers) {
        super.request(paramers);

        // 将获取到参数拼接
        HashMap<String,String> params = new HashMap<String,String>();

        setCommonParams(params);
        params.put("id", getHashMapValue("id"));
        params.put("type", getHashMapValue("type"));
        // 将拼接好的参数转换成string
        String post = PackageUtil.mapParamToString(params);
        post = EncryptParams(post);
        HttpPostClient.postHttpPackage(this.requestUrl, post, PersonResendRequest.this);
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

        // No data is added on any code, so callers can only read type and message.
        msg.obj = requestResult;
        eventHandler.sendMessage(msg);
    }

}
