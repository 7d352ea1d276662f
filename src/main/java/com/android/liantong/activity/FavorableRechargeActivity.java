/*
 * Shows the recharge offers passed in the launching intent ("title" and "billLists") as a list of
 * rows and lets the user pick exactly one. Confirming starts AffirmPayActivity with the phone
 * number and the chosen offer's moneyId and amount. Each row is a horizontal LinearLayout whose
 * child 0 is the text and child 1 is a radio button tagged with its BillList; both click listeners
 * depend on that order to keep a single selection in billList. A receiver registered in initView
 * and unregistered in onDestroy turns the payment-result broadcast into this activity's result for
 * its caller.
 */
package com.android.liantong.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.liantong.model.BillList;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;
import com.android.liantong.view.MarqueeText;
import com.unionpay.utils.UPPayUtils;

import java.util.ArrayList;

public class FavorableRechargeActivity extends BaseActivity {
	Context context;
	private TextView tv_title, tv_favorable_name, tv_hint;
	private LinearLayout layout_option;
	private Button btn_back, btn_home, btn_sure, btn_cancel;

	private PayResultReceiver receiver;

	private BillList billList;
	private LoadingProgressDialog progressDialog;

	private int resultCode = FavorableDetailActivity.FAVORABLE_RESULT_CANCEL;

