/*
 * Fetches the monthly usage summary. The request posts only the common user fields. A STATUS1
 * reply fills one BillMonthDetail with plan text, paired total and used figures for several
 * allowances, points, balance and a prompt. The object goes into result.data under
 * "billMonthDetail", and the message is sent for any server code.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.BillMonthDetail;
import com.android.liantong.utils.JsonUtil;
import com.android.liantong.utils.PackageUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class BillMonthDetailRequest extends BaseRequest
{
    public BillMonthDetailRequest(Context context,Handler h)
    {
        super(context,h);
        
        // The URL is fixed from hostUrl at construction, and init() supplies the status texts.
        requestUrl = hostUrl + "/services/bill/bill-month-detail.action";
        requestType = REQUEST_BILL_MONTH_DETAIL;
        
        init();
    }
    
    @Override
    public void request(HashMap<String, Object> object)
    {
        // No caller keys are read here; the call only keeps requestParam non-null.
        super.request(object);
        
        HashMap<String, String> params = new HashMap<String, String>();
        setCommonParams(params);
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
            BillMonthDetail billMonthDetail = new BillMonthDetail();
            
            // phone and month are mandatory via getString, and their absence turns the reply into
            // ERROR. customname, product and credit fall back to the default passed to JsonUtil.
            billMonthDetail.phone = mainJsonObject.getString("phone");
            billMonthDetail.month = mainJsonObject.getString("month");
            billMonthDetail.customname = JsonUtil.getValue(mainJsonObject, "customname", "", JsonUtil.JsonType.STRING).toString();
            billMonthDetail.product = JsonUtil.getValue(mainJsonObject, "product", "", JsonUtil.JsonType.STRING).toString();
            billMonthDetail.credit = JsonUtil.getValue(mainJsonObject, "credit", "", JsonUtil.JsonType.STRING).toString();
            
            // Each figure is fetched through JsonUtil, turned to text, and re-parsed with
            // Float.valueOf or Integer.valueOf. If that text is not a number of the right kind,
            // e.g. "3.5" for an INT field, valueOf throws and BaseRequest.response reports ERROR
            // for the whole reply.
            billMonthDetail.callTotal = Float.valueOf(JsonUtil.getValue(mainJsonObject, "callTotal", "", JsonUtil.JsonType.FLOAT).toString());
            billMonthDetail.callUsed = Float.valueOf(JsonUtil.getValue(mainJsonObject, "callUsed", "", JsonUtil.JsonType.FLOAT).toString());
            
            billMonthDetail.netTotal = Float.valueOf(JsonUtil.getValue(mainJsonObject, "netTotal", "", JsonUtil.JsonType.FLOAT).toString());
            billMonthDetail.netUsed = Float.valueOf(JsonUtil.getValue(mainJsonObject, "netUsed", "", JsonUtil.JsonType.FLOAT).toString());
            
            // The msg, m and t pairs are parsed as integers, while the call, net and vPhone pairs
            // are floats.
            billMonthDetail.msgTotal = Integer.valueOf(JsonUtil.getValue(mainJsonObject, "msgTotal", "", JsonUtil.JsonType.INT).toString());
            billMonthDetail.msgUsed = Integer.valueOf(JsonUtil.getValue(mainJsonObject, "msgUsed", "", JsonUtil.JsonType.INT).toString());
            
            billMonthDetail.vPhoneTotal = Float.valueOf(JsonUtil.getValue(mainJsonObject, "vPhoneTotal", "", JsonUtil.JsonType.FLOAT).toString());
            billMonthDetail.vPhoneUsed = Float.valueOf(JsonUtil.getValue(mainJsonObject, "vPhoneUsed", "", JsonUtil.JsonType.FLOAT).toString());
            
            billMonthDetail.mTotal = Integer.valueOf(JsonUtil.getValue(mainJsonObject, "mTotal", "", JsonUtil.JsonType.INT).toString());
            billMonthDetail.mUsed = Integer.valueOf(JsonUtil.getValue(mainJsonObject, "mUsed", "", JsonUtil.JsonType.INT).toString());
            
            billMonthDetail.tTotal = Integer.valueOf(JsonUtil.getValue(mainJsonObject, "tTotal", "", JsonUtil.JsonType.INT).toString());
            billMonthDetail.tUsed = Integer.valueOf(JsonUtil.getValue(mainJsonObject, "tUsed", "", JsonUtil.JsonType.INT).toString());
            
            // integralScore and balance are kept as text with "0" as the default. They are not
            // parsed here, so a non-numeric value does not make the reply fail.
            billMonthDetail.integralScore = JsonUtil.getValue(mainJsonObject, "integralScore", "0", JsonUtil.JsonType.STRING).toString();
            
            // 账户余额
            billMonthDetail.balance = JsonUtil.getValue(mainJsonObject, "balance", "0", JsonUtil.JsonType.STRING).toString();
            
            billMonthDetail.promptMsg = JsonUtil.getValue(mainJsonObject, "promptMsg", "", JsonUtil.JsonType.STRING).toString();

            // Only this single object is stored; phone and month travel inside it, not as separate
            // data keys.
            result.data.put("billMonthDetail", billMonthDetail);
        }
        
        message.obj = result;
        eventHandler.sendMessage(message);
    }
}
