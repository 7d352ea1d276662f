/*
 * Base for bill-management screens. It sets up a window with no title bar that holds a
 * horizontally scrolling slide-out menu filled by BillManageMenuListAdapter, plus a home button.
 * Its back-key handling closes an open menu before it leaves the screen. Subclasses use the
 * inflater and the protected listeners to build their own content.
 */
package com.android.liantong.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.liantong.adapter.BillManageMenuListAdapter;
import com.android.liantong.view.MenuHorizontalScrollView;

public class BaseBillManageActivity extends BaseActivity {
	protected LayoutInflater inflater;

	protected BillManageMenuListAdapter menuListAdapter;

	protected ListView menuList;

	protected MenuHorizontalScrollView scrollView;

	protected ImageView iv_menu;

	protected RelativeLayout layout_home;

	/**
	 * 首页图标事件
	 */
	protected View.OnClickListener homeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			startActivity(MainActivity.intentFor(context));
		}
	};
	
	/**
	 * 返回键事件
	 */
	protected View.OnClickListener backClickListener = new View.OnClickListener() {
		// Not attached here; subclasses can set it on their own back buttons.
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * 主界面事件
	 */
	protected View.OnClickListener onBaseClickListener = new View.OnClickListener() {
		// Toggles the slide-out menu; subclasses attach it to their menu button.
		public void onClick(View v) {
			scrollView.clickMenuBtn();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before any content is added; BaseActivity.onCreate sets
		// no content, so this call still works.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(this);
		setContentView(inflater.inflate(R.layout.layout_base_bill_manage, null));
		scrollView = (MenuHorizontalScrollView) findViewById(R.id.mScrollView);
		menuListAdapter = new BillManageMenuListAdapter(this, 0);
		menuList = (ListView) findViewById(R.id.menuList);
		menuList.setAdapter(menuListAdapter);
		layout_home = (RelativeLayout) findViewById(R.id.layout_home);
		layout_home.setOnClickListener(homeClickListener);
	}

	public MenuHorizontalScrollView getScrollView() {
		return scrollView;
	}

	/**
	 * Replaces the view that onBaseClickListener and the back key act on.
	 */
	public void setScrollView(MenuHorizontalScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// menuOut is a static flag on MenuHorizontalScrollView, so this reads one value shared
			// by all screens, not state held by this scroll view alone.
			if (MenuHorizontalScrollView.menuOut) {
				this.scrollView.clickMenuBtn();
			} else {
				finish();
			}
			// The back key is consumed in both branches, so super.onKeyDown never sees it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
