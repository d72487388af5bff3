/*
 * Shows one merchant category's products in a four-column grid that supports pull to refresh and
 * load more. The first element of the JSON array in the option8 argument becomes the category key.
 * With that key, onCreateView either restores the product list and page counter from the static
 * caches in ProductsCateModule, or fetches the first page. currentState must be set before
 * getProducts runs, because both getCurrentPage and notifySuccessResult read it to choose the page
 * and how to merge results. The adapter binds each product to a cell with an image, a title, a
 * price and an add-to-cart button.
 */
package com.dalrator.sdk.ui.module.abreast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask.ResponseListener;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableHeaderGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbreastFourFragment extends ProductFragment {
	/**
	 * These values match the literal case labels 1 and 2 used in every switch on currentState.
	 */
	private static final int LoadMore = 2;
	private static final int REFRESH = 1;
	/**
	 * Starts as REFRESH, so the first load requests firstPage and replaces the lists instead of
	 * appending.
	 */
	private int currentState = REFRESH;
	private BluetwinsAdapter bluetwinsAdapter;
	PullableHeaderGridView gridView;
	RelativeLayout mainLayout;
	PullToRefreshLayout refreshLayout;
	private String option8;
	private String cateId;

	/**
	 * nextPage is the page the next load more asks for; a successful refresh resets it to 2.
	 */
	private int firstPage = 1, nextPage = firstPage;

	private int gridview_item_img_w;

	private int verticalSpacing;

	/**
	 * showProducts is the list the adapter and item clicks index into, and it is also the instance
	 * stored in the category cache; allProducts accumulates every loaded product.
	 */
	private List<MerchantsProduct> showProducts;
	private List<MerchantsProduct> allProducts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// option8 is expected to be a JSON array string; if it fails to parse or is empty, cateId
		// stays null and the caches are keyed by null.
		option8 = getArguments().getString("option8");
		try {
			JSONArray array = new JSONArray(option8);
			if (array.length() > 0) {
				cateId = array.getString(0);
			}
		} catch (Exception e) {
		}
		if (showProducts == null) {
			showProducts = new ArrayList<MerchantsProduct>();
		}
		if (allProducts == null) {
			allProducts = new ArrayList<MerchantsProduct>();
		}
		// The views and adapter are built here rather than in onCreateView, so bluetwinsAdapter
		// already exists when onCreateView restores cached products.
		initMainLayout();
		if (toTop) {
			addMove2TopBtn(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					gridView.setSelection(0);
				}
			});
		}
	}

	/**
	 * Five gaps are reserved: the left and right padding plus three gaps between columns. For
	 * example, a 1080 px screen gives 900 here, so the spacing is 900/80 = 11 and the image width
	 * is (900 - 55)/4 = 211.
	 */
	private void initGridViewW(int screenWidth) {
		verticalSpacing = screenWidth / 80;
		gridview_item_img_w = (screenWidth - verticalSpacing * 5) / 4;
	}

	private void addMove2TopBtn(OnClickListener onClickListener) {
		ImageView move_to_top = (ImageView) mainLayout.findViewById(ResourceIndexer.getResourceId("R.id.move_to_top"));
		move_to_top.setVisibility(View.VISIBLE);
		move_to_top.setOnClickListener(onClickListener);
	}

	private void initMainLayout() {
		mainLayout = (RelativeLayout) View.inflate(getActivity(), ResourceIndexer.getResourceId("R.layout.pull_grid_layout"), null);
		refreshLayout = (PullToRefreshLayout) mainLayout.findViewById(ResourceIndexer.getResourceId("R.id.refresh_view"));
		refreshLayout.setBackgroundColor(ThemeColors.backgroundColor);
		// gridview的宽度，全屏宽度 - 2边的空余之后的宽度
		int bluewinsWidth = SpotliveTabBarRootActivity.getScreenWidth() * 5 / 6;
		initGridViewW(bluewinsWidth);
		// Both gestures pass noDialog as true, so pull actions never show the loading dialog, and
		// each sets currentState before the request so the right page is fetched and merged.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				getProducts(true, pullToRefreshLayout);
			}

			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				getProducts(true, pullToRefreshLayout);
			}
		});
		gridView = (PullableHeaderGridView) refreshLayout.findViewById(ResourceIndexer.getResourceId("R.id.content_view"));
		initGridView();
	}

	private void initGridView() {
		// The padding equals the spacing so that the five gaps assumed in initGridViewW match the
		// real layout.
		gridView.setPadding(verticalSpacing, verticalSpacing, verticalSpacing, verticalSpacing);
		// A transparent selector suppresses the default press highlight on cells.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setVerticalSpacing(verticalSpacing);
		gridView.setHorizontalSpacing(verticalSpacing);
		gridView.setNumColumns(4);
		bluetwinsAdapter = new BluetwinsAdapter(getActivity());
		gridView.setAdapter(bluetwinsAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Clicks are throttled by AvoidDoubleClick, and the position indexes showProducts,
				// the same list the adapter renders.
				if (AvoidDoubleClick.clickAble()) {
					MerchantsProduct.showProductDetailsById(getActivity(), showProducts.get(position).getId() + "");
				}
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The cart badge is refreshed only when the page becomes visible while the fragment is
		// already shown, before the base class records the hint.
		if (isVisibleToUser && isVisible()) {
			ShoppingCatButton shoppingCat = getShoppingCat();
			if (shoppingCat != null) {
				shoppingCat.updateShoppingCatNum();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached page and products for this category let a recreated view resume without a
		// network call; with no cached products, the first page is fetched with the dialog shown.
		if (ProductsCateModule.cachePages.containsKey(cateId)) {
			nextPage = ProductsCateModule.cachePages.get(cateId);
		}
		if (ProductsCateModule.cacheProducts.containsKey(cateId)) {
			// copy first: the cached list may be showProducts itself
			List<MerchantsProduct> productList = new ArrayList<MerchantsProduct>(ProductsCateModule.cacheProducts.get(cateId));
			showProducts.clear();
			allProducts.clear();
			for (MerchantsProduct product : productList) {
				showProducts.add(product);
				allProducts.add(product);
			}
			bluetwinsAdapter.setProducts(showProducts);
			bluetwinsAdapter.notifyDataSetChanged();
			afterOperationList(null);
		} else {
			// There is no pull layout here, so afterOperationList has no animation to finish.
			getProducts(false, null);
		}
		return mainLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void getProducts(boolean noDialog, final PullToRefreshLayout pullToRefreshLayout) {
		// With no option8, no request is sent and only the pull indicator is stopped.
		if (option8 != null) {
			Task_Body_JsonEntity bodyJson = new Task_Body_JsonEntity(getActivity());
			JSONObject subJson = TaskJsonBody.json_GetProductWithCategoryIds("categoryIds=" + option8, null, getCurrentPage());
			bodyJson.hideDialog(noDialog);
			bodyJson.setRequestUrl(AppConfig.merchantsApiUrl, subJson);
			bodyJson.setResponseListener(new ResponseListener() {
				@Override
				public void onSuccess(String result) {
					// Both outcomes update the list first and then end the pull animation with the
					// same layout the gesture supplied.
					notifySuccessResult(result);
					afterOperationList(pullToRefreshLayout);
				}

				@Override
				public void onFailed(String error) {
					notifyFailedResult();
					afterOperationList(pullToRefreshLayout);
				}
			});
			bodyJson.execute();
		} else {
			afterOperationList(pullToRefreshLayout);
		}
	}

	/**
	 * A missing "options" key leaves moreProducts empty, which marks the end. A JSON error goes to
	 * notifyFailedResult and leaves both lists and the cache untouched.
	 */
	private void notifySuccessResult(String result) {
		List<MerchantsProduct> moreProducts = new ArrayList<MerchantsProduct>();
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("options")) {
				moreProducts = MerchantsProduct.getMerchantsProductsFromStr(jsonObj.getString("options"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			notifyFailedResult();
			return;
		}
		// Any empty page, on refresh or load more, sets isTheEnd on the refresh layout.
		refreshLayout.isTheEnd = moreProducts.size() == 0 ? true : false;
		switch (currentState) {
		// Refresh: both lists are replaced by the first page, and the next load more will request
		// page 2.
		case 1:
			allProducts.clear();
			showProducts.clear();
			for (MerchantsProduct product : moreProducts) {
				showProducts.add(product);
				allProducts.add(product);
			}
			nextPage = firstPage + 1;
			break;
		// Load more appends to allProducts. Only a non-empty page advances nextPage and rebuilds
		// showProducts, so after an empty page the same page number is requested again.
		case 2:
			for (MerchantsProduct product : moreProducts) {
				allProducts.add(product);
			}
			if (moreProducts.size() > 0) {
				nextPage = nextPage + 1;
				showProducts.clear();
				for (MerchantsProduct product : allProducts) {
					showProducts.add(product);
				}
			}
			break;
		}
		// The cached list is showProducts itself, not a copy, so later clears of showProducts also
		// change the cached entry.
		ProductsCateModule.cachePages.put(cateId, nextPage);
		ProductsCateModule.cacheProducts.put(cateId, showProducts);
		bluetwinsAdapter.setProducts(showProducts);
		bluetwinsAdapter.notifyDataSetChanged();
		// Called with null here, so only checkForums runs; the response callback calls
		// afterOperationList again with the pull layout.
		afterOperationList(null);
	}

	private void notifyFailedResult() {
		bluetwinsAdapter.setProducts(showProducts);
		bluetwinsAdapter.notifyDataSetChanged();
		afterOperationList(null);
	}

	/**
	 * Returns firstPage for refresh and nextPage for load more; any other state would yield 0.
	 */
	private int getCurrentPage() {
		int currentPage = 0;
		switch (currentState) {
		case 1:
			currentPage = firstPage;
			break;
		case 2:
			currentPage = nextPage;
			break;
		}
		return currentPage;
	}

	/**
	 * The indicator that gets finished depends on currentState: refreshFinish for a refresh,
	 * loadmoreFinish for a load more, both with 0.
	 */
	private void afterOperationList(final PullToRefreshLayout pullToRefreshLayout) {
		checkForums();
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case 1:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case 2:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			}
		}
	}

	private void checkForums() {
		if (showProducts != null && showProducts.size() > 0) {

		}
	}

	/**
	 * The adapter keeps a reference to the list it is given, not a copy, so changes to
	 * showProducts show up after notifyDataSetChanged.
	 */
	class BluetwinsAdapter extends BaseAdapter {
		Context context;
		LinearLayout.LayoutParams layoutParams;
		LinearLayout.LayoutParams titleP;
		RelativeLayout.LayoutParams addP;
		List<MerchantsProduct> products;
		int count;
		int titleHeight;

		public BluetwinsAdapter(Context context) {
			this.context = context;
			// Images start square at the computed grid width; setShow may replace this with a
			// height taken from the first product's image.
			layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w, gridview_item_img_w);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.setMargins(1, 1, 1, 1);
			products = new ArrayList<MerchantsProduct>();
			titleHeight = SpotliveTabBarRootActivity.getScreenWidth() / 7;
			titleP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The add button is sized to 1/19 of the screen width and pinned to the cell's right
			// edge.
			int addWH = SpotliveTabBarRootActivity.getScreenWidth() / 19;
			addP = new RelativeLayout.LayoutParams(addWH, addWH);
			addP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		}

		public void setProducts(List<MerchantsProduct> products) {
			this.products = products;
			setShow();
		}

		@Override
		public int getCount() {
			count = products.size();
			return count;
		}

		/**
		 * Every cell uses the height derived from the first product's first image scaled to
		 * gridview_item_img_w. The new params reach only item views inflated after this call.
		 */
		public void setShow() {
			if (products.size() != 0) {
				MerchantsProduct merchantsProduct = products.get(0);
				MerchantsImage firstImg = merchantsProduct.getFirstImg();
				if (firstImg != null) {
					int height = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndWidth(
							gridview_item_img_w, firstImg).getHeight();
					layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w, height);
				}
			}
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Styling and lookups happen once when a view is inflated; recycled views only get
			// their data rebound below.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.jdshop_fragment_item"), null);
				viewHolder.add = (SpotliveImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.jdshop_image_add"));
				viewHolder.add.setImageResource(ResourceIndexer.getResourceId("R.drawable.jdshop_add"));
				viewHolder.siv = (SpotliveImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.jdshop_image"));
				viewHolder.siv.setLayoutParams(layoutParams);
				viewHolder.add.setLayoutParams(addP);
				viewHolder.title = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.jdshop_title"));
				// Titles are cut to one ellipsized line unless currentAppIsYuemei is true.
				if (!CurrentApp.currentAppIsYuemei()) {
					viewHolder.title.setLines(1);
					viewHolder.title.setEllipsize(TruncateAt.END);
				}
				titleP.gravity = Gravity.CENTER_VERTICAL;
				viewHolder.title.setLayoutParams(titleP);
				viewHolder.subtitle = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.jdshop_subtitle"));
				viewHolder.currentPrice = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.jdshop_price_discount"));
				viewHolder.oldPrice = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.jdshop_price_original"));
				viewHolder.priceLayout = (RelativeLayout) convertView.findViewById(ResourceIndexer.getResourceId("R.id.jdshop_price_layout"));

				viewHolder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				viewHolder.title.setTextColor(ThemeColors.titleTextColor);
				viewHolder.subtitle.setTextColor(ThemeColors.titleTextColor);
				viewHolder.oldPrice.setTextColor(Color.GRAY);
				viewHolder.currentPrice.setTextColor(ThemeColors.highlightColor);
				
				viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				viewHolder.currentPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

				// The old price and the subtitle stay hidden even though the old price text is
				// still set on each bind.
				viewHolder.oldPrice.setVisibility(View.GONE);
				viewHolder.add.setVisibility(View.VISIBLE);
				viewHolder.subtitle.setVisibility(View.GONE);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MerchantsProduct merchantsProduct = products.get(position);
			MerchantsImage.showPimgthumb(merchantsProduct.getFirstImg(), viewHolder.siv);
			String title = merchantsProduct.getName();
			viewHolder.title.setText(title);
			// Both prices are prefixed with ShoppingPeople.RMB. showPrice goes to the
			// struck-through old price and sellPrice to the highlighted current price.
			String oldPrice = ShoppingPeople.RMB + MousekeTools.getShowDouble(merchantsProduct.getShowPrice());
			String currentPrice = ShoppingPeople.RMB + MousekeTools.getShowDouble(merchantsProduct.getSellPrice());
			viewHolder.oldPrice.setText(oldPrice);
			viewHolder.currentPrice.setText(currentPrice);

			// The quantity added is 1 when qtyIsEnough holds; otherwise it is qtyAbove, with 0
			// raised to 1. For example, qtyAbove 3 adds 3. After adding, the cart badge is
			// refreshed.
			viewHolder.add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MerchantsProduct product = products.get(position);
					Goods merchantsGoodsToGoods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(product, null);
					int goodsNum = 0;
					if (ShoppingPeople.shoppingPeople.qtyIsEnough(merchantsGoodsToGoods)) {
						goodsNum = 1;
					} else {
						goodsNum = merchantsGoodsToGoods.qtyAbove;
						if (goodsNum == 0) {
							goodsNum = 1;
						}
					}
					merchantsGoodsToGoods.setGoodsNum(goodsNum);
					ShoppingPeople.shoppingPeople.addGoodsToShoppingCart(merchantsGoodsToGoods);
					ShoppingCatButton shoppingCat = getShoppingCat();
					if (shoppingCat != null) {
						shoppingCat.updateShoppingCatNum();
					}
				}
			});
			// Returning true consumes the long press, so it never reaches the grid item beneath
			// the button.
			viewHolder.add.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			return convertView;
		}
	}

	/**
	 * Each inflated cell is stored through setTag so that recycled views skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		SpotliveImageView siv;
		SpotliveImageView add;
		TextView title;
		TextView subtitle;
		TextView currentPrice;
		TextView oldPrice;
		RelativeLayout priceLayout;
	}

}
