/*
 * Adapter for consumption-record rows. Each MerchantsProduct in the base adapter's data becomes a
 * yx_consum_item row with a thumbnail, name, sell price and start date. The shopping-cart listener
 * and the three product-detail hooks required by BaseProductAdapter do nothing here, so
 * notifyDatas and getView are the only overrides with a body.
 */
package com.dalrator.sdk.ui.module.yixiang.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;

import java.util.List;

/**
 * 消费记录adapter
 */
public class YXConsumAdapter extends BaseProductAdapter{

	public YXConsumAdapter(List<MerchantsProduct> products) {
		super(products);
	}

	@Override
	public void setShoppingCatListener(
			LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener) {
	}
	@Override
	public void notifyDatas(View resultView) {
		// Refreshes only when the data is non-null and non-empty; an empty list leaves the list
		// and resultView unchanged.
		if (null != this.data && this.data.size() != 0) {
			// resultView is hidden during notifyDataSetChanged and shown again afterward. Each
			// step checks for null, so callers may pass null.
			if (resultView != null) {
				resultView.setVisibility(View.GONE);
			}
			notifyDataSetChanged();
			if (resultView != null) {
				resultView.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void showProductDetailsAndShowEditNum() {	
	}
	@Override
	public void canEditProductDetails() {
	}
	@Override
	public void showProductDetailsAndHideEditNum() {
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;
		// A new row is inflated only when there is no recycled view; otherwise the MyViewHolder is
		// read from the tag.
		if(null == convertView){
			holder = new MyViewHolder();
			convertView = View.inflate(parent.getContext(), ResourceIndexer.getResourceId("R.layout.yx_consum_item"), null);
			holder.siv = (SpotliveImageView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.yx_consum_item_img"));
			holder.name = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.yx_consum_item_name"));
			holder.price = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.yx_consum_item_price"));
			holder.date = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.yx_consum_item_date"));
			holder.cost = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.yx_consum_item_cost"));
			
			convertView.setTag(holder);
		}else{
			holder = (MyViewHolder) convertView.getTag();
		}
		MerchantsProduct product = this.data.get(position);
		String name = product.getName();
		holder.name.setText(name);
		double sellPrice = product.getSellPrice();
		// String.valueOf on a double always prints a decimal part, so a sell price of 12 shows as
		// RMB followed by "12.0".
		String price = ShoppingPeople.RMB + String.valueOf(sellPrice);
		holder.price.setText(price);
		String date = "";
		// A product with no fromTime gets an empty date, which also clears any date left from a
		// recycled row.
		if(product.fromTime!=null){
			date = MousekeTools.getDateFromTime(product.fromTime, "yyyy-MM-dd");
		}
		holder.date.setText(date);
		MerchantsImage img = product.getFirstImg();
		// Shows a thumbnail of the product's first image in the row's image view.
		MerchantsImage.showPimgthumb(img, holder.siv);
		return convertView;
	}

	class MyViewHolder{
		SpotliveImageView siv;
		TextView name;
		TextView price;
		TextView date;
		TextView cost;
	}
}
