/*
 * Shows a plan evaluation screen: it inflates its own layout into the inherited sliding menu
 * container, requests the user's recommendation data on creation, and fills the current-plan text,
 * four recent-month usage values and the recommendation text from the reply. A handle button sends
 * a second request to carry out the recommended change. Both requests report back through the
 * single eventHandler, which closes the shared loading dialog and branches on the message code and
 * result status. initView must run before initData, because it creates the dialog and binds the
 * views that the reply later fills.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.liantong.callback.SizeCallBackForMenu;
import com.android.liantong.function.FunctionTask;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.BillRecommandRequest;
import com.android.liantong.http.BillRecommandTransactionRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.SpannableStringUtil;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;

public class BillRecommandActivity extends BaseBillManageActivity {

	private View layoutBillRecommand;
	private TextView tv_title;
	private Button btn_back;

	TextView tv_current_package_name;
	TextView tv_recent_month_item1;
	TextView tv_recent_month_item1_value;
	TextView tv_recent_month_item2;
	TextView tv_recent_month_item2_value;
	TextView tv_recent_month_item3;
	TextView tv_recent_month_item3_value;
	TextView tv_recent_month_item4;
	TextView tv_recent_month_item4_value;

	TextView tv_recommand;
	TextView tv_recommand_item1;
	TextView tv_recommand_item1_value;
	TextView tv_recommand_item2;
	TextView tv_recommand_item2_value;
	TextView tv_recommand_item3;
	TextView tv_recommand_item3_value;
	TextView tv_recommand_item4;
	TextView tv_recommand_item4_value;
	private Button btn_handle;

	private Button menuBtn;
	private RelativeLayout layout_slide_hint;

	/**
	 * Holds the views handed to the sliding scroll view: a transparent placeholder at index 0 and
	 * the inflated screen at index 1.
	 */
	private View[] children;

	private LoadingProgressDialog progressDialog;

	/**
	 * Set to this activity in initView and used as the Context for requests, the dialog and
	 * messages; it is null until initView runs.
	 */
	Context context;

	private LinearLayout layout_recommand;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	/**
	 * Inflates the screen, binds its views and listeners, and wires it into the scroll view. The
	 * inflater, scrollView, menuList and menuListAdapter used here are not declared in this class
	 * and come from the parent, so onCreate calls super.onCreate before this.
	 */
	public void initView() {
		context = this;
		layoutBillRecommand = inflater.inflate(R.layout.layout_bill_recommand,
				null);
		menuBtn = (Button) layoutBillRecommand.findViewById(R.id.menuBtn);
		layout_slide_hint = (RelativeLayout) layoutBillRecommand.findViewById(R.id.layout_slide_hint);
		
		menuBtn.setOnClickListener(onBaseClickListener);
		
		layout_recommand = (LinearLayout) layoutBillRecommand.findViewById(R.id.layout_recommand);
		tv_title = (TextView) layoutBillRecommand.findViewById(R.id.tv_title);
		btn_back = (Button) layoutBillRecommand.findViewById(R.id.backBtn);
		btn_back.setOnClickListener(backClickListener);
		tv_title.setText("套餐评估");

		tv_current_package_name = (TextView) layoutBillRecommand
				.findViewById(R.id.tv_current_package_name);
		tv_recent_month_item1_value = (TextView) layoutBillRecommand
				.findViewById(R.id.tv_recent_month_item1_value);
		tv_recent_month_item2_value = (TextView) layoutBillRecommand
				.findViewById(R.id.tv_recent_month_item2_value);
		tv_recent_month_item3_value = (TextView) layoutBillRecommand
				.findViewById(R.id.tv_recent_month_item3_value);
		tv_recent_month_item4_value = (TextView) layoutBillRecommand
				.findViewById(R.id.tv_recent_month_item4_value);
		tv_recommand = (TextView) layoutBillRecommand
				.findViewById(R.id.tv_recommand);
		tv_recommand_item1_value = (TextView) layoutBillRecommand
				.findViewById(R.id.tv_recommand_item1_value);
		tv_recommand_item2_value = (TextView) layoutBillRecommand
				.findViewById(R.id.tv_recommand_item2_value);
		tv_recommand_item3_value = (TextView) layoutBillRecommand
				.findViewById(R.id.tv_recommand_item3_value);
		tv_recommand_item4_value = (TextView) layoutBillRecommand
				.findViewById(R.id.tv_recommand_item4_value);
		btn_handle = (Button) layoutBillRecommand.findViewById(R.id.btn_handle);
		btn_handle.setOnClickListener(handleOnClickListener);

		// Marks entry 2 of the inherited menu list as the pressed one for this screen.
		menuListAdapter.setPressedId(2);

		// This transparent view fills the first slot of the scroll view's children, ahead of the
		// real content in the second.
		View v = new View(this);
		v.setBackgroundColor(Color.TRANSPARENT);

		children = new View[] { v, layoutBillRecommand };
		scrollView.initViews(children, new SizeCallBackForMenu(menuBtn),
				menuList);
		scrollView.setMenuBtn(menuBtn);
		scrollView.setSlideHint(layout_slide_hint);
		// The dialog is built last here and is shown by initData and the handle button, so neither
		// can run before initView.
		progressDialog = new LoadingProgressDialog(context);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Picks the request by user type: VISITOR, USER and MANAGER each show the dialog and send a
	 * BillRecommandRequest with no parameters. Any other value sends nothing and leaves the dialog
	 * hidden.
	 */
	public void initData() {
		int usertype = ConfigurationHelper.getUsertype(context);
		switch (usertype) {
		case ConfigurationHelper.VISITOR:
		case ConfigurationHelper.USER:
			progressDialog.show();
			BaseRequest billRecommandRequest1 = new BillRecommandRequest(
					context, eventHandler);
			billRecommandRequest1.request(null);
			break;
		case ConfigurationHelper.MANAGER:
			progressDialog.show();
			BaseRequest billRecommandRequest = new BillRecommandRequest(
					context, eventHandler);
			billRecommandRequest.request(null);
			break;
		}
		
		// Runs FunctionTask with this screen's function code string whichever branch of the switch
		// was taken.
		FunctionTask functionTask = new FunctionTask(context);
		functionTask.execute("003003");
	}

	/**
	 * Sends the transaction request and then shows the dialog; the reply arrives as
	 * REQUEST_BILL_RECOMMAND_TRANSACTION in eventHandler, which closes the dialog.
	 */
	private View.OnClickListener handleOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			new BillRecommandTransactionRequest(context, eventHandler)
					.request(null);
			progressDialog.show();
		}
	};
	/**
	 * Receives replies for both requests. super.dispatchMessage runs first, and then the loading
	 * dialog is dismissed for every message, whatever its code, before the reply is examined.
	 */
	private Handler eventHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			RequestResult requestResult;
			switch (msg.what) {
			// Message code 13 carries the recommendation reply: a RequestResult in msg.obj with a
			// status type and, on STATUS1, a data map keyed by field name.
			case 13:
				requestResult = (RequestResult) msg.obj;
				progressDialog.cancel();

				switch (requestResult.type) {
				case BaseRequest.STATUS1:
					// Each field is read with toString, so every key below must be present on
					// success; a missing key would throw NullPointerException here.
					String currentContent = requestResult.data.get(
							"currentContent").toString();
					String thisCall = requestResult.data.get("thisCall")
							.toString();
					String longCall = requestResult.data.get("longCall")
							.toString();
					String smsCall = requestResult.data.get("smsCall")
							.toString();
					String changeFlow = requestResult.data.get("changeFlow")
							.toString();
					String dealUrl = requestResult.data.get("dealUrl")
							.toString();
					String content = requestResult.data.get("content")
							.toString();

					String flagTran = requestResult.data.get("flagTran")
							.toString();

					// Only the exact value "1" enables the handle button; any other value, such as
					// "0" or "", disables it, so the button state follows each reply.
					if (flagTran != null && flagTran.equals("1")) {
						btn_handle.setEnabled(true);
					} else {
						btn_handle.setEnabled(false);
					}

					tv_current_package_name.setText(currentContent);
					// Two colors, paired by position with the two strings passed below for the
					// prefix and the plan name.
					int[] colors = { Color.rgb(0x7a, 0x6f, 0x5e),
							Color.rgb(0xff, 0x67, 0x00) };
					// A plan name of "无" means there is no current plan, so a fixed no-data
					// sentence replaces the two-part colored text.
					if (currentContent.equals("无")) {
						tv_current_package_name.setText("尊敬的用户，暂无您当前使用套餐的数据。");
					} else {
						String[] currentPackageName = {
								"尊敬的用户，您当前使用的套餐是：", currentContent };
						SpannableStringUtil.setTextViewColorString(
								tv_current_package_name, currentPackageName,
								colors);
					}
					tv_recent_month_item1_value.setText(thisCall);
					tv_recent_month_item2_value.setText(longCall);
					tv_recent_month_item3_value.setText(smsCall);
					tv_recent_month_item4_value.setText(changeFlow);

					tv_recommand.setText(content);

					// The four recommendation value fields are cleared on every successful reply;
					// only the recommendation text itself is filled.
					tv_recommand_item1_value.setText("");
					tv_recommand_item2_value.setText("");
					tv_recommand_item3_value.setText("");
					tv_recommand_item4_value.setText("");
					// Stores dealUrl on the handle button as its tag.
					btn_handle.setTag(dealUrl);
					break;
				default:
					// On failure, a session timeout status calls loginAgain with the request that
					// failed; any other status shows a generic retry message.
					if (!isSessionTimeout(requestResult.type)) {
						UIUtil.showMessageText(context, "系统查询失败，请您重试。");
					} else {
						loginAgain(requestResult.request);
					}
				}
				break;

			case BaseRequest.REQUEST_BILL_RECOMMAND_TRANSACTION:
				requestResult = (RequestResult) msg.obj;
				progressDialog.cancel();

				switch (requestResult.type) {
				// Success only confirms that the request was submitted; the message text tells the
				// user the outcome will follow by SMS.
				case BaseRequest.STATUS1:
					UIUtil.showMessageText(context,
							"您好！您的办理请求已提交，请留意办理情况!我们将通过短信提醒您哟~");

					break;
				default:
					// Any other status shows the server's own message from the result; this branch
					// does not check for a session timeout.
					UIUtil.showMessageText(context, requestResult.message);
				}
				break;
			default:
				break;
			}
		}

	};
}
