package com.android.liantong.callback;

/**
 * 滑动菜单各子视图的尺寸回调
 */
public interface SizeCallBack {
	/**
	 * 根据滑动窗口的宽高 w、h，把第 idx 个子视图的宽高写入 dims[0]、dims[1]
	 */
	public void getViewSize(int idx, int w, int h, int[] dims);
}
