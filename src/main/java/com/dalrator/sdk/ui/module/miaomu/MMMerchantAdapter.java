package com.dalrator.sdk.ui.module.miaomu;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.refreshlist.BoothItemAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

/**
 * Booth rows (icon, name, label, address) with the icon a quarter of the screen wide.
 */
public class MMMerchantAdapter extends BoothItemAdapter {

	public MMMerchantAdapter(List<Merchants> list) {
		super(list, SpotliveTabBarRootActivity.getScreenWidth() / 4, SpotliveTabBarRootActivity.getScreenWidth() / 40);
	}
}
