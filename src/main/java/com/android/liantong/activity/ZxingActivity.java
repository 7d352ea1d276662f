/*
 * Provides a QR scan screen inside the sliding-menu layout of BasePhoneNecessaryActivity, which
 * supplies inflater, scrollView, menuList, menuListAdapter, the shared click listeners and
 * context. initView inflates the page and places it after a transparent spacer in scrollView. The
 * scan button starts CaptureActivity for a result. onActivityResult puts the returned text into
 * tv_url, and the visit button then opens that text through ACTION_VIEW.
 */
package com.android.liantong.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.liantong.callback.SizeCallBackForMenu;
import com.android.liantong.function.FunctionTask;
import com.android.liantong.utils.CharSet;
import com.android.liantong.utils.IntentBuilder;
import com.android.liantong.utils.UIUtil;
import com.google.zxing.client.android.CaptureActivity;

/**
 * 二维码快拍界面
 */
public class ZxingActivity extends BasePhoneNecessaryActivity {
	private Button btn_back;
	private Button menuBtn;
	private Button btn_scanning;
	private Button btn_saveas;
	private Button btn_visit;
	private TextView tv_title;
	private TextView tv_url;
	private RelativeLayout layout_slide_hint;
	private View layoutZxing;
	private View[] children;
	private OnClickListener ZxingOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ZxingActivity.this, CaptureActivity.class);
			// onActivityResult acts only when the scanner returns result code 100.
			startActivityForResult(intent, 100);
		}
	};

	public static Intent intentFor(Context mContext){
		return new IntentBuilder(mContext, ZxingActivity.class).build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		// Runs after initView, so the guide key and drawable are set once the sliding layout is
		// built.
		setGuideResId("guide_second_menu", R.drawable.guide_second_menu);
	}
	
	public void initView() {
		// Inflated with no parent because it is not set as the content view; it becomes the second
		// child handed to scrollView below.
		layoutZxing = inflater.inflate(R.layout.layout_zxing, null);
		
		menuBtn = (Button) layoutZxing.findViewById(R.id.menuBtn);
		menuBtn.setOnClickListener(onBaseClickListener);
		layout_slide_hint = (RelativeLayout) layoutZxing.findViewById(R.id.layout_slide_hint);
		
		tv_title = (TextView) layoutZxing.findViewById(R.id.tv_title);
		btn_back = (Button) layoutZxing.findViewById(R.id.backBtn);
		btn_back.setOnClickListener(backClickListener);
		
		tv_title.setText("二维码快拍");
		btn_scanning = (Button) layoutZxing.findViewById(R.id.btn_scanning);
		btn_saveas = (Button) layoutZxing.findViewById(R.id.btn_saveas);
		btn_visit = (Button) layoutZxing.findViewById(R.id.btn_visit);
		
		tv_url = (TextView) layoutZxing.findViewById(R.id.tv_url);
		btn_visit.setOnClickListener(btnClickListener);
		btn_saveas.setOnClickListener(btnClickListener);
		
		// Marks menu entry 0 as the current screen in the side menu.
		menuListAdapter.setPressedId(0);
		View leftView = new View(this);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		// The order is the transparent spacer first, then this page, passed to
		// scrollView.initViews together with a SizeCallBackForMenu built from menuBtn.
		children = new View[] {leftView, layoutZxing};
		scrollView.initViews(children, new SizeCallBackForMenu(menuBtn),menuList);
		scrollView.setMenuBtn(menuBtn);
		scrollView.setSlideHint(layout_slide_hint);
		
		btn_scanning.setOnClickListener(ZxingOnClickListener);
	}
	
	private OnClickListener btnClickListener = new OnClickListener() {
		@Override
		 public void onClick(View v) {	
			switch (v.getId()) {
				case R.id.btn_visit:
						// Empty text means nothing has been scanned yet, so the tap does nothing.
						// Otherwise the text is parsed as a URI and offered to any app that can
						// view it, and if none can, a message is shown instead of the exception
						// escaping.
						if(!tv_url.getText().toString().equals("")) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri url = Uri.parse(tv_url.getText().toString());
							intent.setData(url);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								UIUtil.showMessageText(context, "没有可以打开该内容的应用");
							}
						}
						break;
					
				default:
					
					break;
			}
		 }
	};
	
	public void initData() {
		// Runs once per creation of the screen, not on each resume.
		new FunctionTask(context).execute("008005");
	}
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) { 
        	case 100:
        		// This branch reads data without a null check, so it relies on the scanner always
        		// returning an Intent with result 100.
        		String uri = data.getStringExtra("uri");
        		// The scanner's text goes through CharSet.iso2gbk before it is shown, and the
        		// visit button reads that converted text.
        		uri = CharSet.iso2gbk(uri);
        		
        		tv_url.setText(uri);
        		break;
        		
        	default:
        		break;
        }
    }
}
