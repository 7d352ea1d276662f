/*
 * Fetches one personal-assistant offer by id and type and turns the reply into a Favorable.
 * request() adds id and type to the common parameters, encodes and encrypts them, and posts the
 * result with this object as the callback. response() defers entirely to the base class.
 * parserResult() records the result code and its status message. Only for STATUS1 does it build
 * the Favorable, with its optional sms, bill, company, office, business and store lists, and store
 * it under "favorable". The RequestResult is posted to eventHandler whenever parsing finishes
 * without an exception.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.BillList;
import com.android.liantong.model.Business;
import com.android.liantong.model.Company;
import com.android.liantong.model.Favorable;
import com.android.liantong.model.Office;
import com.android.liantong.model.SmsList;
import com.android.liantong.model.Store;
import com.android.liantong.utils.JsonUtil;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 个人助理获取详情 */
public class PersonDetailRequest extends BaseRequest {

    /**
     * The URL is joined from the inherited hostUrl once, here, so a later change to hostUrl does
     * not reach this instance. init() is called only after the URL and the request type are both
     * set.
     */
    public PersonDetailRequest(Context ct, Handler handler) {
        super(ct, handler);

        this.requestUrl = this.hostUrl + "/services/favorable/person-detail.action";
        this.requestType = REQUEST_PERSON_DETAIL;
        init();
    }

    /** 页面发起请求 */
    public void request(HashMap<String, Object> paramers) {
        // The base request is called first, before any of the values are read through
        // getHashMapValue.
        super.request(paramers);

        // 将获取到参数拼接
        HashMap<String,String> params = new HashMap<String,String>();

        setCommonParams(params);
        // id and type are put after setCommonParams, so they replace any entry of the same name
        // that it added. Both go to the server as strings.
        params.put("id", getHashMapValue("id"));
        params.put("type", getHashMapValue("type"));
        // 将拼接好的参数转换成string
        String post = PackageUtil.mapParamToString(params);
        // The encoded string is encrypted before it is posted, and the encrypted text is the body
        // that is sent. This instance is handed over as the object the HTTP client reports back
        // to.
        post = EncryptParams(post);
        HttpPostClient.postHttpPackage(this.requestUrl, post, PersonDetailRequest.this);
    }

    /** http响应 */
    @Override
    public void response(int result, String resultMsg, String responseStr) {
        // No handling is added here; everything is left to the base class.
        super.response(result, resultMsg, responseStr);
    }

