/*
 * Holds the result of an update check in public mutable fields: two update flags, the download
 * path, the new version code and name, and a counter.
 */
package com.android.liantong.model;

public class UpdateInfo {
	
	/**
	 * 是否需要更新
	 */
	public boolean isNeedUpdate = false;
	
	/**
	 * 是否需要强行更新
	 */
	public boolean isNeedForceUpdate = false;
	
	/**
	 * APK下载路径
	 */
	public String updateUrl = "";
	
	/**
	 * 最新版本号
	 */
	public String newVersionCode = "";
	
	/**
	 * 新版本名称
	 */
	public String newVersionName = "";
	
	/**
	 * 在MainActivity中Resume的次数
	 */

	public int countForMainActivityResume = 0;
	
	
}
