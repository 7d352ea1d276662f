/*
 * Shows a monthly bill summary screen: it inflates its layout into the inherited sliding menu
 * container, puts a header of account fields above a ListView, and on creation sends one
 * BillMonthDetailRequest. The reply reaches eventHandler, which closes the loading dialog, fills
 * the header with colored label and value text, and turns the BillMonthDetail into six usage rows
 * handed to BillWarnAdapter. Failures are split into a prepaid notice, a re-login on session
 * timeout and a generic retry message. initView must run before initData, since it creates the
 * dialog and the adapter that the reply uses.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.liantong.adapter.BillWarnAdapter;
import com.android.liantong.callback.SizeCallBackForMenu;
import com.android.liantong.function.FunctionTask;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.BillMonthDetailRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.model.BillMonthDetail;
import com.android.liantong.model.BillMonthDetailItem;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.SpannableStringUtil;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class BillWarnActivity extends BaseBillManageActivity {

	private TextView tv_title;
	private Button btn_back;

	private RelativeLayout layout_slide_hint;

	private View[] children;

	private Button menuBtn;

	private View layoutBillWarn;

	private View layoutHeader;

	private ListView packageDetail;

	private BillWarnAdapter billWarnAdapter;

	private LoadingProgressDialog progressDialog;
	Context context;

	private TextView tv_phone;
	private TextView tv_month;
	private TextView tv_customer_name;
	private TextView tv_product_name;
	private TextView tv_credit_limit;
	private TextView tv_balance;
	private TextView tv_integral_score;
	private TextView tv_prompt_msg;

	/**
	 * Builds an Intent that starts this activity through IntentBuilder, with no extras added here.
	 */
	public static Intent intentFor(Context context) {
		return new IntentBuilder(context,BillWarnActivity.class).build();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	public void initView() {
		context = this;
		layoutBillWarn = inflater.inflate(R.layout.layout_bill_warn, null);
		menuBtn = (Button) layoutBillWarn.findViewById(R.id.menuBtn);
		layout_slide_hint = (RelativeLayout) layoutBillWarn
				.findViewById(R.id.layout_slide_hint);

		// The header comes from a separate layout, so its text views are looked up in
		// layoutHeader, not in layoutBillWarn.
		layoutHeader = inflater.inflate(R.layout.layout_bill_warn_header, null);
		tv_title = (TextView) layoutBillWarn.findViewById(R.id.tv_title);
		btn_back = (Button) layoutBillWarn.findViewById(R.id.backBtn);

		btn_back.setOnClickListener(backClickListener);
		tv_title.setText("话费提醒");

		tv_phone = (TextView) layoutHeader.findViewById(R.id.tv_phone);
		tv_month = (TextView) layoutHeader.findViewById(R.id.tv_month);
		tv_customer_name = (TextView) layoutHeader
				.findViewById(R.id.tv_customer_name);
		tv_product_name = (TextView) layoutHeader
				.findViewById(R.id.tv_product_name);
		tv_credit_limit = (TextView) layoutHeader
				.findViewById(R.id.tv_credit_limit);
		tv_balance = (TextView) layoutHeader.findViewById(R.id.tv_balance);
		tv_integral_score = (TextView) layoutHeader
				.findViewById(R.id.tv_integral_score);
		tv_prompt_msg = (TextView) layoutHeader
				.findViewById(R.id.tv_prompt_msg);

		packageDetail = (ListView) layoutBillWarn
				.findViewById(R.id.bill_warn_lv_detail);
		// The header is added before setAdapter below; older Android versions of ListView reject
		// addHeaderView once an adapter is set.
		packageDetail.addHeaderView(layoutHeader);

		// Marks entry 0 of the inherited menu list as pressed for this screen.
		menuListAdapter.setPressedId(0);
		menuBtn.setOnClickListener(onBaseClickListener);

		View v = new View(this);
		v.setBackgroundColor(Color.TRANSPARENT);

		// Index 0 is a transparent placeholder and index 1 the real screen, as the scroll view
		// receives them.
		children = new View[] { v, layoutBillWarn };
		scrollView.initViews(children, new SizeCallBackForMenu(menuBtn),
				menuList);
		scrollView.setMenuBtn(menuBtn);
		scrollView.setSlideHint(layout_slide_hint);
		billWarnAdapter = new BillWarnAdapter(context);
		packageDetail.setAdapter(billWarnAdapter);
		progressDialog = new LoadingProgressDialog(context);
		// With setCancelable(true), the user can dismiss the dialog with the back key.
		progressDialog.setCancelable(true);
	}

	/**
	 * Shows the dialog and sends the request with an empty parameter map; eventHandler cancels the
	 * dialog when the reply arrives.
	 */
	public void initData() {
		progressDialog.show();
		BaseRequest billWarnRequest = new BillMonthDetailRequest(context,
				eventHandler);
		HashMap<String, Object> params = new HashMap<String, Object>();
		billWarnRequest.request(params);
		
		// 执行功能统计
		FunctionTask functionTask = new FunctionTask(context);
		functionTask.execute("003002");
	}

	/**
	 * Handles the bill detail reply after super.dispatchMessage; any other message code is
	 * ignored, and in that case the dialog is left as it is.
	 */
	private Handler eventHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			RequestResult requestResult;
			switch (msg.what) {
			case BaseRequest.REQUEST_BILL_MONTH_DETAIL:
				requestResult = (RequestResult) msg.obj;
				progressDialog.cancel();

				// The guide image is registered for every bill detail reply, before the status is
				// checked, so it is also set on failure.
				setGuideResId("guide_second_menu",
						R.drawable.guide_second_menu);

				switch (requestResult.type) {
				case BaseRequest.STATUS1:
					// On STATUS1 the data map holds a BillMonthDetail under "billMonthDetail"; the
					// fields below are read from it without null checks.
					BillMonthDetail billMonthDetail = (BillMonthDetail) requestResult.data
							.get("billMonthDetail");
					// The prompt view is made visible only for non-empty text; for empty or null
					// text its visibility is left as the layout set it.
					if (!TextUtils.isEmpty(billMonthDetail.promptMsg)) {
						tv_prompt_msg.setVisibility(View.VISIBLE);
						tv_prompt_msg.setText(billMonthDetail.promptMsg);
					}

					// Label and value colors, paired by position with the two-string arrays below;
					// colors2 and colors3 vary this for the product name and the prompt.
					int[] colors = { Color.rgb(0x00, 0x00, 0x00),
							Color.rgb(0xdc, 0x53, 0x01) };

					String[] phone = { "手机号码：", billMonthDetail.phone };
					SpannableStringUtil.setTextViewColorString(tv_phone, phone,
							colors);
					
					String[] date = { "账单月份：", billMonthDetail.month };
					SpannableStringUtil.setTextViewColorString(tv_month, date,
							colors);

					String[] fullname = { "客户姓名：", billMonthDetail.customname };
					SpannableStringUtil.setTextViewColorString(tv_customer_name,
							fullname, colors);
					
					int[] colors2 = { Color.rgb(0x00, 0x00, 0x00),
							Color.rgb(0x80, 0x80, 0x80) };
					String[] product = { "套餐名称：", billMonthDetail.product };
					SpannableStringUtil.setTextViewColorString(tv_product_name,
							product, colors2);
					
					// The prompt uses a one-entry array, so the whole message gets the single
					// color in colors3.
					int[] colors3 = { Color.rgb(0x80, 0x80, 0x80)};
					String[] promptMsg = { billMonthDetail.promptMsg };
					SpannableStringUtil.setTextViewColorString(tv_prompt_msg,
							promptMsg, colors3);

					// The balance is parsed as a double and divided by 100: "1234" gives 12.34,
					// and "1200" gives 12.0, shown as "12.0元". A non-numeric string throws
					// NumberFormatException, which nothing here catches.
					Double balance = Double
							.parseDouble(billMonthDetail.balance) / 100;
					String[] balances = { "可用余额：", balance.toString() + "元" };
					SpannableStringUtil.setTextViewColorString(tv_balance,
							balances, colors);

					// Credit uses integer division, so fractions are dropped: "1250" gives 12, and
					// "99" gives 0, shown as "0元".
					Integer credit = Integer
							.parseInt(billMonthDetail.credit, 10) / 100;
					String[] creditStrings = { "信用额度：", credit.toString() + "元" };
					SpannableStringUtil.setTextViewColorString(tv_credit_limit,
							creditStrings, colors);

					// The score is parsed and shown unscaled with the 分 suffix, so "350" becomes
					// "350分".
					Integer integralScore = Integer
							.parseInt(billMonthDetail.integralScore);
					String[] integralScoreStrings = { "可用积分：",
							integralScore.toString() + "分" };
					SpannableStringUtil.setTextViewColorString(
							tv_integral_score, integralScoreStrings, colors);

					// Six rows are built in a fixed order: data traffic, voice minutes, SMS, video
					// call minutes, M value and T value. Each row pairs an icon and a title with
					// the total and used amounts copied from the detail.
					ArrayList<BillMonthDetailItem> billMonthDetailItems = new ArrayList<BillMonthDetailItem>();

					BillMonthDetailItem item0 = new BillMonthDetailItem();
					item0.iconRes = R.drawable.icon_bill_warn_3g_net;
					item0.title = "3G上网流量";
					// The traffic, voice and video values are cast to int for the item fields,
					// while the SMS, M and T values are assigned without a cast.
					item0.total = (int) billMonthDetail.netTotal;
					item0.used = (int) billMonthDetail.netUsed;
					billMonthDetailItems.add(item0);

					BillMonthDetailItem item1 = new BillMonthDetailItem();
					item1.iconRes = R.drawable.icon_bill_warn_3g_call;
					item1.title = "语音通话时长";
					item1.total = (int) billMonthDetail.callTotal;
					item1.used = (int) billMonthDetail.callUsed;
					billMonthDetailItems.add(item1);

					BillMonthDetailItem item2 = new BillMonthDetailItem();
					item2.iconRes = R.drawable.icon_bill_warn_call_time;
					item2.title = "短信套餐";
					item2.total = billMonthDetail.msgTotal;
					item2.used = billMonthDetail.msgUsed;
					billMonthDetailItems.add(item2);

					BillMonthDetailItem item3 = new BillMonthDetailItem();
					item3.iconRes = R.drawable.icon_bill_warn_tv;
					item3.title = "可视通话时长";
					item3.total = (int) billMonthDetail.vPhoneTotal;
					item3.used = (int) billMonthDetail.vPhoneUsed;
					billMonthDetailItems.add(item3);

					BillMonthDetailItem item4 = new BillMonthDetailItem();
					item4.iconRes = R.drawable.icon_bill_warn_m;
					item4.title = "M值";
					item4.total = billMonthDetail.mTotal;
					item4.used = billMonthDetail.mUsed;
					billMonthDetailItems.add(item4);
					
					BillMonthDetailItem item5 = new BillMonthDetailItem();
					item5.iconRes = R.drawable.icon_bill_warn_t;
					item5.title = "T值";
					item5.total = billMonthDetail.tTotal;
					item5.used = billMonthDetail.tUsed;
					billMonthDetailItems.add(item5);
					
					// The adapter receives the complete six-row list on each successful reply.
					billWarnAdapter.update(billMonthDetailItems);
					break;
				default:
					// STATUS5 is checked first and shows a prepaid-user notice. Otherwise a
					// session timeout calls loginAgain with the failed request, and any other
					// status shows a generic retry message.
					if (requestResult.type == BaseRequest.STATUS5) {
						UIUtil.showMessageText(context, "尊敬的用户，您是预付费用户，暂时无法向您提供此项服务，敬请谅解。");
					}else if(!isSessionTimeout(requestResult.type)){
						UIUtil.showMessageText(context, "系统查询失败，请您再试一次。");
					}else{
						loginAgain(requestResult.request);
					}
				}
				break;

			default:
				break;
			}
		}

	};

}
