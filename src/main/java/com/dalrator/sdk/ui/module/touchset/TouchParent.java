package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.ViewGroup;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

/**
 * Base of the hoods: the context, the item of the hood and the paddings and sizes they share.
 */
public class TouchParent {

	protected Context mContext;
	protected Item item;
	/** Side padding of a hood, a fortieth of the screen width. */
	protected int pad_total_layout;
	/** Padding above and below a hood's title. */
	protected int top_pad;
	protected int bottom_pad;
	/** Height that wraps the content. */
	protected int height_warp = ViewGroup.LayoutParams.WRAP_CONTENT;
	/** Text size (sp) of a hood's title. */
	protected int titleSize = AppConfig.baseTextSize;

	public TouchParent(Context context) {
		mContext = context;
		int width = SpotliveTabBarRootActivity.getScreenWidth();
		pad_total_layout = width / 40;
		top_pad = width / 60;
		bottom_pad = width / 60;
	}
}
