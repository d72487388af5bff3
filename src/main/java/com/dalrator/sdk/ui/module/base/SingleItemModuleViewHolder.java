package com.dalrator.sdk.ui.module.base;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;

/**
 * The views of one item row (image, title, subtitle, date, prices, tax, attributes), kept in the
 * row's tag; the *_context views hold the values beside the labels.
 */
public class SingleItemModuleViewHolder {
	public SpotliveImageView spotliveImageView;
	public TextView txt_title;
	public TextView txt_subTitle;
	public TextView txt_data;
	public TextView txt_price;
	public TextView txt_price_current;
	public TextView tax;
	public TextView txt_title_context;
	public TextView txt_subTitle_context;
	public TextView txt_data_context;
	public TextView txt_attrs;
	public LinearLayout moneylayout;
	/** The image request of the row's picture. */
	public PostImageState pis;
}
