/*
 * Decides from a server response whether the installed app is out of date. It can then ask the
 * user about updating and report the choice to a UI Handler as a message code. updateVersionInfo
 * builds the shared MyApplication.updateInfo from the response and the local version code.
 * checkUpdate later reads that object's flags, so its answer reflects a response only after
 * updateVersionInfo has run.
 */
package com.android.liantong.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.liantong.data.MyApplication;
import com.android.liantong.dialog.CommonDialog;
import com.android.liantong.http.RequestResult;
import com.android.liantong.model.UpdateInfo;

public class UpdateUtil {
	
	/**
	 * Message values posted to the Handler passed to checkUpdate, one per dialog outcome.
	 */
	public static final int UPDATE = 101;
	public static final int FORCE_UPDATE = 102;
	public static final int UPDATE_CANCEL = 103;
	public static final int FORCE_UPDATE_CANCEL = 104;
	/**
	 * 检测是否有更新
	 */
	public static void checkUpdate(Context context,final Handler uiHandler){
		if(MyApplication.updateInfo.isNeedUpdate){
			// A forced update shows a one-action dialog whose action posts FORCE_UPDATE. An
			// optional update offers two actions that post UPDATE or UPDATE_CANCEL.
			if(MyApplication.updateInfo.isNeedForceUpdate){
				CommonDialog.ConfirmDialog(context, false, "提示", "亲，您当前使用的版本过低，已不被支持，请更新最新版本^-^",
						new Runnable() {
					public void run() {
						uiHandler.sendEmptyMessage(FORCE_UPDATE);
					}
				}).show();
			}else{
				CommonDialog.AlertDialog(context, "提示", "发现新版本，是否更新？",
						new Runnable() {
					public void run() {
						uiHandler.sendEmptyMessage(UPDATE);
					}
				},new Runnable() {
					public void run() {
						uiHandler.sendEmptyMessage(UPDATE_CANCEL);
					}
				}).show();
			}
		}
	}
	
	/**
	 * 从RequestResult中取出version的值
	 * @param requestResult
	 */
	public static void updateVersionInfo(Context context, RequestResult requestResult){
		String android_version = requestResult.data.get("android_version").toString();  // 客户端的版本名。
		String android_download = requestResult.data.get("android_download").toString(); // 客户端的下载地址。
		String android_versionCode = requestResult.data.get("android_versionCode").toString(); //客户端的版本号
		String android_Force = requestResult.data.get("android_Force").toString();
		String local_version = String.valueOf(Utils.getAppVersionCode(context));
		
		// A new object replaces the old one on every call, so flags from an earlier response don't
		// carry over.
		MyApplication.updateInfo = new UpdateInfo();
		MyApplication.updateInfo.newVersionCode = android_versionCode;
		MyApplication.updateInfo.newVersionName = android_version;
		MyApplication.updateInfo.updateUrl = android_download;
		
		if(!TextUtils.isEmpty(android_download)&& !TextUtils.isEmpty( local_version)
				&& !TextUtils.isEmpty(android_versionCode)){
			// Codes compare numerically: server "25" against local "24" sets the update flag,
			// while a non-numeric code makes Double.valueOf throw NumberFormatException. The force
			// flag is set only when android_Force is exactly "1".
			if(Double.valueOf(android_versionCode)>Double.valueOf( local_version)){
				MyApplication.updateInfo.isNeedUpdate = true;
				if(android_Force.equals("1")){
					MyApplication.updateInfo.isNeedForceUpdate = true;
				}
			}
		}
	}
}
