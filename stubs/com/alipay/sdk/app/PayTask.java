// Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask). pay answers in the
// form "resultStatus={..};memo={..};result={..}": 6001 (not paid, the user left) unless a test
// has called setPaid(true), then 9000 with the order echoed as the result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid;

	/** For tests only: let Alipay payments go through. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo, boolean showLoading) {
		if (paid) return "resultStatus={9000};memo={};result={" + payInfo + "}";
		return "resultStatus={6001};memo={};result={}";
	}

	public String getVersion() {
		return "stand-in";
	}
}
