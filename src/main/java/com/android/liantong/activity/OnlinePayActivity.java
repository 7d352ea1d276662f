/*
 * Lets the user choose a recharge amount and a phone number, then hands that choice to
 * AffirmPayActivity. On create it prefills the stored phone and sends a phone-prefix list request.
 * When that request answers, eventHandler sends a rebate-list request, whose entries fill up to
 * six amount buttons; each button keeps its PayRebate as its tag. Clicking an amount button copies
 * that tag into payRebate and shows the discount. The pay button needs both phone fields to match,
 * the number to start with a fetched prefix, and payRebate to be set. While the activity lives, a
 * registered broadcast receiver shows a message for each pay result.
 */
package com.android.liantong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.liantong.data.MyApplication;
import com.android.liantong.function.FunctionTask;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.PayPhoneListRequest;
import com.android.liantong.http.PayRebateListRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.model.PayRebate;
import com.android.liantong.model.PhoneVerify;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 在线支付界面
 * 
 */
public class OnlinePayActivity extends BaseActivity {
	/**
	 * Message code that uiHandler answers by opening AffirmPayActivity with the current phone and
	 * payRebate.
	 */
	private final static int PAY = 1;
	Button btn_back;
	TextView tv_title;
	Button btn_home;
	Context context;
	Button btn_money1;
	Button btn_money2;
	Button btn_money3;
	Button btn_money4;
	Button btn_money5;
	Button btn_money6;
	TextView tv_extra;
	ScrollView sv_center;
	Button btn_pay;
	EditText et_phone;
	EditText et_affirm_phone;
	TextView tv_favorable_price;
	InputMethodManager imm;
	/**
	 * Stays null until an amount button that carries a PayRebate tag is clicked; while it is null
	 * the pay button only asks for an amount.
	 */
	PayRebate payRebate = null;
	/**
	 * Filled in initData in btn_money1..6 order, so index i is the button that shows the i-th
	 * rebate from the server.
	 */
	ArrayList<Button> moneyButtons = new ArrayList<Button>();
	/**
	 * Starts empty and is replaced by the "phones" list from the phone-list response; until then
	 * no number passes the prefix check.
	 */
	ArrayList<PhoneVerify> phoneVerifys = new ArrayList<PhoneVerify>();
	private LoadingProgressDialog progressDialog;
	private PayResultReceiver receiver;

