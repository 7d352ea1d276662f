/*
 * Fetches the itemised bill for one month. request() posts the common user fields plus the
 * caller's "month", and parserResult turns the reply into BillDetail objects. On STATUS1 it stores
 * phone, month and the list in result.data. Any other server code is still delivered, with only
 * type and message set.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.BillDetail;
import com.android.liantong.utils.JsonUtil;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillDetailRequest extends BaseRequest
{
    public BillDetailRequest(Context context,Handler h)
    {
        super(context,h);
        
        // The URL is fixed from hostUrl at construction, and init() loads the texts that
        // parserResult looks up.
        requestUrl = hostUrl + "/services/bill/bill-detail.action";
        requestType = REQUEST_BILL_DETAIL;
        
        init();
    }
    
    @Override
    public void request(HashMap<String, Object> object)
    {
        // Must run first because it sets requestParam, which getHashMapValue reads. An absent
        // month is sent as an empty string.
        super.request(object);
        
        HashMap<String, String> params = new HashMap<String, String>();
        setCommonParams(params);             // Set common parameters  
        params.put("month", getHashMapValue("month"));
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
        
        // getInt throws if "result" is missing or not numeric, and BaseRequest.response then
        // reports ERROR.
        int r = mainJsonObject.getInt("result");
        
        result.type = r;
        result.message = resultStatus.get(result.type);
        if(result.type == STATUS1)
        {
            String phone = mainJsonObject.getString("phone");
            String month = mainJsonObject.getString("month");
            JSONArray billDetailJSONArray = mainJsonObject.getJSONArray("billDetail");
            ArrayList <BillDetail> billDetails = new ArrayList <BillDetail>();
            JSONObject childJSONObject;
            BillDetail billDetail;
            // Every element must be a JSON object with item, phone and month strings. A bad
            // element makes the cast or getString throw, which fails the whole reply rather than
            // skipping that item.
            for(int i=0; i<billDetailJSONArray.length(); ++i)
            {
                childJSONObject = (JSONObject)billDetailJSONArray.get(i);
                
                billDetail = new BillDetail();
                billDetail.item = childJSONObject.getString("item");
                billDetail.phone = childJSONObject.getString("phone");
                billDetail.month = childJSONObject.getString("month");
                // The same "value" is read twice: once converted to float and once kept as text.
                // The float path parses the returned text with Float.valueOf, so a non-numeric
                // result throws and the reply becomes ERROR.
                billDetail.value = Float.valueOf(JsonUtil.getValue(childJSONObject, "value", Integer.valueOf(0), JsonUtil.JsonType.FLOAT).toString());
                billDetail.stringValue = JsonUtil.getValue(childJSONObject, "value", Integer.valueOf(0), JsonUtil.JsonType.STRING).toString();
                
                billDetails.add(billDetail);
            }
            
            result.data.put("phone", phone);
            result.data.put("month", month);
            result.data.put("billDetail", billDetails);
        }
        
        message.obj = result;
        eventHandler.sendMessage(message);
    }
}
