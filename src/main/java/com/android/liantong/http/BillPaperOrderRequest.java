/*
 * Submits a paper-bill order. The request posts the common user fields plus the caller's "email".
 * A STATUS1 reply yields the server's status code together with the email the caller supplied.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.utils.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class BillPaperOrderRequest extends BaseRequest
{
    public BillPaperOrderRequest(Context context,Handler h)
    {
        super(context,h);
        
        requestUrl = hostUrl + "/services/bill/bill-paper-order.action";
        requestType = REQUEST_BILL_PAPER_ORDER;
        
        init();
    }
    
    @Override
    public void request(HashMap<String, Object> object)
    {
        super.request(object);
        
        HashMap<String, String> params = new HashMap<String, String>();
        setCommonParams(params);         // Set common parameters  
        // A missing email is posted as an empty string.
        params.put("email", getHashMapValue("email"));
        String bunch = PackageUtil.mapParamToString(params); // Printing connection  
        bunch = EncryptParams(bunch);
        HttpPostClient.postHttpPackage(requestUrl, bunch, this); // Initiate an asynchronous request  
    }
    
    /**
     * Response Request
     */
    public void response(int code,String rootCode, String content)
    {
        super.response(code,rootCode, content);
    }
    
    protected void parserResult(Message message,RequestResult result,String content) throws Exception
    {
        JSONObject mainJsonObject = new JSONObject(content);
        
        int r = mainJsonObject.getInt("result");
        
        result.type = r;
        result.message = resultStatus.get(result.type);
        if(result.type == STATUS1)
        {
            // status is required via getInt, so a success reply without it is reported as ERROR.
            int status = mainJsonObject.getInt("status");
            result.data.put("status", status);
            // Echoes the caller's original value from requestParam, not the posted string. It is
            // therefore null when no email was given, even though "" was sent.
            result.data.put("email", requestParam.get("email"));
        }
        
        message.obj = result;
        eventHandler.sendMessage(message);
    }
}
