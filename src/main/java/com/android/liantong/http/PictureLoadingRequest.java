/*
 * Asks the server for the loading pictures, sending only the common parameters. On STATUS1 both
 * the android_pic and ios_pic strings are copied into the result data under the same names. The
 * result is posted to eventHandler after every successful parse.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.utils.PackageUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 获取加载图片 */
public class PictureLoadingRequest extends BaseRequest {

    public PictureLoadingRequest(Context ct, Handler handler) {
        super(ct, handler);

        this.requestUrl = this.hostUrl + "/services/sys/picture-loading.action";
        this.requestType = REQUEST_PICTURE_LOADING;
        init();
    }

    /** 页面发起请求 */
    public void request(HashMap<String, Object> paramers) {
        super.request(paramers);

        // 将获取到参数拼接
        HashMap<String,String> params = new HashMap<String,String>();
        setCommonParams(params);
        // 将拼接好的参数转换成string
        String post = PackageUtil.mapParamToString(params);
        post = EncryptParams(post);
        HttpPostClient.postHttpPackage(this.requestUrl, post, PictureLoadingRequest.this);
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

            // Both keys are required even though only one platform uses each. If either is
            // missing, getString throws JSONException and nothing is posted.
            String android_pic = jsonObject.getString("android_pic");
            String ios_pic = jsonObject.getString("ios_pic");

            requestResult.data.put("android_pic", android_pic);
            requestResult.data.put("ios_pic", ios_pic);
        }
        msg.obj = requestResult;
        eventHandler.sendMessage(msg);
    }
}
