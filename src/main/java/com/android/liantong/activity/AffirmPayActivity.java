/*
 * Shows the order confirmation for a phone recharge and passes the confirmed order to the UnionPay
 * payment task. onCreate runs BaseActivity's setup first, then binds the views. initData reads the
 * recharge details from the launching Intent, works out the amount to charge and sends a
 * PayOrderDetailRequest. The reply arrives on eventHandler, which swaps the loading view for the
 * order panel, fills in the fields and stores orderDetail. The pay button later hands orderDetail
 * to InitTask.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.PayOrderDetailRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.model.CupMobile;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;
import com.android.liantong.view.LoadingView;
import com.unionpay.utils.InitTask;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 确认支付界面
 */
public class AffirmPayActivity extends BaseActivity {

	/** View */
	Button btn_back, btn_home, btn_cancel_pay, btn_union_pay;
	TextView tv_title, tv_order_id, tv_recharge_phone, tv_recharge_cash;
	TextView tv_order_time, tv_real_pay, tv_promp;

	private LinearLayout layout_center;
	private LoadingView layout_loading;

	/** Data */
	private String orderDetail;
	/**
	 * Read from the Intent and sent to the server only when requestParam is REQUEST_OPTION;
	 * otherwise it stays null.
	 */
	public String publicId;

	/** Context */
	Context context;

	private LoadingProgressDialog progressDialog;
	String payphone = ""; // 手机号码
	/**
	 * Amounts are in hundredths of a yuan: the screen divides them by 100 before showing them.
	 */
	Double rechargeCash; // 充值金额
	Double realPay; // 实际支付金额
	/**
	 * Any value other than REQUEST_OPTION behaves like REQUEST_RECHARGE, so publicId is neither
	 * read nor sent.
	 */
	int requestParam = 0; // 请求参数（REQUEST_RECHARGE 或 REQUEST_OPTION）
	public final static int REQUEST_RECHARGE = 0;
	public final static int REQUEST_OPTION = 1;

	/**
	 * Callers add the extras initData reads: payphone, rechargeCash, moneyId, rebate, requestParam
	 * and, for REQUEST_OPTION, publicId.
	 */
	public static Intent intentFor(Context context) {
		return new IntentBuilder(context, AffirmPayActivity.class).build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// BaseActivity.onCreate runs its initViews and initDatas here, setting context and
		// creating the re-login dialog before this screen's own setup.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_affirm_pay);
		initView();
		initData();
	}

	public void initView() {
		context = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_home = (Button) findViewById(R.id.btn_home);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_cancel_pay = (Button) findViewById(R.id.btn_cancel_pay);
		btn_union_pay = (Button) findViewById(R.id.btn_union_pay);

		layout_center = (LinearLayout) findViewById(R.id.layout_center);
		layout_loading = (LoadingView) findViewById(R.id.layout_loading);

		tv_promp = (TextView) findViewById(R.id.tv_promp);
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_recharge_phone = (TextView) findViewById(R.id.tv_recharge_phone);
		tv_recharge_cash = (TextView) findViewById(R.id.tv_recharge_cash);
		tv_real_pay = (TextView) findViewById(R.id.tv_real_pay);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AffirmPayActivity.this.finish();
			}
		});
		btn_cancel_pay.setOnClickListener(onClickListener);
		btn_union_pay.setOnClickListener(onClickListener);
		btn_home.setOnClickListener(menuOnClickListener);

		progressDialog = new LoadingProgressDialog(context);
		progressDialog.setCancelable(true);
		tv_title.setText("确认支付");
	}

	public void initData() {
		// The order panel stays hidden until eventHandler receives the order-detail reply.
		layout_loading.showLoading("正在生成订单信息，请稍候...");
		layout_center.setVisibility(View.GONE);
		/** Intent */
		payphone = getIntent().getStringExtra("payphone");
		rechargeCash = getIntent().getDoubleExtra("rechargeCash", 0);
		String moneyId = getIntent().getStringExtra("moneyId");
		// Missing number extras default to 0, so a missing rebate makes realPay 0 and the request
		// asks for 0.
		Double rebate = getIntent().getDoubleExtra("rebate", 0);
		requestParam = getIntent().getIntExtra("requestParam", 0);

		if (requestParam == REQUEST_OPTION) {
			publicId = getIntent().getStringExtra("publicId");
		}

		/** Calculate */
		realPay = rechargeCash * rebate;

		/** Request */
		BaseRequest request = new PayOrderDetailRequest(this, eventHandler);

		// The amount sent is realPay rounded to whole hundredths, as a Long: rechargeCash 5000
		// with rebate 0.98 gives 4900.0, sent as 4900.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("moneyId", moneyId);
		params.put("payphone", payphone);
		params.put("amount", Math.round(realPay));
		params.put("terminalOS", "Android");

		if (requestParam == REQUEST_OPTION) {
			params.put("publicId", publicId);
		}

		// The reply comes back on eventHandler with what set to REQUEST_PAY_ORDER_DETAIL.
		request.request(params);
	}

	private View.OnClickListener menuOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(MainActivity.intentFor(context));
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_union_pay:
				// orderDetail is set only by a successful reply, so a tap before that passes null
				// to InitTask.
				InitTask task = new InitTask(AffirmPayActivity.this);
				task.execute(orderDetail);
				break;
			case R.id.btn_cancel_pay:
				AffirmPayActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};

	private Handler eventHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case BaseRequest.REQUEST_PAY_ORDER_DETAIL:
				RequestResult requestResult = (RequestResult) msg.obj;
				// The panel is shown and the loading view hidden for both success and failure; on
				// failure the fields keep their layout defaults.
				layout_center.setVisibility(View.VISIBLE);
				layout_loading.setVisibility(View.GONE);
				if (requestResult.type == BaseRequest.STATUS1) {
					CupMobile cupMobile = (CupMobile) requestResult.data
							.get("cupMobile");
					orderDetail = requestResult.data.get("orderDetail")
							.toString();

					String promptMsg = requestResult.data.get("promptMsg")
							.toString();
					if (TextUtils.isEmpty(promptMsg)) {
						// Default prompt used when the server sends an empty promptMsg.
						tv_promp.setText("1、发票可到附近营业厅领取\n2、手机支付所支持的银行列表请在后面银联第2个页面中查看");
					} else {
						tv_promp.setText(promptMsg);
					}

					tv_order_id.setText(cupMobile.orderId);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// The order time shown is the device clock when the reply arrives, not a value
					// from the response.
					Date d1 = new Date(System.currentTimeMillis());
					String submitTime = sdf.format(d1);
					tv_order_time.setText(submitTime);

					// "#.00" always prints two decimals: transAmount 4900 shows "49.00", but 50
					// shows ".50" with no leading zero.
					tv_real_pay.setText(new StringBuilder().append(
							new DecimalFormat("#.00").format(cupMobile.transAmount / 100.0)).append("元")
							.toString());

					// "#" rounds to whole yuan with DecimalFormat's default half-even rounding:
					// 5050 gives 50.5, shown as "50".
					tv_recharge_cash.setText(new StringBuilder().append(
							new DecimalFormat("#").format(rechargeCash / 100.0))
							.append("元").toString());
					tv_recharge_phone.setText(payphone);

				} else {
					// On failure the server's message is shown, and orderDetail keeps whatever
					// value it had before.
					UIUtil.showMessageText(AffirmPayActivity.this,
							requestResult.message);
				}
				break;

			default:
				break;
			}
		}
	};
}
