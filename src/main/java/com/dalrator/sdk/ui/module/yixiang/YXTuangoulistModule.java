/*
 * Loads one page of products from AppConfig.merchantsApiUrl and passes it to the ListViewModule
 * base for display through YXProductAdapter. setAndStart installs the adapter and then calls
 * getData, which the base may also call with a refresh layout; getData always goes to getProducts.
 * getProducts builds the request from the current filter and page and ends each response in either
 * notifySuccessResult or notifyFailedResult, passing the same refresh layout.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.adapter.product.YXProductAdapter;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged product list loaded from AppConfig.merchantsApiUrl and shown through YXProductAdapter.
 */
public class YXTuangoulistModule extends ListViewModule<MerchantsProduct> {

	public YXTuangoulistModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction tran) {
		this.syncDate(false);
		super.setAndStart(tran);

		// The adapter starts with a null product list; rows come from the results given to
		// notifySuccessResult.
		setListAdapter(new YXProductAdapter(null));
		// The first load shows the loading dialog (hideDialog false) and has no refresh layout.
		getData(false, null);
	}

	/**
	 * 获取团购商品
	 */
	@Override
	public void getData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
		getProducts(hideDialog,pullToRefreshLayout);
	}

	@Override
	protected void filterShowList() {
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}
	public void getProducts(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout){
		Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
		// The page number comes from getCurrentPage in the base, so the paging state is kept there
		// and not in this class.
		JSONObject body = TaskJsonBody.json_GetProductWithCategoryIds(getFilter(false),null, getCurrentPage());
		entity.setRequestUrl(AppConfig.merchantsApiUrl, body);
		entity.hideDialog(hideDialog);
		entity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String resultJson) {
				// Starts empty, so a non-JSON reply, a reply without "options" or a JSONException
				// still reports success with zero products.
				List<MerchantsProduct> productList = new ArrayList<MerchantsProduct>();
				try {
					if (MousekeTools.isJsonString(resultJson)) {
						JSONObject rlt = new JSONObject(resultJson);
						if(rlt.has("options")){
							String products = rlt.getString("options");
							productList = MerchantsProduct.getMerchantsProductsFromStr(products);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notifySuccessResult(productList, pullToRefreshLayout);
			}
			@Override
			public void onFailed(String errorMessage) {
				// A network or task failure gives no list, only the refresh layout, so the base
				// can end that refresh.
				notifyFailedResult(pullToRefreshLayout);
			}
		});
		// The request runs under this module's taskTag.
		entity.executeFirst(taskTag);
	}
}
