/*
 * Fetches the course categories under a given parent and turns them into CoursewareType objects.
 * request adds the terminal OS and parentCourseTypeId to the common parameters, then encrypts and
 * posts them. parserResult fills requestResult.data with phone and the category list when the
 * result equals STATUS1, then sends msg to eventHandler.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.CoursewareType;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.JsonUtil;
import com.android.liantong.utils.JsonUtil.JsonType;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程分类列表
 * 
 *
 */
public class CourseWareTypeListRequest extends BaseRequest {
	public CourseWareTypeListRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
		requestUrl = hostUrl+"/services/college/courseware-type-list.action";
		requestType = REQUEST_COURSE_WARE_TYPE_LIST;

		init();
	}

	@Override
	public void request(HashMap<String, Object> data) {
		super.request(data);
		HashMap<String, String> paramMap = new HashMap<String, String>();

		setCommonParams(paramMap);
		// terminalOS comes from ConfigurationHelper for this context, not from the caller's data.
		// CoursewareListRequest, by contrast, takes it from the data map.
		paramMap.put("terminalOS",
				ConfigurationHelper.getTerminalOS(context));
		setParam(paramMap, "parentCourseTypeId");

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
		// Any exception thrown while parsing happens before sendMessage, so the handler gets no
		// message for a malformed reply.
		JSONObject mainJsonObject = new JSONObject(responseData);

		int resultcode = mainJsonObject.getInt("result");
		requestResult.type = resultcode;
		requestResult.message = resultStatus.get(requestResult.type);

		if (requestResult.type == STATUS1) {
			// phone has an empty-string default, but coursewareType is read with getJSONArray and
			// must be present, even if empty.
			String phone = JsonUtil.getValue(mainJsonObject, "phone", "",
					JsonType.STRING).toString();

			JSONArray coursewareTypeJSONArray = mainJsonObject
					.getJSONArray("coursewareType");

			ArrayList<CoursewareType> coursewareTypes = new ArrayList<CoursewareType>();
			for (int i = 0; i < coursewareTypeJSONArray.length(); i++) {
				JSONObject childJSONObject = (JSONObject) coursewareTypeJSONArray
						.get(i);

				CoursewareType coursewareType = new CoursewareType();
				// All seven fields of each category are required; index and orderBy must be
				// numbers, and the rest are read as strings.
				coursewareType.index = childJSONObject.getInt("index");
				coursewareType.id = childJSONObject.getString("id");
				coursewareType.name = childJSONObject.getString("name");
				coursewareType.orderBy = childJSONObject.getInt("orderBy");
				coursewareType.imgUrl = childJSONObject.getString("imgUrl");
				coursewareType.levelGrade = childJSONObject
						.getString("levelGrade");
				coursewareType.flagCourse = childJSONObject
						.getString("flagCourse");
				coursewareTypes.add(coursewareType);
			}
			requestResult.data.put("phone", phone);
			requestResult.data.put("coursewareType", coursewareTypes);
		}
		msg.obj = requestResult;
		eventHandler.sendMessage(msg);
	}

}
