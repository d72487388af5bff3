package com.dalrator.sdk.ui.module.touchset;

import android.view.View;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;

/**
 * A hood: one block of a theme page, built for one child item of the page.
 */
public interface TouchSetItemInterface {

	/**
	 * The hood's view for the item; the item is kept for initView.
	 */
	View getView(Item item);

	/**
	 * Fills the view (after it is added to the page).
	 */
	void initView();

	/**
	 * The view's height in pixels; 0 or height_warp = as tall as its content.
	 */
	int getChildHeight();
}
