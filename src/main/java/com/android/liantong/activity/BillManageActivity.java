/*
 * Builds a bill-history page inside the base class's sliding menu and lets the user subscribe an
 * email address to electronic bills. initData shows a progress dialog, requests the bill list and
 * runs a FunctionTask, and eventHandler turns the list result into the subscription views and a
 * ColumnView chart. Tapping a column opens BillDetailActivity for that month, passing along every
 * month. The order button opens an email input dialog, and the entered address goes through
 * OrderRunnable to uiHandler, which sends an order request whose result also returns to
 * eventHandler. btn_order's tag holds the subscription status, 1 or 2, between these steps.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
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
import com.android.liantong.dialog.CommonDialog;
import com.android.liantong.function.FunctionTask;
import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.BillListRequest;
import com.android.liantong.http.BillPaperOrderRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.model.Bill;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.ColumnView;
import com.android.liantong.view.LoadingProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：资金管家
 */

public class BillManageActivity extends BaseBillManageActivity {   	
    /**
     * The what code uiHandler looks for; it lives on uiHandler, so it cannot clash with the
     * BaseRequest codes handled by eventHandler.
     */
    private static final int BILL_ORDER = 1;  
    
    private Button menuBtn,btnOrderBtn;  
	/**
	 * Left placeholder and page layout, passed in this order to scrollView.initViews.
	 */
	private View[] children;//存放滑动菜单的视图
	
	private View layoutBillManage;
	
	private RelativeLayout layout_slide_hint;
	private LinearLayout layout_chart, layout_email;
	
	private TextView tv_title;
	private Button btn_back;
	private Button btn_order;
	
	/**
	 * Last email the server confirmed, shown again when a change request is reported as not
	 * applied.
	 */
	private String currentEmail;
	private TextView tv_email, tv_email_label1;
	
	/**
	 * Empty until the first list result; the column click listener reads this field at click time,
	 * so it always sends the latest list.
	 */
	private String[] months = {};
	
	Context context;
	private LoadingProgressDialog progressDialog;
	/**
	 * Server-supplied text from the list result, passed to the email dialog.
	 */
	private String promptMsg;
    
