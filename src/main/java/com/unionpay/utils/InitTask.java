/*
 * Background step that takes an order string and, back on the UI thread, hands it to
 * UPPayAssist.startPay with the given activity. The order arrives as the first execute() argument,
 * is stored in orderInfo by doInBackground, and is then read by onPostExecute. When startPay
 * returns -1, a confirm dialog offers to install the payment plugin; any other return value closes
 * the activity.
 */
package com.unionpay.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.AsyncTask;

import com.android.liantong.activity.AffirmPayActivity;
import com.unionpay.UPPayAssist.UPPayAssist;

public class InitTask extends AsyncTask<String, Void, Boolean> {

	public static final String SP_ID = "SpId";
	public static final String SYS_PROVIDE = "SysProvide";
	public static final String SECURITY_CHIP_TYPE = "SecurityChipType";
	public static final String USE_TEST_MODE = "UseTestMode";
	public static final String PAY_DATA = "PayData";

	private String orderInfo = null;

	private AlertDialog dialog;

	private AffirmPayActivity activity;

	public InitTask(AffirmPayActivity activity) {
		this.activity = activity;
	}

	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(String... params) {

		// With no arguments, orderInfo keeps its null default and the task returns true; a
		// non-null order gives false.
		if (params.length > 0) {

			orderInfo = params[0];
		}

		if (orderInfo != null) {
			return false;
		}

		return true;
	}

	private boolean needSetProxy(Context context) {
		boolean setProxy = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is connected, so that case is handled
		// before any field is read.
		NetworkInfo ai = manager.getActiveNetworkInfo();

		if (ai == null) {
			return false;
		} else if ("WIFI".equals(ai.getTypeName())) {
			return false;
		} else {
			if (ai.getSubtypeName().toLowerCase().contains("cdma")) {
				// CDMA：只有存在默认代理时才需要设置代理
				if ((Proxy.getDefaultHost() == null || Proxy.getDefaultPort() == -1)) {
					setProxy = false;
				} else
					setProxy = true;
			} else {
				// 其他移动网络：APN 含 wap 时需要设置代理
				if (ai.getExtraInfo().contains("wap")) {
					setProxy = true;
				} else
					setProxy = false;
			}
		}

		return setProxy;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		super.onPostExecute(result);

		// 通过银联工具类启动交易
		if (UPPayAssist.startPay(activity, "YOUR_SP_ID", "YOUR_SYS_PROVIDER", orderInfo) == -1) {
			DialogInterface.OnClickListener onInstallClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (dialog instanceof AlertDialog) {
						UPPayAssist.installUPPayPlugin(activity);
					}
				}
			};

			DialogInterface.OnClickListener onCancelClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 取消时不做处理
				}
			};

			String msg = "银联安全支付控件未被正确安装，检查并重新安装？";
			UPPayUtils.showAlertDlg(activity, null, msg,
					"确定", onInstallClick, "取消", onCancelClick);
		} else {
			activity.finish();
		}
	}
}