    /** 业务解析结果 */
    @Override
    protected void parserResult(Message msg, RequestResult requestResult, String res) throws JSONException {

        // A malformed body throws JSONException out of this method, so no message is sent for it.
        // A missing "result" key does the same.
        JSONObject jsonObject = new JSONObject(res);

        int resultCode = jsonObject.getInt("result");
        requestResult.type = resultCode;

        // 解析具体错误信息
        requestResult.message = resultStatus.get(requestResult.type);

        // Only a STATUS1 reply is parsed further. Any other code sends the RequestResult with just
        // type and message, and no "favorable" entry.
        if (requestResult.type == STATUS1) // 查询成功
        {
            JSONObject object = jsonObject.getJSONObject("favorable");
            Favorable detail = new Favorable();
            detail.id = object.getString("id");
            detail.phone = object.getString("phone");
            // type comes as a string and is converted with Integer.valueOf. A value such as "3"
            // gives 3, but a non-numeric value throws NumberFormatException rather than
            // JSONException.
            detail.type = Integer.valueOf(object.getString("type"));
            detail.title = object.getString("title");
            detail.time = object.getString("time");
            detail.content = object.getString("content");
            detail.detail = object.getString("detail");
            detail.desc = object.getString("desc");
            detail.note = object.getString("note");
            detail.ordered = object.getString("ordered");
            detail.order = object.getString("order");
            // These five fields go through JsonUtil.getValue with an empty-string default
            // argument. The getString calls above throw JSONException when their key is absent.
            detail.url = JsonUtil.getValue(object, "url", "", JsonUtil.JsonType.STRING).toString();
            detail.picUrl = JsonUtil.getValue(object, "picUrl", "", JsonUtil.JsonType.STRING).toString();
            detail.dialogMsg = JsonUtil.getValue(object, "dialogMsg", "", JsonUtil.JsonType.STRING).toString();
            detail.dialogMsg_error = JsonUtil.getValue(object, "dialogMsg_error", "", JsonUtil.JsonType.STRING).toString();
            detail.activityType = JsonUtil.getValue(object, "activityType", "", JsonUtil.JsonType.STRING).toString();

            // Each list is built only when its key is present. An absent key leaves the matching
            // Favorable field as it was, and an empty array gives an empty list.
            if(object.has("smsList")){
            	ArrayList<SmsList> smsList = new ArrayList<SmsList>();
            	JSONArray arr = object.getJSONArray("smsList");
            	for(int i = 0; i < arr.length(); i++){
            		// Every array element must be a JSON object, or the cast throws
            		// ClassCastException.
            		JSONObject obj = (JSONObject) arr.get(i);
            		SmsList sms = new SmsList();
            		sms.id = obj.getString("id");
            		sms.detail_content = obj.getString("detail_content");
            		sms.detail_msg = obj.getString("detail_msg");
            		sms.sms_content = obj.getString("sms_content");
            		sms.sms_phone = obj.getString("sms_phone");
            		smsList.add(sms);
            	}
            	detail.smsList = smsList;
            }
            if(object.has("billList")){
            	ArrayList<BillList> billList = new ArrayList<BillList>();
            	JSONArray arr = object.getJSONArray("billList");
            	for(int i = 0; i < arr.length(); i++){
            		JSONObject obj = (JSONObject) arr.get(i);
            		BillList bill = new BillList();
            		bill.id = obj.getString("id");
            		bill.moneyId = obj.getString("moneyId");
            		bill.bill_content = obj.getString("bill_content");
            		// amount is read through JsonUtil with "0.0" as the default argument and then
            		// parsed with Double.valueOf. settleAmount stays a string, with "0" as its
            		// default argument.
            		bill.amount = Double.valueOf(JsonUtil.getValue(obj, "amount", "0.0", JsonUtil.JsonType.DOUBLE).toString());
            		bill.settleAmount = JsonUtil.getValue(obj, "settleAmount", "0", JsonUtil.JsonType.STRING).toString();
            		billList.add(bill);
            	}
            	detail.billList = billList;
            }
            
            if(object.has("company")){
            	ArrayList<Company> corpList = new ArrayList<Company>();
            	
            	JSONArray arr = object.getJSONArray("company");
            	for(int i = 0; i < arr.length(); i++){
            		JSONObject obj = (JSONObject) arr.get(i);
            		Company corp = new Company();
            		corp.id = obj.getString("id");
                    corp.name = obj.getString("name").toString();
                    corpList.add(corp);
            	}
            	detail.companys = corpList;
            }
            if(object.has("office")){
            	ArrayList<Office> officeList = new ArrayList<Office>();
            	
            	JSONArray arr = object.getJSONArray("office");
            	for(int i = 0; i < arr.length(); i++){
            		JSONObject obj = (JSONObject) arr.get(i);
            		Office office = new Office();
            		office.id = obj.getString("id");
            		office.name = obj.getString("name").toString();
            		office.companyName = obj.getString("companyName").toString();
            		office.address = obj.getString("address").toString();
            		office.tel = obj.getString("tel").toString();
            		office.coordinate_x = obj.getString("coordinate_x").toString();
            		office.coordinate_y = obj.getString("coordinate_y").toString();
                    officeList.add(office);
            	}
            	
            	detail.offices = officeList;
            }
            if(object.has("business")){
            	ArrayList<Business> businessList = new ArrayList<Business>();
            	
            	JSONArray arr = object.getJSONArray("business");
            	for(int i = 0; i < arr.length(); i++){
            		JSONObject obj = (JSONObject) arr.get(i);
            		Business busy = new Business();
            		busy.id = obj.getString("id");
            		busy.name = obj.getString("name").toString();
            		businessList.add(busy);
            	}
            	
            	detail.businesses = businessList;
            }
            if(object.has("store")){
            	ArrayList<Store> storeList = new ArrayList<Store>();
            	
            	JSONArray arr = object.getJSONArray("store");
            	for(int i = 0; i < arr.length(); i++){
            		JSONObject obj = (JSONObject) arr.get(i);
            		Store store = new Store();
            		store.id = obj.getString("id");
            		store.name = obj.getString("name").toString();
            		store.businessName = obj.getString("businessName").toString();
            		store.address = obj.getString("address").toString();
            		store.tel = obj.getString("tel").toString();
            		store.coordinate_x = obj.getString("coordinate_x").toString();
            		store.coordinate_y = obj.getString("coordinate_y").toString();
            		storeList.add(store);
            	}
            	
            	detail.stores = storeList;
            }
            
            requestResult.data.put("favorable", detail);
        }
        // Reached on success and on failure codes alike, so the handler receives exactly one
        // message for each reply that parses.
        msg.obj = requestResult;
        eventHandler.sendMessage(msg);
    }

}
