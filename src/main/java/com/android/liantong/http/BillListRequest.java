/*
 * Lists the user's bills. The request carries only the common user fields. A STATUS1 reply is
 * parsed into phone, email, promptMsg, a status code and a list of Bill entries. The result is
 * sent for every server code, with data filled only on success.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.Bill;
import com.android.liantong.utils.JsonUtil;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillListRequest extends BaseRequest
{
    public BillListRequest(Context context,Handler h)
    {
        super(context,h);
        
        // The URL is built from hostUrl once, here, and init() must follow so status texts exist.
        requestUrl = hostUrl + "/services/bill/bill-list.action";
        requestType = REQUEST_BILL_LIST;
        
        init();
    }

    @Override
    public void request(HashMap<String, Object> object)
    {
        // No caller keys are read; the call keeps requestParam non-null.
        super.request(object);

        HashMap<String, String> params = new HashMap<String, String>();
        setCommonParams(params);         // Set common parameters  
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
    
    @Override
    protected void parserResult(Message message,RequestResult result,String content) throws Exception
    {
        JSONObject mainJsonObject = new JSONObject(content);
        
        int r = mainJsonObject.getInt("result");
        
        result.type = r;
        result.message = resultStatus.get(result.type);
        if(result.type == STATUS1)
        {
            // phone, email and promptMsg go through JsonUtil with an empty-string default. status
            // uses getInt and is therefore required, so a reply without it fails as ERROR.
            String phone = JsonUtil.getValue(mainJsonObject, "phone", "", JsonUtil.JsonType.STRING).toString();
            int status = mainJsonObject.getInt("status");
            String email = JsonUtil.getValue(mainJsonObject, "email", "", JsonUtil.JsonType.STRING).toString();
            String promptMsg = JsonUtil.getValue(mainJsonObject, "promptMsg", "", JsonUtil.JsonType.STRING).toString();
            JSONArray billsJSONArray = mainJsonObject.getJSONArray("bill");
            ArrayList <Bill> bills = new ArrayList <Bill>();
            JSONObject childJSONObject;
            Bill bill;
            for(int i=0; i<billsJSONArray.length(); ++i)
            {
                childJSONObject = (JSONObject)billsJSONArray.get(i);
                
                bill = new Bill();
                bill.month = childJSONObject.getString("month");
                // cash and pay arrive as strings and are parsed with Float.valueOf, so "12.50"
                // becomes 12.5f. An empty or non-numeric string throws, and the whole reply
                // becomes ERROR.
                bill.cash = Float.valueOf(childJSONObject.getString("cash"));
                bill.pay = Float.valueOf(childJSONObject.getString("pay"));
                bill.phone = childJSONObject.getString("phone");
                
                bills.add(bill);
            }

            result.data.put("phone", phone);
            result.data.put("email", email);
            result.data.put("promptMsg", promptMsg);
            result.data.put("status", status);
            result.data.put("bill", bills);
        }
        
        message.obj = result;
        eventHandler.sendMessage(message);
    }
}
