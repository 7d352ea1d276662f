/*
 * Shows one month's bill broken down by item. initData reads the selected month and a list of
 * months from the launching intent, labels the month tabs with the selected one highlighted, and
 * sends a detail request for that month. eventHandler receives the result, writes a coloured
 * heading with the phone number and month, and replaces the chart with a new PieView built from
 * the returned items. Tapping another month tab repeats the highlighting and the request using the
 * month stored in that tab's tag, and the progress dialog is shown before each request and
 * cancelled when its result arrives.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.BillDetailRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.model.BillDetail;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.SpannableStringUtil;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;
import com.android.liantong.view.PieView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：话费详单
 */

public class BillDetailActivity extends BaseActivity{
	
	private TextView tv_content, tv_title;
	private Button backBtn;
	private TextView tv_month1, tv_month2, tv_month3;
	/**
	 * Tab views in fixed order, so months[i] is shown on tab i; filled in initData from views
	 * found in initView.
	 */
	private ArrayList<TextView> monthTextViews = new ArrayList<TextView>();
	/**
	 * Taken from the "months" extra and read again by monthOnClickListener on every tap.
	 */
	private String[] months;
	
	Context context;
	private ScrollView sv_chart;
	private LoadingProgressDialog progressDialog;
	
	/**
	 * Carries no extras; BillManageActivity starts this screen with its own intent holding the
	 * "month" and "months" extras that initData reads.
	 */
	public static Intent intentFor(Context context) {
		return new IntentBuilder(context, BillDetailActivity.class).build();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.layout_bill_detail);
		// initView must run first, because initData uses the tab views and the progress dialog it
		// creates.
		this.initView();
		this.initData();
	}
	
	public void initView(){
		context = this;
		backBtn = (Button)findViewById(R.id.backBtn);
		tv_month1 = (TextView)findViewById(R.id.tv_month1);
		tv_month2 = (TextView)findViewById(R.id.tv_month2);
		tv_month3 = (TextView)findViewById(R.id.tv_month3);
		
		tv_content = (TextView)findViewById(R.id.tv_content);
		tv_title = (TextView)findViewById(R.id.tv_title);
		
		sv_chart = (ScrollView)findViewById(R.id.sv_chart);
		
		tv_title.setText("话费管家");
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		progressDialog = new LoadingProgressDialog(context);
		// Cancelable, so the user can dismiss the dialog while a request is still pending.
		progressDialog.setCancelable(true);
	}
	
	public void initData(){
		progressDialog.show();
		
		monthTextViews.add(tv_month1);
		monthTextViews.add(tv_month2);
		monthTextViews.add(tv_month3);
		
		String month = this.getIntent().getStringExtra("month");
		this.months = this.getIntent().getStringArrayExtra("months");
		
		// For each month, the tab whose text equals the requested month gets the highlight colour
		// and the others get the plain one.
		for(int i = 0; i < months.length; i++){
			String temp = months[i];
			TextView tv_month = monthTextViews.get(i);
			tv_month.setText(temp);
			if (temp.equals(month)) {
				tv_month.setTextColor(-2338047);
			}else {
				tv_month.setTextColor(0xff808080);
			}
			// The month string is kept as the tag so the shared click listener can tell which tab
			// was tapped.
			tv_month.setTag(temp);
			tv_month.setOnClickListener(monthOnClickListener);
		}
		
		System.out.println("---"+month);
		// The response comes back to eventHandler as a REQUEST_BILL_DETAIL message.
		BaseRequest request = new BillDetailRequest(context, eventHandler);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("month", month);
		request.request(params);
	}
	
	private View.OnClickListener monthOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String month = v.getTag().toString();
			for(int i = 0; i < months.length; i++){
				String temp = months[i];
				TextView tv_month = monthTextViews.get(i);
				tv_month.setText(temp);
				// This colour is always overwritten by one of the two branches below.
				tv_month.setTextColor(R.color.grey);
				if (temp.equals(month)) {
					tv_month.setTextColor(-2338047);
				}else {
					tv_month.setTextColor(0xff808080);
				}
			}
			
			progressDialog.show();
			BaseRequest request = new BillDetailRequest(context, eventHandler);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("month", month);
			request.request(params);
		}
	};
	
	/**
	 * Both arrays are passed to PieView together with the item values, in this order.
	 */
	int[] fill_colors = new int[] {
			-9722574, -12285238, -1676493, -7718912, -20420
	};
	
	int[] shade_colors = new int[] {
			-9722574, -12285238, -1676493, -7718912, -20420
	};
	
	//消息处理
		private Handler eventHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				// super.dispatchMessage runs first, so any handleMessage and callback logic still
				// runs before the switch.
				super.dispatchMessage(msg);
				switch (msg.what) {
				//账单查询
				case BaseRequest.REQUEST_BILL_DETAIL:
					RequestResult requestResult = (RequestResult)msg.obj;
					
					progressDialog.cancel();
					
					// On STATUS1 the data map must hold "phone", "month" and "billDetail"; a
					// missing key throws when toString is called on it.
					if (requestResult.type == BaseRequest.STATUS1){
						String phone = requestResult.data.get("phone").toString();
						String month = requestResult.data.get("month").toString();
						ArrayList<BillDetail> billDetails = (ArrayList<BillDetail>)requestResult.data.get("billDetail");
						
						// Three parallel arrays indexed like billDetails; for example, two items
						// give arrays of length 2, with values[0], names[0] and stringValues[0]
						// from the first item.
						float[] values = new float[billDetails.size()];
						String[] names = new String[billDetails.size()];
						String[] stringValues = new String[billDetails.size()];
						
						for(int i = 0; i < billDetails.size(); i++){
							values[i] = billDetails.get(i).value;
							names[i] = billDetails.get(i).item;
							stringValues[i] = billDetails.get(i).stringValue;
						}
						
						// Each text piece is paired with the colour at the same index, so only the
						// phone number gets the highlight colour.
						String[] contents = {"尊敬的用户，您的号码：", phone, "\n在"+month+"消费如下："};
						//设置颜色
						int[] colors = new int[]{0xff808080, -2338047, 0xff808080};
						SpannableStringUtil.setTextViewColorString(tv_content, contents, colors);
						
						//饼状图
						sv_chart.removeAllViews();
						PieView pieView = new PieView(context, fill_colors, shade_colors, values, names, stringValues);
		        		LinearLayout layout_chart = new LinearLayout(context);
		        		layout_chart.addView(pieView);
		        		sv_chart.addView(layout_chart);
					} 
					else if (!isSessionTimeout(requestResult.type)) {
						UIUtil.showMessageText(context, requestResult.message);
					}else{
						loginAgain(requestResult.request);
					}
					break;
				}
			}
		};
	
}
