// Stand-in for the UnionPay payment plugin's entry (com.unionpay.UPPayAssistEx). It opens the
// given payment activity for the order number tn (com.unionpay.uppay.PayActivity answers it).
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
	public static void startPayByJAR(Context context, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(context, payActivity).putExtra("tn", tn).putExtra("mode", mode);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 10);
		} else {
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