	private View.OnClickListener menuOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(MainActivity.intentFor(context));
		}
	};

	public static Intent intentFor(final Context context) {
		final IntentBuilder builder = new IntentBuilder(context, OnlinePayActivity.class);
		return builder.build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_online_pay);
		initView();
		initData();
	}

	@SuppressWarnings("deprecation")
	public void initView() {
		context = this;
		// Kept for onTouchEvent, which hides the soft keyboard when the user touches outside the
		// fields.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_home = (Button) findViewById(R.id.btn_home);
		tv_extra = (TextView) findViewById(R.id.tv_extra);
		btn_money1 = (Button) findViewById(R.id.btn_money1);
		btn_money2 = (Button) findViewById(R.id.btn_money2);
		btn_money3 = (Button) findViewById(R.id.btn_money3);
		btn_money4 = (Button) findViewById(R.id.btn_money4);
		btn_money5 = (Button) findViewById(R.id.btn_money5);
		btn_money6 = (Button) findViewById(R.id.btn_money6);
		sv_center = (ScrollView) findViewById(R.id.sv_center);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		tv_favorable_price = (TextView) findViewById(R.id.tv_favorable_price);
		et_affirm_phone = (EditText) findViewById(R.id.et_affirm_phone);
		et_phone = (EditText) findViewById(R.id.et_phone);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
		btn_pay.setOnClickListener(onClickListener);
		btn_money1.setOnClickListener(onClickListener);
		btn_money2.setOnClickListener(onClickListener);
		btn_money3.setOnClickListener(onClickListener);
		btn_money4.setOnClickListener(onClickListener);
		btn_money5.setOnClickListener(onClickListener);
		btn_money6.setOnClickListener(onClickListener);
		btn_home.setVisibility(Button.GONE);
		progressDialog = new LoadingProgressDialog(context);
		// Cancelable, so the user can dismiss the loading dialog with back while the two chained
		// requests run.
		progressDialog.setCancelable(true);
		tv_title.setText("在线支付");
		// Each instance hears the pay result until it is destroyed (onDestroy unregisters).
		IntentFilter intentFilter = new IntentFilter("com.unionpay.uppay.payResult");
		receiver = new PayResultReceiver();
		registerReceiver(receiver, intentFilter);
	}

	public void initData() {
		et_phone.setText(ConfigurationHelper.getPhone(context));
		// The rebate detail text is set only when haveFavorable is true; otherwise tv_extra keeps
		// its layout text.
		if (MyApplication.payfavorableDetail.haveFavorable) {
			tv_extra.setText(MyApplication.payfavorableDetail.favDetail);
		}
		moneyButtons.add(btn_money1);
		moneyButtons.add(btn_money2);
		moneyButtons.add(btn_money3);
		moneyButtons.add(btn_money4);
		moneyButtons.add(btn_money5);
		moneyButtons.add(btn_money6);

		// Only the phone list is requested here. The rebate list is requested from eventHandler
		// after this one answers, so the dialog shown next stays up across both requests and is
		// cancelled in the rebate branch.
		BaseRequest request = new PayPhoneListRequest(this, eventHandler);
		HashMap<String, Object> params = new HashMap<String, Object>();
		request.request(params);
		progressDialog.show();
		new FunctionTask(context).execute("006000");
	}

	android.view.View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_pay:
				// An empty check runs first, so the mismatch and prefix messages only appear for
				// filled-in fields.
				if (TextUtils.isEmpty(et_phone.getText().toString()) || TextUtils.isEmpty(et_affirm_phone.getText().toString())) {
					UIUtil.showMessageText(context, "充值手机号码不能为空!");
				}
				else {
					// Plain string equality with no trimming, so a trailing space in one field
					// counts as a mismatch.
					if (et_phone.getText().toString().equals(et_affirm_phone.getText().toString())) {
						boolean isRight = false;
						if (phoneVerifys != null) {
							// The loop never breaks; one matching prefix is enough. For example, a
							// prefix "130" accepts "13012345678".
							for (int i = 0; i < phoneVerifys.size(); i++) {
								String phone = phoneVerifys.get(i).prefix;
								String num = et_phone.getText().toString();
								if (num.startsWith(phone)) {
									isRight = true;
								}
							}
						}
						if (isRight) {
							if (payRebate != null) {
								Intent intent = new Intent();
								intent.setClass(context, AffirmPayActivity.class);
								intent.putExtra("payphone", et_phone.getText().toString());
								intent.putExtra("moneyId", payRebate.id);
								intent.putExtra("rechargeCash", payRebate.amount);
								intent.putExtra("rebate", payRebate.rebate);
								intent.putExtra("requestParam", AffirmPayActivity.REQUEST_RECHARGE);
								startActivity(intent);
							}
							else {
								UIUtil.showMessageText(context, "请选择充值金额!");
							}
						}
						else {
							UIUtil.showMessageText(context, "请输入正确的联通手机号码!");
						}
					}
					else {
						UIUtil.showMessageText(context, "两次输入的手机号码不一致!");
					}
				}
				break;
			case R.id.btn_money1:
			case R.id.btn_money2:
			case R.id.btn_money3:
			case R.id.btn_money4:
			case R.id.btn_money5:
			case R.id.btn_money6:
				// Every button is reset to the unpressed look first, so only the tapped button
				// ends up highlighted.
				for (int i = 0; i < moneyButtons.size(); i++) {
					moneyButtons.get(i).setBackgroundResource(R.drawable.btn_money);
					moneyButtons.get(i).setTextColor(0xff7e7e7e);
				}
				v.setBackgroundResource(R.drawable.btn_money_pressed);
				((Button) v).setTextColor(0xffffffff);
				// A button with no tag, which is every button before the rebate list has loaded,
				// is highlighted but leaves payRebate and the price text unchanged.
				if (v.getTag() != null) {
					payRebate = (PayRebate) v.getTag();
					// The discount is rebate × amount / 100 with two decimals. For example, rebate
					// 5 and amount 10000 give 500.0, shown as "500.00元".
					tv_favorable_price.setText(new DecimalFormat("#.00").format(payRebate.rebate * payRebate.amount / 100.0) + "元");
				}
				break;
			}
		}
	};

	private Handler eventHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// The rebate list is requested whether this response succeeded or not. On failure
			// phoneVerifys keeps its earlier value.
			case BaseRequest.REQUEST_PAY_PHONE_LIST:
				RequestResult requestResult = (RequestResult) msg.obj;
				if (requestResult.type == BaseRequest.STATUS1) {
					phoneVerifys = (ArrayList<PhoneVerify>) requestResult.data.get("phones");
				}
				else {
					UIUtil.showMessageText(OnlinePayActivity.this, requestResult.message);
				}
				BaseRequest request = new PayRebateListRequest(context, eventHandler);
				HashMap<String, Object> params = new HashMap<String, Object>();
				request.request(params);
				break;
			case BaseRequest.REQUEST_PAY_REBATE_LIST:
				requestResult = (RequestResult) msg.obj;
				// Closes the dialog opened in initData, now that the second of the two chained
				// requests has answered.
				progressDialog.cancel();
				if (requestResult.type == BaseRequest.STATUS1) {
					ArrayList<PayRebate> payRebates = (ArrayList<PayRebate>) requestResult.data.get("payRebate");
					int count = payRebates.size();
					// Only six amount buttons exist, so any rebates after the sixth are ignored.
					if (count > 6)
						count = 6;
					int i = 0;
					for (i = 0; i < count; i++) {
						PayRebate p = payRebates.get(i);
						// Amounts are shown divided by 100 and rounded. For example, amount 5000
						// is labelled "50元".
						moneyButtons.get(i).setText(Math.round(p.amount / 100.0) + "元");
						moneyButtons.get(i).setTag(p);
						moneyButtons.get(i).setVisibility(View.VISIBLE);
					}
					// j starts where the fill loop stopped, so unused buttons are hidden. For
					// example, 4 rebates hide btn_money5 and btn_money6.
					for (int j = i; j < 6; j++) {
						moneyButtons.get(j).setVisibility(View.GONE);
					}
				}
				else {
					// On a session timeout, loginAgain is given the original request; any other
					// failure just shows the server message.
					if (isSessionTimeout(requestResult.type)) {
						loginAgain(requestResult.request);
					}
					else {
						UIUtil.showMessageText(OnlinePayActivity.this, requestResult.message);
					}
				}
				break;
			}
		};
	};
	/**
	 * Builds the same confirm intent as the pay button but skips all of its checks, so payRebate
	 * must be non-null whenever a PAY message arrives.
	 */
	private Handler uiHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case PAY:
				Intent intent = new Intent();
				intent.setClass(context, AffirmPayActivity.class);
				intent.putExtra("payphone", et_phone.getText().toString());
				intent.putExtra("moneyId", payRebate.id);
				intent.putExtra("rechargeCash", payRebate.amount);
				intent.putExtra("rebate", payRebate.rebate);
				intent.putExtra("requestParam", AffirmPayActivity.REQUEST_RECHARGE);
				startActivity(intent);
				break;

			}
		};
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is handled, and only while some view holds focus; the event still goes
		// on to the superclass.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(sv_center.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Both the back button and the back key end here.
	 */
	public void close() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initView, so each instance removes its own
		// receiver.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is routed through close(), as the back button is.
		case KeyEvent.KEYCODE_BACK:
			close();
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class PayResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the three known values show a message; any other PayResult string is ignored.
			String payResult = intent.getStringExtra("PayResult");
			if (payResult.equals("success")) {
				UIUtil.showMessageText(context, "支付成功!");
			}
			else if (payResult.equals("fail")) {
				UIUtil.showMessageText(context, "支付失败!");
			}
			else if (payResult.equals("cancel")) {
				UIUtil.showMessageText(context, "支付取消!");
			}
		}
	}
}
