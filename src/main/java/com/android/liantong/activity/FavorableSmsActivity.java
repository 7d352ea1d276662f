/*
 * Lists the SMS offers from the intent extras "title" and "smsLists" in the same row layout and
 * lets the user pick one. After a confirmation dialog it sends the chosen offer's text to that
 * offer's number. Confirming posts FAVORABLE_SEND_SMS to uiHandler. The handler swaps the buttons
 * for a loading view and calls SmsManager with pending intents for the send and delivery actions.
 * Two receivers, registered in initView and unregistered in onDestroy, react to those broadcasts
 * and set the activity result. smsList holds the current selection and is read by the handler and
 * both receivers.
 */
package com.android.liantong.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.liantong.dialog.CommonDialog;
import com.android.liantong.model.SmsList;
import com.android.liantong.utils.ConfigurationHelper;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;
import com.android.liantong.view.LoadingView;
import com.android.liantong.view.MarqueeText;

import java.util.ArrayList;

public class FavorableSmsActivity extends BaseActivity{
    /**
     * These action strings are used both to build the PendingIntents and in the receivers'
     * filters, so the two uses must match for the broadcasts to arrive.
     */
    private static String sendAction="com.android.liantong.sendAction";
    private static String deliveryAction="com.android.liantong.deliveryAction";		
	/**
	 * The what code that uiHandler acts on; any other code is ignored.
	 */
	private static final int FAVORABLE_SEND_SMS = 1;
	Context context;
	private TextView tv_title,tv_favorable_name,tv_hint;
	private LinearLayout layout_option,layout_center,layout_buttom;	
	private LoadingView layout_loading;
	private Button btn_back,btn_home,btn_sure,btn_cancel;
	
	/**
	 * Created with the activity but only registered in initView.
	 */
	private SendReceiver sendReceiver=new SendReceiver();			
	private DeliveryReceiver deliveryReceiver = new DeliveryReceiver();

	private SmsList smsList;
	private LoadingProgressDialog progressDialog; 	
	
	private int resultCode = FavorableDetailActivity.FAVORABLE_RESULT_CANCEL;
	
