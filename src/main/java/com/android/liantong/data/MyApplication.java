/*
 * Holds app-wide state in static fields that other classes read and write directly, and records
 * the running instance in onCreate. onCreate also sets sdStatus from the current storage state,
 * after which SDCardReceiver keeps it current. getInstance and the map listener's toasts both rely
 * on instance, so they need onCreate to have run first.
 */
package com.android.liantong.data;

import android.app.Application;
import android.widget.Toast;

import com.android.liantong.activity.SDCardReceiver;
import com.android.liantong.http.PayFavorableDetailRequest;
import com.android.liantong.model.CoursewareType;
import com.android.liantong.model.UpdateInfo;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import java.util.Comparator;

/**
 * 应用程序：保存全局状态
 */
public class MyApplication extends Application {
	public enum SDStatus {
		MOUNTED, UNMOUNTED
	}

	/** 版本更新信息 */
	public static UpdateInfo updateInfo = new UpdateInfo();
	/** 充值优惠信息 */
	public static PayFavorableDetailRequest.PayfavorableDetail payfavorableDetail = new PayFavorableDetailRequest.PayfavorableDetail();
	/** 登录后保存的会话 cookie */
	public static String requestCookie = "";
	/** SD卡状态 */
	public static SDStatus sdStatus = SDStatus.UNMOUNTED;
	/** 课件类型按序号升序 */
	public static Comparator<CoursewareType> ctComparator = new Comparator<CoursewareType>() {
		@Override
		public int compare(CoursewareType lhs, CoursewareType rhs) {
			// Uses < and == instead of subtracting, so extreme orderBy values cannot overflow. For
			// example, orderBy 1 against 3 gives -1, and equal values give 0.
			return lhs.orderBy < rhs.orderBy ? -1 : (lhs.orderBy == rhs.orderBy ? 0 : 1);
		}
	};
	/** 地图授权 key */
	public static String mStrKey = "";

	private static MyApplication instance;

	public BMapManager mBMapManager = null;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SDCardReceiver.setSDCardStatus();
	}

	/**
	 * 地图引擎的网络与授权错误提示
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Toast.makeText(instance, "您的网络出错啦！", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			Toast.makeText(instance, "地图授权 key 出错", Toast.LENGTH_LONG).show();
		}
	}
}
