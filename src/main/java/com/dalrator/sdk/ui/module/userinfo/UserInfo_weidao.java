package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.content.Intent;

import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.stage.DalratorFavorites;

/**
 * The user centre with the user's favourites on top. The screens it opens know it by the flags:
 * the favourites show their goods tab, the message form is the feedback form.
 */
public class UserInfo_weidao extends UserInfoModule {

	/** Set by the feedback row; SpotliveMessageModuleNew reads and clears it. */
	public static boolean msgFromUserInfo = false;
	/** Set by the favourites row; DalratorFavorites reads and clears it. */
	public static boolean favoriteFromWeidao = false;

	public UserInfo_weidao(Context context) {
		super(context);
	}

	@Override
	protected void initListValue() {
		super.initListValue();
		UserInfoFuctionMain favorites = new UserInfoFuctionMain(context) {
			@Override
			public void displayNextUi() {
				favoriteFromWeidao = true;
				context.startActivity(new Intent(context, DalratorFavorites.class));
			}
		};
		favorites.setFunctionName("我的收藏");
		userInfoFuctions.add(0, favorites);
	}
}
