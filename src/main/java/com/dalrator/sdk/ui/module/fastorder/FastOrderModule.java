/*
 * Builds a two-level quick-order screen from the transaction's item tree and keeps it in step with
 * the shared ShoppingPeople cart. updateList flattens each menu's goods into goodsList and
 * records, in goodsSection and sectionStart, which menu each row belongs to and where each menu
 * begins. The menu list, the pinned header and the scroll handler all map between menus and rows
 * through these two index lists. A goods row writes its count to the cart and refreshes the bar.
 * Changes made in the cart list come back through sortCatListener, which refreshes both the goods
 * and the bar.
 */
package com.dalrator.sdk.ui.module.fastorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShopNumPriceInterface;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick order: the item's children are the menu on the left, their children the goods on the
 * right (option9 price, option7 stock), grouped under pinned menu titles. A goods row's count
 * buttons set its count in the cart at once; the bar at the bottom shows the cart's count and
 * total, opens the cart list (counts editable there too) and checks the cart out (10033).
 */
public class FastOrderModule extends SpotliveModule {

	/** Told when a count changed in the cart list, so the goods and the bar follow. */
	public interface SortCatListener {
		/**
		 * Called after a count changes in the cart list, so the goods rows and the bar re-read the
		 * cart.
		 */
		void syncGoodsNum();
	}

	private ListView menuListView;
	private PinnedHeaderListView goodsListView;
	private ListView catListView;
	private View catLayout;
	private TextView catBtn, totalTxt;
	private FastOrderMenuAdapter menuAdapter;
	private GoodsAdapter goodsAdapter;
	private FastOrderCatAdapter catAdapter;

	private List<Item> menuList = new ArrayList<Item>();
	private List<Item> goodsList = new ArrayList<Item>();
	/** The menu index of each goods row. */
	private List<Integer> goodsSection = new ArrayList<Integer>();
	/** The first goods row of each menu. */
	private List<Integer> sectionStart = new ArrayList<Integer>();

	/**
	 * Redrawing the goods makes each row's count button read its count from the cart again.
	 */
	private SortCatListener sortCatListener = new SortCatListener() {
		@Override
		public void syncGoodsNum() {
			goodsAdapter.notifyDataSetChanged();
			updateCatBar();
		}
	};

