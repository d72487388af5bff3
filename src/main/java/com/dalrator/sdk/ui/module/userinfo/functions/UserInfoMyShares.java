package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的分享: the pages the user shared (zizhuan.M_ZizhuanShares, type_Show 1).
 */
public class UserInfoMyShares extends UserInfoFuctionMain {

	private static final int TYPE_ZIZHUAN_SHARES = 10353;

	public UserInfoMyShares(Context context) {
		super(context);
		functionName = "我的分享";
	}

	@Override
	public void displayNextUi() {
		showShares(context, 1, functionName);
	}

	/**
	 * Opens M_ZizhuanShares on its list (1 shares, 2 ads) with the title.
	 */
	static void showShares(Context context, int typeShow, String title) {
		JSONObject object = new JSONObject();
		try {
			object.put("type_Show", typeShow);
			object.put("zzShareTitle_key", title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MousekeTools.displayNextUi(TYPE_ZIZHUAN_SHARES, context, object);
	}
}
