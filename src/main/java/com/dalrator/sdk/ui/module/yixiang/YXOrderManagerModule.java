/*
 * Builds an order-management screen. After syncDate(false) and the base setup, it inflates its
 * layout and places a search box, hinting for an order number, into the search container. The
 * search listener has an empty body, so tapping search has no effect here.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.SearchEditViewMaker;

public class YXOrderManagerModule extends SpotliveModule {

	public YXOrderManagerModule(Context context) {
		super(context);
	}
	
	private LinearLayout main;

	@Override
	public void setAndStart(AyTransaction trans) {
		syncDate(false);
		super.setAndStart(trans);
		initMainLayout();
	}
	
	private void initMainLayout() {
		main = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.yx_order_manage"), null);
		currentLayout.addView(main, params);
		setSearchView((LinearLayout)main.findViewById(ResourceIndexer.getResourceId("R.id.yx_order_manage_search")));
	}
	
	/**
	 * Creates the search view, gives it the theme background, adds its layout to the given
	 * container, and then attaches the empty click listener.
	 */
	private void setSearchView(LinearLayout searchContainer) {
		SearchEditViewMaker searchEditViewMaker = new SearchEditViewMaker(context);
		searchEditViewMaker.setFocusable(true);
		searchEditViewMaker.setBackgroundColor(ThemeColors.themeBackgroundColor);
		searchEditViewMaker.setHintText("请输入订单号");
		searchContainer.addView(searchEditViewMaker.getSearchLayout());
		searchEditViewMaker.setOnnClickSearchEditListener(new SearchEditViewMaker.onClickSearchEditListener() {
			
			@Override
			public void onClick() {
				
			}
		});
	}
}
