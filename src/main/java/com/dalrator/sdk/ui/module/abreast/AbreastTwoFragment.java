/*
 * Shows one product category as a two-column grid that users can pull to refresh or pull up to
 * load more pages. onCreate reads the category from the "option8" argument and builds the grid.
 * onCreateView fills the grid from the static caches in ProductsCateModule, or else fetches the
 * first page. Each fetch goes through getProducts, which hands the response to notifySuccessResult
 * or notifyFailedResult and then to afterOperationList. notifySuccessResult merges the products
 * according to currentState, advances nextPage and writes both the page and the list back to the
 * caches under cateId.
 */
package com.dalrator.sdk.ui.module.abreast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableHeaderGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbreastTwoFragment extends ProductFragment {
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	/**
	 * Decides which page getCurrentPage requests and how notifySuccessResult merges results. It
	 * starts at REFRESH, so the first fetch from onCreateView asks for firstPage.
	 */
	private int currentState = 1;
	private BluetwinsAdapter bluetwinsAdapter;
	private String cateId;
	/**
	 * Every product loaded so far; showProducts is rebuilt from it on load-more and is also the
	 * list the adapter and the item-click handler read.
	 */
	private List<MerchantsProduct> allProducts;
	private List<MerchantsProduct> showProducts;
	PullableHeaderGridView gridView;
	PullToRefreshLayout refreshLayout;
	RelativeLayout mainLayout;
	private int gridview_item_img_w;
	private int verticalSpacing;

	private int firstPage = 1;
	/**
	 * Page requested by the next load-more. It becomes 2 after a refresh and only grows when a
	 * load-more returns items.
	 */
	private int nextPage = firstPage;

	private String option8;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Refreshes the cart badge when the fragment becomes visible, because items may have been
		// added on another tab.
		if (isVisibleToUser && isVisible()
				&& getShoppingCat() != null) {
			getShoppingCat().updateShoppingCatNum();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// option8 is expected to be a JSON array string; its first element is the category id used
		// as the cache key. If parsing fails or the array is empty, cateId stays null.
		option8 = getArguments().getString("option8");
		try {
			JSONArray jsonArray = new JSONArray(option8);
			if (jsonArray.length() > 0)
				cateId = jsonArray.getString(0);
		} catch (Exception e) {
		}

		if (showProducts == null)
			showProducts = new ArrayList<MerchantsProduct>();
		if (allProducts == null)
			allProducts = new ArrayList<MerchantsProduct>();

		// The layout is built here rather than in onCreateView, so the adapter exists before
		// onCreateView reads the caches.
		initMainLayout();

		// toTop must be set through setToTop before onCreate runs; otherwise the button stays
		// hidden.
		if (toTop)
			addMove2TopBtn(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gridView.setSelection(0);
				}
			});
	}

	/**
	 * The three spacings are the left padding, the gap between the two columns and the right
	 * padding. Example: a width of 810 gives a spacing of 13 and an image width of (810 - 39) / 2
	 * = 385.
	 */
	private void initGridViewW(int screenWidth) {
		verticalSpacing = screenWidth / 60;
		int sideMargin = 3;
		gridview_item_img_w = (screenWidth - verticalSpacing * sideMargin) / 2;
	}

	private void addMove2TopBtn(View.OnClickListener listener) {
		ImageView moveTop = (ImageView) mainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.move_to_top"));
		moveTop.setVisibility(View.VISIBLE);
		moveTop.setOnClickListener(listener);
	}

	private void initMainLayout() {
		mainLayout = (RelativeLayout) View.inflate(getActivity(),
				ResourceIndexer.getResourceId("R.layout.pull_grid_layout"),
				null);
		refreshLayout = (PullToRefreshLayout) mainLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.refresh_view"));
		refreshLayout.setBackgroundColor(ThemeColors.backgroundColor);

		// The grid is sized from three quarters of the screen width, not the full width.
		initGridViewW(SpotliveTabBarRootActivity.getScreenWidth() * 3 / 4);

		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				// Both pull directions fetch through the same method; only currentState differs,
				// and that selects the page and the merge rule.
				getProducts(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				getProducts(true, pullToRefreshLayout);
			}

		});

		gridView = (PullableHeaderGridView) refreshLayout
				.findViewById(ResourceIndexer.getResourceId("R.id.content_view"));
		initGridView();
	}

	private void initGridView() {
		gridView.setPadding(verticalSpacing, verticalSpacing, verticalSpacing,
				verticalSpacing);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(verticalSpacing);
		gridView.setHorizontalSpacing(verticalSpacing);
		bluetwinsAdapter = new BluetwinsAdapter(getActivity());

		gridView.setAdapter(bluetwinsAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AvoidDoubleClick.clickAble())
					MerchantsProduct.showProductDetailsById(getActivity(),
							showProducts.get(position).getId() + "");
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The caches are static and keyed by cateId, so a recreated fragment for the same category
		// resumes at the same page with the same products without a request.
		if (ProductsCateModule.cachePages.containsKey(cateId)) {
			nextPage = ProductsCateModule.cachePages.get(cateId);
		}
		if (ProductsCateModule.cacheProducts.containsKey(cateId)) {
			List<MerchantsProduct> merchantsProducts = ProductsCateModule.cacheProducts
					.get(cateId);
			showProducts.clear();
			allProducts.clear();
			for (MerchantsProduct merchantsProduct : merchantsProducts) {
				showProducts.add(merchantsProduct);
				allProducts.add(merchantsProduct);
			}
			bluetwinsAdapter.setProducts(showProducts);
			bluetwinsAdapter.notifyDataSetChanged();
			// Passing null ends no pull indicator, because none is active during the initial
			// display.
			afterOperationList(null);
		} else
			getProducts(false, null);

		return mainLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class ViewHolder {
		SpotliveImageView siv;
		TextView title;
		TextView subtitle;
		TextView currentPrice;
		TextView oldPrice;
		RelativeLayout priceLayout;
		SpotliveImageView add;
	}

	/**
	 * Cell layout objects are built once in the constructor and shared by every cell.
	 */
	class BluetwinsAdapter extends BaseAdapter {
		List<MerchantsProduct> products;
		LinearLayout.LayoutParams layoutParams;
		Context context;
		int count;
		int titleHeight;
		LinearLayout.LayoutParams titleP;
		RelativeLayout.LayoutParams addP;
		AbsListView.LayoutParams layoutParams_mainlayout;

		public BluetwinsAdapter(Context context) {
			this.context = context;
			layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w,
					gridview_item_img_w);
			layoutParams.gravity = Gravity.CENTER;

			layoutParams.setMargins(1, 1, 1, 1);

			products = new ArrayList<MerchantsProduct>();
			// The title gets a fixed height of one seventh of the screen width unless
			// CurrentApp.currentAppIsYuemei() is true, in which case it wraps its content.
			titleHeight = SpotliveTabBarRootActivity.getScreenWidth() / 7;
			if (CurrentApp.currentAppIsYuemei()) {
				titleP = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				titleP = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, titleHeight);
			}
			int addW = SpotliveTabBarRootActivity.getScreenWidth() / 15;
			addP = new RelativeLayout.LayoutParams(addW, addW);
			addP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		}

		public void setProducts(List<MerchantsProduct> products) {
			this.products = products;
			setShow();
		}

		@Override
		public int getCount() {
			count = products.size();
			return this.count;
		}

		/**
		 * Sizes the image box for all cells from the first product's first image, scaled to
		 * gridview_item_img_w. Without an image the square box from the constructor is kept.
		 */
		public void setShow() {
			if (products.size() != 0) {
				MerchantsProduct merchantsProduct = products.get(0);
				MerchantsImage firstImg = merchantsProduct.getFirstImg();
				if (firstImg != null) {
					int height = MousekeTools
							.getBitmapDisplaySizeFromMerchantsImageAndWidth(
									gridview_item_img_w, firstImg).getHeight();
					layoutParams = new LinearLayout.LayoutParams(
							gridview_item_img_w, height);
				}
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a product; the click handler looks products
			// up in showProducts by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View
						.inflate(context, ResourceIndexer
								.getResourceId("R.layout.jdshop_fragment_item"),
								null);

				holder.add = (SpotliveImageView) convertView
						.findViewById(ResourceIndexer.getResourceId("R.id.jdshop_image_add"));
				holder.add.setImageResource(ResourceIndexer
						.getResourceId("R.drawable.jdshop_add"));

				holder.siv = (SpotliveImageView) convertView
						.findViewById(ResourceIndexer.getResourceId("R.id.jdshop_image"));

				// Only newly inflated cells receive layoutParams; recycled cells keep the size
				// they got when they were inflated.
				holder.siv.setLayoutParams(layoutParams);

				holder.add.setLayoutParams(addP);

				holder.title = (TextView) convertView
						.findViewById(ResourceIndexer.getResourceId("R.id.jdshop_title"));
				if (!CurrentApp.currentAppIsYuemei()) {
					holder.title.setLines(2);
					holder.title.setEllipsize(TextUtils.TruncateAt.END);
				}
				titleP.gravity = Gravity.CENTER_VERTICAL;
				holder.title.setLayoutParams(titleP);
				holder.subtitle = (TextView) convertView
						.findViewById(ResourceIndexer.getResourceId("R.id.jdshop_subtitle"));
				holder.currentPrice = (TextView) convertView
						.findViewById(ResourceIndexer.getResourceId("R.id.jdshop_price_discount"));
				holder.oldPrice = (TextView) convertView
						.findViewById(ResourceIndexer.getResourceId("R.id.jdshop_price_original"));
				holder.priceLayout = (RelativeLayout) convertView
						.findViewById(ResourceIndexer.getResourceId("R.id.jdshop_price_layout"));

				holder.oldPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.title.setTextColor(ThemeColors.textColor);
				holder.subtitle.setTextColor(ThemeColors.textColor);
				holder.oldPrice.setTextColor(Color.GRAY);
				holder.currentPrice.setTextColor(ThemeColors.highlightColor);
				// The original price is filled in for every cell but stays hidden, and the
				// subtitle is hidden as well.
				holder.oldPrice.setVisibility(View.GONE);
				holder.add.setVisibility(View.VISIBLE);
				holder.subtitle.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MerchantsProduct product = products.get(position);
			SpotliveImageView siv = holder.siv;
			MerchantsImage.showPimgthumb(product.getFirstImg(), siv);
			String title = product.getName();
			holder.title.setText(title);
			String formatDouble = MousekeTools.getShowDouble(product
					.getShowPrice());
			// showPrice goes into the hidden oldPrice label; sellPrice is the price shown.
			String chinaRmb = ShoppingPeople.RMB + formatDouble;
			String oldprice = chinaRmb;
			formatDouble = MousekeTools.getShowDouble(product.getSellPrice());
			chinaRmb = ShoppingPeople.RMB + formatDouble;
			String currentprice = chinaRmb;
			holder.oldPrice.setText(oldprice);
			holder.currentPrice.setText(currentprice);

			holder.add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Goods g = MerchantsGoodsDetailsModule
							.getGoodsFromMerchantsGoods(products.get(position),
									null);
					// Adds one unit when qtyIsEnough allows it, otherwise the product's qtyAbove.
					// A qtyAbove of 0 is raised to 1 so a click never adds zero items.
					int num = 0;
					if (ShoppingPeople.shoppingPeople.qtyIsEnough(g)) {
						num = 1;
					} else {
						num = g.qtyAbove;
					}

					if (num == 0)
						num = 1;
					g.setGoodsNum(num);
					ShoppingPeople.shoppingPeople.addGoodsToShoppingCart(g);
					ShoppingCatButton ShoppingCatButton = getShoppingCat();
					if(ShoppingCatButton != null)
						ShoppingCatButton.updateShoppingCatNum();
					
				}
			});
			holder.add.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so it does nothing and does not fall
					// through to other handlers.
					return true;
				}
			});
			return convertView;
		}
	}

	private void getProducts(boolean showDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		// Without option8 no request is sent; the pull indicator is still finished.
		if (option8 == null) {
			afterOperationList(pullToRefreshLayout);
			return;
		}

		// Requests the page from getCurrentPage for the categories in option8 and posts the body
		// to the merchants API.
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
		JSONObject postJson = TaskJsonBody.json_GetProductWithCategoryIds(
				"categoryIds=" + option8, null, getCurrentPage());

		task.hideDialog(showDialog);
		task.setRequestUrl(AppConfig.merchantsApiUrl, postJson);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String responseString) {
				notifySuccessResult(responseString);
				// notifySuccessResult has already called afterOperationList(null); this second
				// call passes the layout so the active pull indicator is finished. A JSON error
				// takes the same path.
				afterOperationList(pullToRefreshLayout);
			}

			@Override
			public void onFailed(String error) {
				notifyFailedResult();
				afterOperationList(pullToRefreshLayout);
			}
		});
		task.execute();
	}

	private void notifySuccessResult(String responseString) {
		List<MerchantsProduct> newArrivals = new ArrayList<MerchantsProduct>();
		JSONObject JsonObject;
		try {
			JsonObject = new JSONObject(responseString);
			if (JsonObject.has("options")) {
				newArrivals = MerchantsProduct
						.getMerchantsProductsFromStr(JsonObject
								.getString("options"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			notifyFailedResult();
			return;
		}
		// 如果没有更多数据
		refreshLayout.isTheEnd = (newArrivals.size() == 0);
		int length = 0;
		switch (currentState) {
		case REFRESH:
			allProducts.clear();
			showProducts.clear();
			for (MerchantsProduct merchantsProduct : newArrivals) {
				showProducts.add(merchantsProduct);
				allProducts.add(merchantsProduct);
			}
			// A refresh reloads page 1, so the next load-more asks for page 2.
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (MerchantsProduct merchantsProduct : newArrivals) {
				allProducts.add(merchantsProduct);
			}
			length = newArrivals.size();
			// An empty load-more leaves nextPage and showProducts unchanged. Example: with
			// nextPage 3, a page of 10 items moves it to 4.
			if (length > 0) {
				nextPage += 1;
				showProducts.clear();
				for (MerchantsProduct merchantsProduct : allProducts) {
					showProducts.add(merchantsProduct);
				}
			}
			break;
		default:
			break;
		}

		ProductsCateModule.cachePages.put(cateId, nextPage);
		// cache a copy so that clearing showProducts later does not empty the cache
		ProductsCateModule.cacheProducts.put(cateId,
				new ArrayList<MerchantsProduct>(showProducts));

		bluetwinsAdapter.setProducts(showProducts);
		bluetwinsAdapter.notifyDataSetChanged();
		afterOperationList(null);
	}

	private void notifyFailedResult() {
		// Rebinds the products kept from before, so a failed request leaves the grid as it was.
		bluetwinsAdapter.setProducts(showProducts);
		bluetwinsAdapter.notifyDataSetChanged();
		afterOperationList(null);
	}

	private int getCurrentPage() {
		// Stays 0 only if currentState is neither REFRESH nor LoadMore.
		int currentPage = 0;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;
		case LoadMore:
			currentPage = nextPage;
			break;
		default:
			break;
		}
		return currentPage;
	}

	private void afterOperationList(
			final PullToRefreshLayout pullToRefreshLayout) {
		checkForums();
		// The indicator is ended in the direction of the current pull; the 0 passed to both calls
		// is the same in each case.
		if (pullToRefreshLayout != null)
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

	private void checkForums() {
		boolean isShowNcontentLayout = showProducts != null
				&& showProducts.size() > 0;
		if (isShowNcontentLayout) {
		}
	}
}
