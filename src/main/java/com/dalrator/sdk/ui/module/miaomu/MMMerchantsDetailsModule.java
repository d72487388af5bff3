package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.merchants.BoothDetailsWithGridProductModule;

/**
 * A merchant's page (10090): the booth whose id the caller put in merchantsId, with its products
 * in a grid.
 */
public class MMMerchantsDetailsModule extends BoothDetailsWithGridProductModule {

	/** Set before opening; read once. */
	public static String merchantsId;

	public MMMerchantsDetailsModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		if (merchantsId != null) {
			boothId = merchantsId;
			merchantsId = null;
		}
		super.setAndStart(transaction);
	}
}
