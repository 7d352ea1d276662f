/*
 * Shows a server page inside a WebView, picked by the "flag", "id" and "title" extras of the
 * launching intent. initView sets up the WebView with JavaScript on, keeps link navigation inside
 * the view, reports load errors with a toast, and drives the progress bar from load progress. Each
 * onResume rebuilds the title and URL from the intent, but the URL is loaded only into a view that
 * has not loaded a page yet. The back key steps through the WebView history before the activity
 * itself is left.
 */
package com.android.liantong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.android.liantong.http.BaseRequest;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.view.LoadingProgressDialog;

public class MapWebViewActivity extends BaseActivity {
	private Button btn_back;
	private TextView tv_title;
	WebView webView;
	private String urlString = "";
	private ProgressBar pb_loading;
	Context context;
	private LoadingProgressDialog progressDialog;

	/**
	 * The page type travels in the "flag" extra, which onResume reads back; only the values that
	 * onResume handles pick a page.
	 */
	public static Intent intentFor(Context context,  int flag) {
		return new IntentBuilder(context, MapWebViewActivity.class).build().putExtra("flag", flag);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview_manager);
		initView();
		initData();
	}
	
	
	public void initView() {
		context = this;
		webView = (WebView) findViewById(R.id.web_view);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		// The argument is a percentage, so 200 starts pages at twice their normal scale.
		webView.setInitialScale(200);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {			
			// Returning true after loading the URL here keeps every clicked link, even one to
			// another host, inside this WebView instead of handing it to a browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				 Toast.makeText(context, "加载失败，请检查网络是否已连接！", 2000).show();
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs from 0 to 100; for example, 40 shows the bar at 40, and reaching
				// 100 hides it while it keeps its layout space, since it is set INVISIBLE rather
				// than GONE.
				if(newProgress >= 100){
					pb_loading.setVisibility(View.INVISIBLE);
				}else{
					pb_loading.setProgress(newProgress);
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
	}

	public void initData() {
	}
	
	/**
	 * 按键事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// When the page has history, the back key steps back one page and is consumed; otherwise
		// the default handling runs and leaves the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { 
			webView.goBack(); 
			return true; 
		} 
		return super.onKeyDown(keyCode, event); 
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent=getIntent();
		// An intent without "flag" reads as 0 and so opens the gps page; for example, flag 2 with
		// id "7" gives hostUrl + "/services/position/merchant-page.action?id=7".
		int flag=intent.getIntExtra("flag", 0);
		switch (flag) {
		case 0://gps
				String idStr=intent.getStringExtra("id");
				String titleStr=intent.getStringExtra("title");
				tv_title.setText(titleStr);
				urlString = BaseRequest.hostUrl+"/services/position/gps-page.action?id="+idStr;
			break;
		case 1://wifi
			String idStr1=intent.getStringExtra("id");
			String titleStr1=intent.getStringExtra("title");
			tv_title.setText(titleStr1);
			urlString = BaseRequest.hostUrl+"/services/position/wifi-page.action?id="+idStr1;
		break;
		case 2://merchant
			String idStr2=intent.getStringExtra("id");
			String titleStr2=intent.getStringExtra("title");
			tv_title.setText(titleStr2);
			urlString = BaseRequest.hostUrl+"/services/position/merchant-page.action?id="+idStr2;
		break;
		case 3://member
			String idStr3=intent.getStringExtra("id");
			String titleStr3=intent.getStringExtra("title");
			tv_title.setText(titleStr3);
			urlString = BaseRequest.hostUrl+"/services/position/member-page.action?id="+idStr3;
		break;
		// Flag -1 sets only the title and leaves the URL empty.
		case -1:
			String titleStr4=intent.getStringExtra("title");
			tv_title.setText(titleStr4);
			urlString = "";
		break;
		// Any other flag loads a fixed address and leaves the title as it is.
		default:
			urlString = "http://mob.10010.com";
			break;
		}
		System.out.println("===="+urlString);
		// A page already shown keeps where the user went in it.
		if (webView.getUrl() == null) {
			webView.loadUrl(urlString);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
