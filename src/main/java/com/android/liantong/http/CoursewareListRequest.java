/*
 * Fetches a page of courses filtered by keyword, category and terminal OS and turns them into
 * Courseware objects. request copies pagenum, pagesize, keyword, coursewareTypeId and terminalOS
 * from the caller's data next to the common parameters, then encrypts and posts them. parserResult
 * fills phone, the paging numbers and the course list when the result equals STATUS1, then sends
 * msg to eventHandler.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.Courseware;
import com.android.liantong.utils.JsonUtil;
import com.android.liantong.utils.JsonUtil.JsonType;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程列表
 *
 */
public class CoursewareListRequest extends BaseRequest {
	public CoursewareListRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		requestUrl = hostUrl+"/services/college/courseware-list.action";
		requestType = REQUEST_COURSE_WARE_LIST;

		init();
	}

	@Override
	public void request(HashMap<String, Object> data) {
		super.request(data);
		HashMap<String, String> paramMap = new HashMap<String, String>();

		setCommonParams(paramMap);
		paramMap.put("pagenum", getHashMapValue("pagenum"));
		paramMap.put("pagesize", getHashMapValue("pagesize"));
		paramMap.put("keyword", getHashMapValue("keyword"));
		paramMap.put("coursewareTypeId", getHashMapValue("coursewareTypeId"));
		// terminalOS is taken from the caller's data here, so the caller must supply it.
		// CourseWareTypeListRequest reads it from ConfigurationHelper instead.
		paramMap.put("terminalOS", getHashMapValue("terminalOS"));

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
			String responseData) throws JSONException {
		JSONObject mainJsonObject = new JSONObject(responseData);

		int resultcode = mainJsonObject.getInt("result");
		requestResult.type = resultcode;
		requestResult.message = resultStatus.get(requestResult.type);

		if (requestResult.type == STATUS1) {
			String phone = JsonUtil.getValue(mainJsonObject, "phone", "",
					JsonType.STRING).toString();

			// The paging values are required ints here, unlike BusinessFavorableListRequest, which
			// passes a 0 default. A missing one throws JSONException, and no message is sent.
			int pagenum = mainJsonObject.getInt("pagenum");
			int pagesize = mainJsonObject.getInt("pagesize");
			int datatotal = mainJsonObject.getInt("datatotal");

			JSONArray coursewareJSONArray = mainJsonObject
					.getJSONArray("courseware");

			ArrayList<Courseware> coursewares = new ArrayList<Courseware>();
			for (int i = 0; i < coursewareJSONArray.length(); i++) {
				// Each element is cast to JSONObject, so a non-object entry throws
				// ClassCastException.
				JSONObject childJSONObject = (JSONObject) coursewareJSONArray
						.get(i);
				Courseware courseware = new Courseware();
				courseware.id = childJSONObject.getString("id");
				courseware.index = childJSONObject.getInt("index");
				courseware.coursewareTypeId = childJSONObject
						.getString("coursewareTypeId");
				courseware.coursewareTypeName = childJSONObject
						.getString("coursewareTypeName");
				courseware.title = childJSONObject.getString("title");
				courseware.time = childJSONObject.getString("time");
				// detailUrl is the only optional course field and gets an empty-string default;
				// the other fields throw when missing.
				courseware.detailUrl = JsonUtil.getValue(childJSONObject,
						"detailUrl", "", JsonType.STRING).toString();
				// type is kept as a string for courses, while index is an int.
				courseware.type = childJSONObject.getString("type");

				coursewares.add(courseware);
			}

			requestResult.data.put("phone", phone);
			requestResult.data.put("pagenum", pagenum);
			requestResult.data.put("pagesize", pagesize);
			requestResult.data.put("datatotal", datatotal);
			requestResult.data.put("courseware", coursewares);
		}
		msg.obj = requestResult;
		eventHandler.sendMessage(msg);
	}

}