	/**
	 * Checks the radio button in the row whose text (child 0) was tapped, unchecks the rest and
	 * takes that row's SmsList as the selection.
	 */
	private View.OnClickListener tvOnClickListener = new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			for (int i = 0; i < layout_option.getChildCount(); i++) {				
				LinearLayout layout = (LinearLayout)layout_option.getChildAt(i);
				RadioButton rb = (RadioButton)layout.getChildAt(1);				
				if(layout.getChildAt(0).equals(v)){					
					rb.setChecked(true);
					smsList=(SmsList) rb.getTag();		
				}else{					
					rb.setChecked(false);
				}
			}					
		}
	};
	
	/**
	 * The rows do not share a RadioGroup, so every radio button is unchecked by hand before the
	 * tapped one is checked and its tag stored.
	 */
	private View.OnClickListener cbOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			for (int i = 0; i < layout_option.getChildCount(); i++) {				
				LinearLayout layout = (LinearLayout)layout_option.getChildAt(i);
				for (int j = 0; j < layout.getChildCount(); j++) {
					if(layout.getChildAt(j) instanceof RadioButton){
						((RadioButton)layout.getChildAt(j)).setChecked(false);
					}					
				}
			}			
			((RadioButton)v).setChecked(true);
			smsList=(SmsList) v.getTag();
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
				FavorableSmsActivity.class);
		return builder.build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}
	
	public void initView(){
		context = this;
		setContentView(R.layout.layout_favorable_option);
		
		tv_title=(TextView) findViewById(R.id.tv_title);
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_home=(Button)findViewById(R.id.btn_home);
		btn_sure=(Button) findViewById(R.id.btn_sure);
		btn_cancel=(Button) findViewById(R.id.btn_cancel);		

		layout_option = (LinearLayout) findViewById(R.id.layout_option);
		layout_center=(LinearLayout) findViewById(R.id.layout_center);
		layout_buttom=(LinearLayout) findViewById(R.id.layout_buttom);
		layout_loading = (LoadingView) findViewById(R.id.layout_loading);
		
		tv_favorable_name=(TextView) findViewById(R.id.tv_favorable_name);
		tv_hint=(TextView) findViewById(R.id.tv_hint);
		
		btn_home.setVisibility(View.GONE);
		
		btn_home.setOnClickListener(menuOnClickListener);
		btn_cancel.setOnClickListener(btnOnClickListener);
		btn_sure.setOnClickListener(btnOnClickListener);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				finish();
			}
		});		
		
		// Overrides the btnOnClickListener assigned to btn_cancel above, so cancel just finishes.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_title.setText("活动选项");
		
		progressDialog = new LoadingProgressDialog(context);
		progressDialog.setCancelable(true);
		
		IntentFilter sendFilter = new IntentFilter();
		sendFilter.addAction(sendAction);
		context.registerReceiver(sendReceiver, sendFilter);
		
		IntentFilter deliveryFilter = new IntentFilter();
		deliveryFilter.addAction(deliveryAction);
		context.registerReceiver(deliveryReceiver, deliveryFilter);
	}
	
	@SuppressWarnings("unchecked")
	public void initData() {
		String title = getIntent().getStringExtra("title");
		tv_favorable_name.setText(title);
		// The hint is hidden only when get3GSign returns 1 and shown for every other value.
		if(ConfigurationHelper.get3GSign(context) == 1){
			tv_hint.setVisibility(View.GONE);
		}else{
			tv_hint.setVisibility(View.VISIBLE);
		}
		// The caller must supply "smsLists"; it is iterated without a null check.
		ArrayList<SmsList> smsLists = getIntent().getParcelableArrayListExtra("smsLists");
		addOptionLayout(smsLists);
	}

	public void addOptionLayout(ArrayList<SmsList> smsLists) {
		for (int i = 0; i < smsLists.size(); i++) {
			SmsList smsList = smsLists.get(i);
			LinearLayout singleLayout = new LinearLayout(context);
			int fontPadding = (int) context.getResources().getDimension(R.dimen.favorable_option_font_padding);
			singleLayout.setBackgroundResource(R.drawable.btn_setting_list_default);
			singleLayout.setOrientation(LinearLayout.HORIZONTAL);
			singleLayout.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams singleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			singleParams.setMargins(0, 0, 0, 15);
			
			MarqueeText tv_detail = new MarqueeText(context);
			tv_detail.setEllipsize(TextUtils.TruncateAt.MARQUEE);			
			LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,1);
			tv_detail.setSingleLine(true);			
			tv_detail.setTextColor(0xff7a6f5e);
			tv_detail.setText(smsList.detail_content);
			tv_detail.setPadding(fontPadding, fontPadding, fontPadding, fontPadding);
			
			tv_detail.setOnClickListener(tvOnClickListener);
			// 11 dp is converted to pixels and then passed as sp; on a density of 1.5 that yields
			// 16 after truncation, so the text is 16 sp.
			float fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics());
			tv_detail.setTextSize(fontSize);
			singleLayout.addView(tv_detail,detailParams);
			
			RadioButton rb = new RadioButton(context);
			LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,5);
			rb.setButtonDrawable(R.drawable.rb_favorable_option);
			rb.setTag(smsList);
			rb.setOnClickListener(cbOnClickListener);
			singleLayout.addView(rb,cbParams);
			
			layout_option.addView(singleLayout,singleParams);
		}
	}
	
	/**
	 * Created on the main thread at field initialisation, so its messages run on the UI thread.
	 * The work is done in dispatchMessage after the super call rather than in handleMessage.
	 */
	private Handler uiHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case FAVORABLE_SEND_SMS:
				// The buttons are hidden while sending so that the user cannot confirm again
				// mid-send.
				layout_buttom.setVisibility(View.GONE);
				layout_center.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				layout_loading.showLoading("请稍等正在发送短信...");
				String address = smsList.sms_phone;
				String message = smsList.sms_content;				
				SmsManager smsManager = SmsManager.getDefault();
				try {
					// Request code 0 and flags 0 mean repeated sends reuse the same PendingIntent
					// for each action.
					PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, new Intent(sendAction), 0);
					PendingIntent deliveryIntent = PendingIntent.getBroadcast(context, 0, new Intent(deliveryAction), 0);	
					// A null service center address makes SmsManager use the default one; one
					// broadcast comes back for the sent status and another for delivery.
					smsManager.sendTextMessage(address, null, message,sentIntent,deliveryIntent);
				} catch (Exception e) {
					layout_buttom.setVisibility(View.VISIBLE);
					layout_center.setVisibility(View.VISIBLE);
					layout_loading.setVisibility(View.GONE);
					UIUtil.showMessageText(context, "短信信息配置有误，发送失败");
					e.printStackTrace();
				}
				break;
			}			
		};		
	};
	
	/**
	 * Confirmation shows the offer's detail_msg; only when the dialog's Runnable runs is the send
	 * message posted. The handler reads smsList, not msg.obj.
	 */
	View.OnClickListener btnOnClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_sure:
				if(smsList==null){
					UIUtil.showMessageText(context, "您还没选择一项活动参与");
					return;
				}else{
					// smsList is non-null here, so the handler can read sms_phone and sms_content
					// without a check.
					CommonDialog.AlertDialog(context, "请您再次确认", smsList.detail_msg+"\n备注：此信息以短信发送", new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = FAVORABLE_SEND_SMS;		
							msg.obj = ConfigurationHelper.getPhone(context);
							uiHandler.sendMessage(msg);							
						}
					}, null).show();
				}
				break;
			}						
		}
	};
	
	@Override
	protected void onDestroy() {
		// This pairs with the registration in initView; both receivers must be unregistered before
		// the activity is destroyed.
		context.unregisterReceiver(sendReceiver);
		context.unregisterReceiver(deliveryReceiver);
		super.onDestroy();
	}
	
	/*
	 * 此广播只说明发送成功  并不说明先关人员  成功接收
	 */
	class SendReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// getResultCode holds the status SmsManager attached to sentIntent; RESULT_OK means
			// the message left the device. On RESULT_OK the offer id is returned as success and
			// the activity finishes without waiting for delivery.
			if(getResultCode() ==Activity.RESULT_OK){
				layout_loading.showLoading("短信发送成功，正在等对方("+smsList.sms_phone+")应答，请稍等...");
				Intent data = new Intent();
				data.putExtra("detailId", smsList.id);
				FavorableSmsActivity.this.setResult(FavorableDetailActivity.FAVORABLE_RESULT_SUCCESS, data);
				finish();
			}else{
				UIUtil.showMessageText(context, "短信发送失败");
				layout_buttom.setVisibility(View.VISIBLE);
				layout_center.setVisibility(View.VISIBLE);
				layout_loading.setVisibility(View.GONE);
			}
		}
	}
	
	/*
	 * 真正接收到短信状态才会返回此广播的回执
	 */
	class DeliveryReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {						
			// RESULT_OK here reports the recipient's delivery receipt and also returns success
			// with detailId; otherwise the result becomes failure.
			if(getResultCode() ==Activity.RESULT_OK){
				UIUtil.showMessageText(context, smsList.sms_phone+"接收成功");
				Intent data = new Intent();
				data.putExtra("detailId", smsList.id);
				FavorableSmsActivity.this.setResult(FavorableDetailActivity.FAVORABLE_RESULT_SUCCESS, data);
				finish();
			}else{
				UIUtil.showMessageText(context, smsList.sms_phone+"接收失败");	
				FavorableSmsActivity.this.setResult(FavorableDetailActivity.FAVORABLE_RESULT_FAILURE);
			}						
			// Runs after either branch, so a failed delivery also closes the screen with the
			// failure result.
			finish();			
		}
	}		
	
	/**
	 * run(String) posts the same FAVORABLE_SEND_SMS message with the phone as obj; the no-argument
	 * run does nothing.
	 */
	public class FavorableOrderRunnable implements Runnable{
		@Override
		public void run() {
		}

		public void run(String phone) {
			Message msg = new Message();
			msg.what = FAVORABLE_SEND_SMS;		
			msg.obj = phone;
			uiHandler.sendMessage(msg);
		}
	}
}
