package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalrator.sdk.engine.MousekeTools;

/**
 * QQ客服: a QQ chat with the service number (the first of its numbers).
 */
public class UserInfoQQService extends UserInfoFuctionMain {

	public UserInfoQQService(Context context) {
		super(context);
		functionName = "QQ客服";
	}

	@Override
	public void displayNextUi() {
		if (phoneNumbers != null && phoneNumbers.length > 0)
			chat(context, phoneNumbers[0]);
	}

	/**
	 * Opens a QQ chat with the number; without QQ on the phone it says so.
	 */
	public static void chat(Context context, String qq) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq.trim()));
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			MousekeTools.showToast("请先安装QQ", context);
		}
	}
}
