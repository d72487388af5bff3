/*
 * initUserInfo runs the base setup, then builds the function rows, then the layout, then sends the
 * update message. The order matters: the layout hands the rows to the adapter, and the update
 * writes into the views the layout looks up. updateChildUiByHandler fills the header from the
 * locally stored user info. afterGetUserInfo sends the same message, so a fresh reply refreshes
 * the header the same way. Every tap here, on the avatar, a row or log-out, passes
 * AvoidDoubleClick.clickAble first.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.userinfo.functions.UIFuctionPassWord;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionCoupon;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoOrderFuction;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoSetting;
import com.dalrator.sdk.ui.module.userinfo.functions.YueMei_MyClient;
import com.dalrator.sdk.ui.module.userinfo.functions.YueMei_shoppers;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;

/**
 * The user centre of the apps without one of their own: avatar and name (a tap edits them,
 * 10029), the balances of the user's info, the function rows and log-out.
 */
public class UserInfoModule extends UserInfo_Base {

	private static final int TYPE_EDIT_USER_INFO = 10029;

	/**
	 * True while a log-in a screen asked for is under way; screens then do not reload the user's
	 * info on resume.
	 */
	public static boolean isLogining = false;

	private SpotliveImageView icon;
	private TextView displayName, credit, points, income;
	private AyListView listView;
	private UserInfoFunctionListViewAdapter listViewAdapter;

	public UserInfoModule(Context context) {
		super(context);
	}

	@Override
	public void initUserInfo(AyTransaction ayTransaction) {
		super.initUserInfo(ayTransaction);
		// Must run before initMainLayout, which hands userInfoFuctions to the adapter; the rows
		// appear in the order this list holds.
		initListValue();
		initMainLayout();
		// Sent only after initMainLayout, because the update writes into the text and image views
		// that the layout looks up.
		sentUpdateMainUiMessage();
	}

	private void initMainLayout() {
		ScrollView scrollView = (ScrollView) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.user_info_main"), null);
		currentLayout.addView(scrollView, params);
		icon = (SpotliveImageView) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.user_info_icon"));
		displayName = (TextView) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.user_info_name"));
		credit = (TextView) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.user_info_credit"));
		points = (TextView) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.user_info_points"));
		income = (TextView) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.user_info_income"));
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					MousekeTools.displayNextUi(TYPE_EDIT_USER_INFO, context);
			}
		});

		listView = (AyListView) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.user_info_list"));
		listView.setFocusable(false);
		listViewAdapter = new UserInfoFunctionListViewAdapter(context);
		// The adapter keeps this very list, so a later reassignment of userInfoFuctions to a new
		// list would leave the adapter on the old one.
		listViewAdapter.setFunctions(userInfoFuctions);
		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
				if (AvoidDoubleClick.clickAble())
					userInfoFuctions.get(position - listView.getHeaderViewsCount()).displayNextUi();
			}
		});

		AyButton exit = (AyButton) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.user_info_exit"));
		exit.setText("退出登录");
		exit.setSpecialBtn(context, ThemeColors.themeColor, ThemeColors.buttonPressedColor, ThemeColors.buttonTextColor);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					logoutQuren();
			}
		});
	}

	/**
	 * The rows in their order; the Yuemei rows for the apps with recommenders, the contact row
	 * when the item names service numbers.
	 */
	protected void initListValue() {
		// A new list is built on each call, so running this again never duplicates rows.
		userInfoFuctions = new ArrayList<>();
		userInfoFuctions.add(new UserInfoOrderFuction(context));
		userInfoFuctions.add(new UserInfoFuctionCoupon(context));
		userInfoFuctions.add(new UIFuctionPassWord(context));
		// Only these two apps get the two extra rows, placed between the password and message
		// rows.
		if (CurrentApp.currentAppIsYuemei() || CurrentApp.currentAppIsQuanminmianfei()) {
			userInfoFuctions.add(new YueMei_shoppers(context));
			userInfoFuctions.add(new YueMei_MyClient(context));
		}
		userInfoFuctions.add(new UserInfoFuctionMessage(context));
		userInfoFuctions.add(new UserInfoSetting(context));
		// phoneArray is inherited; a null or empty array adds no contact row, so settings stays
		// the last row.
		if (phoneArray != null && phoneArray.length > 0) {
			UserInfoFuctionContactService contactService = new UserInfoFuctionContactService(context);
			contactService.setPhoneNumbers(phoneArray);
			userInfoFuctions.add(contactService);
		}
	}

	@Override
	public void afterGetUserInfo(String userInfoJson) {
		// The JSON argument is not used; the refresh reads the user info stored locally instead.
		sentUpdateMainUiMessage();
	}

	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		// With no stored user info, the header views keep whatever they showed before.
		if (userInfo == null)
			return;
		displayName.setText(userInfo.getShowName(true));
		LoadImage.displayCircleImage(userInfo.getOttUserIconImageUrl(), icon,
				ResourceIndexer.getResourceId("R.drawable.profile"));
		credit.setText(MousekeTools.getShowDouble(userInfo.getMainCredit()));
		points.setText(MousekeTools.getShowDouble(userInfo.getMainBonusPoint()));
		income.setText(MousekeTools.getShowDouble(userInfo.getMainSponsorIncome()));
	}
}
