/*
 * Stand-in for the Baidu map SDK's BMapManager (the SDK is not served here). It checks no key:
 * there is no key server, so init always succeeds and the listener hears of no error.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		return true;
	}
}
