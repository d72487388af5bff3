/*
 * Loads pages of products from the merchants API into the shared pull-to-refresh list, using the
 * base filter, sort and current page for each request. On start it attaches a product adapter over
 * showList and fetches the first page without a pull layout. Each response is parsed into products
 * and passed to notifySuccessResult. The header table is then filled from the first product shown.
 * Any failed request goes to notifyFailedResult.
 */
package com.dalrator.sdk.ui.module.base.refreshlist;

import android.content.Context;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.adapter.ProductItemByLevelAdapter;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListViewModule extends ListViewModule<MerchantsProduct> {
	
	public ProductListViewModule(Context context) {
		super(context);
	}
	
	public void setAndStart(AyTransaction transaction) {
		showSlide(true);
		canAddBg(true);
		// These settings are applied before super.setAndStart.
		syncDate(false);
		super.setAndStart(transaction);
		// The adapter wraps showList, the list that notifySuccessResult fills.
		setListAdapter(new ProductItemByLevelAdapter(showList));
		// The initial load passes a null layout, so afterOperationList ends no pull indicator, and
		// currentState is still REFRESH, so firstPage is requested.
		getProducts(false, null);
	}
	
	public View initCustomHeadView() {
		initHeadView();
		return headView;
	}
	
	public void getData(boolean showDialog, PullToRefreshLayout pullToRefreshLayout) {
		getProducts(showDialog, pullToRefreshLayout);
	}
	
	TableLayout headView;
	TextView size;
	TextView kind_main;
	TextView kind_1;
	TextView kind_2;
	
	private void initHeadView() {
		headView = (TableLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.product_by_level"), null);
		size = (TextView) headView.findViewById(ResourceIndexer.getResourceId("R.id.p_by_level_size"));
		kind_main = (TextView) headView.findViewById(ResourceIndexer.getResourceId("R.id.p_by_level_kind_main"));
		kind_1 = (TextView) headView.findViewById(ResourceIndexer.getResourceId("R.id.p_by_level_kind_1"));
		kind_2 = (TextView) headView.findViewById(ResourceIndexer.getResourceId("R.id.p_by_level_kind_2"));
	}
	
	/**
	 * The header is only filled when there is at least one product, and only from the first one
	 * shown.
	 */
	private void updateHeadView() {
		if (showList.size() > 0) {
			size.setText("规格");
			MerchantsProduct product = showList.get(0);
			kind_main.setText(product.MODEL);
			List<MerchantsProduct> relatedProductSet = product.getRelatedProductSet();
			if (relatedProductSet != null) {
				String real_related_model = product.REAL_RELATED;
				MerchantsProduct firstModel = null;
				MerchantsProduct secondModel = null;
				if (!real_related_model.equals("")) {
					// Full-width commas are turned into ASCII commas before splitting, so "A，B"
					// and "A,B" both give ["A", "B"].
					real_related_model = real_related_model.replaceAll("，", ",");
					String[] real_realted_models = real_related_model.split(",");
					int related_size = real_realted_models.length;
					// Only the first two listed models are matched against the related set by
					// MODEL; any further entries are ignored.
					for (MerchantsProduct child : relatedProductSet) {
						if (related_size == 1) {
							if (child.MODEL.equals(real_realted_models[0]))
								firstModel = child;
						} else if (related_size >= 2) {
							if (child.MODEL.equals(real_realted_models[0]))
								firstModel = child;
							else if (child.MODEL.equals(real_realted_models[1]))
								secondModel = child;
						}
					}
				}
				// A label with no matching related product keeps whatever text it already had.
				if (firstModel != null)
					kind_1.setText(firstModel.MODEL);
				if (secondModel != null)
					kind_2.setText(secondModel.MODEL);
			}
		}
	}
	
	public void getProducts(boolean showDialog, final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		JSONObject body = TaskJsonBody.json_GetProductWithCategoryIds(
				getFilter(true), getSortWith(), getCurrentPage());
		task.setRequestUrl(AppConfig.merchantsApiUrl, body);
		task.hideDialog(showDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {
			
			public void onSuccess(String response) {
				// A response that is not JSON, has no "options" field or fails to parse leaves
				// this list empty. That is still reported as success, so it marks the end of the
				// data, and on a refresh it clears the list.
				List<MerchantsProduct> showData = new ArrayList<MerchantsProduct>();
				try {
					if (MousekeTools.isJsonString(response)) {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("options"))
							showData = MerchantsProduct.getMerchantsProductsFromStr(jsonObject
									.getString("options"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notifySuccessResult(showData, pullToRefreshLayout);
				// Runs after notifySuccessResult so the header reads the updated showList.
				updateHeadView();
			}
			
			public void onFailed(String errorString) {
				notifyFailedResult(pullToRefreshLayout);
			}
		});
		task.executeFirst(taskTag);
	}
	
	/**
	 * Left empty, so every fetched product is shown.
	 */
	protected void filterShowList() {
	}
}
