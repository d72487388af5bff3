// Stand-in for the UnionPay payment plugin's screen (com.unionpay.uppay.PayActivity). It shows
// nothing and answers at once: extra "pay_result" is "cancel" (unpaid) unless a test has called
// setPaid(true), then "success".
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	private static boolean paid;

	/** For tests only: let UnionPay payments go through. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", paid ? "success" : "cancel"));
		finish();
	}
}
