/*
 * Builds a category browser with a strip of category titles inside a scroll view on the left and,
 * in a container, a product fragment for the selected category. setAndStart reads the layout theme
 * before the base class starts. updateList then loads the transaction's child items, shows the
 * fragment for currentItem through initPager and builds the strip. Tapping a title highlights it,
 * scrolls the strip so the title sits mid-view and replaces the fragment. The two static caches
 * are shared by every instance and are emptied on construction and on ayRecycle.
 */
package com.dalrator.sdk.ui.module.abreast;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.ui.module.base.ControlByOption7Module;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductsCateModule extends ControlByOption7Module {
	/**
	 * Values that the productsCateTheme option may hold: getFragment maps them to a fragment class
	 * and showToolsView to a strip width; a value with no case here leaves getFragment returning
	 * null.
	 */
	public static final int theme_one_line = 1;
	public static final int theme_two = 2;

	public static final int theme_4 = 4;
	public static final String theme_key = "productsCateTheme";
	private int theme_current = theme_two;
	
	/**
	 * Static, so all instances share them; the constructor and ayRecycle clear them, and a new
	 * module therefore drops whatever a previous one cached.
	 */
	public static Map<String, Integer> cachePages;
	public static Map<String, List<MerchantsProduct>> cacheProducts;

	private RelativeLayout mainLayout;
	private View[] views;
	private TextView[] toolsTextViews;
	private ScrollView scrollView;
	/**
	 * Both scroll-view sizes are measured lazily and cached; 0 means not measured yet.
	 */
	private int scrollViewHeight = 0;
	private int scrollViewMiddle = 0;
	/**
	 * Index into items, views and toolsTextViews of the selected category.
	 */
	private int currentItem = 0;
	FragmentManager manager;
	ProductFragment currentFragment;
	/**
	 * Set by toTop and handed to each fragment created afterwards through setToTop; this class
	 * does not reset it.
	 */
	boolean myselfToTop = false;
	int catSize;
	int catPad;


	/**
	 * Maps are created on first use and emptied on every construction.
	 */
	public ProductsCateModule(Context context) {
		super(context);
		if(null == cacheProducts){
			cacheProducts = new HashMap<String, List<MerchantsProduct>>();
		}
		cacheProducts.clear();
		if(null == cachePages){
			cachePages = new HashMap<String, Integer>();
		}
		cachePages.clear();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// The theme is read before super.setAndStart, so the configured value is in place before
		// the base class starts; without a handed-on object it comes from the item's option7.
		item = MousekeTools.getItemWithTransaction(transaction);
		initFragmentTheme();
		super.setAndStart(transaction);
	}
	
	private void initFragmentTheme(){
		// If there is no option or the key is missing, theme_two is kept. If the value is not an
		// integer, the error is logged and the current theme is also kept.
		JSONObject option = (JSONObject)getObject();
		if(option != null && option.has(theme_key)){
			try {
				theme_current = option.getInt(theme_key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void ayRecycle() {
		super.ayRecycle();
		if(null != cacheProducts){
			cacheProducts.clear();
		}
		if(null != cachePages){
			cachePages.clear();
		}
	}

	/**
	 * The early return on an empty result keeps the old strip and fragment; it also stops
	 * showToolsView from calling changeTextColor(0) on an empty array.
	 */
	@Override
	public void updateList() {
		super.updateList();
		// Items are fetched for this transaction's id with the arguments 0 and 1.
		items = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
		if (items.size() == 0) {
			return;
		}
		initPager();
		showToolsView();
	}

	/**
	 * The cart button from the shared layout is hidden because this screen does not use it.
	 */
	private void initMainLayout() {
		mainLayout = (RelativeLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.jdshop"), null);
		scrollView = (ScrollView) findViewById(mainLayout,ResourceIndexer.getResourceId("R.id.jdshop_tools_scrlllview"));
		ShoppingCatButton jdshop_cat = (ShoppingCatButton) findViewById(mainLayout,ResourceIndexer.getResourceId("R.id.jdshop_cat"));
		jdshop_cat.setVisibility(View.GONE);
	}

	@Override
	public View initMySelfView() {
		initMainLayout();
		return mainLayout;
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}
	@Override
	public void toTop() {
		this.myselfToTop = true;
	}
	@Override
	public void getDataByFilterAndSortWith(boolean filter, boolean sort,PullToRefreshLayout pullToRefreshLayout) {
	}

	private void showToolsView() {
		LinearLayout toolsLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndexer.getResourceId("R.id.jdshop_tools"));
		int length = items.size();
		// For a 1080 px wide screen the strip is 270 px, or 180 px under theme_4.
		int toolsLayoutWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		switch (theme_current) {
		case theme_4:
			toolsLayoutWidth = SpotliveTabBarRootActivity.getScreenWidth()/6;
			break;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(toolsLayoutWidth, FrameLayout.LayoutParams.MATCH_PARENT);
		toolsLayout.setLayoutParams(params);
		toolsLayout.setBackgroundColor(ThemeColors.toolsBackgroundColor);
		// Rows are cleared first so a repeated updateList does not add duplicates.
		toolsLayout.removeAllViews();
		toolsTextViews = new TextView[length];
		views = new View[length];
		for (int i = 0; i < length; i++) {
			Item tempItem = items.get(i);
			View view = View.inflate(context,
					ResourceIndexer.getResourceId("R.layout.jdshop_leftlist"),
					null);
			// The row index becomes the view id, which toolsItemListener reads back as the
			// position.
			view.setId(i);
			view.setOnClickListener(toolsItemListener);
			TextView titleView = (TextView) view.findViewById(ResourceIndexer
					.getResourceId("R.id.jdshop_leftlist_text"));
			titleView.setSingleLine();
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setText(tempItem.getTitle());
			toolsLayout.addView(view);
			toolsTextViews[i] = titleView;
			views[i] = view;

		}
		changeTextColor(0);
	}

	private void initPager() {
		// The base class's manager is preferred; the fallback needs the context to be a
		// FragmentActivity.
		manager = getFragmentManager();
		if(null == manager){
			manager = ((FragmentActivity)context).getSupportFragmentManager();
		}
		currentFragment = getFragment(currentItem);
		if (currentFragment != null) {
			// commitAllowingStateLoss does not throw if the activity's state has already been
			// saved.
			manager.beginTransaction().replace(ResourceIndexer.getResourceId("R.id.jdshop_fl_container"), currentFragment).commitAllowingStateLoss();
		}

	}

	private List<Item> items = new ArrayList<Item>();

	/**
	 * Creates a fresh fragment on every call, with the item's fields passed as arguments. position
	 * must be a valid index, and getType must hold a decimal integer or Integer.parseInt throws
	 * NumberFormatException.
	 */
	private ProductFragment getFragment(int position) {
		if (items == null || items.size() == 0) {
			return null;
		}
		ProductFragment f = null;
		switch (theme_current) {
		case theme_one_line:
			f = new AbreastOneFragment();
			break;
		case theme_two:
			f = new AbreastTwoFragment();
			break;
		case theme_4:
			f = new AbreastFourFragment();
			break;
		default:
		}
		// unknown theme: no fragment to show
		if (f == null) {
			return null;
		}
		Bundle bundle = new Bundle();
		Item tempItem = items.get(position);
		bundle.putString("typename", tempItem.getTitle());
		bundle.putString("fragment_theme", tempItem.getOption1());
		bundle.putString("option8", tempItem.getOption8());
		bundle.putInt("fragment_type", Integer.parseInt(tempItem.getType()));
		bundle.putLong("fragment_transactionId", tempItem.getItemId());
		bundle.putLong("fragment_parentId", tempItem.getParentId());
		bundle.putLong("fragment_spotLayout", tempItem.getSpotLayout());
		f.setArguments(bundle);
		f.setShoppingCatView(cat);
		f.setToTop(myselfToTop);
		return f;
	}

	private View.OnClickListener toolsItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Tapping the selected row skips recolouring and scrolling but still builds and shows
			// a new fragment.
			if (currentItem != id) {
				changeTextColor(id);
				changeTextLocation(id);
			}
			currentItem = id;
			currentFragment = getFragment(currentItem);
			if (currentFragment != null) {
				manager.beginTransaction().replace(ResourceIndexer.getResourceId("R.id.jdshop_fl_container"), currentFragment).commit();
			}
		}
	};



	/**
	 * Resets every other row to the unselected look and then marks row id; id must be a valid
	 * index.
	 */
	private void changeTextColor(int id) {
		for (int i = 0; i < toolsTextViews.length; i++) {
			if (i != id) {
				toolsTextViews[i].setTextColor(ThemeColors.textColor);
				toolsTextViews[i].setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.quick_left_unselect"));
			}
		}
		toolsTextViews[id].setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.quick_left_select"));
		toolsTextViews[id].setTextColor(ThemeColors.selectedTextColor);
	}

	private void changeTextLocation(int id) {
		// Puts the row's centre at the viewport middle: top 400, middle 300, height 60 gives 400 -
		// 300 + 30 = 130.
		int toTop = views[id].getTop()- getScrollViewMiddle()+ getViewheight(views[id]) / 2;
		scrollView.smoothScrollTo(0, toTop);
	}

	private int getScrollViewMiddle() {
		// If the scroll view is not laid out yet, the result stays 0 and is measured again on the
		// next call.
		if (scrollViewMiddle == 0) {
			scrollViewMiddle = getScrollViewheight() / 2;

		}
		return scrollViewMiddle;
	}

	private int getScrollViewheight() {
		if (scrollViewHeight == 0) {
			scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
		}
		return scrollViewHeight;
	}

	private int getViewheight(View view) {
		return view.getBottom() - view.getTop();
	}

}
