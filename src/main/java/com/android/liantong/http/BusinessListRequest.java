/*
 * Loads the offer merchants near a coordinate, with their companies, offices, businesses and
 * stores, and packs them into one Favorable object. request sends the common parameters plus
 * coord_x, coord_y, pagenum and pagesize from the caller's data, encrypted, to the business-list
 * endpoint. parserResult fills that Favorable only when the result equals STATUS1 and places it
 * under the key "favorable". The message is sent to eventHandler whatever the status, unless
 * parsing throws first.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.Business;
import com.android.liantong.model.Company;
import com.android.liantong.model.Favorable;
import com.android.liantong.model.Office;
import com.android.liantong.model.Store;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠商家列表及详情
 * 
 *
 */
public class BusinessListRequest extends  BaseRequest {

	public BusinessListRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		requestUrl = hostUrl + "/services/favorable/business-list.action";
		requestType = REQUEST_BUSINESS_LIST;
		
		init();
	}

	@Override
	public void request(HashMap<String, Object> data) {
		super.request(data);
		
		HashMap<String, String> paramMap = new HashMap<String, String>();
		setCommonParams(paramMap);
		
		// Each value is looked up under the same key through getHashMapValue; these four are the
		// only keys sent beyond the common parameters.
		paramMap.put("coord_x", getHashMapValue("coord_x"));
		paramMap.put("coord_y", getHashMapValue("coord_y"));
		paramMap.put("pagenum", getHashMapValue("pagenum"));
		paramMap.put("pagesize", getHashMapValue("pagesize"));
		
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
		
		int resultcode  = mainJsonObject.getInt("result");
		requestResult.type = resultcode;
		requestResult.message = resultStatus.get(requestResult.type);
		
		if (requestResult.type == STATUS1) {
			
			Favorable favorable = new Favorable();
			// phone is required here: getString throws JSONException when it is absent, which ends
			// parsing before any message is sent.
			String phone = mainJsonObject.getString("phone");
			favorable.phone = phone;
			
			

			// Each of the four arrays is optional. When its key is missing, the matching list on
			// favorable is left unassigned here rather than set to an empty list, so readers of
			// companys, offices, businesses and stores must allow for that.
			if (mainJsonObject.has("company")) {
				JSONArray companyJSONArray = mainJsonObject.getJSONArray("company");
                ArrayList<Company> companys = new ArrayList<Company>();
				for (int i = 0; i <companyJSONArray.length(); i++) {
					// Array elements are cast to JSONObject, so a non-object entry throws
					// ClassCastException; every company needs both id and name.
					JSONObject companyJSONObject = (JSONObject)companyJSONArray.get(i);
					Company company = new Company();
					company.id = companyJSONObject.getString("id");
					company.name = companyJSONObject.getString("name").toString();
					companys.add(company);
				}
				favorable.companys = companys;
			}
            
			if (mainJsonObject.has("office")) {
				JSONArray officeJSONArray = mainJsonObject.getJSONArray("office");
				ArrayList<Office> offices = new ArrayList<Office>();
				for (int i = 0; i <officeJSONArray.length(); i++) {
					// Every office needs all seven fields, coordinates included as strings; one
					// missing key fails the whole reply with JSONException.
					JSONObject officeJSONObject = (JSONObject)officeJSONArray.get(i);
					Office office = new Office();
					office.id = officeJSONObject.getString("id");
					office.name = officeJSONObject.getString("name");
					office.companyName = officeJSONObject.getString("companyName").toString();
					office.address = officeJSONObject.getString("address").toString();
					office.tel = officeJSONObject.getString("tel").toString();
					office.coordinate_x = officeJSONObject.getString("coordinate_x").toString();
					office.coordinate_y = officeJSONObject.getString("coordinate_y").toString();
					
					offices.add(office);
				}
				favorable.offices = offices;
			}
            
			if (mainJsonObject.has("business")) {
				JSONArray businessJSONArray = mainJsonObject.getJSONArray("business");
                ArrayList<Business> businesses = new ArrayList<Business>();
				for (int i = 0; i <businessJSONArray.length(); i++) {
					JSONObject businessJSONObject = (JSONObject)businessJSONArray.get(i);
					Business business = new Business();
					business.id = businessJSONObject.getString("id").toString();
					business.name = businessJSONObject.getString("name").toString();
					
					businesses.add(business);
				}
				favorable.businesses = businesses;
			}
            
			if (mainJsonObject.has("store")) {
				JSONArray storeJSONArray = mainJsonObject.getJSONArray("store");
                ArrayList<Store> stores = new ArrayList<Store>();
				for (int i = 0; i <storeJSONArray.length(); i++) {
					// Stores follow the same rule as offices: all seven string fields must be
					// present or parsing stops.
					JSONObject storeJSONObject = (JSONObject)storeJSONArray.get(i);
					Store store = new Store();
					store.id = storeJSONObject.getString("id");
					store.name = storeJSONObject.getString("name").toString();
					store.businessName = storeJSONObject.getString("businessName").toString();
					store.address = storeJSONObject.getString("address").toString();
					store.tel = storeJSONObject.getString("tel").toString();
					store.coordinate_x = storeJSONObject.getString("coordinate_x").toString();
					store.coordinate_y = storeJSONObject.getString("coordinate_y").toString();
					
					stores.add(store);
				}
				favorable.stores = stores;
			}
            
				// The single Favorable object goes under "favorable", the same key
				// BusinessFavorableListRequest uses for a list of Favorable. Consumers must cast
				// according to which request produced the result.
				requestResult.data.put("favorable",favorable);      
		}
		
		msg.obj = requestResult;
		eventHandler.sendMessage(msg);
	}
	

}
