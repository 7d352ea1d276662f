/*
 * Builds and shows an AlertDialog at once. The message is always set, while the title and each
 * button are added only when their text is non-null, so a null cancelText gives a one-button
 * dialog.
 */
package com.unionpay.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UPPayUtils {

	/**
	 * 显示提示对话框；title 或按钮文字为 null 时不显示该项
	 */
	public static void showAlertDlg(Context context, String title, String msg,
			String okText, DialogInterface.OnClickListener ok,
			String cancelText, DialogInterface.OnClickListener cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(msg);
		if (okText != null)
			builder.setPositiveButton(okText, ok);
		if (cancelText != null)
			builder.setNegativeButton(cancelText, cancel);
		builder.show();
	}
}
