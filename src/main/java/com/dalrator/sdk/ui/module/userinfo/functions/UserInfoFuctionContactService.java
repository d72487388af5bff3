/*
 * Function row 联系客服 starts a phone call to customer service using the numbers given to the row.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalrator.sdk.ui.view.AyDialog;

/**
 * 联系客服: calls the service; with several numbers the user picks one first.
 */
public class UserInfoFuctionContactService extends UserInfoFuctionMain {

	public UserInfoFuctionContactService(Context context) {
		super(context);
		functionName = "联系客服";
	}

	@Override
	public void displayNextUi() {
		// With no numbers the tap does nothing.
		if (phoneNumbers == null || phoneNumbers.length == 0)
			return;
		// With exactly one number, that number is dialled with no choice shown.
		if (phoneNumbers.length == 1) {
			AyDialog.showCallPhoneDialog(context, phoneNumbers[0]);
			return;
		}
		// With two or more numbers, a list titled with the row's name lets the user pick one; 取消
		// closes the list without calling.
		new AlertDialog.Builder(context).setTitle(functionName)
				.setItems(phoneNumbers, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AyDialog.showCallPhoneDialog(context, phoneNumbers[which]);
					}
				}).setNegativeButton("取消", null).show();
	}
}
