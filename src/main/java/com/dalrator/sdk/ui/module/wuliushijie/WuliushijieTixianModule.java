/*
 * Builds a withdrawal request form from a layout resource: bank name, card number, account holder
 * and amount fields, each with a label, plus a maximum-amount line and a submit button. The
 * constructor prepares one right-aligned label width, and setAndStart inflates the layout and
 * applies the labels, hints, text size and button text.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;

public class WuliushijieTixianModule extends SpotliveModule {
	LinearLayout mainLayout;
	TextView bankNameTitle, bankCardTitle, bankUserTitle, moneyTixianTitle;
	EditText bankName, bankCard, bankUser, moneyTixian;
	TextView moneyMax;
	AyButton submit;
	/**
	 * One text size, three below the app base size, is used for all labels, inputs and the maximum
	 * line.
	 */
	int currentTxtSize = AppConfig.baseTextSize - 3;
	LinearLayout.LayoutParams leftTitleP;

	public WuliushijieTixianModule(Context context) {
		super(context);
		// Labels take 9/40 of the screen width, e.g. 243 px on a 1080 px screen, so the inputs
		// line up after them.
		int leftWidth = SpotliveTabBarRootActivity.getScreenWidth() * 9 / 40;
		leftTitleP = new LinearLayout.LayoutParams(leftWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The same LayoutParams object is shared by all four labels, so changing it changes them
		// all.
		leftTitleP.gravity = Gravity.RIGHT;
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// The transaction is not stored; only the form is built.
		initMainLayout();
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndexer
				.getResourceId("R.layout.wuliushijie_tixian"), null);
		// The form is added to currentLayout before its child views are looked up.
		currentLayout.addView(mainLayout, params);

		bankNameTitle = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.tixian_bank_name_title"));
		bankCardTitle = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.tixian_bank_card_title"));
		bankUserTitle = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.tixian_bank_user_title"));
		moneyTixianTitle = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.tixian_money_title"));
		bankName = (EditText) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.tixian_bank_name"));
		bankCard = (EditText) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.tixian_bank_card"));
		bankUser = (EditText) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.tixian_bank_user"));
		moneyTixian = (EditText) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.tixian_money"));
		moneyMax = (TextView) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.tixian_money_max"));
		submit = (AyButton) findViewById(mainLayout, ResourceIndexer
				.getResourceId("R.id.tixian_submit"));
		submit.setDefaultView(context);

		moneyMax.setTextSize(currentTxtSize);
		bankNameTitle.setTextSize(currentTxtSize);
		bankCardTitle.setTextSize(currentTxtSize);
		bankUserTitle.setTextSize(currentTxtSize);
		moneyTixianTitle.setTextSize(currentTxtSize);
		bankName.setTextSize(currentTxtSize);
		bankCard.setTextSize(currentTxtSize);
		bankUser.setTextSize(currentTxtSize);
		moneyTixian.setTextSize(currentTxtSize);

		bankNameTitle.setLayoutParams(leftTitleP);
		bankCardTitle.setLayoutParams(leftTitleP);
		bankUserTitle.setLayoutParams(leftTitleP);
		moneyTixianTitle.setLayoutParams(leftTitleP);

		// Labels read bank name, card number, account holder and withdrawal amount, each followed
		// by a colon.
		bankNameTitle.setText("银行名称 : ");
		bankCardTitle.setText("银行卡号 : ");
		bankUserTitle.setText("开户名 : ");
		moneyTixianTitle.setText("提现金额 : ");

		// Every input shares the same please-enter hint.
		bankName.setHint("请输入");
		bankCard.setHint("请输入");
		bankUser.setHint("请输入");
		moneyTixian.setHint("请输入");
		submit.setText("提交申请");
	}
}
