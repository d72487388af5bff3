/*
 * Shared base for withdrawal screens. On start it runs the parent module setup, then copies the
 * server-supplied minimum withdrawal into the static limit used by WLSJCashToAlipayModule. It also
 * turns the title's right button into a link to the withdrawal-history screen and picks the
 * insufficient-balance wording that subclasses show.
 */
package com.dalrator.sdk.ui.module.wallet;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;

public class BaseCashTo extends SpotliveModule {
	
	/**
	 * Default wording, replaced when CurrentApp.cAisRuide() is true; WLSJCashToAlipayModule reads
	 * it in its validation dialogs.
	 */
	protected String yueNotEnoughName = "余额不足";
	public BaseCashTo(Context context) {
		super(context);
	}
	
	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		syncDate(false);
		super.setAndStart(ayTransaction);
		// Runs after super.setAndStart, before the subclass builds its own form later in its
		// setAndStart, so that form sees the updated minimum.
		initTixian();
		editTitleRightBtn2HistoryOfTixian();
		initYueNotEnoughName();
	}

	private void initYueNotEnoughName() {
		if (CurrentApp.cAisRuide()) {
			yueNotEnoughName = "返利总额不足";
		}
	}
	
	private void initTixian() {
		if (ZZT.specialDataDict != null) {
			// The cast truncates, so 150.7 becomes 150. A value of 0 or below leaves the static
			// minimum unchanged (200 by default), and because the field is static the new value
			// also applies to later screens.
			int minWithdraw = (int) ZZT.specialDataDict.MinWithdrawMoney;
			if (minWithdraw > 0) {
				WLSJCashToAlipayModule.moneyTixianMin = minWithdraw;
			}
		}
	}

	private void editTitleRightBtn2HistoryOfTixian() {
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText(MousekeTools.getTextFromResId(context, "_zz_tixian_history_"));
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored unless AvoidDoubleClick.clickAble() allows them, so quick
				// repeats do not open the screen twice.
				if (AvoidDoubleClick.clickAble()) {
					// withdrawal history screen
					MousekeTools.displayNextUi(10088, context);
				}

			}
		});
	}
}
