/*
 * Keeps MyApplication.sdStatus in step with the external storage state. onReceive re-checks it on
 * every broadcast this receiver gets, and MyApplication.onCreate calls the same static check once
 * at startup.
 */
package com.android.liantong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.android.liantong.data.MyApplication;
import com.android.liantong.data.MyApplication.SDStatus;

/**
 * SD卡挂载/卸载时更新SD卡状态
 */
public class SDCardReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		setSDCardStatus();
	}

	public static void setSDCardStatus() {
		MyApplication.sdStatus = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? SDStatus.MOUNTED : SDStatus.UNMOUNTED;
	}
}
