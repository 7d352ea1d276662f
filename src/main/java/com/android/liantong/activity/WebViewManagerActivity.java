/*
 * Shows one web page in an embedded WebView, chosen by the integer "flag" extra that intentFor
 * puts into the launching Intent. initView wires the views, the page callbacks, the top progress
 * bar and a screen wake lock. onResume then picks the address and title for that flag and loads
 * the page only if the WebView has none yet. Every lifecycle method re-reads the same flag from
 * getIntent, so they all agree for the life of the activity. For CUSTOMER_SERVICE the wake lock is
 * taken in onResume and given back in onPause, keeping the screen on only while that page is in
 * front.
 */
package com.android.liantong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.liantong.function.FunctionTask;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.view.LoadingProgressDialog;

public class WebViewManagerActivity extends BaseActivity {
	/**
	 * These values are compared with the "flag" extra; a missing extra gives 0, and 0 or 4 fall to
	 * the default branches.
	 */
	public static final int CUSTOMER_SERVICE = 1;       //在线客服
	public static final int BUSINESS_HALL = 2;          //营业厅
	public static final int ADD_BILL_DISCOUNT = 3;      //充值缴费
	public static final int AD = 5;        				//广告
	public static final int COURSEWARE = 6; 			//网络课件
	WakeLock mWakeLock; 								//电源锁
	WebView webView;
	/**
	 * Starting address only; every branch of the switch in onResume overwrites it before anything
	 * is loaded.
	 */
	String urlString = "http://wap.10010.com";
	
	private ProgressBar pb_loading;
	private TextView tv_title;
	private Button btn_back;
	Context context;

	private LoadingProgressDialog progressDialog;
	
	/**
	 * AD and COURSEWARE callers must also add "url" and "title" extras to this Intent, because
	 * onResume reads them only for those two flags.
	 */
	public static Intent intentFor(Context mContext, int flag) {
		return new IntentBuilder(mContext, WebViewManagerActivity.class).build().putExtra("flag", flag);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview_manager);
		
		initView();
		initData();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		Intent intent = getIntent();
		int flag = intent.getIntExtra("flag", 0);
		
		context = this;
		webView = (WebView) findViewById(R.id.web_view);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		
		// webView 设置
		WebSettings webSettings = webView.getSettings();
		// Ad pages keep the WebView's default layout and scale; every other flag gets
		// single-column layout at 200% here, though onResume then switches CUSTOMER_SERVICE to
		// normal layout at 100%.
		if(flag != AD) {
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.setInitialScale(200);
		}
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each link in this same WebView and returning true keeps navigation
				// inside the app, which is what gives onKeyDown a history to walk back through.
				view.loadUrl(url);
				return true;
			}

			// Runs after every finished load, including later navigations, so for CUSTOMER_SERVICE
			// setGuideResId is called again on each page the user opens.
			public void onPageFinished(WebView view, String url) {
				Intent intent = getIntent();
				int flag = intent.getIntExtra("flag", 0);
				
				switch (flag) {
					case CUSTOMER_SERVICE:
						setGuideResId("guide_customer_service", R.drawable.guide_customer_service);
						break;
					
					default:
						break;
				}
			}
			
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(context, "加载失败，请检查网络是否已连接！", 2000).show();
			}
		});

		// 更改webView上方的ProgressBar进度
		webView.setWebChromeClient(new WebChromeClient() {  
		     public void onProgressChanged(WebView view, int progress) {
		    	 // Progress runs from 0 to 100; at 40 the bar shows 40 and stays visible, and at
		    	 // 100 it is hidden until the next load reports less.
		    	 if(progress >= 100) {
		    		 pb_loading.setVisibility(View.INVISIBLE);
		    	 } else {
		    		 pb_loading.setProgress(progress);
		    		 pb_loading.setVisibility(View.VISIBLE);
		    	 }
		     }
		 });
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		progressDialog = new LoadingProgressDialog(context);
		progressDialog.setCancelable(true);
		
		// 获得电源锁
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE); 
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright while held, and ON_AFTER_RELEASE
		// restarts the screen timeout on release. It is only created here; only the
		// CUSTOMER_SERVICE path acquires it.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "wakelock"); 
	}
	
	public void initData() {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//后退
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// onResume runs after onCreate and again on every return to the foreground, so this switch
		// and its FunctionTask calls repeat each time.
		int flag = intent.getIntExtra("flag", 0);
		
		switch (flag) {
			case CUSTOMER_SERVICE:
				urlString = "http://chat.gd10010.cn/chat/chatClient/chatbox.jsp?companyID=10010&configID=41&cityCode=6&enterurl=10010khd";
				tv_title.setText("在线客服");
				
				webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				webView.setInitialScale(100);
				
				// 获得Wakelock，保持屏幕常亮
				mWakeLock.acquire(); 
				new FunctionTask(context).execute("001000");		// 在线客服
				break;
				
			case BUSINESS_HALL:
				urlString = "http://mob.10010.com";
				tv_title.setText("手机营业厅");
				
				new FunctionTask(context).execute("002000");		// 营业厅
				break;
				
			case ADD_BILL_DISCOUNT:
				urlString = "http://mob.10010.com/mini/czkcz/czkcz.jsp";
				tv_title.setText("充值缴费");
				
				new FunctionTask(context).execute("006000");		// 充值缴费
				break;
				
			case AD:
				// Null when the caller did not set "url".
				urlString = intent.getStringExtra("url");
				String title = intent.getStringExtra("title");
				tv_title.setText(title);
				
				WebSettings webSettings = webView.getSettings();
				webSettings.setBuiltInZoomControls(true);
				webSettings.setSupportZoom(true);
				break;
				
			case COURSEWARE:
				urlString = intent.getStringExtra("url");
				String title_c = intent.getStringExtra("title");
				tv_title.setText(title_c);
						
				WebSettings settings = webView.getSettings();
				settings.setBuiltInZoomControls(true);
				settings.setSupportZoom(true);
				break;
				
			default:
				urlString = "http://mob.10010.com";
				break;
		}
		
		// A page already shown keeps where the user went in it.
		if (webView.getUrl() == null) {
			// urlString is recomputed on every resume but is used only on the first load.
			webView.loadUrl(urlString);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		Intent intent = getIntent();
		int flag = intent.getIntExtra("flag", 0);
		
		switch (flag) {
			case CUSTOMER_SERVICE:  //在线客服
				// 释放wakeLock
				if (mWakeLock != null) {
					mWakeLock.release(); 
				}
				break;
				
			default:
				break;
		}
	}
}
