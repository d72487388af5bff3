/*
 * Function row 关于我们 opens its link page when a link is set, and the app's own about page
 * otherwise.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;
import android.text.TextUtils;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ui.module.ShowHtmlModule;

/**
 * 关于我们: the page of its link, else the app's own page (ShowHtmlModule, 10048).
 */
public class UserInfoFuctionAbout extends UserInfoFuctionMain {

	public UserInfoFuctionAbout(Context context) {
		super(context);
		functionName = "关于我们";
	}

	@Override
	public void displayNextUi() {
		if (!TextUtils.isEmpty(linkUrl)) {
			super.displayNextUi();
			return;
		}
		// The HTML screen takes its title from this static field, so the field is set before the
		// page opens.
		ShowHtmlModule.htmlTitle = functionName;
		MousekeTools.showXieyiOfApp(context);
	}
}
