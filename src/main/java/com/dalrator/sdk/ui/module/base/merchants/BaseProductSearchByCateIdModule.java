/*
 * Loads the products of one set of categories, a page at a time, into a pull-to-refresh list.
 * setAndStart takes the category ids from the transaction's item. getProducts then posts a JSON
 * request for the page that currentState selects. On a refresh, the response rebuilds showProducts
 * and allProducts; on a load more, it appends the new page. After that, the abstract notifyAdapter
 * redraws the list and the pull layout is told that the matching operation has finished. Callers
 * set currentState before each getProducts call, and subclasses supply notifyAdapter.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseProductSearchByCateIdModule extends SpotliveModule{

	public BaseProductSearchByCateIdModule(Context context) {
		super(context);
	}
	
	/**
	 * Decides both which page getCurrentPage requests and which branch notifySuccessResult takes,
	 * so it must be set to REFRESH or LoadMore before getProducts runs.
	 */
	public int currentState = REFRESH;
	private String categoryIds;
	public static final int REFRESH = 1;
	public static final int LoadMore = 2;
	public int firstPage = 1;
	/**
	 * Page that the next load more asks for. A refresh resets it to firstPage + 1, and each
	 * accepted load-more page raises it by one.
	 */
	public int nextPage = firstPage;
	/**
	 * The adapter is fed from showProducts, while allProducts gathers every accepted page; after
	 * each accepted result both hold the same items.
	 */
	public List<MerchantsProduct> showProducts = new ArrayList<MerchantsProduct>();
	public List<MerchantsProduct> allProducts = new ArrayList<MerchantsProduct>();
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		this.item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
			// With no item, categoryIds stays null and getProducts sends no request at all.
			categoryIds = item.getOption8();
		}
	}
	
	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	};
	
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
	}

	public void getProducts(boolean showDialog, final PullToRefreshLayout pullToRefreshLayout) {
		// With no category to search, no request is sent; the empty-state view is updated and the
		// pull indicator is closed at once.
		if (categoryIds == null) {
			afterOperationList(pullToRefreshLayout);
		}else {
			Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
			String keywords = "categoryIds=" + categoryIds;
			// Page number from getCurrentPage: a refresh asks for 1, and the first load more after
			// a refresh asks for 2.
			JSONObject json = TaskJsonBody.json_GetProductWithCategoryIds(keywords, null, getCurrentPage());
			task.hideDialog(showDialog);
			task.setRequestUrl(AppConfig.merchantsApiUrl, json);
			task.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String response) {
					notifySuccessResult(response);
					afterOperationList(pullToRefreshLayout);
				}

				@Override
				public void onFailed(String response) {
					notifyFailedResult();
					afterOperationList(pullToRefreshLayout);
				}
			});
			task.execute();
		}
	}

	private void notifySuccessResult(String response) {
		List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
		try {
			JSONObject options = new JSONObject(response);
			// If the response has no "options" key or fails to parse, products stays empty, so a
			// refresh clears both lists and a load more adds nothing.
			if (options.has("options"))
				products = MerchantsProduct.getMerchantsProductsFromStr(options.getString("options"));

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		switch (currentState) {
		case REFRESH:
			allProducts.clear();
			showProducts.clear();
			for (MerchantsProduct product : products) {
				showProducts.add(product);
				allProducts.add(product);
			}
			nextPage = firstPage+1;
			break;
		case LoadMore:
			// Counts every id that the new page shares with the rows already shown.
			int tempCount = 0;
			for (MerchantsProduct product : products) {
				for (MerchantsProduct p : showProducts) {
					if (product.getId() == p.getId()) {
						tempCount++;
					}
				}
			}
			// A page is accepted only if it is non-empty and shares no id with the shown rows, so
			// a repeated page neither duplicates rows nor advances nextPage. For example, with ids
			// 1–10 shown and a new page of 11–20, tempCount is 0 and nextPage goes from 2 to 3.
			if (products.size() > 0 && tempCount == 0) {
				nextPage++;
				allProducts.addAll(products);
				showProducts.clear();
				for (MerchantsProduct pro : allProducts)
					showProducts.add(pro);
			}
			break;
		default:
			break;
		}
		notifyAdapter();
		// Passing null only updates the empty-state view here; the listener's own
		// afterOperationList call closes the pull layout afterwards.
		afterOperationList(null);
	}
	
	private void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
	}

	private int getCurrentPage() {
		int currentPage = 0;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;
		case LoadMore:
			currentPage = nextPage;
			break;
		default:
			break;
		}
		return currentPage;
	}

	private void afterOperationList(final PullToRefreshLayout pullToRefreshLayout) {// 刷新之后
		// Runs before the finish call so that the empty-state view already matches showProducts
		// when the indicator closes.
		checkForums();
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			default:
				break;
			}
		}
	}
	
	public abstract void notifyAdapter();
	
	/**
	 * Shows the no-data layout with a localized message when showProducts is empty, and hides it
	 * otherwise.
	 */
	private void checkForums(){
		if (showProducts != null && showProducts.size()>0) {
			hideNodataLayout();
		}else {
			showNodataLayout();
			setNodataDesc(MousekeTools.getTextFromResId(context, "_ui_no_data_"));
		}
	}

}
