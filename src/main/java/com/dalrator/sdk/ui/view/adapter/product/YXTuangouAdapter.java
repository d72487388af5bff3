/*
 * Rows are booths from the base ListAdapter, while the product shown in each comes from boothMap,
 * looked up by the booth's id. The booth gives the name and distance; the product gives the image,
 * name, price and the tap target. Views are inflated by name through ResourceIndexer and cached in
 * a ViewHolder tag.
 */
package com.dalrator.sdk.ui.view.adapter.product;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.beans.merchants.MerchantsTool;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nearby group-buys: one row per booth with the booth's first group-buy product (from the map
 * booth id -> product): image, product name, price, booth name and distance. A tap opens the
 * product.
 */
public class YXTuangouAdapter extends ListAdapter<Merchants> {

	/**
	 * Starts empty. setBoothMap swaps in the caller's map itself, so later changes to that map
	 * show on the next bind.
	 */
	private Map<String, MerchantsProduct> boothMap = new HashMap<String, MerchantsProduct>();

	public YXTuangouAdapter(List<Merchants> list) {
		super(list);
	}

	public void setBoothMap(Map<String, MerchantsProduct> boothMap) {
		this.boothMap = boothMap;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), ResourceIndexer.getResourceId("R.layout.view_yx_tuangou_item"), null);
			holder.img = (SpotliveImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.view_yx_tuangou_item_img"));
			holder.name = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.view_yx_tuangou_item_name"));
			holder.price = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.view_yx_tuangou_item_price"));
			holder.booth = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.view_yx_tuangou_item_booth"));
			holder.distance = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.view_yx_tuangou_item_distance"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Merchants booth = (Merchants) getItem(position);
		// Each booth in the list needs its id as a key here, since the product's fields are read
		// directly below.
		final MerchantsProduct product = boothMap.get(booth.getId());
		holder.booth.setText(booth.getName());
		// A booth with no first address shows an empty distance, which also clears a recycled
		// row's old text.
		holder.distance.setText(booth.getFirstAddress() == null ? ""
				: MerchantsTool.getDistanceToSaleAddress(booth.getFirstAddress()));
		MerchantsImage.showPimgthumb(product.getFirstImg(), holder.img);
		holder.name.setText(product.getName());
		holder.price.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(product.getSellPrice()));
		// Rebound on each bind so a recycled row opens the product of its current booth;
		// AvoidDoubleClick.clickAble() gates the tap.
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
		TextView name, price, booth, distance;
	}
}
