/*
 * Test screen that builds its whole view tree in code: centred white title text, a black prompt
 * below it, and below that a ScrollView holding commodityView. onCreate first fills eight fixed
 * price labels, then initUI lays out the views and sets them as the content. fillcommodityList is
 * called after commodityView is created and before it is added to the scroll. The back key
 * finishes the activity.
 */
package com.unionpay.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class UPPayTestActivity extends Activity {

	private static final int ID_TITLE = 100;
	private static final int ID_PROMPT = 101;

	/**
	 * Being static, this value outlives any one instance of the activity; the back key sets it to
	 * true.
	 */
	private static boolean registerReceiver = true;
	private RelativeLayout commodityView = null;
	private String[] commodityLabels = new String[8];

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commodityLabels[0] = "100.00";
		commodityLabels[1] = "50002.01";
		commodityLabels[2] = "0.02";
		commodityLabels[3] = "2.01";
		commodityLabels[4] = "12.01";
		commodityLabels[5] = "2.11";
		commodityLabels[6] = "22.01";
		commodityLabels[7] = "302.31";
		initUI();
	}

	// /初始化布局
	private void initUI() {

		// This must run before setContentView, which happens at the end of initUI, because
		// requesting a window feature after the content is set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		whole = new RelativeLayout(this);

		// “交易测试”
		RelativeLayout title = new RelativeLayout(this);
		// The title and prompt get ids so that later views can be positioned with BELOW rules
		// against them.
		title.setId(ID_TITLE);

		TextView titlePrompt = new TextView(this);
		titlePrompt.setText("交易测试");
		titlePrompt.setTextSize(20);
		titlePrompt.setTextColor(android.graphics.Color.WHITE);
		RelativeLayout.LayoutParams titleRules = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleRules.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		title.addView(titlePrompt, titleRules);

		RelativeLayout.LayoutParams whole_params0 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		whole.addView(title, whole_params0);

		// “点击任一商品进行购买”
		TextView prompt = new TextView(this);
		prompt.setTextSize(20);
		prompt.setId(ID_PROMPT);
		prompt.setTextColor(Color.rgb(0, 0, 0));
		prompt.setText("点击任一商品进行购买：");
		RelativeLayout.LayoutParams promptParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		promptParams.addRule(RelativeLayout.BELOW, ID_TITLE);
		promptParams.leftMargin = 5;
		promptParams.topMargin = 10;
		whole.addView(prompt, promptParams);

		// 为滚动视图预留的容器
		ScrollView scroll = new ScrollView(this);

		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		scrollParams.addRule(RelativeLayout.BELOW, ID_PROMPT);
		scrollParams.leftMargin = 5;
		scrollParams.rightMargin = 5;

		whole.addView(scroll, scrollParams);

		// 商品条目组装区域（交易页面主体）
		commodityView = new RelativeLayout(this);
		RelativeLayout.LayoutParams commodityParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		fillcommodityList();

		// A ScrollView accepts only one direct child, so all entries go inside commodityView.
		scroll.addView(commodityView);

		whole.setBackgroundColor( Color.rgb(255, 255, 255));

		setContentView(this.whole);
	}

	public void fillcommodityList() {
	}

	public RelativeLayout whole;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back finishes the activity and reports the key as handled; other keys go to the default
		// handling, whose result is returned.
		boolean ret = true;

		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			registerReceiver = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, msg);
			break;
		}
		return ret;
	}
}
