/*
 * Asks the server for the full details of one favorable (offer) record and turns the JSON reply
 * into a Favorable bean. request() builds the parameter map from the common parameters plus the
 * caller's id and type, encodes and encrypts it, and posts it with this object as the callback.
 * The reply comes back through response() to parserResult(), which fills a RequestResult and
 * always posts it to eventHandler as msg.obj. The bean is stored in result.data under "favorable"
 * only when the result code equals STATUS1.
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取优惠详情
 */
public class ExchangeDetailRequest extends BaseRequest {

	/**
	 * Wires the endpoint and request type, assigning both fields before init() runs.
	 */
	public ExchangeDetailRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		requestUrl = hostUrl + "/services/favorable/exchange-detail.action";// 请求路径
		requestType = REQUEST_EXCHANGE_DETAIL;
		init();
	}

	@Override
	public void request(HashMap<String, Object> hashMap) {
		// Passes the caller's map to the base class first; the id and type values below are read
		// back through getHashMapValue, not from hashMap directly.
		super.request(hashMap);
		HashMap<String, String> map = new HashMap<String, String>();
		// 设置公共的请求头
		setCommonParams(map);
		map.put("id", getHashMapValue("id"));
		map.put("type", getHashMapValue("type"));
		String packages = PackageUtil.mapParamToString(map);
		// The flat parameter string is encrypted as a whole before posting, so the server receives
		// no readable key/value pairs.
		packages = EncryptParams(packages);
		HttpPostClient.postHttpPackage(requestUrl, packages, this);
	}

	@Override
	public void response(int code, String result, String content) {
		super.response(code, result, content);
	}

	@Override
	protected void parserResult(Message msg, RequestResult result,
			String content) throws JSONException {
		// The reply must be a JSON object with an integer "result"; a missing or non-numeric field
		// throws JSONException, and sendMessage below is then never reached.
		JSONObject info = new JSONObject(content);
		int resultcode = info.getInt("result");
		result.type = resultcode;
		result.message = resultStatus.get(result.type);
		if (result.type == STATUS1) {
			JSONObject j = info.getJSONObject("favorable");
			Favorable bean = new Favorable();
			bean.id = j.getString("id");
			bean.phone = j.getString("phone");
			// type arrives as a string and is parsed to an int, so "2" becomes 2, while a
			// non-numeric value throws NumberFormatException rather than JSONException.
			bean.type = Integer.valueOf(j.getString("type"));
			bean.title = j.getString("title");
			bean.EXCHANGE_DATE = j.getString("EXCHANGE_DATE");
			bean.START_DATE = j.getString("START_DATE");
			bean.INVALID_DATE = j.getString("INVALID_DATE");
			bean.STANDARD_NAME = j.getString("STANDARD_NAME");
			bean.EXCHANGE_NAME = j.getString("EXCHANGE_NAME");
			bean.order = j.getString("order");
			bean.url = j.getString("url");
			// 分公司
			if (j.has("company")) {
				ArrayList<Company> companys = new ArrayList<Company>();
				JSONArray companyJArry = j.getJSONArray("company");
				for (int i = 0; i < companyJArry.length(); i++) {
					// The cast assumes every array element is a JSON object; any other element
					// type throws ClassCastException.
					JSONObject childJ = (JSONObject) companyJArry.get(i);
					Company item = new Company();
					item.id = childJ.getString("id").toString();
					item.name = childJ.getString("name").toString();
					companys.add(item);
				}
				bean.companys = companys;
			}
			// 营业厅
			if (j.has("office")) {
				ArrayList<Office> offices = new ArrayList<Office>();
				JSONArray officeJArry = j.getJSONArray("office");
				for (int i = 0; i < officeJArry.length(); i++) {
					JSONObject childJ = (JSONObject) officeJArry.get(i);
					Office item = new Office();
					item.id = childJ.getString("id").toString();
					item.name = childJ.getString("name").toString();
					item.companyName = childJ.getString("companyName")
							.toString();
					item.address = childJ.getString("address").toString();
					item.tel = childJ.getString("tel").toString();
					item.coordinate_x = childJ.getString("coordinate_x")
							.toString();
					item.coordinate_y = childJ.getString("coordinate_y")
							.toString();
					offices.add(item);
				}
				bean.offices = offices;
			}
			// 分产品
			if (j.has("business")) {
				ArrayList<Business> businesses = new ArrayList<Business>();
				JSONArray businessJArry = j.getJSONArray("business");
				for (int i = 0; i < businessJArry.length(); i++) {
					JSONObject childJ = (JSONObject) businessJArry.get(i);
					Business item = new Business();
					item.id = childJ.getString("id").toString();
					item.name = childJ.getString("name").toString();
					businesses.add(item);
				}
				bean.businesses = businesses;
			}
			// 店面
			if (j.has("store")) {
				ArrayList<Store> stores = new ArrayList<Store>();
				JSONArray storeJArry = j.getJSONArray("store");
				for (int i = 0; i < storeJArry.length(); i++) {
					JSONObject childJ = (JSONObject) storeJArry.get(i);
					Store item = new Store();
					item.id = childJ.getString("id").toString();
					item.name = childJ.getString("name").toString();
					item.businessName = childJ.getString("businessName")
							.toString();
					item.address = childJ.getString("address").toString();
					item.tel = childJ.getString("tel").toString();
					item.coordinate_x = childJ.getString("coordinate_x")
							.toString();
					item.coordinate_y = childJ.getString("coordinate_y")
							.toString();
					stores.add(item);
				}
				bean.stores = stores;
			}
			// Only the success branch stores data, so handlers must check result.type before
			// reading "favorable".
			result.data.put("favorable", bean);
		}
		// Reached for every parsed code, including failures, so the handler always gets a message
		// with at least type and message set.
		msg.obj = result;
		eventHandler.sendMessage(msg);
	}
}
