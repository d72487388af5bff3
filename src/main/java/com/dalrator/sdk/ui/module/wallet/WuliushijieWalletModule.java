/*
 * The wallet screen adds a header with the withdrawable balance and a withdraw button above the
 * payment details list it inherits. The balance lives in the static canTixinMoney field, so
 * another screen can set it too. Each time the screen resumes while logged in, it loads the user's
 * info, copies the main credit into the field and shows it again. The history button in the title
 * bar opens screen 10088, and the withdraw button opens screen 10086.
 */
package com.dalrator.sdk.ui.module.wallet;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.view.AyButton;

/**
 * The wallet: the balance that can be withdrawn (the user's credit, or what the income screen set
 * last), the withdrawal (10086, which switches to the bank card form 10087), the withdrawal
 * history (10088) and, below, the payment details.
 */
public class WuliushijieWalletModule extends WLSJPaymentDetailsModule implements GetUserInfoInterface {

	/** The amount the withdrawal forms allow at most. */
	public static double canTixinMoney = 0;

	/**
	 * This view is created in initCustomHeadView; it stays null until the header has been built.
	 */
	private TextView balance;

	public WuliushijieWalletModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		// The screen needs a login, so login is forced before the base class sets up the screen.
		forceLogin(true);
		super.setAndStart(ayTransaction);
		setTitle("我的钱包");
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText(MousekeTools.getTextFromResId(context, "_zz_tixian_history_"));
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					MousekeTools.displayNextUi(10088, context);
			}
		});
		// Shows the static value at once, before the backend answers on resume.
		showBalance();
	}

	/**
	 * Builds the balance line and the withdraw button that sit above the inherited list.
	 */
	@Override
	public View initCustomHeadView() {
		View head = View.inflate(context, ResourceIndexer.getResourceId("R.layout.sjx_wallet_head"), null);
		balance = (TextView) findViewById(head, ResourceIndexer.getResourceId("R.id.sjx_wallet_balance"));
		balance.setTextColor(ThemeColors.highlightColor);
		AyButton withdraw = (AyButton) findViewById(head, ResourceIndexer.getResourceId("R.id.sjx_wallet_withdraw"));
		withdraw.setText("提现");
		withdraw.setSpecialBtnByTitleLayoutColor(context, ThemeColors.buttonNormalColor,
				ThemeColors.buttonPressedColor, ThemeColors.buttonTextColor);
		withdraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					MousekeTools.displayNextUi(10086, context);
			}
		});
		return head;
	}

	/**
	 * Reads the balance again each time the wallet shows, as a withdrawal changes it.
	 */
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Logged out, no request is made and the balance keeps its last value.
		if (DalratorLoginAdapter.hasLogin())
			DalratorLoginAdapter.getUserInfoInfo(context, true, this);
	}

	@Override
	public void afterGetUserInfo(String userInfoJson) {
		// If the JSON cannot be read, canTixinMoney keeps its earlier value, for instance one set
		// by the income screen.
		UserInfo userInfo = UserInfo.getUserInfo(userInfoJson);
		if (userInfo != null)
			canTixinMoney = userInfo.getMainCredit();
		showBalance();
	}

	private void showBalance() {
		// The null check covers a call that comes before the header is built. The line is "可提现金额:
		// " plus the RMB sign plus the amount as formatted by getShowDouble.
		if (balance != null)
			balance.setText("可提现金额: " + ShoppingPeople.RMB + MousekeTools.getShowDouble(canTixinMoney));
	}
}
