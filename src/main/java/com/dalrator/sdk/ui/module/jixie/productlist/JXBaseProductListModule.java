/*
 * Loads the board's nearby products from the merchants API and hands them to the ListViewModule
 * base as a single page. setAndStart fixes the default keyword and turns off paging before the
 * base starts, and then has the subclass install its adapter. It loads at once unless login is
 * required and missing; in that case loginSuccess starts the first load. Pull-to-refresh reaches
 * the same request through getData.
 */
package com.dalrator.sdk.ui.module.jixie.productlist;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.jixie.release.JXBaseReleaseModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The machinery ads around the user: products carrying the board's keyword (the item's option7
 * keywords, else JX_product_KeyWords) within the option7 distance of the last known position.
 * A subclass sets the row adapter in setProductAdapter().
 */
public abstract class JXBaseProductListModule extends ListViewModule<MerchantsProduct> {

	public JXBaseProductListModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		// The nearby query answers with one list, so there is no next page.
		setCanLoadMore(false);
		// The default keyword is in place before super.setAndStart runs.
		defaultKey = JXBaseReleaseModule.JX_product_KeyWords;
		super.setAndStart(transaction);
		// The subclass adapter is installed before the first getProducts call below.
		setProductAdapter();
		// When login is required and the user is logged out, no request is sent here; loginSuccess
		// sends it after login.
		if (!mustLogin || DalratorLoginAdapter.hasLogin()) {
			getProducts(false, null);
		}
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		getProducts(false, null);
	}

	/** Sets the list's adapter over showList. */
	protected abstract void setProductAdapter();

	@Override
	public View initCustomHeadView() {
		return null;
	}

	@Override
	public void getData(boolean showDialog, PullToRefreshLayout pullToRefreshLayout) {
		getProducts(showDialog, pullToRefreshLayout);
	}

	/**
	 * The flag passes unchanged to task.hideDialog. pullToRefreshLayout is null for the loads
	 * started by this class and is passed back in both result calls.
	 */
	private void getProducts(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		GpsLocation location = SpotLiveEngine.instance.readLastKnownLocation();
		// With no known location, the latitude and longitude are sent as null. distance must parse
		// as an int, or parseInt throws before any request is made.
		JSONObject body = TaskJsonBody.json_GetProductsNearBy(getFilter(true), Integer.parseInt(distance),
				location == null ? null : location.getLatitude(), location == null ? null : location.getLongitude());
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.merchantsApiUrl, body);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// The list starts empty, so a non-JSON response, a body without "options" or a
				// parse error is still reported as a success with no products.
				List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
				try {
					if (MousekeTools.isJsonString(response)) {
						JSONObject json = new JSONObject(response);
						if (json.has("options"))
							products = MerchantsProduct.getMerchantsProductsFromStr(json.getString("options"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notifySuccessResult(products, pullToRefreshLayout);
			}

			@Override
			public void onFailed(String message) {
				// A failed request only tells the base, with the same refresh layout, so it can
				// end the refresh.
				notifyFailedResult(pullToRefreshLayout);
			}
		});
		task.executeFirst(taskTag);
	}
}