	/**
	 * Tapping a row's text checks that row's radio button and unchecks all the others, then takes
	 * the row's tagged BillList as the selection; it finds the row by comparing v with child 0 of
	 * each row.
	 */
	private View.OnClickListener tvOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < layout_option.getChildCount(); i++) {
				LinearLayout layout = (LinearLayout) layout_option.getChildAt(i);
				RadioButton rb = (RadioButton) layout.getChildAt(1);
				if (layout.getChildAt(0).equals(v)) {
					rb.setChecked(true);
					billList = (BillList) rb.getTag();
				} else {
					rb.setChecked(false);
				}
			}
		}
	};

	/**
	 * The radio buttons sit in separate parent layouts rather than one RadioGroup, so Android does
	 * not uncheck the others; this clears every radio button in every row before checking the
	 * tapped one.
	 */
	private View.OnClickListener cbOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < layout_option.getChildCount(); i++) {
				LinearLayout layout = (LinearLayout) layout_option
						.getChildAt(i);
				for (int j = 0; j < layout.getChildCount(); j++) {
					if (layout.getChildAt(j) instanceof RadioButton) {
						((RadioButton) layout.getChildAt(j)).setChecked(false);
					}
				}
			}
			((RadioButton) v).setChecked(true);
			billList = (BillList) v.getTag();
		}
	};

	private View.OnClickListener menuOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(MainActivity.intentFor(context));
		}
	};

	public static Intent intentFor(Context context) {
		IntentBuilder builder = new IntentBuilder(context,
				FavorableRechargeActivity.class);
		return builder.build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because it sets context and layout_option, which
		// addOptionLayout uses.
		initView();
		initData();
	}

	public void initView() {
		context = this;
		setContentView(R.layout.layout_favorable_option);

		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_home = (Button) findViewById(R.id.btn_home);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		layout_option = (LinearLayout) findViewById(R.id.layout_option);

		tv_favorable_name = (TextView) findViewById(R.id.tv_favorable_name);
		tv_hint = (TextView) findViewById(R.id.tv_hint);

		btn_home.setVisibility(View.GONE);

		btn_home.setOnClickListener(menuOnClickListener);
		btn_cancel.setOnClickListener(btnOnClickListener);
		btn_sure.setOnClickListener(btnOnClickListener);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		// This replaces the btnOnClickListener set on btn_cancel above, so cancel only closes the
		// screen.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		tv_title.setText("活动选项");

		progressDialog = new LoadingProgressDialog(context);
		progressDialog.setCancelable(true);

		// 监听银联支付结果广播
		IntentFilter filter = new IntentFilter("com.unionpay.uppay.payResult");
		receiver = new PayResultReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired or
		// onDestroy will fail to unregister.
		registerReceiver(receiver, filter);
	}

	public void initData() {
		String title = getIntent().getStringExtra("title");
		tv_favorable_name.setText(title);
		// The caller must supply "billLists"; addOptionLayout iterates it without a null check.
		ArrayList<BillList> billLists = getIntent().getParcelableArrayListExtra("billLists");
		addOptionLayout(billLists);
	}

	/**
	 * Rows are added in list order, each as text at index 0 and radio button at index 1, which is
	 * the layout both selection listeners expect.
	 */
	public void addOptionLayout(ArrayList<BillList> billLists) {
		for (int i = 0; i < billLists.size(); i++) {
			BillList billList = billLists.get(i);
			LinearLayout singleLayout = new LinearLayout(context);
			int fontPadding = (int) context.getResources().getDimension(
					R.dimen.favorable_option_font_padding);
			singleLayout.setBackgroundResource(R.drawable.btn_setting_list_default);
			singleLayout.setOrientation(LinearLayout.HORIZONTAL);
			singleLayout.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams singleParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// setMargins takes raw pixels, so rows are 15 px apart whatever the screen density.
			singleParams.setMargins(0, 0, 0, 15);

			MarqueeText tv_detail = new MarqueeText(context);
			tv_detail.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			tv_detail.setSingleLine(true);
			tv_detail.setTextColor(0xff7a6f5e);
			tv_detail.setText(billList.bill_content);
			tv_detail.setPadding(fontPadding, fontPadding, fontPadding,
					fontPadding);

			tv_detail.setOnClickListener(tvOnClickListener);
			// applyDimension converts 11 dp to pixels, and setTextSize(float) then reads that
			// number as sp; on a density of 2.0 this gives 22, so the text is drawn at 22 sp.
			float fontSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 11, getResources()
							.getDisplayMetrics());
			tv_detail.setTextSize(fontSize);
			singleLayout.addView(tv_detail, detailParams);

			RadioButton rb = new RadioButton(context);
			LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 5);
			rb.setButtonDrawable(R.drawable.rb_favorable_option);
			rb.setTag(billList);
			rb.setOnClickListener(cbOnClickListener);
			singleLayout.addView(rb, cbParams);

			layout_option.addView(singleLayout, singleParams);
		}
	}

	/**
	 * Only btn_sure is handled; a null billList means no row has been tapped yet, so a prompt is
	 * shown and nothing starts.
	 */
	View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_sure:
				if (billList == null) {
					UIUtil.showMessageText(context,"您还没选择一项活动参与");
					return;
				}
				Intent intent = new Intent();
				intent.setClass(context, AffirmPayActivity.class);
				intent.putExtra("payphone", ConfigurationHelper.getPhone(context));
				intent.putExtra("moneyId", billList.moneyId);
				intent.putExtra("rechargeCash", billList.amount);
				startActivity(intent);
				break;
			}
		}
	};

	public void close() {
		finish();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is routed through close and consumed, so the default back handling never runs.
		case KeyEvent.KEYCODE_BACK:
			close();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * @ClassName: PayResultReceiver
	 * @Description: 支付处理结果广播接收接口
	 */
	public class PayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the values "success", "fail" and "cancel" change the result; any other value is
			// ignored.
			String payResult = intent.getStringExtra("PayResult");
			if (payResult.equals("success")) {
				Intent data = new Intent();
				data.putExtra("detailId", billList.id);
				// The result and detailId are set before close so that the caller receives them
				// when this activity finishes.
				FavorableRechargeActivity.this.setResult(FavorableDetailActivity.FAVORABLE_RESULT_SUCCESS,data);
				close();
				UIUtil.showMessageText(context, "支付成功!");
			} else if (payResult.equals("fail")) {
				// On failure or cancel the screen stays open, so the user can pick again; the last
				// setResult call wins.
				FavorableRechargeActivity.this.setResult(FavorableDetailActivity.FAVORABLE_RESULT_FAILURE);
				UIUtil.showMessageText(context, "支付失败!");
			} else if (payResult.equals("cancel")) {
				FavorableRechargeActivity.this.setResult(FavorableDetailActivity.FAVORABLE_RESULT_CANCEL);
				UIUtil.showMessageText(context, "支付取消!");
			}
		}

		/**
		 * Shows a one-button alert through UPPayUtils whose button only dismisses the dialog.
		 */
		public void showResultDialog(String msg, Context context) {
			DialogInterface.OnClickListener clickedOk = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog instanceof AlertDialog) {
						dialog.dismiss();
					}
				}
			};

			UPPayUtils.showAlertDlg(context, null, msg, "确定", clickedOk, null,
					null);
		}
	}
}
