/*
 * Shows a pull-to-refresh list of products for one category, where the category id is the first
 * entry of the JSON array passed in as option8. When its view is created it restores the page
 * counter and product list from the static ProductsCateModule caches keyed by cateId; if there is
 * no cached list it fetches one. Pull gestures set currentState to REFRESH or LoadMore before
 * calling getProducts. The success handler reads that state to decide whether to replace or append
 * the results, moves nextPage, writes both caches and redraws the adapter. afterOperationList then
 * ends the pull animation that matches the state.
 */
package com.dalrator.sdk.ui.module.abreast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbreastOneFragment extends ProductFragment {
	private List<MerchantsProduct> showProducts;
	private List<MerchantsProduct> allProducts;

	private AbreastOneItemAdapter bluetwinsAdapter;

	/**
	 * currentState is read in three places: getCurrentPage uses it to pick the page,
	 * notifySuccessResult uses it to decide between replacing and appending, and
	 * afterOperationList uses it to choose which finish call to make. It starts as REFRESH, so the
	 * first fetch asks for page 1.
	 */
	private int currentState = REFRESH;
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;

	private int firstPage = 1;
	/**
	 * nextPage is the page the next load-more asks for; a refresh resets it to firstPage + 1,
	 * which is 2.
	 */
	private int nextPage = firstPage;

	private String cateId;
	private String option8;

	private String typename;
	private int fragment_type;
	private String fragment_theme;
	private Long fragment_transactionId;
	private Long fragment_parentId;
	private Long fragment_spotLayout;
	/**
	 * The image width is three quarters of the screen width, for example 810 on a 1080-pixel
	 * screen. The adapter derives its padding and card width from this value.
	 */
	private int gridview_item_img_w;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The cart count is only refreshed when the fragment becomes visible to the user while its
		// view is already shown.
		if (isVisibleToUser && isVisible()) {
			ShoppingCatButton shoppingCat = getShoppingCat();
			if (shoppingCat != null) {
				shoppingCat.updateShoppingCatNum();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		typename = args != null ? args.getString("typename") : "";
		fragment_type = getArguments().getInt("fragment_type");
		fragment_theme = args.getString("fragment_theme");
		fragment_transactionId = args.getLong("fragment_transactionId");
		fragment_parentId = args.getLong("fragment_parentId");
		fragment_spotLayout = args.getLong("fragment_spotLayout");
		option8 = args.getString("option8");
		// If option8 is not a parseable JSON array, or the array is empty, the exception is
		// swallowed and cateId stays null.
		try {
			JSONArray array = new JSONArray(option8);
			if (array.length() > 0) {
				cateId = array.getString(0);
			}
		} catch (Exception e) {
		}
		// The lists are created once and then cleared and refilled in place, because the adapter
		// and the cache keep references to showProducts.
		if (showProducts == null) {
			showProducts = new ArrayList<MerchantsProduct>();
		}
		if (allProducts == null) {
			allProducts = new ArrayList<MerchantsProduct>();
		}
		gridview_item_img_w = SpotliveTabBarRootActivity.getScreenWidth() * 3 / 4;
		// The layout is built in onCreate, so every onCreateView call returns this same
		// mainLayout.
		initMainLayout();
		if (toTop) {
			addMove2TopBtn(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pullableListView.setSelection(0);
				}
			});
		}
	}

	private void addMove2TopBtn(View.OnClickListener onClickListener) {
		ImageView back = (ImageView) mainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.move_to_top_list"));
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(onClickListener);
	}

	RelativeLayout mainLayout;
	private PullToRefreshLayout refreshLayout;
	private PullableListView pullableListView;

	private void initMainLayout() {
		mainLayout = (RelativeLayout) View.inflate(getActivity(),
				ResourceIndexer.getResourceId("R.layout.pull_listview_layout"), null);
		refreshLayout = (PullToRefreshLayout) mainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.personal_space"));
		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// The state has to be set before getProducts runs, because getCurrentPage
						// reads it to choose the page number for the request.
						currentState = REFRESH;
						getProducts(true, pullToRefreshLayout);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						currentState = LoadMore;
						getProducts(true, pullToRefreshLayout);
					}
				});
		pullableListView = (PullableListView) refreshLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.personal_space_listview"));

		pullableListView.setDividerHeight(0);

		bluetwinsAdapter = new AbreastOneItemAdapter(getActivity(),
				gridview_item_img_w);
		bluetwinsAdapter.setProducts(showProducts);
		pullableListView.setAdapter(bluetwinsAdapter);
		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// AvoidDoubleClick.clickAble gates the tap so that a rapid repeat does not open
				// the details screen twice.
				if (AvoidDoubleClick.clickAble()) {
					// position indexes into showProducts, which is the same list the adapter
					// displays.
					MerchantsProduct.showProductDetailsById(getActivity(),
							showProducts.get(position).getId() + "");
				}
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (ProductsCateModule.cachePages.containsKey(cateId)) {
			// Restoring nextPage lets load-more continue after the pages that were already loaded
			// for this category.
			nextPage = ProductsCateModule.cachePages.get(cateId);
		}
		if (ProductsCateModule.cacheProducts.containsKey(cateId)) {
			// Copy first: the cached list may be showProducts itself, which is cleared below
			List<MerchantsProduct> ps = new ArrayList<MerchantsProduct>(
					ProductsCateModule.cacheProducts.get(cateId));
			showProducts.clear();
			allProducts.clear();
			for (MerchantsProduct product : ps) {
				showProducts.add(product);
				allProducts.add(product);
			}
			bluetwinsAdapter.setProducts(showProducts);
			bluetwinsAdapter.notifyDataSetChanged();
			afterOperationList(null);
		} else {
			// The first fetch passes false to hideDialog and no pull layout, so afterOperationList
			// skips the finish calls.
			getProducts(false, null);
		}
		return mainLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void getProducts(boolean hide, final PullToRefreshLayout pullToRefreshLayout) {
		// Without option8 no request is sent; the pull animation is simply ended.
		if (option8 != null) {
			Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
			// The request carries "categoryIds=" followed by the raw option8 text, and the page
			// from getCurrentPage: 1 on refresh, nextPage on load-more.
			JSONObject json = TaskJsonBody.json_GetProductWithCategoryIds("categoryIds=" + option8, null, getCurrentPage());
			task.hideDialog(hide);
			task.setRequestUrl(AppConfig.merchantsApiUrl, json);
			task.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String resultStr) {
					// Both callbacks end with afterOperationList on the pull layout so that its
					// animation stops. The notify methods call it with null, which only runs
					// checkForums.
					notifySuccessResult(resultStr);
					afterOperationList(pullToRefreshLayout);
				}

				@Override
				public void onFailed(String failedStr) {
					notifyFailedResult();
					afterOperationList(pullToRefreshLayout);
				}
			});
			task.execute();
		} else {
			afterOperationList(pullToRefreshLayout);
		}
	}

	private void notifySuccessResult(String resultStr) {
		// temp starts out empty, so a response that has no "options" key gives an empty result.
		List<MerchantsProduct> temp = new ArrayList<MerchantsProduct>();
		try {
			JSONObject json = new JSONObject(resultStr);
			if (json.has("options")) {
				temp = MerchantsProduct
						.getMerchantsProductsFromStr(json
								.getString("options"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			notifyFailedResult();
			return;
		}
		// An empty response counts as the end of the data, and so does a response without
		// "options"; an unparseable one is handled as a failure.
		refreshLayout.isTheEnd = temp.size() == 0;
		switch (currentState) {
		// A refresh replaces the contents of both lists with the new page and sets nextPage to 2.
		case REFRESH:
			allProducts.clear();
			showProducts.clear();
			for (MerchantsProduct p : temp) {
				showProducts.add(p);
				allProducts.add(p);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			// On load-more the new items are appended to allProducts. showProducts is rebuilt and
			// nextPage advanced only when the page had items, so an empty page is asked for again
			// next time. For example, after a refresh nextPage is 2; a load-more that returns 10
			// items makes it 3.
			for (MerchantsProduct p : temp) {
				allProducts.add(p);
			}
			if (temp.size() > 0) {
				nextPage++;
				showProducts.clear();
				for (MerchantsProduct p : allProducts) {
					showProducts.add(p);
				}
			}
			break;

		default:
			break;
		}
		ProductsCateModule.cachePages.put(cateId, nextPage);
		// The cache stores a reference to showProducts itself, not a copy.
		ProductsCateModule.cacheProducts.put(cateId, showProducts);

		bluetwinsAdapter.setProducts(showProducts);
		bluetwinsAdapter.notifyDataSetChanged();
		afterOperationList(null);
	}

	private void notifyFailedResult() {
		// On failure the lists are left unchanged and the adapter simply redraws the current data.
		bluetwinsAdapter.setProducts(showProducts);
		bluetwinsAdapter.notifyDataSetChanged();
		afterOperationList(null);
	}

	private int getCurrentPage() {
		// Page 0 is returned only for a state other than REFRESH or LoadMore; the listeners set
		// only those two.
		int page = 0;
		switch (currentState) {
		case REFRESH:
			page = firstPage;
			break;
		case LoadMore:
			page = nextPage;
			break;
		default:
			break;
		}
		return page;
	}

	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		// checkForums runs first. After that, the finish call that matches currentState ends the
		// pull animation, passing 0; with a null layout nothing is finished.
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

	private void checkForums() {
		if (null != showProducts && showProducts.size() > 0) {
		}
	}

}
