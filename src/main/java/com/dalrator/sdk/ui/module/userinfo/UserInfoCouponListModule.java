/*
 * setAndStart turns syncing off, requires login and builds a bare ListView. It loads the coupons
 * at once when already logged in; otherwise loadCoupons runs from loginSuccess. loadCoupons posts
 * to the coupon URL with no body, filters the parsed coupons by the flag and shows each one as a
 * single string row. chooseCoupon and showAllCouponItem are static, so they outlive the page, and
 * nothing here resets them.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.coupon.CouponItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's coupons (login required). With showAllCouponItem false (a checkout opened it) only
 * usable coupons are listed and a tap hands the coupon back in chooseCoupon and closes the page;
 * otherwise every coupon is listed.
 */
public class UserInfoCouponListModule extends SpotliveModule {

	public static CouponItem chooseCoupon;
	public static boolean showAllCouponItem = true;

	private ListView listView;
	private List<CouponItem> coupons = new ArrayList<CouponItem>();

	public UserInfoCouponListModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		syncDate(false);
		forceLogin(true);
		super.setAndStart(ayTransaction);
		setTitle("优惠券");
		listView = new ListView(context);
		currentLayout.addView(listView, params);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (showAllCouponItem)
					return;
				// position indexes coupons directly; this holds because the rows are built from
				// coupons in the same order and the ListView has no header.
				chooseCoupon = coupons.get(position);
				AppNavigator.closeCurrentUi();
			}
		});
		if (DalratorLoginAdapter.hasLogin())
			loadCoupons();
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		loadCoupons();
	}

	private void loadCoupons() {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.couponListUrl, null);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				// Cleared first, so a second load, for example after a later login, replaces the
				// rows instead of duplicating them.
				coupons.clear();
				for (CouponItem item : CouponItem.getCouponItems(response)) {
					if (showAllCouponItem || item.canUse())
						coupons.add(item);
				}
				List<String> rows = new ArrayList<String>();
				for (CouponItem item : coupons) {
					// The expiry part is left out when expireTime is null or empty, and a used
					// coupon gets a trailing used mark.
					String expire = item.expireTime == null || item.expireTime.equals("") ? ""
							: "  有效期至 " + ShopOrder.getStrTime(item.expireTime);
					rows.add(ShoppingPeople.RMB + MousekeTools.getShowDouble(item.value) + "  " + item.title
							+ expire + (item.used ? "  已使用" : ""));
				}
				listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
				// A list left empty by filtering also shows the no-data view, for example at
				// checkout when no coupon is usable.
				if (coupons.size() == 0)
					showNodataLayout();
				else
					hideNodataLayout();
			}

			@Override
			public void onFailed(String response) {
				// A failed load shows the no-data view but leaves the adapter set by any earlier
				// load in place.
				showNodataLayout();
			}
		});
		task.executeFirst(taskTag);
	}
}
