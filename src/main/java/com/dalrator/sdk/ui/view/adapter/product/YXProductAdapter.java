/*
 * Binds MerchantsProduct rows from the base ListAdapter to views inflated from layout and id names
 * found through ResourceIndexer, and caches them in a ViewHolder tag. Prices are formatted by
 * MousekeTools.getShowDouble behind the ShoppingPeople.RMB sign. A tap opens the product through
 * showProductDetailsBySpotlayout.
 */
package com.dalrator.sdk.ui.view.adapter.product;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;

import java.util.List;

/**
 * Group-buy product rows: image, name, price, shop price struck through and the number sold; a
 * tap opens the product.
 */
public class YXProductAdapter extends ListAdapter<MerchantsProduct> {

	public YXProductAdapter(List<MerchantsProduct> list) {
		super(list);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), ResourceIndexer.getResourceId("R.layout.view_yx_product_item"), null);
			holder.img = (SpotliveImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.view_yx_product_item_img"));
			holder.name = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.view_yx_product_item_name"));
			holder.price = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.view_yx_product_item_price"));
			holder.oldPrice = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.view_yx_product_item_oldprice"));
			holder.sold = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.view_yx_product_item_sold"));
			// Done once when the row is made, since paint flags stay on recycled rows. setFlags
			// replaces all flags, so anti-aliasing is set again together with the strike-through.
			holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MerchantsProduct product = (MerchantsProduct) getItem(position);
		MerchantsImage.showPimgthumb(product.getFirstImg(), holder.img);
		holder.name.setText(product.getName());
		holder.price.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(product.getSellPrice()));
		// The struck-through line reads "门市价" plus the sign and amount; the sold line reads "已售"
		// plus the total sold.
		holder.oldPrice.setText("门市价" + ShoppingPeople.RMB + MousekeTools.getShowDouble(product.getShowPrice()));
		holder.sold.setText("已售" + product.getTotalMainSold());
		// Bound anew on each bind so a recycled row opens its current product;
		// AvoidDoubleClick.clickAble() decides whether a tap goes through.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					product.showProductDetailsBySpotlayout(parent.getContext());
				}
			}
		});
		return convertView;
	}

	/**
	 * One row's views, found once and kept in its tag.
	 */
	class ViewHolder {
		SpotliveImageView img;
		TextView name, price, oldPrice, sold;
	}
}
