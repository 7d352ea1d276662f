/*
 * Holds app-wide int codes used for navigating between screens.
 */
package com.android.liantong.utils;

public class Constans {

	/**
	 * 跳转到话单管理界面
	 */
	public static final int TURN_TO_CALLS_MANAGER_ACTIVITY = 1;

}
