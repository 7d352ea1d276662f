/*
 * Stand-in for the UnionPay payment plug-in (UPPayAssist; not served here, and no payment can be
 * made). It answers every payment unpaid: startPay returns 0 (plug-in started) and then sends the
 * plug-in's result broadcast "com.unionpay.uppay.payResult" with extra "PayResult" = "fail".
 * Only a test's own call of answerNextPay gives the next payment another answer.
 */
package com.unionpay.UPPayAssist;

import android.content.Context;
import android.content.Intent;

public class UPPayAssist {

	private static String nextAnswer = "fail";

	/**
	 * For tests only: the answer of the next startPay alone ("success", "fail" or "cancel"),
	 * or null for a missing plug-in (startPay returns -1 and sends nothing).
	 */
	public static void answerNextPay(String payResult) {
		nextAnswer = payResult;
	}

	public static int startPay(Context context, String spId, String sysProvider, String orderInfo) {
		String answer = nextAnswer;
		nextAnswer = "fail";
		if (answer == null)
			return -1;
		context.sendBroadcast(new Intent("com.unionpay.uppay.payResult").putExtra("PayResult", answer));
		return 0;
	}

	/** The plug-in's package is not to be had: nothing is installed. */
	public static void installUPPayPlugin(Context context) {
	}
}
