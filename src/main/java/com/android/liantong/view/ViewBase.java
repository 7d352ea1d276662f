/*
 * Adds only two protected int fields to View, both 0 until a subclass assigns them.
 */
package com.android.liantong.view;

import android.content.Context;
import android.view.View;

/**
 * 图表视图的基类，宽高由子类在 onMeasure 中设置
 */
public class ViewBase extends View {
	protected int width, height;

	public ViewBase(Context context) {
		super(context);
	}
}