    public static Intent intentFor(Context context) {
		return new IntentBuilder(context, BillManageActivity.class).build();
	}
    
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);  
		initView();
		initData();
    }
    
    //初始化布局元素
    public void initView(){
    	context = this;

		// The page is inflated by hand with the base class's inflater so it can be placed in the
		// sliding view instead of being set as the content view.
		layoutBillManage = inflater.inflate(R.layout.layout_bill_manage, null);  
		menuBtn = (Button) layoutBillManage.findViewById(R.id.menuBtn);  
		layout_slide_hint=(RelativeLayout) layoutBillManage.findViewById(R.id.layout_slide_hint);
		
		menuBtn.setOnClickListener(onBaseClickListener);//给菜单键加监听
		
		layout_chart = (LinearLayout)layoutBillManage.findViewById(R.id.layout_chart);
		layout_email = (LinearLayout)layoutBillManage.findViewById(R.id.layout_email);
    	tv_title = (TextView)layoutBillManage.findViewById(R.id.tv_title);
    	
    	btn_back = (Button)layoutBillManage.findViewById(R.id.backBtn);
    	btn_back.setOnClickListener(backClickListener);
    	
    	tv_email = (TextView)layoutBillManage.findViewById(R.id.tv_email);
    	tv_email_label1 = (TextView)layoutBillManage.findViewById(R.id.tv_email_label1);
    	btn_order = (Button)layoutBillManage.findViewById(R.id.btn_order);
		 
		// Marks entry 1 of the base class's menu list as pressed.
		menuListAdapter.setPressedId(1);//列表项中，该项设为选中状态
		
		//设置滑动窗口包含视图
		View leftView = new View(this);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		// A transparent view fills the first slot of the sliding container, and the page itself is
		// the second.
		children = new View[] { leftView, layoutBillManage };
		
		scrollView.initViews(children, new SizeCallBackForMenu(menuBtn),menuList);
		scrollView.setMenuBtn(menuBtn);
		scrollView.setSlideHint(layout_slide_hint);
		
		//订阅电子账单
		btnOrderBtn = (Button)findViewById(R.id.btn_order);
		// The listener reads btn_order's tag, which stays null until a bill list result has been
		// handled.
		btnOrderBtn.setOnClickListener(btnClickListener);
		
		progressDialog = new LoadingProgressDialog(context);
		progressDialog.setCancelable(true);
    } 
    
  //开启异步线程，加载数据  
    public void initData(){  
    	progressDialog.show();
    	
    	BaseRequest request = new BillListRequest(this, eventHandler);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The bill list request is sent with no parameters.
		request.request(params);
		
		tv_title.setText("历史账单");
		
		/**开启管家，传递管家 code */
		new FunctionTask(context).execute("003001");
    }  
    
  //按钮监听
  	View.OnClickListener btnClickListener= new View.OnClickListener() {

  		@Override
  		public void onClick(View v) {
  			
  			switch (v.getId()) {
  			case R.id.btn_order:
  				// With no tag yet, the tap does nothing; status 1 opens a change dialog filled
  				// with the shown email, and any other status opens an empty subscribe dialog, both
  				// with an email pattern and its error text.
  				if (btn_order.getTag() != null){
					int status = Integer.valueOf(btn_order.getTag().toString());
					OrderRunnable orderRunnable = new OrderRunnable();
					if (status == 1){
						//压入输入框后的处理事件
						CommonDialog.dialogWithPromptMsg(context, "修改电子账单", "请输入邮箱地址", tv_email.getText().toString(),
								32, orderRunnable, "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$", "邮箱格式不正确!", promptMsg).show();
					}
					else{
						//压入输入框后的处理事件
						CommonDialog.dialogWithPromptMsg(context, "订阅电子账单", "请输入邮箱地址", "",
								32, orderRunnable, "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$", "邮箱格式不正确!", promptMsg).show();
					}
  				}
  				break;
  			}
  		}
  	};
  	
  	/**
  	 * run() does nothing; run(String) wraps the given email in a BILL_ORDER message for uiHandler.
  	 */
  	public class OrderRunnable implements Runnable{

		@Override
		public void run() {}

		public void run(String email) {
			
			Message msg = new Message();
			msg.what = BILL_ORDER;
			msg.obj = email;
			uiHandler.sendMessage(msg);
		}
		
	}
  	
  	private Handler uiHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			
			// A new parameter map is built for each message.
			HashMap<String, Object> params = new HashMap<String, Object>();
			
			//提交订阅邮箱
			switch(msg.what){
			case BILL_ORDER:
				progressDialog.show();
				BaseRequest request = new BillPaperOrderRequest(context, eventHandler);
				// msg.obj holds the email string passed in by OrderRunnable.run(String).
				params.put("email", msg.obj.toString());
				request.request(params);
				break;
			}
		}
    };
	
	//消息处理
	private Handler eventHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			//账单查询
			case BaseRequest.REQUEST_BILL_LIST:
				RequestResult requestResult = (RequestResult)msg.obj; 
				
				progressDialog.cancel();
				//引导图
				setGuideResId("guide_bill_manage", R.drawable.guide_bill_manage);
				
				// On STATUS1 the data map must hold "bill", "email", "promptMsg" and "status".
				if (requestResult.type == BaseRequest.STATUS1){
					ArrayList<Bill> bills = (ArrayList<Bill>)requestResult.data.get("bill");
					
					currentEmail = requestResult.data.get("email").toString();
					promptMsg = requestResult.data.get("promptMsg").toString();
					int status = Integer.valueOf(requestResult.data.get("status").toString());
					
					// Both views are hidden first, then restored by status: 1 shows the email row,
					// 2 shows the label and the email view, and any other value leaves both
					// hidden.
					layout_email.setVisibility(View.GONE);
					tv_email_label1.setVisibility(View.GONE);
					if (status == 1){
						btn_order.setText("点击更换订阅邮箱");
						tv_email.setText(currentEmail);
						layout_email.setVisibility(View.VISIBLE);
					}
					else if (status == 2){
						tv_email_label1.setVisibility(View.VISIBLE);
						btn_order.setText("免费订阅电子账单");
						tv_email.setVisibility(View.VISIBLE);
					}
					// Stored as an Integer, then read back through toString and Integer.valueOf.
					btn_order.setTag(status);
						
					String[] names = new String[]{"消费金额", "应缴费用"};
	
					// Colours pair with names by index, one per column series.
					int[] column_colors = new int[]{-2138093, -16736023};
					
					int selectColor = 0xffe5e5e5;
					int lineColor = -3882566;
					
					//月份数据
					months = new String[bills.size()];
					for(int i = 0; i < bills.size(); i++){
						months[i] = bills.get(i).month;
					}
					//柱状图
					final ColumnView columnView = new ColumnView(context, column_colors, bills, names,selectColor,lineColor);
					// The extras use the same "month" and "months" keys that
					// BillDetailActivity.initData reads.
					ColumnView.onColumnClickListener columnClickListener = new ColumnView.onColumnClickListener() {
						public void onClick(String month) {
				    		//跳转到话费详单
							Intent intent = new Intent();
							intent.setClass(context, BillDetailActivity.class);
							intent.putExtra("month", month);
							intent.putExtra("months", months);
							startActivity(intent);
						}
					};
					columnView.setColumnClickListener(columnClickListener);
					// Clearing first means a reload replaces the chart instead of stacking a
					// second one.
					layout_chart.removeAllViews();
					layout_chart.addView(columnView);
				} 
				else if (!isSessionTimeout(requestResult.type)) {
					UIUtil.showMessageText(context, requestResult.message);
				}else{
					loginAgain(requestResult.request);
				}
				break;
			case BaseRequest.REQUEST_BILL_PAPER_ORDER:
				// Reuses the variable declared in the previous case, since every case of a switch
				// shares one scope.
				requestResult = (RequestResult)msg.obj; 
				
				progressDialog.cancel();
				
				if (requestResult.type == BaseRequest.STATUS1){
					// result is the server's outcome, and status is the state held before this
					// order, read from the button tag.
					int result = Integer.valueOf(requestResult.data.get("status").toString());
					String email = requestResult.data.get("email").toString();
					int status = Integer.valueOf(btn_order.getTag().toString());
						
					layout_email.setVisibility(View.GONE);
					tv_email_label1.setVisibility(View.GONE);
					
					// Success: the tag becomes 1, so the next tap opens the change dialog filled
					// with the new email.
					if (result ==  1){
						btn_order.setText("点击更换订阅邮箱");
						UIUtil.showMessageText(context, "该邮箱订阅成功");
						
						currentEmail = email;
						tv_email.setText(currentEmail);
						layout_email.setVisibility(View.VISIBLE);
						btn_order.setTag(result);
					}
					else if (result ==  2){
						// With status 2 nothing was subscribed, so this is a failure; with status
						// 1 the old address is shown again, and either way the tag keeps its
						// previous status.
						if (status == 2){
							UIUtil.showMessageText(context, "该邮箱订阅失败");
						}
						else{
							UIUtil.showMessageText(context, "未变更订阅邮箱");
							tv_email.setText(currentEmail);
							layout_email.setVisibility(View.VISIBLE);
						}
						btn_order.setTag(status);
					}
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