	public FastOrderModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// The cart instance has to exist first, because initMainLayout ends with updateCatBar,
		// which reads ShoppingPeople.shoppingPeople.
		ShoppingPeople.initShoppingInstance(context);
		// Creates the adapters and views before super.setAndStart, since updateList dereferences
		// menuAdapter and goodsAdapter.
		initMainLayout();
		super.setAndStart(transaction);
	}

	@Override
	public void updateList() {
		super.updateList();
		menuList = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
		goodsList = new ArrayList<Item>();
		// The index lists are rebuilt from scratch each time, so they always match the new
		// goodsList row for row.
		goodsSection.clear();
		sectionStart.clear();
		// Example: menu A has 2 goods, B has none and C has 3. This gives 5 rows, goodsSection
		// [0,0,2,2,2] and sectionStart [0,2,2]. An empty menu gets the same start as the next
		// menu.
		for (int i = 0; i < menuList.size(); i++) {
			sectionStart.add(goodsList.size());
			for (Item goods : MousekeTools.getShowItems(menuList.get(i).getItemId(), 0, 1)) {
				goodsList.add(goods);
				goodsSection.add(i);
			}
		}
		menuAdapter.setMenuList(menuList);
		// Each reload puts the highlight back on the first menu.
		menuAdapter.setSelectPosition(0);
		goodsAdapter.notifyDataSetChanged();
		if (menuList.size() == 0)
			showNodataLayout();
		else
			hideNodataLayout();
		updateCatBar();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The cart can change while this screen is away, so counts and the bar are re-read once
		// data has been loaded.
		if (hasMountData)
			sortCatListener.syncGoodsNum();
	}

	private void initMainLayout() {
		View mainLayout = View.inflate(context, ResourceIndexer.getResourceId("R.layout.fast_order_main"), null);
		currentLayout.addView(mainLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		menuListView = (ListView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.fast_order_menu"));
		// The menu column takes a quarter of the screen width, and the goods list fills the rest.
		menuListView.setLayoutParams(new LinearLayout.LayoutParams(SpotliveTabBarRootActivity.getScreenWidth() / 4,
				LinearLayout.LayoutParams.MATCH_PARENT));
		menuListView.setBackgroundColor(ThemeColors.toolsBackgroundColor);
		menuAdapter = new FastOrderMenuAdapter(context);
		menuAdapter.setMenuList(menuList);
		menuListView.setAdapter(menuAdapter);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menuAdapter.setSelectPosition(position);
				// Jumps to the menu's first goods row. For an empty menu this is the next menu's
				// first row, as in the sectionStart example in updateList.
				goodsListView.setSelection(sectionStart.get(position));
			}
		});

		goodsListView = (PinnedHeaderListView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.fast_order_goods"));
		goodsAdapter = new GoodsAdapter();
		goodsListView.setAdapter(goodsAdapter);
		// The adapter also listens to scrolling, so it can move the pinned title and follow the
		// scroll with the menu highlight.
		goodsListView.setOnScrollListener(goodsAdapter);
		goodsListView.setPinnedHeaderView(LayoutInflater.from(context).inflate(
				ResourceIndexer.getResourceId("R.layout.fast_order_sort_title"), goodsListView, false));

		catLayout = findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.fast_order_cat_layout"));
		catListView = (ListView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.fast_order_cat_list"));
		catAdapter = new FastOrderCatAdapter(context);
		catAdapter.setSortCatListener(sortCatListener);
		catListView.setAdapter(catAdapter);

		catBtn = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.fast_order_cat_btn"));
		totalTxt = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.fast_order_total"));
		totalTxt.setTextColor(ThemeColors.highlightColor);
		catBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap opens the cart list only if it is hidden and the cart holds goods.
				// Otherwise the tap hides it, so a second tap closes it.
				boolean show = catLayout.getVisibility() != View.VISIBLE
						&& ShoppingPeople.shoppingPeople.getShops().size() > 0;
				catLayout.setVisibility(show ? View.VISIBLE : View.GONE);
				catAdapter.notifyDataSetChanged();
			}
		});
		findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.fast_order_pay")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ignores a repeated tap so the checkout screen is not opened twice.
						if (!AvoidDoubleClick.clickAble())
							return;
						List<Goods> shops = ShoppingPeople.shoppingPeople.getShops();
						if (shops.size() == 0) {
							AyDialog.showSimpleMsgOnlyOk(context, "购物车是空的");
							return;
						}
						// The whole cart is handed to the buy list before the 10033 screen opens.
						ShoppingPeople.shoppingPeople.addShopsToBuyShops(shops);
						MousekeTools.displayNextUi(10033, context);
					}
				});
		updateCatBar();
	}

	/**
	 * Sums the goods counts in the cart, not the number of entries. For example, 2 of one good and
	 * 3 of another shows 购物车(5). When the cart is empty the cart list is hidden so an empty panel
	 * is not left open.
	 */
	private void updateCatBar() {
		List<Goods> shops = ShoppingPeople.shoppingPeople.getShops();
		int count = 0;
		for (Goods goods : shops)
			count += goods.getGoodsNum();
		catBtn.setText("购物车(" + count + ")");
		totalTxt.setText("合计:" + ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(ShoppingPeople.shoppingPeople.getShopsTotalPrice(shops)));
		if (shops.size() == 0)
			catLayout.setVisibility(View.GONE);
		catAdapter.notifyDataSetChanged();
	}

	static class GoodsViewHolder {
		TextView section;
		SpotliveImageView img;
		TextView title;
		TextView price;
		ControlNumberButton numberButton;
	}

	/**
	 * The goods of all menus in menu order; the first row of a menu carries its title.
	 */
	class GoodsAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter,
			AbsListView.OnScrollListener {

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GoodsViewHolder holder;
			if (convertView == null) {
				holder = new GoodsViewHolder();
				convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.fast_order_goods_item"), null);
				holder.section = (TextView) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.fast_order_goods_item_section"));
				holder.img = (SpotliveImageView) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.fast_order_goods_item_img"));
				holder.title = (TextView) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.fast_order_goods_item_title"));
				holder.price = (TextView) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.fast_order_goods_item_price"));
				holder.numberButton = (ControlNumberButton) convertView.findViewById(ResourceIndexer
						.getResourceId("R.id.fast_order_goods_item_num"));
				holder.title.setTextColor(ThemeColors.textColor);
				holder.price.setTextColor(ThemeColors.highlightColor);
				convertView.setTag(holder);
			} else {
				holder = (GoodsViewHolder) convertView.getTag();
			}
			final Item goodsItem = goodsList.get(position);
			int section = goodsSection.get(position);
			// Only the first row of a menu shows the menu title. With sectionStart [0,2,2], rows 0
			// and 2 show it.
			holder.section.setVisibility(sectionStart.get(section) == position ? View.VISIBLE : View.GONE);
			holder.section.setText(menuList.get(section).getTitle());
			holder.title.setText(goodsItem.getTitle());
			holder.price.setText(ShoppingPeople.RMB + goodsItem.getOption9());
			goodsItem.showImg(holder.img, "explorer", null);
			// Rows are recycled, so each bind re-reads the count and the stock limit from the cart
			// for this row's good.
			holder.numberButton.setCount(ShoppingPeople.shoppingPeople.getCountWithItemFromShops(goodsItem));
			holder.numberButton.setMaxNumber(ShoppingPeople.shoppingPeople.getFastOrderItemKucun(goodsItem));
			// A new listener replaces the recycled view's old one, so the button updates the good
			// now shown in the row.
			holder.numberButton.setPriceListener(new ShopNumPriceInterface() {
				@Override
				public void setItemTotalPrice() {
					// Takes the cart entry for this item with no attributes, sets the button's
					// count on it and puts it into the cart.
					Goods goods = ShoppingPeople.shoppingPeople.getGoodsNoAttrWithItem(goodsItem);
					goods.setGoodsNum(holder.numberButton.getCount());
					ShoppingPeople.shoppingPeople.addFastGoodsToShoppingCart(goods);
					updateCatBar();
				}

				@Override
				public void setAllTotalPrice() {
				}
			});
			return convertView;
		}

		@Override
		public int getPinnedHeaderState(int position) {
			// Rows outside the list, for example when there are no goods, hide the pinned title.
			if (position < 0 || position >= goodsList.size())
				return PINNED_HEADER_GONE;
			int next = goodsSection.get(position) + 1;
			// The title is pushed up when the next row starts the next menu. With sectionStart
			// [0,2,2], row 1 is in menu 0 and next=1 gives start 2 = 1+1, so the title is pushed
			// up. Row 4 is in menu 2, and next=3 is past the list, so the title stays visible.
			if (next < sectionStart.size() && sectionStart.get(next) == position + 1)
				return PINNED_HEADER_PUSHED_UP;
			return PINNED_HEADER_VISIBLE;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			TextView title = (TextView) header.findViewById(ResourceIndexer.getResourceId("R.id.fast_order_sort_title_txt"));
			// Only the title is set, and the alpha from the list is not applied.
			title.setText(menuList.get(goodsSection.get(position)).getTitle());
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Keeps the pinned title on the first visible row.
			goodsListView.configureHeaderView(firstVisibleItem);
			// The size check covers an empty list. Comparing with the current highlight avoids
			// resetting the selection on every scroll step within a menu.
			if (firstVisibleItem < goodsSection.size() && menuAdapter.currentPosition != goodsSection.get(firstVisibleItem))
				menuAdapter.setSelectPosition(goodsSection.get(firstVisibleItem));
		}
	}
}
