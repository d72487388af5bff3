/*
 * Loads one booth for a detail screen and the category ids used to fetch its products. On start it
 * takes the booth or booth id handed over through the static fields and clears them. If neither
 * was handed over, it falls back to the first id in the transaction item's option8 JSON array.
 * When only an id is known, getBooth asks the merchants API for the booth and calls the subclass's
 * initMainLayout once one is parsed. getBoothCatesProducts can fetch the booth's categories into
 * cates before calling getProducts. resetCategoryIds turns those categories into a bracketed id
 * list in categoryIds.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBoothDetailsWithProductsModule extends BaseCategoryProductModule {

	public BaseBoothDetailsWithProductsModule(Context context) {
		super(context);
	}

	/* Item option8: 商家id( [230] ) */
	public static Merchants currentBooth;
	public static String boothId;

	/**
	 * When false, resetCategoryIds uses only tempBooth's first category and getBoothCatesProducts
	 * skips the category request; nothing shown here sets it to false.
	 */
	private boolean getCategorys = true;

	protected BaseProductAdapter productAdapter;
	protected String tempBoothId;
	protected Merchants tempBooth;

	private List<MerchantsCategory> cates;

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		syncShareBoxData(false);
		super.setAndStart(ayTransaction);
		setTitle("商家详情");
		// The source is picked in this order: an already known booth, then a handed-over id, then
		// the id read from the transaction item. If none yields an id, nothing is requested and
		// initMainLayout is not called.
		initTempFromStatic();
		neverShowNoDataLayout(true);
		if (tempBooth == null) {
			if (tempBoothId == null) {
				item = MousekeTools.getItemWithTransaction(ayTransaction);
				tempBoothId = getBoothId(item);
				if (tempBoothId != null) {
					getBooth();
				}
			} else {
				getBooth();
			}
		} else {
			tempBoothId = tempBooth.getId();
			initMainLayout();
		}
	}

	/**
	 * Parses option8 as a JSON array and returns its first entry as text, e.g. "[230,12]" gives
	 * "230"; a non-numeric entry reads as 0 through optInt. Returns null for a null item, text
	 * that does not parse, or an empty array.
	 */
	private String getBoothId(Item item) {
		String boothId = null;
		if (item != null) {
			String boothIdsJsonArr = item.getOption8();
			List<Integer> boothIds = new ArrayList<Integer>();
			try {
				JSONArray jSONArray = new JSONArray(boothIdsJsonArr);
				int len = jSONArray.length();
				for (int i = 0; i < len; i++) {
					boothIds.add(jSONArray.optInt(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (boothIds.size() != 0) {
				boothId = String.valueOf(boothIds.get(0).intValue());
			}
		}
		return boothId;
	}

	@Override
	public void resetCategoryIds() {
		if (!getCategorys) {
			// This local list shadows the cates field, and tempBooth must be non-null here.
			List<MerchantsCategory> cates = tempBooth.getCategories();
			int size2 = cates.size();
			if (size2 > 0) {
				categoryIds = "[" + cates.get(0).getId() + "]";
				return;
			}
		}
		if (cates == null)
			return;
		int size = cates.size();
		if (size != 0) {
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < size; i++) {
				String cateId = cates.get(i).getId();
				if (i == 0) {
					stringBuffer.append("[");
					stringBuffer.append(cateId);
				} else {
					stringBuffer.append(",");
					stringBuffer.append(cateId);
				}
				if (i == size - 1) {
					stringBuffer.append("]");
				}
			}
			categoryIds = stringBuffer.toString();
		}
	}

	protected abstract void initMainLayout();

	@Override
	public void notifyAdapter() {
		// productAdapter is only assigned by subclasses and must be set before the first call.
		productAdapter.setProducts(showProducts);
		productAdapter.notifyDataSetChanged();
	}

	/**
	 * Clearing the statics means each hand-off is used by one module start only.
	 */
	private void initTempFromStatic() {
		tempBooth = currentBooth;
		tempBoothId = boothId;
		currentBooth = null;
		boothId = null;
	}

	/**
	 * Requests details for tempBoothId. The response's "options" text is read as an array first
	 * and, if that yields nothing, with Merchants.getMerchants; the first merchant becomes
	 * tempBooth. Parse errors and failed requests are dropped silently, leaving the main layout
	 * uninitialised.
	 */
	protected void getBooth() {

		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		JSONObject jsonObject = TaskJsonBody.json_GetBoothDetailsById(tempBoothId, "booths");

		task.setRequestUrl(AppConfig.merchantsApiUrl, jsonObject);
		task.hideDialog(false);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject rst = new JSONObject(result);
					if (rst.has("options")) {
						String options = rst.getString("options");
						List<Merchants> gs = Merchants.getMerchantsFromJsonArray(options);
						if (gs == null || gs.size() == 0) {
							gs = Merchants.getMerchants(options);
						}
						if (gs != null && gs.size() > 0) {
							tempBooth = gs.get(0);
							initMainLayout();
						}
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void onFailed(String errMsg) {
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * With getCategorys true, cates is filled from the response's option9 field before getProducts
	 * runs. If option9 is absent, cates keeps its earlier value and products are still requested.
	 * A JSON error or a failed request skips getProducts.
	 */
	protected void getBoothCatesProducts(boolean hideDialog) {
		if (!getCategorys) {
			getProducts(true, null);
		} else {
			Task_Body_JsonEntity cty = new Task_Body_JsonEntity(context);
			// The booth id is sent as a one-item bracketed list, e.g. boothIds=[230].
			JSONObject jsonObject = TaskJsonBody.json_GetCateNamesWithBoothIdAndCateId("boothIds=[" + tempBoothId + "]", 1);
			cty.hideDialog(hideDialog);
			cty.setRequestUrl(AppConfig.merchantsApiUrl, jsonObject);
			cty.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("option9")) {
							String option9 = jsonObject.getString("option9");
							cates = MerchantsCategory.getMerchantsCategoriesFromJsonArray(option9);
						}
						getProducts(true, null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(String errMsg) {

				}
			});
			cty.execute();
		}

	}

}
