/*
 * Adds nothing to FunctionTask; passing code, count and favorable id sends all three.
 */
package com.android.liantong.function;

import android.content.Context;

/**
 * 优惠功能点统计：execute(功能编码, 次数, 优惠id)
 */
public class FavorableFunctionTask extends FunctionTask {

	public FavorableFunctionTask(Context context) {
		super(context);
	}
}
