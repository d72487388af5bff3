/*
 * The constructor and ayRecycle empty the static caches, so cached pages and booths last only
 * while one instance of this module is alive. updateList builds the tab strip and fragment
 * container once, below the module's current layout. Every tab click goes through showTab, which
 * recolours the tabs and swaps a new BoothListFragment into the container.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.fragment.BoothListFragment;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Booths by category in the last chosen city: the item's children are the categories (a tab each:
 * its title, its option7 the category keyword); the chosen tab shows a BoothListFragment. Each
 * fragment keeps its page and its booths here under the child's item id, so a tab shown again
 * needs no request.
 */
public class LazyBossBoothsWithCateModule extends SpotliveModule {

	/**
	 * Static, so they are shared by every instance and must be cleared here.
	 */
	public static HashMap<String, Integer> cachePages = new HashMap<String, Integer>();
	public static HashMap<String, List<Merchants>> cacheMerchants = new HashMap<String, List<Merchants>>();

	private List<Item> items = new ArrayList<Item>();
	private List<TextView> tabs = new ArrayList<TextView>();
	private LinearLayout tabsLayout;

	public LazyBossBoothsWithCateModule(Context context) {
		super(context);
		cachePages.clear();
		cacheMerchants.clear();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		cachePages.clear();
		cacheMerchants.clear();
	}

	/**
	 * The item's level is synced: one tab per child, the first one shown.
	 */
	@Override
	public void updateList() {
		super.updateList();
		// Tabs are built only once; later syncs keep the existing strip.
		if (tabsLayout != null)
			return;
		items = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
		// With no children tabsLayout stays null, so a later updateList tries again.
		if (items.size() == 0) {
			showNodataLayout();
			return;
		}
		HorizontalScrollView tabsScroll = new HorizontalScrollView(context);
		tabsScroll.setHorizontalScrollBarEnabled(false);
		tabsScroll.setBackgroundColor(ThemeColors.toolsBackgroundColor);
		tabsLayout = new LinearLayout(context);
		tabsScroll.addView(tabsLayout);
		currentLayout.addView(tabsScroll, params);
		FrameLayout container = new FrameLayout(context);
		// The container needs this id because showTab replaces its fragment by id.
		container.setId(ResourceIndexer.getResourceId("R.id.lazyboss_booths_with_cate_container"));
		// Zero height with weight 1 lets the container fill what the tab strip leaves.
		currentLayout.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		// On a 1080-pixel-wide screen pad is 36, giving tabs 36 px sides and 18 px top and bottom.
		int pad = SpotliveTabBarRootActivity.getScreenWidth() / 30;
		for (int i = 0; i < items.size(); i++) {
			final int position = i;
			TextView tab = new TextView(context);
			tab.setText(items.get(i).getTitle());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, pad / 2, pad, pad / 2);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(position);
				}
			});
			tabsLayout.addView(tab);
			tabs.add(tab);
		}
		showTab(0);
	}

	private void showTab(int position) {
		for (int i = 0; i < tabs.size(); i++)
			tabs.get(i).setTextColor(i == position ? ThemeColors.selectedTextColor : ThemeColors.unselectedTextColor);
		Item tab = items.get(position);
		// A new fragment on every click, even on the tab already shown; what it needs comes only
		// through its arguments.
		BoothListFragment fragment = new BoothListFragment();
		Bundle args = new Bundle();
		args.putLong("fragment_transactionId", tab.getItemId());
		args.putString("option7", tab.getOption7());
		fragment.setArguments(args);
		// commitAllowingStateLoss does not throw when the activity has saved its state, at the
		// cost of losing the swap if it is restored.
		getFragmentManager().beginTransaction()
				.replace(ResourceIndexer.getResourceId("R.id.lazyboss_booths_with_cate_container"), fragment)
				.commitAllowingStateLoss();
	}
}
