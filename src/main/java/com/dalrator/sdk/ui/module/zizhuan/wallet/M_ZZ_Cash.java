/*
 * Abstract withdrawal screen that lets the user choose between two balances, forwarding earnings
 * (zhuanfa) and recharge funds (chongzhi), and enables the submit button only when the chosen
 * balance reaches its minimum. setAndStart first shows income parsed from the passed-in Transmit
 * object, then refreshes it from the income URL; both paths run updateUiByIncome and then
 * updateChooseLayout. choose_current is the shared state that updateChooseLayout,
 * updateSubmitByIncome and getTishiMsg read. The icons and the submit button must be set (via
 * initChooseLayout and a subclass assignment) before initIncome runs, because updateChooseLayout
 * uses them without null checks.
 */
package com.dalrator.sdk.ui.module.zizhuan.wallet;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BaseNetBean;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.module.zizhuan.income.ZZ_Income;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

public abstract class M_ZZ_Cash extends SpotliveModule {
	/** 子订布局 */
	LinearLayout chongzhi_layout, zhuanfa_layout;
	/** 选择提现类型ICON */
	ImageView img_chongzhi, img_zhuanfa;
	/** 子订布局显示 转发可提金额和充值可提金额 */
	TextView money_chongzhi, money_zhuanfa;
	/** 选择提现方式类型顶部Tip提示文本 */
	TextView tishi;
	/** 最小可提现转发金额 */
	protected int moneyTixianMin_zhuanfa = 20;
	/** 最小可提现充值金额 */
	protected int moneyTixianMin_chongzhi = 20;
	/** 选中提现图片和未选中图片 */
	int img_select = ResourceIndexer.getResourceId("R.drawable.sf_select_blue");
	int img_unselect = ResourceIndexer
			.getResourceId("R.drawable.sf_select_gray");
	/** 提交申请 */
	protected AyButton submit;
	/**
	 * Values of choose_current; the switches below treat any other value as a no-op.
	 */
	protected final int choose_zhuanfa = 1;
	protected final int choose_chongzhi = 2;
	protected int choose_current = choose_zhuanfa;

	public M_ZZ_Cash(Context context) {
		super(context);
		// Server-configured minima replace the defaults of 20 and are cast to int, so a minimum of
		// 20.5 becomes 20.
		if (ZZT.specialDataDict != null) {
			moneyTixianMin_zhuanfa = (int) ZZT.specialDataDict.MinWithdrawAffiliateEarning;
			moneyTixianMin_chongzhi = (int) ZZT.specialDataDict.MinWithdrawAdvertiserFee;
		}
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		syncDate(false);
		super.setAndStart(ayTransaction);
		// Shows the income handed in by the previous screen right away, then getMyIncome replaces
		// it when the network reply arrives.
		initIncome();
		getMyIncome();
		editTitleRightBtn2HistoryOfTixian();
	}

	private ZZ_Income zz_income;

	/**
	 * 初始化用户收益数据
	 */
	private void initIncome() {
		Transmit home_data = (Transmit) getObject();
		// With no Transmit or no jsonString, zz_income stays null and updateChooseLayout still
		// runs, so both balances count as 0 and the button is disabled while the minimum is above
		// 0.
		if (null != home_data && null != home_data.jsonString) {
			zz_income = ZZ_Income.parseZZ_Income(home_data.jsonString);
			updateUiByIncome(zz_income);
		}
		// 更新左右布局内容为默认状态
		updateChooseLayout();
	}

