/*
 * Fetches one public-assistant offer by id and builds a Favorable from the reply. Unlike the
 * personal variant, the request holds only id plus whatever setParam adds for "phone", with no
 * common parameters. It is encrypted and posted with this object as the callback. On STATUS1 the
 * parsing matches the personal detail and also reads favorableTypeId and favorableTypeName. The
 * RequestResult is posted to eventHandler after parsing on any result code.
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

/* 公众助理 获取详情 */
public class PublicListDetailRequest extends BaseRequest {

	/**
	 * The URL is fixed from hostUrl at construction. init() runs after the URL and the request
	 * type are assigned.
	 */
	public PublicListDetailRequest(Context ct, Handler handler) {
		super(ct, handler);

		this.requestUrl = this.hostUrl + "/services/favorable/public-detail.action";
		this.requestType = REQUEST_PUBLIC_DETAIL;
		init();
	}

	/** 页面发起请求 */
	public void request(HashMap<String, Object> paramers) {
		super.request(paramers);

		// 将获取到参数拼接
		HashMap<String, String> params = new HashMap<String, String>();

		// setCommonParams is not called here, so the body holds only these entries before
		// encryption. id comes from the caller's map.
		params.put("id", getHashMapValue("id"));
		setParam(params, "phone");

		// 将拼接好的参数转换成string
		String post = PackageUtil.mapParamToString(params);

		post = EncryptParams(post);
		// Passing this is the same callback object as the explicit PublicListDetailRequest.this
		// form used elsewhere.
		HttpPostClient.postHttpPackage(this.requestUrl, post, this);
	}

	/** http响应 */
	@Override
	public void response(int result, String resultMsg, String responseStr) {
		super.response(result, resultMsg, responseStr);
	}

	/**
	 * The result code sets type and selects the status message. Only STATUS1 leads to further
	 * parsing; any other code posts the result without a "favorable" entry.
	 */
	@Override
	protected void parserResult(Message msg, RequestResult requestResult, String res) throws JSONException {
		JSONObject jsonObject = new JSONObject(res);
		int resultCode = jsonObject.getInt("result");
		requestResult.type = resultCode;

		requestResult.message = resultStatus.get(requestResult.type);

		if (requestResult.type == STATUS1) {
			JSONObject object = jsonObject.getJSONObject("favorable");
			Favorable detail = new Favorable();
			detail.id = object.getString("id");
			// type arrives as a string; "2" parses to 2, while a non-numeric value throws
			// NumberFormatException. favorableTypeId and favorableTypeName are required here, and
			// a missing one throws JSONException.
			detail.type = Integer.valueOf(object.getString("type"));
			detail.favorableTypeId = object.getString("favorableTypeId");
			detail.favorableTypeName = object.getString("favorableTypeName");
			detail.title = object.getString("title");
			detail.time = object.getString("time");
			detail.content = object.getString("content");
			detail.detail = object.getString("detail");
			detail.desc = object.getString("desc");
			detail.note = object.getString("note");
			detail.ordered = object.getString("ordered");
			detail.order = object.getString("order");
			detail.url = JsonUtil.getValue(object, "url", "", JsonUtil.JsonType.STRING).toString();
			detail.picUrl = JsonUtil.getValue(object, "picUrl", "", JsonUtil.JsonType.STRING).toString();
			detail.dialogMsg = JsonUtil.getValue(object, "dialogMsg", "", JsonUtil.JsonType.STRING).toString();
			detail.dialogMsg_error = JsonUtil.getValue(object, "dialogMsg_error", "", JsonUtil.JsonType.STRING)
					.toString();
			detail.activityType = JsonUtil.getValue(object, "activityType", "", JsonUtil.JsonType.STRING).toString();

			// Each optional list is filled only when its key exists, in array order. Every element
			// must be a JSON object, or the cast throws ClassCastException.
			if (object.has("smsList")) {
				ArrayList<SmsList> smsList = new ArrayList<SmsList>();

				JSONArray arr = object.getJSONArray("smsList");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					SmsList sms = new SmsList();
					sms.id = obj.getString("id");
					sms.detail_content = obj.getString("detail_content").toString();
					sms.detail_msg = obj.getString("detail_msg").toString();
					sms.sms_content = obj.getString("sms_content").toString();
					sms.sms_phone = obj.getString("sms_phone").toString();
					smsList.add(sms);
				}

				detail.smsList = smsList;
			}

			if (object.has("billList")) {
				ArrayList<BillList> billList = new ArrayList<BillList>();

				JSONArray arr = object.getJSONArray("billList");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					BillList bill = new BillList();
					bill.id = obj.getString("id");
					bill.moneyId = obj.getString("moneyId");
					bill.bill_content = obj.getString("bill_content");
					// The amount default argument is "0.0", and the text is parsed with
					// Double.valueOf. settleAmount is kept as text.
					bill.amount = Double.valueOf(JsonUtil.getValue(obj, "amount", "0.0", JsonUtil.JsonType.DOUBLE)
							.toString());
					bill.settleAmount = JsonUtil.getValue(obj, "settleAmount", "0", JsonUtil.JsonType.STRING)
							.toString();
					billList.add(bill);
				}

				detail.billList = billList;
			}

			if (object.has("company")) {
				ArrayList<Company> corpList = new ArrayList<Company>();

				JSONArray arr = object.getJSONArray("company");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					Company corp = new Company();
					corp.id = obj.getString("id");
					corp.name = obj.getString("name").toString();
					corpList.add(corp);
				}
				detail.companys = corpList;
			}
			if (object.has("office")) {
				ArrayList<Office> officeList = new ArrayList<Office>();

				JSONArray arr = object.getJSONArray("office");
				for (int i = 0; i < arr.length(); i++) {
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
			if (object.has("business")) {
				ArrayList<Business> businessList = new ArrayList<Business>();

				JSONArray arr = object.getJSONArray("business");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					Business busy = new Business();
					busy.id = obj.getString("id");
					busy.name = obj.getString("name").toString();
					businessList.add(busy);
				}

				detail.businesses = businessList;
			}
			if (object.has("store")) {
				ArrayList<Store> storeList = new ArrayList<Store>();

				JSONArray arr = object.getJSONArray("store");
				for (int i = 0; i < arr.length(); i++) {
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

			// The detail is stored under the same "favorable" key that the personal detail request
			// uses.
			requestResult.data.put("favorable", detail);
		}
		// Sent on success and on failure codes alike, but not when an exception is thrown earlier.
		msg.obj = requestResult;
		eventHandler.sendMessage(msg);
	}
}
