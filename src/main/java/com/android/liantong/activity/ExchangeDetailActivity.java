/*
 * Shows one offer's details, loaded from the server, and lets the user ask for its exchange code
 * to be sent again. initData reads the "type" and "id" extras, and only for type 4 sends a detail
 * request. eventHandler receives replies from the request classes: it stores the Favorable, fills
 * the text views and hides location links that have no entries. Both click listeners and uiHandler
 * read that shared favorable field. A tap on the exchange button sends a resend request and starts
 * a countdown on uiHandler that keeps the button disabled.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.liantong.http.BaseRequest;
import com.android.liantong.http.ExchangeDetailRequest;
import com.android.liantong.http.FavorableOrderRequest;
import com.android.liantong.http.PersonResendRequest;
import com.android.liantong.http.RequestResult;
import com.android.liantong.model.Favorable;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.android.liantong.view.LoadingProgressDialog;

import java.util.HashMap;

public class ExchangeDetailActivity extends BaseActivity {
	Context context;
	private ImageView iv_pic;
	private Button btn_back;
	private Button btn_home;
	private TextView tv_title;
	/**
	 * Taken from the "type" extra in initData; only the value 4 loads anything.
	 */
	public int type=0;
	/**
	 * Message codes for uiHandler; FAVORABLE_ORDER carries a phone number in msg.obj.
	 */
	private static final int FAVORABLE_ORDER = 1;
	private static final int UPDATE_EXCHANGE_NUM=2;
	private LinearLayout layout_location; 
	private TextView tv_exchange_title;
	private TextView tv_exchange_start_date;
	private TextView tv_exchange_invalid_date;
	private TextView tv_exchange_date;
	private TextView tv_exchange_standard_name;
	private TextView tv_exchange_name;
	private TextView tv_exchange_order;
	private Button btn_exchange;
	private TextView tv_find_office,tv_find_store;
	/**
	 * Shared by every request path: shown before a request is sent and cancelled in eventHandler
	 * when its reply arrives.
	 */
	private LoadingProgressDialog progressDialog;
	//刷新兑换提示
	private int exchange_num=60;
	/**
	 * Opens LocationServerActivity with type 4 for offices and type 5 for stores. This reads
	 * favorable, which is only set after a successful detail response; until then a tap does nothing.
	 */
	private View.OnClickListener textOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (favorable == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.tv_find_office:
				Intent intent = new Intent();
				intent.setClass(context,LocationServerActivity.class);
				intent.putExtra("type", LocationServerActivity.YOU_HUI_YING_YE_TING);
				intent.putExtra("offices", favorable.offices);
				startActivity(intent);
				break;
			case R.id.tv_find_store:
				Intent intent1 = new Intent();
				intent1.setClass(context,LocationServerActivity.class);
				intent1.putExtra("type", LocationServerActivity.YOU_HUI_DIAN_PU);
				intent1.putExtra("stores", favorable.stores);
				startActivity(intent1);
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener menuOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(MainActivity.intentFor(context));
		}
	};
	/**
	 * Callers that want content must add a "type" of 4 and an "id" extra, since initData only
	 * requests data for type 4.
	 */
	public static Intent intentFor(Context context) {
		return new IntentBuilder(context, ExchangeDetailActivity.class).build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because initData uses progressDialog and btn_exchange, which are
		// created there.
		initView();
		initData();
		
	}
	public void initView() {
		// Set before the listeners and the dialog are created, because both use context.
		context=this;
		setContentView(R.layout.layout_exchange_detail);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_home= (Button) findViewById(R.id.btn_home);
		iv_pic=(ImageView) findViewById(R.id.iv_pic);
		layout_location= (LinearLayout) findViewById(R.id.layout_location);
		tv_exchange_title=(TextView) findViewById(R.id.tv_exchange_title);
		tv_exchange_start_date= (TextView) findViewById(R.id.tv_exchange_start_date);
		tv_exchange_invalid_date=(TextView) findViewById(R.id.tv_exchange_invalid_date);
		tv_exchange_date=(TextView) findViewById(R.id.tv_exchange_date);
		tv_exchange_standard_name= (TextView) findViewById(R.id.tv_exchange_standard_name);
		tv_exchange_name=(TextView) findViewById(R.id.tv_exchange_name);
		tv_exchange_order= (TextView) findViewById(R.id.tv_exchange_order);
		tv_find_office=(TextView) findViewById(R.id.tv_find_office);
		tv_find_store=(TextView) findViewById(R.id.tv_find_store);
		btn_exchange= (Button) findViewById(R.id.btn_exchange);
		tv_find_office.setOnClickListener(textOnClickListener);
		tv_find_store.setOnClickListener(textOnClickListener);
		btn_exchange.setOnClickListener(btnOnClickListener);
		btn_home.setOnClickListener(menuOnClickListener);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title.setText("优惠详情");
		
		progressDialog= new LoadingProgressDialog(context);
		progressDialog.setCancelable(true);
		//调整背景图片大小
		int width=getWindowManager().getDefaultDisplay().getWidth();
		// Integer arithmetic gives half the screen width, so a 720 px wide display yields 360 px
		// and 721 px also yields 360 px.
		int pic_height=width*1/2;
		iv_pic.setLayoutParams(new LinearLayout.LayoutParams(width, pic_height));
	}
	/**
	 * Null until a successful detail reply; every listener checks it or depends on it.
	 */
	Favorable favorable;
	public void initData() {
		// A missing extra yields 0, which falls to the default branch and sends no request.
		type= getIntent().getIntExtra("type", 0);
		String id= getIntent().getStringExtra("id");
		System.out.println("----id"+id+"--type"+type);
		progressDialog.show();
		HashMap<String,Object> params= new HashMap<String,Object>();
		switch (type) {
		case 4:
			// Only this branch makes the exchange button visible.
			btn_exchange.setVisibility(View.VISIBLE);
			BaseRequest request = new ExchangeDetailRequest(context,eventHandler);
			params.put("id", id);
			params.put("type", type);
			request.request(params);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the code request with the loaded item's id and type, then starts the countdown. Until
	 * the item is loaded a tap does nothing.
	 */
	View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (favorable == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.btn_exchange:
				progressDialog.show();
				BaseRequest request = new PersonResendRequest(context,
						eventHandler);
				HashMap<String,Object> params= new HashMap<String,Object>();
				params.put("id",favorable.id);
				params.put("type", favorable.type);
				request.request(params);
				//开始刷新倒计时显示
				btn_exchange.setEnabled(false);
				uiHandler.sendEmptyMessage(UPDATE_EXCHANGE_NUM);
			default:
				break;
			}
		}
	};
	 /**
	  * Created during construction on the activity's thread, so its messages, including delayed
	  * ticks, run there and may touch views.
	  */
	 private Handler uiHandler= new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			// Handling is done after the default dispatch instead of in handleMessage; msg.what
			// selects the branch.
			super.dispatchMessage(msg);
			HashMap<String,Object> params= new HashMap<String,Object>();
			switch (msg.what) {
			case FAVORABLE_ORDER:
				progressDialog.show();
				
				BaseRequest request = new FavorableOrderRequest(context,
						eventHandler);
				// Needs favorable to be loaded and msg.obj to hold the phone, since both are
				// dereferenced here to build the order request.
				System.out.println("--"+msg.obj.toString()); 
				params.put("phone", msg.obj.toString()); 
				params.put("id", favorable.id);
				params.put("type", favorable.type);
				request.request(params);
				break;
			case UPDATE_EXCHANGE_NUM:
				// The count is decremented before it is shown, so starting from 60 the first label
				// reads 59. Ticks repeat every 1000 ms and stop rescheduling once the count
				// reaches 0, when the button takes a tap again.
				exchange_num--;
				if(exchange_num!=0){
					btn_exchange.setText(String.format("%d秒后再次点击", exchange_num));
					uiHandler.sendEmptyMessageDelayed(UPDATE_EXCHANGE_NUM, 1000);
				}else{
					exchange_num=60;
					btn_exchange.setText("重发验证码");
					btn_exchange.setEnabled(true);
				}
			default:
				break;
			}
		}
	};
	
	/**
	 * run(String) wraps a phone number in a FAVORABLE_ORDER message and posts it to uiHandler, so
	 * the order request is built on the handler's thread.
	 */
	public class FavorableOrderRunnable implements Runnable{
		public void run(String phone) {
			Message msg = new Message();
			msg.what = FAVORABLE_ORDER;  
			msg.obj = phone;
			uiHandler.sendMessage(msg);
		}
		@Override 
		public void run() { 
			
		} 
	}

	
	/**
	 * Receives replies from the request classes: msg.what names the request and msg.obj holds its
	 * RequestResult.
	 */
	private Handler eventHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case BaseRequest.REQUEST_EXCHANGE_DETAIL:
				RequestResult requestResult = (RequestResult) msg.obj;
				progressDialog.cancel();
				// Success path; any other status is either a session timeout or an error message
				// for the user.
				if (BaseRequest.STATUS1 == requestResult.type) {
					favorable=(Favorable) requestResult.data.get("favorable");
					
						tv_exchange_title.setText(favorable.title);
						tv_exchange_start_date.setText(favorable.START_DATE);
						tv_exchange_invalid_date.setText(favorable.INVALID_DATE);
						tv_exchange_date.setText(favorable.EXCHANGE_DATE);
						tv_exchange_standard_name.setText(favorable.STANDARD_NAME);
						tv_exchange_name.setText(favorable.EXCHANGE_NAME);
						if(favorable.order.equals("1")){
							tv_exchange_order.setText("已兑换");
						}else{
							tv_exchange_order.setText("未兑换");
						}
						// Each location link is hidden when its list is empty, and the whole
						// location block goes when both are empty, e.g. two stores and no offices
						// leaves only the store link.
						if(favorable.stores.size()==0){
							tv_find_store.setVisibility(View.GONE);
						}
						if(favorable.offices.size()==0){
							tv_find_office.setVisibility(View.GONE);
						}
						if(favorable.stores.size()==0 && favorable.offices.size()==0){
							layout_location.setVisibility(View.GONE);
						}
					
				} else {
					// On a session timeout the failed request is handed to loginAgain; otherwise
					// the server's message is shown.
					if (!isSessionTimeout(requestResult.type)) {
						UIUtil.showMessageText(context,requestResult.message);
					} else {
						loginAgain(requestResult.request);
					}
				}
				break;
			case BaseRequest.REQUEST_PERSON_RESEND:
				RequestResult requestResult2 = (RequestResult) msg.obj;
				progressDialog.cancel();
				// The label is reset as soon as the reply arrives, but while the countdown runs
				// its next tick overwrites it.
				btn_exchange.setText("重发验证码");
				if (BaseRequest.STATUS1 == requestResult2.type) {
					UIUtil.showMessageText(context, "请求兑换码成功，等耐心等待短信");
				} else {
					if (!isSessionTimeout(requestResult2.type)) {
						UIUtil.showMessageText(context, "请求兑换码失败");
					} else {
						loginAgain(requestResult2.request);
					}
				}
				break;
			default:
				break;

			}
		}

	};
	
}