	/**
	 * 从服务器端获得用户收益
	 */
	private void getMyIncome() {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.zzIncomeUrl, null);
		task.hideDialog(true);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String jsonString) {
				// Uses getZZIncome, a different parser from the parseZZ_Income used on the
				// passed-in string.
				zz_income = ZZ_Income.getZZIncome(jsonString);
				// 重新初始化数据
				updateUiByIncome(zz_income);
				// 更新左右布局内容为默认状态
				updateChooseLayout();
			}

			@Override
			public void onFailed(String error) {
			}
		});
		task.execute();
	}

	private void editTitleRightBtn2HistoryOfTixian() {
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText(MousekeTools.getTextFromResId(context,
				"_zz_tixian_history_"));
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The history screen opens only when clickAble returns true.
				if (AvoidDoubleClick.clickAble())
					MousekeTools.displayNextUi(
							10088,
							context);
			}
		});
	}

	/**
	 * 初始化左右切换布局控制器
	 */
	protected void initChooseLayout(View baseView) {
		zhuanfa_layout = (LinearLayout) findViewById(baseView,
				ResourceIndexer.getResourceId("R.id.zz_zhuanfa_layout"));
		chongzhi_layout = (LinearLayout) findViewById(baseView,
				ResourceIndexer.getResourceId("R.id.zz_chongzhi_layout"));
		img_zhuanfa = (ImageView) findViewById(baseView,
				ResourceIndexer.getResourceId("R.id.zz_zhuanfa_icon"));
		img_chongzhi = (ImageView) findViewById(baseView,
				ResourceIndexer.getResourceId("R.id.zz_chongzhi_icon"));
		money_zhuanfa = (TextView) findViewById(baseView,
				ResourceIndexer.getResourceId("R.id.zz_zhuanfa_money"));
		money_chongzhi = (TextView) findViewById(baseView,
				ResourceIndexer.getResourceId("R.id.zz_chongzhi_money"));
		// Both panels show zero until income data is applied by the subclass.
		money_zhuanfa.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(0));
		money_chongzhi.setText(ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(0));
		zhuanfa_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching panels only changes choose_current; updateChooseLayout then redoes the
				// icons, the amount text and the submit state.
				choose_current = choose_zhuanfa;
				updateChooseLayout();
			}
		});
		chongzhi_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choose_current = choose_chongzhi;
				updateChooseLayout();
			}
		});
	}

	private void updateChooseLayout() {
		// An unknown choice leaves the icons untouched but still refreshes the amount text and
		// notifies the main UI.
		switch (choose_current) {
		case choose_zhuanfa:
			img_zhuanfa.setImageResource(img_select);
			img_chongzhi.setImageResource(img_unselect);
			break;
		case choose_chongzhi:
			img_zhuanfa.setImageResource(img_unselect);
			img_chongzhi.setImageResource(img_select);
			break;

		default:
			break;
		}
		updateTixianMoneyEditText(zz_income);
		updateSubmitByIncome(zz_income);
		sentUpdateMainUiMessage();
	}

	protected void updateSubmitByIncome(ZZ_Income zz_income) {
		/** 用户账户余额 */
		double chongzhi = 0.0;
		double mine = 0.0;
		if (zz_income != null) {
			// Recharge withdrawals draw on sponsoring.overall.userProfileBalance, and a missing
			// sponsoring section counts as 0.
			chongzhi = zz_income.sponsoring == null ? 0 : zz_income.sponsoring.overall.userProfileBalance;
			// Forwarding withdrawals draw on the affiliate balance plus the sponsoring balance,
			// e.g. 12.5 + 8 = 20.5, which passes a minimum of 20.
			mine = zz_income.affiliattion == null ? 0 : zz_income.affiliattion.overall.balance;
			if (zz_income.sponsoring != null) {
				mine += zz_income.sponsoring.overall.balance;
			}
		}
		switch (choose_current) {
		case choose_zhuanfa: {
			// The minimum itself is allowed: a balance of exactly 20 against a minimum of 20
			// enables the button.
			if (mine < moneyTixianMin_zhuanfa) {
				submit.setEnabled(false);
				submit.setSpecialBtn(context, ThemeColors.COLOR_DISABLED,
						ThemeColors.buttonPressedColor, ThemeColors.buttonTextColor);
				// The disabled button shows the not-enough text followed by the minimum, e.g. the
				// resource text plus "20元".
				String tip = MousekeTools.getTextFromResId(context,
						"_tixian_not_enough_")
						+ moneyTixianMin_zhuanfa + "元";
				submit.setText(tip);
			} else {
				submit.setEnabled(true);
				submit.setSpecialBtn(context, ThemeColors.themeColor,
						ThemeColors.buttonPressedColor, ThemeColors.buttonTextColor);
				submit.setText(MousekeTools.getTextFromResId(context,
						"_tixian_submit_"));
			}
		}
			break;
		case choose_chongzhi: {
			if (chongzhi < moneyTixianMin_chongzhi) {
				submit.setEnabled(false);
				submit.setSpecialBtn(context, ThemeColors.COLOR_DISABLED,
						ThemeColors.buttonPressedColor, ThemeColors.buttonTextColor);
				String tip = MousekeTools.getTextFromResId(context,
						"_tixian_not_enough_")
						+ moneyTixianMin_chongzhi + "元";
				submit.setText(tip);
			} else {
				submit.setEnabled(true);
				submit.setSpecialBtn(context, ThemeColors.themeColor,
						ThemeColors.buttonPressedColor, ThemeColors.buttonTextColor);
				submit.setText(MousekeTools.getTextFromResId(context,
						"_tixian_submit_"));
			}
		}
			break;

		default:
			break;
		}

	}

	protected String getTishiMsg() {
		// Returns an empty string when choose_current matches neither choice.
		String str = "";
		switch (choose_current) {
		case choose_zhuanfa:
			str = "温馨提示: 每次提现金额不少于" + moneyTixianMin_zhuanfa + "元";
			break;
		case choose_chongzhi:
			str = "温馨提示: 每次提现金额不少于" + moneyTixianMin_chongzhi + "元";
			break;

		default:
			break;
		}
		return str;
	}

	/**
	 * 为提现按钮操作进行结果处理
	 * 
	 * @param json
	 *            提现操作服务器返回结果
	 */
	protected void operationResult(String json) {
		// Runs before the outcome is checked, so it happens on both error and success.
		DalratorLoginAdapter.tagEditUserInfo();
		BaseNetBean base = com.alibaba.fastjson.JSON.parseObject(json, BaseNetBean.class);
		// Whether the request failed is decided by hasError on the raw json; base only supplies
		// the message, with a fixed fallback text when it could not be parsed.
		if (AyResponseTool.hasError(json)) {// has error
			if (null != base)
				AyDialog.showSimpleMsgOnlyOk(context, base.msg);
			else
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
		} else {
			if (null != base) {
				// On success, pressing OK closes this screen.
				AyDialog.showSimpleMsgOnlyOk(context, base.msg,
						new AyDialog.AyDialogListener() {

							@Override
							public void afterClick() {
								AppNavigator.closeCurrentUi();
							}

						});
			} else
				AyDialog.showSimpleMsgOnlyOk(context, "提现申请已成功发送",
						new AyDialog.AyDialogListener() {

							@Override
							public void afterClick() {
								AppNavigator.closeCurrentUi();
							}

						});
		}
	}

	/**
	 * Subclasses render the income here; it can receive null when no income data has arrived.
	 */
	protected abstract void updateUiByIncome(ZZ_Income zz_income2);

	/**
	 * Called on every choice change from updateChooseLayout, so it must handle null income and
	 * both values of choose_current.
	 */
	protected abstract void updateTixianMoneyEditText(ZZ_Income zz_income);
}
