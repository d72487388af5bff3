package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user centre ("我的"): logged out it shows the log-in panel and opens the log-in screen;
 * logged in it loads the user's info from the backend (afterGetUserInfo follows) and lists the
 * function rows the subclass builds. The item's module JSON may name the service numbers
 * ("phoneArray") that the contact row calls.
 */
public class UserInfo_Base extends SpotliveModule implements GetUserInfoInterface {

	protected String[] phoneArray;
	protected List<UserInfoFuctionMain> userInfoFuctions;

	public UserInfo_Base(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		syncDate(false);
		super.setAndStart(ayTransaction);
		initUserInfo(ayTransaction);
		if (DalratorLoginAdapter.hasLogin()) {
			updateUserInfoUi();
		} else {
			showLoginUi();
		}
	}

	/**
	 * Reads the service numbers; the subclasses build their screen after it.
	 */
	public void initUserInfo(AyTransaction ayTransaction) {
		JSONObject related = getRelatedDataJson(item);
		JSONArray phones = related == null ? null : related.optJSONArray("phoneArray");
		if (phones != null) {
			phoneArray = new String[phones.length()];
			for (int i = 0; i < phoneArray.length; i++)
				phoneArray[i] = phones.optString(i);
		}
	}

	/**
	 * Loads the user's info again; afterGetUserInfo gets it.
	 */
	public void updateUserInfoUi() {
		DalratorLoginAdapter.getUserInfoInfo(context, true, this);
	}

	@Override
	public void afterGetUserInfo(String userInfoJson) {
	}

	/**
	 * Asks first, then logs out; the log-in panel shows again.
	 */
	public void logoutQuren() {
		AyDialog.showSimpleMsg(context, "确定退出登录吗?", new AyDialog.AyDialogListener() {
			@Override
			public void afterClick() {
				DalratorLoginAdapter.loginOut(context);
				showLoginUi();
			}
		});
	}

	@Override
	protected void afterShowLoginUi() {
		super.afterShowLoginUi();
		UserInfoModule.isLogining = true;
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		UserInfoModule.isLogining = false;
		updateUserInfoUi();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// After an edit of the user's info (EditUserInfoModule) it is loaded again.
		if (!UserInfoModule.isLogining && DalratorLoginAdapter.hasLogin()) {
			DalratorLoginAdapter.saveUserInfo(context, this);
		}
	}
}
