package com.dalrator.sdk.ui.module.zizhuan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The intro shown once on the first page of a share: share the page at once, or insert an ad
 * into it first.
 */
public class ZizhuanDialog {

	public interface ZizhuanListener {
		void shareSoon();

		void insertAd();
	}

	public static void showSimpleMsg(Context context, final ZizhuanListener listener) {
		new AlertDialog.Builder(context).setMessage("分享网页赚钱,还可以在网页中插入您自己的广告")
				.setPositiveButton("插入广告", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null)
							listener.insertAd();
					}
				}).setNegativeButton("立即分享", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null)
							listener.shareSoon();
					}
				}).show();
	}
}
