/*
 * Shows one category's products in a pull-to-refresh list whose adapter either allows editing or
 * shows edit counts and reports to a shopping-cart listener. The layout and adapter are built in
 * onCreate, so both setters must be called before that. onActivityCreated then reuses the list
 * cached under the category id in LazyBossTwoLevelCateModule or requests the first page. Pulls set
 * currentState before getProducts, and the reply replaces or extends the list, caches it and
 * refreshes the adapter. notifyFragment redraws the list and, when more items are marked as edited
 * by a manager, requests the last page again shortly after the edit.
 */
package com.dalrator.sdk.ui.module.lazyboss.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.abreast.ProductFragment;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossAttrProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossTwoLevelCateModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoLevelChildFragment extends ProductFragment {

	private static final int REFRESH = 1;

	private static final int LoadMore = 2;

	/**
	 * Set by the pull listener before each user request and read when the reply arrives, so it
	 * chooses the page and whether the results replace or extend the list.
	 */
	private int currentState = REFRESH;

	private PullToRefreshLayout refreshLayout;

	private LazyBossAttrProductAdapter productAdapter;

	private int firstPage = 1;

	private int nextPage = 1;

	private List<MerchantsProduct> showProducts;

	private List<MerchantsProduct> allProducts;

	private String cateId;

	private LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener;

	PullableListView pullableListView;

	/**
	 * Must be called before onCreate, because initMainLayout hands this listener to the adapter
	 * only once.
	 */
	public void setShoppingCatListener( LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener){
		this.shoppingCatListener = shoppingCatListener;
	}

	/**
	 * Number of manager-edited items counted after the last successful reply; notifyFragment
	 * compares the current count against it.
	 */
	private int lastCountBeEdit = 0;

	/**
	 * Page of the last user-driven request, which the delayed background request reuses.
	 */
	private int lastSyncPage = 1;

	/**
	 * 刷新列表；若被编辑的商品数增加，稍后在后台重新同步上次请求的页
	 * 
	 */
	public void notifyFragment(){
		if(productAdapter != null){
			productAdapter.notifyDatas(pullableListView);

			// 被编辑的商品数增加时，等到修改成功五秒后（已过则立即）再请求一次
			int countBeEdit = getCountBeEdit(showProducts);
			if (countBeEdit > lastCountBeEdit) {
				// Times are compared in whole seconds and then scaled to milliseconds: if the edit
				// succeeded 2 s ago the wait is 5000 - 2000 = 3000 ms, and if it was 5 s or more
				// ago the wait is 0.
				long curTime = System.currentTimeMillis() / 1000;
				long delay = 5 * 1000;
				if ((curTime - LazyBossReleaseProductModule.modifySuccessTime) * 1000 >= delay) {
					delay = 0;
				} else {
					delay -= (curTime
							- LazyBossReleaseProductModule.modifySuccessTime) * 1000;
				}
				// Handler() binds to the calling thread's looper, so this must run on a thread
				// that has one, such as the UI thread.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						getProducts(true, null, true);
					}
				}, delay);
			}
		}

	}

	private int getCountBeEdit(List<MerchantsProduct> list) {
		int countBeEdit = 0;
		for (MerchantsProduct product : list) {
			if (product.beEditByManager) {
				countBeEdit++;
			}
		}
		return countBeEdit;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		// getArguments() must be non-null; categoryId serves as both the request filter and the
		// cache key.
		cateId = b.getString("categoryId");
		if (showProducts == null) {
			showProducts = new ArrayList<MerchantsProduct>();
		}
		if (allProducts == null) {
			allProducts = new ArrayList<MerchantsProduct>();
		}
		
		initMainLayout();
	}

	private boolean canEditAndHideEditNum;

	/**
	 * Read only when initMainLayout builds the adapter in onCreate, so it takes effect only if
	 * called before that.
	 */
	public void canEditProductButHideEditNum(boolean canEditAndHideEditNum) {
		this.canEditAndHideEditNum = canEditAndHideEditNum;
	}

	private void initMainLayout() {
		refreshLayout = (PullToRefreshLayout) View.inflate(getActivity(),
				ResourceIndexer.getResourceId("R.layout.personal_space"), null);

		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						currentState = REFRESH;
						getProducts(true, pullToRefreshLayout, false);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						currentState = LoadMore;
						getProducts(true, pullToRefreshLayout, false);
					}
				});

		pullableListView = ((PullableListView) refreshLayout
				.findViewById(ResourceIndexer
						.getResourceId("R.id.personal_space_listview")));
		pullableListView.setDividerHeight(1);

		productAdapter = new LazyBossAttrProductAdapter(showProducts);
		if (canEditAndHideEditNum) {
			productAdapter.canEditProductDetails();
		} else {
			productAdapter.showProductDetailsAndShowEditNum();
		}
		// The adapter is not attached to the list here; that happens once, either on cache reuse
		// or on the first reply, guarded by hasSetAdapter.
		productAdapter.setShoppingCatListener(shoppingCatListener);
		pullableListView.canPullLeft(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AyLog.d("商品管理", "child canEditProduct => " + canEditAndHideEditNum);
		return refreshLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On a cache hit the cached list object becomes showProducts and no request is made;
		// nextPage stays 1, so getCurrentPage sends the next load-more for page 2.
		if (LazyBossTwoLevelCateModule.cacheProducts.containsKey(cateId)) {
			showProducts = LazyBossTwoLevelCateModule.cacheProducts.get(cateId);
			productAdapter.setProducts(showProducts);
			if (!hasSetAdapter) {
				hasSetAdapter = true;
				pullableListView.setAdapter(productAdapter);
			}
			afterOperationList(null);
		} else {
			getProducts(false, null, false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	boolean hasSetAdapter = false;

	private void getProducts(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout, final boolean backgroundSync) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
		String categoryIdsStr = "categoryIds=[" + cateId + "]";

		// 后台同步时请求上次请求的页；用户手动刷新或上拉加载时请求当前页并记录下来
		int searcPage = 0;
		if (backgroundSync) {
			searcPage = lastSyncPage;
		} else {
			searcPage = getCurrentPage();
			lastSyncPage = searcPage;
		}
		JSONObject body = TaskJsonBody.json_GetProductWithCategoryIds(categoryIdsStr, null, searcPage);
		task.hideDialog(hideDialog);
		task.setRequestUrl(AppConfig.merchantsApiUrl, body);
		// Background syncs attach no listener, so none of this fragment's result handlers run for
		// them, and the lists, cache and lastCountBeEdit stay as they are.
		if (!backgroundSync) {
			task.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String str) {
					notifySuccessResult(str);
					afterOperationList(pullToRefreshLayout);
				}

				@Override
				public void onFailed(String str) {
					notifyFailedResult();
					afterOperationList(pullToRefreshLayout);
				}
			});

		}
		task.execute();
	}

	private void notifySuccessResult(String str) {
		List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
		try {
			JSONObject jsonObj = new JSONObject(str);
			if (jsonObj.has("options")) {
				String options = jsonObj.getString("options");
				products = MerchantsProduct.getMerchantsProductsFromStr(options);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A reply that cannot be parsed, or one without options, yields an empty page, which marks
		// the end of the list.
		refreshLayout.isTheEnd = products.size() == 0;
		switch (currentState) {
		case REFRESH:
			allProducts.clear();
			showProducts.clear();
			for (MerchantsProduct product : products) {
				showProducts.add(product);
				allProducts.add(product);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			// Counts new items whose id is already shown. Any overlap means the page is not new:
			// nextPage stays and neither allProducts nor showProducts changes.
			int count = 0;
			for (MerchantsProduct product : products) {
				for (MerchantsProduct shownProduct : showProducts) {
					if(product.getId() == shownProduct.getId()){
						count++;
					}
				}
			}

			// For example, with 20 items shown and nextPage 3, a page of 20 unseen ids shows all
			// 40 and sets nextPage to 4; if the page repeats even one shown id, nothing changes.
			if (products.size() > 0 && count == 0) {
				nextPage++;
				allProducts.addAll(products);
				showProducts.clear();
				for (MerchantsProduct product : allProducts) {
					showProducts.add(product);
				}
			}
			break;
		}

		// The cache holds showProducts itself, so later changes to that list also change the
		// cached entry.
		LazyBossTwoLevelCateModule.cacheProducts.put(cateId, showProducts);
		productAdapter.setProducts(showProducts);
		if (hasSetAdapter) {
			productAdapter.notifyDatas(pullableListView);
		} else {
			hasSetAdapter = true;
			pullableListView.setAdapter(productAdapter);
		}
		afterOperationList(null);
		// This is the baseline for notifyFragment, which starts a background sync only when the
		// edited count rises above it.
		lastCountBeEdit = getCountBeEdit(showProducts);
		checkForums();
	}

	private void notifyFailedResult() {
		productAdapter.setProducts(showProducts);
		productAdapter.notifyDatas(pullableListView);
		afterOperationList(null);
		checkForums();
	}

	private int getCurrentPage() {
		int currentPage = 1;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;
		case LoadMore:
			// nextPage is still 1 when the list came from the cache and no refresh reply has set
			// it yet, so load-more asks for page 2 instead of repeating page 1.
			if(nextPage == 1){
				nextPage = 2;
			}
			currentPage = nextPage;
			break;
		}
		return currentPage;
	}

	private void afterOperationList(final PullToRefreshLayout pullToRefreshLayout) {
		if (null != pullToRefreshLayout) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			}
		}
	}

	private void checkForums() {
		// Unlike the booth list, the no-data dialog appears here only while this fragment is
		// visible, so hidden fragments stay quiet.
		if (isVisible() && (showProducts == null || showProducts.size() <= 0)) {
			AyDialog.showSimpleMsgOnlyOk(getActivity(), MousekeTools.getTextFromResId(getActivity(), "_ui_no_data_"));
		}

	}

}
