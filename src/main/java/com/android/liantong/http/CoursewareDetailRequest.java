/*
 * Fetches one course by id and converts it, with its optional pictures, into a Courseware object.
 * request sends the common parameters plus coursewaredId from the caller's data, encrypted, to the
 * courseware-detail endpoint. parserResult stores phone and the Courseware in requestResult.data
 * only when the result equals STATUS1, then sends msg to eventHandler.
 */
package com.android.liantong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.liantong.model.Courseware;
import com.android.liantong.model.PicUrls;
import com.android.liantong.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情
 *
 */
public class  CoursewareDetailRequest extends BaseRequest{
	public CoursewareDetailRequest(Context context, Handler eventHandler) {
		super(context, eventHandler);
        
		requestUrl = hostUrl+"/services/college/courseware-detail.action";
		requestType = REQUEST_COURSE_WARE_DETAIL;
		init();
	}
	@Override
	public void request(HashMap<String, Object> data) {
		super.request(data);
		HashMap<String, String> paramMap = new HashMap<String, String>();

		
		setCommonParams(paramMap);
		// The key is spelled coursewaredId both when read from the caller's data and when posted,
		// so renaming either side changes what is sent.
		paramMap.put("coursewaredId", getHashMapValue("coursewaredId"));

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
			// Both phone and the courseware object are required here; a missing one throws
			// JSONException before the message is sent.
			String phone = mainJsonObject.getString("phone");
			JSONObject coursewareJSONObject = mainJsonObject.getJSONObject("courseware");
			
			Courseware courseware = new Courseware();
			courseware.id = coursewareJSONObject.getString("id");
			courseware.index = coursewareJSONObject.getInt("index");
			// coursewareId is read as a long, while id stays a string; both must be present along
			// with the other six fields.
			courseware.coursewareId = coursewareJSONObject.getLong("coursewareId");
			courseware.coursewareTypeName = coursewareJSONObject.getString("coursewareTypeName");
			courseware.title = coursewareJSONObject.getString("title");
			courseware.time = coursewareJSONObject.getString("time");
			courseware.content = coursewareJSONObject.getString("content");
			courseware.videoUrl = coursewareJSONObject.getString("videoUrl");
			// picUrls is optional. Without it, courseware.picUrls is left unassigned here; with an
			// empty array, it becomes an empty list.
			if (coursewareJSONObject.has("picUrls")) {
				ArrayList<PicUrls> picUrls = new ArrayList<PicUrls>();
				
				JSONArray picUrlsJSONArray = coursewareJSONObject.getJSONArray("picUrls");
				for (int i = 0; i < picUrlsJSONArray.length(); i++) {
					PicUrls picUrl = new PicUrls();
					// getJSONObject throws JSONException if an element is not an object. Each
					// picture needs picUrl, width and height, with the sizes read as ints.
					JSONObject picUrlJSONObject = picUrlsJSONArray.getJSONObject(i);
					picUrl.picUrl = picUrlJSONObject.getString("picUrl");
					picUrl.width = picUrlJSONObject.getInt("width");
					picUrl.height = picUrlJSONObject.getInt("height");
					
					picUrls.add(picUrl);
				}
			
				courseware.picUrls = picUrls;
			}
           
		
			requestResult.data.put("phone", phone);
			requestResult.data.put("courseware", courseware);
		}
		
		msg.obj = requestResult;
		eventHandler.sendMessage(msg);
		
	}
}
