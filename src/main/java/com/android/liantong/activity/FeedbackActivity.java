/*
 * Collects a free-text feedback message, rejects it if it is shorter than 10 characters, and sends
 * it as the "content" parameter of a FeedbackListRequest. Both buttons share the ButtonOnClick
 * listener. The reply comes back on eventHandler, which closes the loading dialog and then does
 * one of three things: on success it shows a confirm dialog that finishes the activity, on a
 * session timeout it calls loginAgain, and otherwise it shows the server's message.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.liantong.dialog.CommonDialog;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.FeedbackListRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;

import java.util.HashMap;

public class FeedbackActivity extends BaseActivity {
	Context context;
	Button btnMenu;
	Button btnBack;
	TextView tvTitle;

	EditText feedback_et_msg;
	EditText feedback_et_email;
	Button feedback_btn_send;

	/**
	 * Shown just before the request is sent and cancelled only when REQUEST_FEEDBACK_LIST arrives.
	 * Because it is cancelable, the user can dismiss it while the reply is still pending.
	 */
	private LoadingProgressDialog progressDialog;

	public static Intent intentFor(Context context) {
		return new IntentBuilder(context, FeedbackActivity.class).build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback);
		initView();
		initData();
	}

	public void initView() {
		context = this;
		btnMenu = (Button) findViewById(R.id.menuBtn);
		btnBack = (Button) findViewById(R.id.backBtn);
		tvTitle = (TextView) findViewById(R.id.tv_title);

		feedback_et_msg = (EditText) findViewById(R.id.feedback_et_msg);
		feedback_btn_send = (Button) findViewById(R.id.feedback_btn_send);

		tvTitle.setText("意见反馈");
		btnMenu.setVisibility(View.GONE);
		btnBack.setOnClickListener(ButtonOnClick);

		feedback_btn_send.setOnClickListener(ButtonOnClick);

		progressDialog = new LoadingProgressDialog(context);
		progressDialog.setCancelable(true);
	}

	public void initData() {

	}

	View.OnClickListener ButtonOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;

			case R.id.feedback_btn_send:
				// Counts the characters of the raw text, so spaces count too. A 9-character
				// message gets a toast and no request is sent.
				if (feedback_et_msg.getText().toString().length() < 10) {
					UIUtil.showMessageText(context, "为了保证反馈意见的质量，字数不能少于10个");
					return;
				}
				progressDialog.show();
				BaseRequest request = new FeedbackListRequest(context,
						eventHandler);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("content", feedback_et_msg.getText().toString());
				request.request(params);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created at field initialisation on the main thread, so handleMessage runs there and may
	 * touch dialogs and views.
	 */
	Handler eventHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaseRequest.REQUEST_FEEDBACK_LIST:
				progressDialog.cancel();
				RequestResult requestResult = (RequestResult) msg.obj;
				if (requestResult.type == BaseRequest.STATUS1) {
					CommonDialog.ConfirmDialog(context, false, "提示", "谢谢您的宝贵意见！",
							new Runnable() {
								@Override
								public void run() {
									finish();
								}
							}).show();
				} else {
					// On failure the typed text stays in place. A session timeout passes the
					// failed request to loginAgain instead of showing a message.
					if (!isSessionTimeout(requestResult.type)) {
						UIUtil.showMessageText(context, requestResult.message);
					} else {
						loginAgain(requestResult.request);
					}
				}
				break;
			}
		};
	};
}
