/*
 * Binds each order line to a recycled row of the checkout list. It shows the name, the attribute
 * text from ShoppingPeople, the unit price and the whole count. The image comes from the CMS item
 * for item goods and from the merchants image service for product goods. The list is taken by
 * reference, so the caller must notify the adapter after changing it.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods of the order on the checkout screen: image, name, chosen attributes, unit price and
 * count.
 */
public class PayModuleGoodsAdapter extends BaseAdapter {

	private Context context;
	private List<Goods> goodsList = new ArrayList<Goods>();

	public PayModuleGoodsAdapter(Context context) {
		this.context = context;
	}

	public void setGoodsList(List<Goods> goodsList) {
		// Null becomes an empty list, so getCount returns 0 instead of failing.
		this.goodsList = goodsList == null ? new ArrayList<Goods>() : goodsList;
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable when lines move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is used again, and every field below is set on each call so that no text
		// or image is left from the previous line.
		if (convertView == null) {
			convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.pay_module_goods_item"), null);
		}
		Goods goods = goodsList.get(position);
		SpotliveImageView img = (SpotliveImageView) convertView.findViewById(ResourceIndexer
				.getResourceId("R.id.pay_goods_item_img"));
		TextView name = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.pay_goods_item_name"));
		TextView attr = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.pay_goods_item_attr"));
		TextView price = (TextView) convertView.findViewById(ResourceIndexer
				.getResourceId("R.id.pay_goods_item_price"));
		TextView num = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.pay_goods_item_num"));
		name.setTextColor(ThemeColors.textColor);
		price.setTextColor(ThemeColors.accentColor);
		name.setText(goods.getGoodsName());
		// This relies on the ShoppingPeople.shoppingPeople singleton being set.
		attr.setText(ShoppingPeople.shoppingPeople.getAttrText(goods));
		price.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(MousekeTools.atod(goods.getGoodsPrice())));
		// The cast drops any fraction, so a count of 2.0 shows as "x2".
		num.setText("x" + (int) goods.getGoodsNum());
		// Item goods take the CMS image of their item, product goods the merchants image.
		if (Goods.isBoxGoods(goods)) {
			// The item image URL is built from the item found by parentId and from the line's
			// modifyTime, so a line without parentId finds no item.
			PostImageState pis = MousekeTools.getImagePis(goods.getGoodsImageId(), "0", AppConfig.imageSize,
					"explorer");
			img.setImageUrl(goods.getHasImage(), MousekeTools.makeImageUrl(
					MousekeTools.getItemFromItemId(goods.getParentId(), null), goods.getModifyTime(), pis), pis,
					null, AppConfig.defaultImageResId, true);
		} else {
			PostImageState pis = MousekeTools.getImagePis(goods.getGoodsImageId(), "0", AppConfig.imageSize,
					"pimgthumb");
			img.setImageUrl(goods.getHasImage(), MousekeTools.makeMerchantsImageUrl(goods.getModifyTime(), pis),
					pis, null, AppConfig.defaultImageResId, true);
		}
		return convertView;
	}
}
