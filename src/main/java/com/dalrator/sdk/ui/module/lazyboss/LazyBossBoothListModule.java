/*
 * Lists booths with an MMMerchantAdapter that hides each booth's address and right arrow, and
 * starts the first load as soon as the module starts. updateFilter chooses the list filter. For
 * four app variants it uses the last stored city. Otherwise it uses the keywords field in the
 * transaction item's option7 JSON, falling back to the inherited filter.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothSyncListViewModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import org.json.JSONObject;

public class LazyBossBoothListModule extends BaseBoothSyncListViewModule {

	public LazyBossBoothListModule(Context context) {
		super(context);
	}

	MMMerchantAdapter mmMerchantAdapter;

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		mmMerchantAdapter = new MMMerchantAdapter(showBooths);
		mmMerchantAdapter.hideAddress(true);
		mmMerchantAdapter.hideRightIcon(true);
		setListAdapter(mmMerchantAdapter);
		setListViewDividerHeight(1);
		getBooths(false, null);
	}

	/**
	 * Computed from the screen width when the module is constructed; a 1080-pixel screen gives 270
	 * and 13.
	 */
	int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
	int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;

	@Override
	protected String updateFilter() {
		String aFilter;
		if (getBoothListByCity()) {
			// Every dash is removed and the ends trimmed, so a stored city "A-B " becomes "AB".
			aFilter = getLazyBossLastCity().replace("-", "").trim();
		} else {
			Item item = MousekeTools.getItemWithTransaction(transaction);
			String option7 = item.getOption7();
			// Valid JSON with a keywords field returns that value at once. A parse error, or JSON
			// without that field, falls through to the inherited filter.
			if (MousekeTools.isJsonString(option7)) {
				try {
					JSONObject json = new JSONObject(option7);
					if (json.has("keywords")) {
						return json.getString("keywords");
					}
				} catch (Exception e) {
				}
			}
			aFilter = filter;
		}
		return aFilter;
	}

	/**
	 * 判断是否需要按照城市获取商家列表
	 */
	private boolean getBoothListByCity() {
		return CurrentApp.currentAppIsLanzhuanggui()
				|| CurrentApp.currentAppIsLanzhuanggui_booth()
				|| CurrentApp.currentAppIsChuchengzhuangyuan()
				|| CurrentApp.currentAppIsChuchengzhuangyuan_booth();
	}

}
