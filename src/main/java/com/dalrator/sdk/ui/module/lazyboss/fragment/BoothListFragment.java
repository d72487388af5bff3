/*
 * Shows a paged, pull-to-refresh list of booths, filtered by the last chosen city and a category
 * keyword from the arguments. When its view is created it first checks the static caches in
 * LazyBossBoothsWithCateModule under its transaction-id key. On a hit it shows the cached list and
 * page without a request; otherwise it requests the first page. Pull-down and pull-up set
 * currentState and call getBooths, whose reply replaces or extends the list, is written back to
 * both caches and is pushed to the adapter.
 */
package com.dalrator.sdk.ui.module.lazyboss.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossBoothsWithCateModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BoothListFragment extends Fragment {

	private static final int REFRESH = 1;

	private static final int LoadMore = 2;

	/**
	 * Set by the pull listener just before each request and read again when the reply arrives, so
	 * it decides both which page is requested and whether the results replace or extend the list.
	 */
	private int currentState = REFRESH;

	private PullToRefreshLayout refreshLayout;

	private MMMerchantAdapter mmMerchantAdapter;

	private int firstPage = 1;

	/**
	 * Page to request on the next load-more; it becomes 2 after a successful refresh and grows by
	 * one for each non-empty load-more.
	 */
	private int nextPage = 1;

	private List<Merchants> showProducts;

	private List<Merchants> allProducts;

	private String cachKeyId;

	private String cateKeyWord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null and carry fragment_transactionId; that id as a string is
		// the key for both static caches, so fragments with the same id share cached data.
		Bundle b = getArguments();
		long transactionId = b.getLong("fragment_transactionId");
		cateKeyWord = b.getString("option7");
		cachKeyId = transactionId + "";
		if (showProducts == null) {
			showProducts = new ArrayList<Merchants>();
		}
		if (allProducts == null) {
			allProducts = new ArrayList<Merchants>();
		}
	}

	private void initMainLayout() {
		refreshLayout = (PullToRefreshLayout) View.inflate(getActivity(),
				ResourceIndexer.getResourceId("R.layout.personal_space"), null);

		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						currentState = REFRESH;
						getBooths(true, pullToRefreshLayout);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						currentState = LoadMore;
						getBooths(true, pullToRefreshLayout);
					}
				});

		PullableListView pullableListView = ((PullableListView) refreshLayout
				.findViewById(ResourceIndexer
						.getResourceId("R.id.personal_space_listview")));
		pullableListView.setDividerHeight(1);

		int refreshIconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 5 / 10;

		mmMerchantAdapter = new MMMerchantAdapter(showProducts);
		mmMerchantAdapter.hideRightIcon(true);
		mmMerchantAdapter.hideAddress(true);
		pullableListView.setAdapter(mmMerchantAdapter);

		pullableListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (AvoidDoubleClick.clickAble()) {
							Merchants chosenMerchants = showProducts.get(position);
							if (chosenMerchants != null) {
								Merchants.showBoothDetails(getActivity(), chosenMerchants);
							}
						}
					}
				});

		pullableListView.canPullLeft(false);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		initMainLayout();
		if (LazyBossBoothsWithCateModule.cachePages == null) {
			LazyBossBoothsWithCateModule.cachePages = new HashMap<String, Integer>();
			LazyBossBoothsWithCateModule.cachePages.clear();
		}
		if (LazyBossBoothsWithCateModule.cacheMerchants == null) {
			LazyBossBoothsWithCateModule.cacheMerchants = new HashMap<String, List<Merchants>>();
			LazyBossBoothsWithCateModule.cacheMerchants.clear();
		}

		// A cached page number is restored so that load-more continues from where an earlier
		// fragment with this key stopped.
		if (LazyBossBoothsWithCateModule.cachePages.containsKey(cachKeyId)) {
			nextPage = LazyBossBoothsWithCateModule.cachePages.get(cachKeyId);
		}

		if (LazyBossBoothsWithCateModule.cacheMerchants.containsKey(cachKeyId)) {
			List<Merchants> tempProducts = LazyBossBoothsWithCateModule.cacheMerchants.get(cachKeyId);

			// The cached items are copied into this fragment's own two lists, and no request is
			// made, so the data stays as cached until the user pulls.
			showProducts.clear();
			allProducts.clear();
			for (Merchants product : tempProducts) {
				showProducts.add(product);
				allProducts.add(product);
			}
			mmMerchantAdapter.setProducts(showProducts);
			mmMerchantAdapter.notifyDataSetChanged();
			afterOperationList(null);
		} else {
			getBooths(false, null);
		}

		return refreshLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * hideDialog is false only for the first load from onCreateView, while pulls pass true; the
	 * layout argument is kept for the reply so the matching pull animation can be ended.
	 */
	private void getBooths(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
		// Builds the search keyword as the city without dashes, a semicolon, then the category:
		// for city "A-B" and category "C" it is "AB;C", and with no city it is just "C".
		String cityKeyword = SpotliveModule.getLazyBossLastCity(
				getActivity()).replace("-", "").trim();
		if (!"".equals(cityKeyword)) {
			cityKeyword += ";";
		}
		cityKeyword += cateKeyWord;
		JSONObject body = TaskJsonBody.json_GetBoothWithAddress(cityKeyword, null,
				"cloudProducts,booths", getCurrentPage(), AppConfig.defaultItemId);
		task.hideDialog(hideDialog);
		task.setRequestUrl(AppConfig.merchantsApiUrl, body);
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
		task.execute();
	}

	private void notifySuccessResult(String str) {
		List<Merchants> products = new ArrayList<Merchants>();
		try {
			JSONObject jsonObj = new JSONObject(str);
			if (jsonObj.has("options")) {
				String options = jsonObj.getString("options");
				products = Merchants.getMerchantsFromJsonArray(options);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		refreshLayout.isTheEnd = products.size() == 0;
		switch (currentState) {
		case REFRESH:
			allProducts.clear();
			showProducts.clear();
			for (Merchants product : products) {
				showProducts.add(product);
				allProducts.add(product);
			}
			// A refresh has loaded page 1, so the next load-more asks for page 2.
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			// Results always go into allProducts, but showProducts is rebuilt and the page
			// advanced only when the page was non-empty; an empty page leaves both the shown list
			// and nextPage unchanged.
			for (Merchants product : products) {
				allProducts.add(product);
			}

			if (products.size() > 0) {
				nextPage++;
				showProducts.clear();
				for (Merchants product : allProducts) {
					showProducts.add(product);
				}
			}
			break;
		}

		// The cache stores the showProducts object itself, not a copy, so later changes to that
		// list also appear in the cache.
		LazyBossBoothsWithCateModule.cachePages.put(cachKeyId, nextPage);
		LazyBossBoothsWithCateModule.cacheMerchants.put(cachKeyId, showProducts);
		mmMerchantAdapter.setProducts(showProducts);
		mmMerchantAdapter.notifyDataSetChanged();
		afterOperationList(null);
		checkForums();
	}

	private void notifyFailedResult() {
		mmMerchantAdapter.setProducts(showProducts);
		mmMerchantAdapter.notifyDataSetChanged();
		afterOperationList(null);
		checkForums();
	}

	/**
	 * A refresh always asks for firstPage (1); a load-more asks for nextPage, for example 2 after
	 * a refresh and 3 after one more non-empty page.
	 */
	private int getCurrentPage() {
		int currentPage = 0;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;
		case LoadMore:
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
		// This runs after every reply, so a first load or refresh that yields nothing shows the
		// no-data dialog, while a load-more that adds nothing does not show it once items are
		// already listed.
		if (showProducts == null || showProducts.size() <= 0) {
			AyDialog.showSimpleMsgOnlyOk(getActivity(), MousekeTools.getTextFromResId(getActivity(), "_ui_no_data_"));
		}
	}

}
