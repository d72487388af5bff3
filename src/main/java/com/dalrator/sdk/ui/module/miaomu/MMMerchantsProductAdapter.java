/*
 * Binds each product of the list kept by BaseProductAdapter to one inflated row, and reuses rows
 * through a ViewHolder kept in the row's tag. The edit, cart-number and listener hooks of the base
 * adapter are left empty, so these rows only display products. notifyDatas just redraws the whole
 * list.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

/**
 * Product rows: picture, name, price and short description. A null list shows no rows.
 */
public class MMMerchantsProductAdapter extends BaseProductAdapter {

	public MMMerchantsProductAdapter(List<MerchantsProduct> data) {
		super(data);
	}

	/**
	 * Empty: these rows have no edit mode and no quantity editor, whatever the caller asks.
	 */
	@Override
	public void canEditProductDetails() {
	}

	@Override
	public void showProductDetailsAndHideEditNum() {
	}

	@Override
	public void showProductDetailsAndShowEditNum() {
	}

	/**
	 * The listener is not kept, so these rows report no cart changes.
	 */
	@Override
	public void setShoppingCatListener(LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener) {
	}

	@Override
	public void notifyDatas(View view) {
		// The view argument is ignored.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and sized; a recycled row already carries its holder in its
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(),
					ResourceIndexer.getResourceId("R.layout.mm_merchants_product_item"), null);
			holder.img = (SpotliveImageView) convertView
					.findViewById(ResourceIndexer.getResourceId("R.id.mm_merchants_product_item_img"));
			holder.name = (TextView) convertView
					.findViewById(ResourceIndexer.getResourceId("R.id.mm_merchants_product_item_name"));
			holder.price = (TextView) convertView
					.findViewById(ResourceIndexer.getResourceId("R.id.mm_merchants_product_item_price"));
			holder.desc = (TextView) convertView
					.findViewById(ResourceIndexer.getResourceId("R.id.mm_merchants_product_item_desc"));
			// The picture is a square a quarter of the screen wide, for example 270 px on a 1080
			// px screen.
			int imgWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
			holder.img.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth));
			holder.price.setTextColor(ThemeColors.highlightColor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MerchantsProduct product = data.get(position);
		holder.name.setText(product.getName());
		// The price is the currency sign followed by MousekeTools' display form of the sell price.
		holder.price.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(product.getSellPrice()));
		holder.desc.setText(product.getShortDescription());
		// The row shows the thumbnail of the product's first image.
		MerchantsImage.showPimgthumb(product.getFirstImg(), holder.img);
		return convertView;
	}

	class ViewHolder {
		SpotliveImageView img;
		TextView name;
		TextView price;
		TextView desc;
	}
}
