/*
 * Shows one merchant booth's products in a grid. On start it takes the booth or booth id handed
 * over through the static fields. Failing that, it takes the id from the transaction's item or
 * from the search module's selected item. Loading is a chain: getBooth fetches the booth, then
 * getBoothCatesProducts fetches the booth's categories and builds categoryIds, then getData asks
 * for products in those categories and passes them to the grid base class. The product request
 * depends on categoryIds, so products are loaded only after the category step.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.SearchModule;
import com.dalrator.sdk.ui.module.base.refreshgrid.GridViewModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJBluetwinsAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoothDetailsWithGridProductModule extends
		GridViewModule<MerchantsProduct> {
	/**
	 * Handoff slots filled by another screen; setAndStart copies them into the temp fields and
	 * clears them, so each value is used by one start only.
	 */
	public static Merchants currentBooth;
	public static String boothId;
	protected Merchants tempBooth;
	protected String tempBoothId;
	/**
	 * Bracketed, comma-separated category id list built by resetCategoryIds and sent with every
	 * product page request.
	 */
	private String categoryIds;

	private List<MerchantsCategory> cates;

	@Override
	public void setAndStart(AyTransaction trade) {
		syncDate(false);

		super.setAndStart(trade);
		// The no-data layout is kept hidden here, and updateList hides it again after each list
		// update.
		setCanShowNodataLayout(false);
		setTitle("商家详情");

		// This must run before the branch below, because the branch reads only the temp fields.
		initTempFromStatic();

		MMDJBluetwinsAdapter ISPProductAdapter = new MMDJBluetwinsAdapter(
				showList);
		ISPProductAdapter.setHidePriceLayout(true);
		ISPProductAdapter.setCanShowNextUi(false);
		ISPProductAdapter.setHSpace(orizontalSpacing);
		setListAdapter(ISPProductAdapter);

		// With a full booth, the booth fetch is skipped; with only an id, the booth is fetched;
		// with neither, the id comes from the item's option8 or the search selection, and if both
		// are absent nothing is loaded.
		if (tempBooth == null) {
			if(tempBoothId == null){
				Item item = MousekeTools.getItemWithTransaction(trade);
				if(item != null){
					initMerchantsId(item);
					getBooth();
				}else if(SearchModule.selectItem != null){
					initMerchantsId(SearchModule.selectItem);
					// Cleared once used, so a later start does not pick up the same search
					// selection.
					SearchModule.selectItem = null;
					getBooth();
				}
			}else{
				getBooth();
			}
		} else {
			// The id is copied from the booth object because the category request is built from
			// tempBoothId.
			tempBoothId = tempBooth.getId();
			getBoothCatesProducts(false);
			updateHeadView();
		}
	}
	
	/**
	 * option8 is read as a JSON array and its first element becomes the booth id, so ["12","40"]
	 * gives "12". An empty array or non-JSON text leaves tempBoothId as it was, because the
	 * exception is caught.
	 */
	private void initMerchantsId(Item item){
		String merchantsIds = item.getOption8();
		try {
			JSONArray jsonArray = new JSONArray(merchantsIds);
			if(jsonArray.length() > 0){
				tempBoothId = jsonArray.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Takes over the booth handed in through the static fields and clears them
	private void initTempFromStatic() {
		tempBooth = currentBooth;
		tempBoothId = boothId;
		currentBooth = null;
		boothId = null;
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	protected void updateHeadView() {
	}

	public BoothDetailsWithGridProductModule(Context context) {
		super(context);
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	@Override
	public void getData(boolean showDialog, PullToRefreshLayout pullToRefreshLayout) {
		getProducts(showDialog, pullToRefreshLayout);
	}

	/**
	 * Joins the category ids in list order: ids 3, 7 and 9 give "[3,7,9]", and a single id 3 gives
	 * "[3]". A null or empty list returns early and leaves the previous categoryIds in place.
	 */
	public void resetCategoryIds() {
		if(cates == null) return;
		int size = cates.size();
		if(size == 0) return;
		
		StringBuffer buffer = new StringBuffer();
		for(int i=0;i<size;i++){
			String item = cates.get(i).getId();
			if(i == 0){
				buffer.append("[").append(item);
			}else{
				buffer.append(",").append(item);
			}
			if(i == size-1){
				buffer.append("]");
			}
		}
		categoryIds = buffer.toString();
	}
	
	private void getProducts(boolean showDialog, PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// The filter string looks like "categoryIds=[3,7,9]"; sort order and page number come from
		// the grid base class.
		JSONObject jsonBody = TaskJsonBody.json_GetProductWithCategoryIds(
				"categoryIds=" + categoryIds, getSortWith(), getCurrentPage());
		task.setRequestUrl(AppConfig.merchantsApiUrl, jsonBody);
		task.hideDialog(showDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// Starts with an empty list, so a non-JSON response or one without "options" is
				// still reported as a successful, empty page.
				List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
				try {
					if(MousekeTools.isJsonString(response)){
						JSONObject json = new JSONObject(response);
						if (json.has("options")) {
							products = MerchantsProduct.getMerchantsProductsFromStr(json.getString("options"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notifySuccessResult(products);
				// Called on both success and failure, so the pull-to-refresh state ends either
				// way.
				afterOperationList(pullToRefreshLayout);
			}

			@Override
			public void onFailed(String exception) {
				notifyFailedResult();
				afterOperationList(pullToRefreshLayout);
			}
		});
		task.executeFirst(taskTag);
	}

	protected void getBooth() {
		Task_Body_JsonEntity boothsTask = new Task_Body_JsonEntity(context);

		JSONObject jsonBody = TaskJsonBody.json_GetBoothDetailsById(
				tempBoothId, "booths");
		boothsTask.setRequestUrl(AppConfig.merchantsApiUrl, jsonBody);
		boothsTask.hideDialog(false);
		boothsTask.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("options")) {
						List<Merchants> booths = Merchants.getMerchants(json.getString("options"));
						// Only the first booth in the response is used; an empty result stops the
						// chain silently.
						if (booths != null && booths.size() > 0) {
							AyLog.d("解析商家", "list size = " + booths.size());
							tempBooth = booths.get(0);
							AyLog.d("解析商家", "tempBoothId = " + tempBoothId);
							getBoothCatesProducts(true);
							updateHeadView();
						}
					}
				} catch (JSONException e) {
					AyLog.d("解析商家", "异常 = " + e.getMessage());
				}
			}

			@Override
			public void onFailed(String exception) {
			}
		});
		boothsTask.executeFirst(taskTag);

	}

	protected void getBoothCatesProducts(boolean needDialog) {
		AyLog.d("解析商家", "getBoothCatesProducts");
		Task_Body_JsonEntity boothCatesProductsTask = new Task_Body_JsonEntity(
				context);
		JSONObject jsonBody = TaskJsonBody
				.json_GetCateNamesWithBoothIdAndCateId("boothIds=[" + tempBoothId + "]", 1);
		boothCatesProductsTask.hideDialog(needDialog);
		boothCatesProductsTask.setRequestUrl(AppConfig.merchantsApiUrl,
				jsonBody);
		boothCatesProductsTask
				.setResponseListener(new BaseTask.ResponseListener() {

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// Categories come from "option9"; if it is missing, categoryIds keeps
							// its earlier value.
							if(json.has("option9")){
								String catesStr = json.getString("option9");
								cates = MerchantsCategory
										.getMerchantsCategoriesFromJsonArray(catesStr);
								resetCategoryIds();
							}
							
							// The state is reset and the first product page is loaded without a
							// refresh layout.
							currentState = 1;
							getData(true, null);
						} catch (JSONException e) {
							e.printStackTrace();
							// On a parse error only the adapter is refreshed and no product
							// request is made.
							notifyAdapter();
						}
					}

					@Override
					public void onFailed(String exception) {
					}
				});
		boothCatesProductsTask.execute();
	}
}
