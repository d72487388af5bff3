/*
 * Base for product-detail screens: it works out which product to show, stores it in tempProduct
 * and then calls the subclass's initMainLayout. On start, resetStaticTag takes over the inherited
 * static handoff fields. A product that is already present is laid out at once. With only an id,
 * the details are fetched by id. Otherwise a "productIds=[id]" filter is built from the
 * transaction item's option8 and products are fetched by that filter. Each fetch path keeps only
 * the first product under "options".
 */
package com.dalrator.sdk.ui.module.base.merchants.product;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSyncProductDetails extends BaseProductDetailsModule {
	public BaseSyncProductDetails(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction trade) {
		syncDate(false);

		super.setAndStart(trade);
		// This runs after super.setAndStart and before the checks below, which read only the temp
		// fields.
		resetStaticTag();
		if (tempProduct == null) {
			if (tempProductId == null) {
				Item item = MousekeTools.getItemWithTransaction(trade);
				if (item != null) {
					getCategoryData(item);
				}
			} else {
				getCurrentProduct(tempProductId);
			}
		} else {
			initMainLayout();
		}
	}

	/**
	 * The static slots are cleared after copying, so a later screen does not reuse a stale
	 * product.
	 */
	void resetStaticTag() {
		tempProduct = currentProduct;
		tempProductId = currentProductId;
		currentProduct = null;
		currentProductId = null;
	}

	private void getCurrentProduct(String productId) {
		if (productId == null)
			return;
		Task_Body_JsonEntity Task = new Task_Body_JsonEntity(context);
		JSONObject jsonBody = TaskJsonBody.json_GetProductDetailsById(productId);
		Task.setRequestUrl(AppConfig.merchantsApiUrl, jsonBody);
		Task.hideDialog(false);
		Task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("options")) {
						List<MerchantsProduct> products = MerchantsProduct
								.getMerchantsProductsFromStr(json
										.getString("options"));
						// With a missing "options" key or an empty list, initMainLayout is not
						// called and the screen is left as it is.
						if (products != null && products.size() > 0) {
							tempProduct = products.get(0);
							initMainLayout();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String exception) {
			}
		});
		Task.executeFirst(taskTag);
	}

	private void getCategoryData(Item item) {
		String filters = getFilter(item);
		Task_Body_JsonEntity Task = new Task_Body_JsonEntity(context);
		JSONObject jsonBody = TaskJsonBody.json_GetProductsByFilter(filters,
				null, 1);
		Task.setRequestUrl(AppConfig.merchantsApiUrl, jsonBody);
		Task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// Unlike the by-id path, this calls initMainLayout even when no product was
				// parsed, so tempProduct can be null here.
				tempProduct = initCurrentProduct(response);
				initMainLayout();
			}

			@Override
			public void onFailed(String exception) {
			}
		});
		Task.execute();
	}

	protected abstract void initMainLayout();

	/**
	 * Returns the first product under "options", or null for missing options, an empty list or
	 * invalid JSON.
	 */
	private MerchantsProduct initCurrentProduct(String json) {
		try {
			JSONObject jObject = new JSONObject(json);
			if (jObject.has("options")) {
				List<MerchantsProduct> products = MerchantsProduct
						.getMerchantsProductsFromStr(jObject
								.getString("options"));
				if (products != null && products.size() > 0)
					return products.get(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// Builds "productIds=[id]" from the first product id stored in option8
	private String getFilter(Item item) {
		if (item == null)
			return null;
		String option8 = item.getOption8();
		List<Integer> proIdsList = new ArrayList<Integer>();
		try {
			JSONArray jsonArray = new JSONArray(option8);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				// optInt turns non-numeric entries into 0, so [5,8] gives 5 first, while ["x"]
				// gives 0.
				int id = jsonArray.optInt(i);
				proIdsList.add(id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only the first id is used: [5,8] gives "productIds=[5]". An empty or unparsable option8
		// yields null, which is still passed on to the request.
		if (proIdsList.size() != 0) {
			int id = proIdsList.get(0);
			return new StringBuffer().append("productIds=[").append(id + "]")
					.toString();
		}
		return null;
	}
}
