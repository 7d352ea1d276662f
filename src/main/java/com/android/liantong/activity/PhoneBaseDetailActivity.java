/*
 * Shows the detail of one courseware item. initView reads the Courseware passed in the
 * "courseware" extra, and initData requests its full detail by id. The handler then replaces
 * courseware with the server copy, fills the text views, stores videoUrl as btn_play's tag and
 * starts one image download per picture into layout_pic. The play button opens the tagged URL as a
 * video view intent and does nothing until the detail has arrived.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.CoursewareDetailRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.image.core.CoursewareDetailDownloader;
import com.android.liantong.model.Courseware;
import com.android.liantong.model.PicUrls;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;

import java.util.HashMap;

/**
 * 手机基础详情
 * 
 */
public class PhoneBaseDetailActivity extends BaseActivity {

	private TextView tv_title;
	private Button btn_back;
	private Button btn_home;
	private Context context;

	private Button btn_play;
	private TextView tv_course_title;
	private TextView tv_course_type;
	private TextView tv_time;
	private TextView tv_content;
	private ImageView iv_icon;
	private LinearLayout layout_pic;

	private LoadingProgressDialog progressDialog;
	/**
	 * Starts as the intent extra, whose id drives the request, and is replaced by the server copy
	 * once the detail arrives.
	 */
	private Courseware courseware;

	/**
	 * Attached to btn_home; opens MainActivity.
	 */
	private View.OnClickListener menuOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(MainActivity.intentFor(context));
		}
	};

	public static Intent intentFor(final Context context) {
		final IntentBuilder builder = new IntentBuilder(context, PhoneBaseDetailActivity.class);
		return builder.build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_phone_base_detail);
		initView();
		initData();
	}

	public void initView() {
		context = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_home = (Button) findViewById(R.id.btn_home);
		btn_play = (Button) findViewById(R.id.btn_play);
		tv_course_title = (TextView) findViewById(R.id.tv_course_title);
		tv_course_type = (TextView) findViewById(R.id.tv_course_type);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		layout_pic = (LinearLayout) findViewById(R.id.layout_pic);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title.setText("课件浏览");
		btn_play.setOnClickListener(playOnClickListener);
		btn_home.setOnClickListener(menuOnClickListener);
		progressDialog = new LoadingProgressDialog(context);
		progressDialog.setCancelable(true);

		// The launching intent must carry this extra, because initData reads courseware.id right
		// away; intentFor builds an intent without it, so callers have to add it themselves.
		courseware = (Courseware) getIntent().getSerializableExtra("courseware");
	}

	public void initData() {
		progressDialog.show();
		CoursewareDetailRequest request = new CoursewareDetailRequest(context, eventHandler);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("coursewaredId", courseware.id);
		request.request(params);
	}

	private Handler eventHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case BaseRequest.REQUEST_COURSE_WARE_DETAIL:
				RequestResult requestResult = (RequestResult) msg.obj;
				progressDialog.cancel();
				if (requestResult.type == BaseRequest.STATUS1) {
					courseware = (Courseware) requestResult.data.get("courseware");
					tv_course_title.setText(courseware.title);
					tv_course_type.setText(courseware.coursewareTypeName);
					tv_time.setText(courseware.time);
					tv_content.setText(courseware.content);
					// The URL is kept on the button's tag so playOnClickListener can read it
					// later; the tag stays null until this response succeeds.
					btn_play.setTag(courseware.videoUrl);
					// 课件图片依次加入layout_pic
					for (PicUrls picUrl : courseware.picUrls) {
						// Each picture gets its own LayoutParams built from its width and height.
						// The downloader is passed layout_pic and this class's name.
						new CoursewareDetailDownloader(context, getClass().getName(), picUrl.picUrl, layout_pic,
								new LinearLayout.LayoutParams(picUrl.width, picUrl.height)).request();
					}
				} else if (isSessionTimeout(requestResult.type)) {
					loginAgain(requestResult.request);
				} else {
					UIUtil.showMessageText(context, requestResult.message);
				}
				break;
			}
		}
	};

	private View.OnClickListener playOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap before the detail arrives, or one on a courseware with a null videoUrl, finds
			// no tag and does nothing.
			if (btn_play.getTag() != null) {
				String mediaUri = btn_play.getTag().toString();
				Intent it = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(mediaUri);
				it.setDataAndType(uri, "video/*");
				startActivity(it);
			}
		}
	};
}
