/*
 * Sizes the slide menu's children: with a 480-wide window and a 60-wide measured button, child 0
 * gets width 420 and every other child gets 480, while heights stay h.
 */
package com.android.liantong.callback;

import android.widget.Button;

/**
 * 左侧透明占位视图宽度为窗口宽度减去菜单按钮宽度（菜单滑出时按钮仍可见），页面为整个窗口宽度
 */
public class SizeCallBackForMenu implements SizeCallBack {
	private Button menuBtn;

	public SizeCallBackForMenu(Button menuBtn) {
		this.menuBtn = menuBtn;
	}

	@Override
	public void getViewSize(int idx, int w, int h, int[] dims) {
		dims[0] = idx == 0 ? w - menuBtn.getMeasuredWidth() : w;
		dims[1] = h;
	}
}
