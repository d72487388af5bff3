/*
 * Shows a header table with a main product model and up to two related models, above a
 * pull-to-refresh product list. setAndStart syncs the share box, runs the base start, builds the
 * layout, then requests products without cache. Pull-to-refresh and load-more set currentState and
 * request products again, this time passing the gesture's layout. notifyAdapter redraws the header
 * from the first entry of showProducts and then binds that list to the adapter.
 */
package com.dalrator.sdk.ui.module.dianlan;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.merchants.BaseCategoryProductModule;
import com.dalrator.sdk.ui.view.adapter.ProductItemByLevelAdapter;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.List;

public class ProductListByLevelModule extends BaseCategoryProductModule {

	/**
	 * The layout is built before the first getProducts call, so the header views and the list view
	 * exist by the time notifyAdapter uses them.
	 */
	public void setAndStart(AyTransaction transaction) {
		syncShareBoxData(false);
		super.setAndStart(transaction);

		initMainLayout();
		boolean cacheFirst = false;
		// The first load is not cache-first and passes no refresh layout, since no pull gesture
		// started it.
		getProducts(cacheFirst, null);
	}

	ProductItemByLevelAdapter productAdapter;
	TableLayout headView;
	TextView size;
	TextView kind_main;
	TextView kind_1;
	TextView kind_2;

	public ProductListByLevelModule(Context context) {
		super(context);
	}

	private void initMainLayout() {
		initHeadView();
		currentLayout.addView(headView);

		refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.personal_space"), null);
		currentLayout.addView(refreshLayout, params);
		// Both gestures request with cacheFirst true and hand over the layout; only currentState,
		// 1 or 2, tells them apart.
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 1: refreshing
				currentState = 1;
				getProducts(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 2: loading more
				currentState = 2;
				getProducts(true, pullToRefreshLayout);
			}
		});

		pullableListView = (PullableListView) refreshLayout.findViewById(ResourceIndexer.getResourceId("R.id.personal_space_listview"));
		// The click position indexes showProducts directly, and the numeric id is turned into a
		// string by appending it to an empty string.
		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail screen opens only when AvoidDoubleClick.clickAble() returns true.
				if (AvoidDoubleClick.clickAble()) {
					MerchantsProduct.showProductDetailsById(context, showProducts.get(position).getId() + "");
				}
			}
		});
	}

	@Override
    protected void runOnSapeBoothDetails(List<MerchantsProduct> sapeBoothDetails) {
    }

	@Override
    public void resetCategoryIds() {
    }

	/**
	 * Fills the header fields that updateHeadView later writes into.
	 */
	private void initHeadView() {
		headView = (TableLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.product_by_level"), null);
		size = (TextView) headView.findViewById(ResourceIndexer.getResourceId("R.id.p_by_level_size"));
		kind_main = (TextView) headView.findViewById(ResourceIndexer.getResourceId("R.id.p_by_level_kind_main"));
		kind_1 = (TextView) headView.findViewById(ResourceIndexer.getResourceId("R.id.p_by_level_kind_1"));
		kind_2 = (TextView) headView.findViewById(ResourceIndexer.getResourceId("R.id.p_by_level_kind_2"));

	}

	/**
	 * Uses only the first product; nothing changes when showProducts is empty or the product has
	 * no related set.
	 */
	private void updateHeadView() {
		if (showProducts.size() > 0) {
			size.setText("规格");
			MerchantsProduct mainProduct = showProducts.get(0);
			kind_main.setText(mainProduct.MODEL);
			List<MerchantsProduct> relatedProductSet = mainProduct.getRelatedProductSet();
			if (relatedProductSet != null) {
				String realRelated = mainProduct.REAL_RELATED;
				if (!realRelated.equals("")) {
					// Full-width commas become ASCII commas, so "A，B" splits into ["A", "B"].
					realRelated = realRelated.replaceAll("，", ",");
					String[] relatedSplitIds = realRelated.split(",");
					int length = relatedSplitIds.length;
					MerchantsProduct relateProduct_1 = null;
					MerchantsProduct relateProduct_2 = null;
					// With ids ["A", "B"], a related product with MODEL "A" fills slot 1 and one
					// with "B" fills slot 2; with one id only slot 1 is looked for, and ids past
					// the second are ignored.
					for (MerchantsProduct tempProduct : relatedProductSet) {
						if (length == 1) {
							if (tempProduct.MODEL.equals(relatedSplitIds[0])) {
								relateProduct_1 = tempProduct;
							}
						} else if (length >= 2) {
							if (tempProduct.MODEL.equals(relatedSplitIds[0])) {
								relateProduct_1 = tempProduct;
							} else if (tempProduct.MODEL.equals(relatedSplitIds[1])) {
								relateProduct_2 = tempProduct;
							}
						}
					}
					// A label whose model is not found keeps the text it already had.
					if (relateProduct_1 != null) {
						kind_1.setText(relateProduct_1.MODEL);
					}
					if (relateProduct_2 != null) {
						kind_2.setText(relateProduct_2.MODEL);
					}
				}
			}
		}
	}

	@Override
    public void notifyAdapter() {
		updateHeadView();

		// The adapter is created on the first call; later calls pass it the current list and
		// notify it.
		if (productAdapter == null) {
			productAdapter = new ProductItemByLevelAdapter(showProducts);
			pullableListView.setAdapter(productAdapter);
		} else {
			productAdapter.setProducts(showProducts);
			productAdapter.notifyDataSetChanged();
		}
    }
}
