/*
 * Each row is bound anew in getView from the product at its position and the current mode, so a
 * mode set after rows are on screen shows only once they are drawn again. The cart lives in the
 * shared ShoppingPeople.shoppingPeople instance. The count editor reads it through getCountInCart
 * and writes to it, and the "+" adds to it. Both then call cartChanged so the listener can
 * refresh. notifyDatas prunes deleted products from the backing list before redrawing.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShopNumPriceInterface;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;

import java.util.Iterator;
import java.util.List;

/**
 * Product rows of the Lanzhuanggui booth pages: picture, name, price and short description, and
 * on the right one of three controls. Details mode (showProductDetailsAndHideEditNum) adds one to
 * the cart with "+"; count mode (showProductDetailsAndShowEditNum) shows the count editor bound to
 * the cart; edit mode (canEditProductDetails, the booth owner) opens the product in
 * LazyBossReleaseProductModule. A tap on a row opens the product's details, in edit mode its
 * editor. Every cart change is told to the listener.
 */
public class LazyBossAttrProductAdapter extends BaseProductAdapter {

	/**
	 * The three values select which right-hand control getView shows; mode starts as the "+" mode.
	 */
	private static final int mode_add = 0, mode_num = 1, mode_edit = 2;
	private int mode = mode_add;
	/**
	 * May stay null; cartChanged checks it before every call.
	 */
	private LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener;

	public LazyBossAttrProductAdapter(List<MerchantsProduct> data) {
		super(data);
	}

	@Override
	public void canEditProductDetails() {
		mode = mode_edit;
	}

	@Override
	public void showProductDetailsAndHideEditNum() {
		mode = mode_add;
	}

	@Override
	public void showProductDetailsAndShowEditNum() {
		mode = mode_num;
	}

	@Override
	public void setShoppingCatListener(LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener) {
		this.shoppingCatListener = shoppingCatListener;
	}

	/**
	 * Drops the products the owner deleted, then redraws the rows.
	 */
	@Override
	public void notifyDatas(View view) {
		// Removing through the iterator avoids the ConcurrentModificationException a for-each
		// removal would throw.
		for (Iterator<MerchantsProduct> it = data.iterator(); it.hasNext();) {
			if (it.next().delete)
				it.remove();
		}
		notifyDataSetChanged();
	}

	/**
	 * How many of the product the cart holds (all its lines).
	 */
	private float getCountInCart(MerchantsProduct product) {
		float count = 0;
		// Sums every cart line whose pid equals the product id cut to int, so two lines of 2 and 3
		// give 5; with none it returns 0.
		for (Goods goods : ShoppingPeople.shoppingPeople.getShops()) {
			if (goods.getPid() == (int) product.getId())
				count += goods.getGoodsNum();
		}
		return count;
	}

	private void cartChanged() {
		if (shoppingCatListener != null)
			shoppingCatListener.onUpdateCate();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context context = parent.getContext();
		// Called on every bind, before any use of ShoppingPeople.shoppingPeople in this method or
		// its click handlers.
		ShoppingPeople.initShoppingInstance(context);
		final ViewHolder holder;
		// A fresh row inflates the layout, looks up its views once and keeps them in a ViewHolder
		// tag. A recycled row reuses them, so every field below must be rewritten on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.lazyboss_product_item"), null);
			holder.img = (SpotliveImageView) convertView.findViewById(ResourceIndexer
					.getResourceId("R.id.lazyboss_product_item_img"));
			holder.name = (TextView) convertView.findViewById(ResourceIndexer
					.getResourceId("R.id.lazyboss_product_item_name"));
			holder.price = (TextView) convertView.findViewById(ResourceIndexer
					.getResourceId("R.id.lazyboss_product_item_price"));
			holder.desc = (TextView) convertView.findViewById(ResourceIndexer
					.getResourceId("R.id.lazyboss_product_item_desc"));
			holder.add = convertView.findViewById(ResourceIndexer.getResourceId("R.id.lazyboss_product_item_add"));
			holder.edit = (TextView) convertView.findViewById(ResourceIndexer
					.getResourceId("R.id.lazyboss_product_item_edit"));
			holder.num = (ControlNumberButton) convertView.findViewById(ResourceIndexer
					.getResourceId("R.id.lazyboss_product_item_num"));
			holder.name.setTextColor(ThemeColors.textColor);
			holder.price.setTextColor(ThemeColors.highlightColor);
			holder.desc.setTextColor(ThemeColors.descTextColor);
			holder.edit.setTextColor(ThemeColors.linkTextColor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MerchantsProduct product = data.get(position);
		holder.name.setText(product.getName());
		holder.price.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(product.getSellPrice()));
		holder.desc.setText(product.getShortDescription());
		MerchantsImage.showPimgthumb(product.getFirstImg(), holder.img);

		// Exactly one of the three controls is visible; the others are GONE so they take no space.
		holder.add.setVisibility(mode == mode_add ? View.VISIBLE : View.GONE);
		holder.num.setVisibility(mode == mode_num ? View.VISIBLE : View.GONE);
		holder.edit.setVisibility(mode == mode_edit ? View.VISIBLE : View.GONE);
		if (mode == mode_num) {
			// The listener goes first: setCount writes the text without calling it.
			holder.num.setPriceListener(new ShopNumPriceInterface() {
				@Override
				public void setItemTotalPrice() {
					// Each change builds a new Goods from the product and hands the editor's
					// current count to addFastGoodsToShoppingCart.
					Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(product, null);
					goods.setGoodsNum(holder.num.getCount());
					ShoppingPeople.shoppingPeople.addFastGoodsToShoppingCart(goods);
					cartChanged();
				}

				@Override
				public void setAllTotalPrice() {
				}
			});
			// Seeds the editor with the cart's total for this product, 0 when it holds none.
			holder.num.setCount(getCountInCart(product));
		}
		// Listeners are set on each bind even when the control is hidden, so a recycled row never
		// keeps the previous product's handler.
		holder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(product, null);
				// The first add takes the minimum quantity, later ones one more.
				goods.setGoodsNum(ShoppingPeople.shoppingPeople.qtyIsEnough(goods) ? 1 : goods.qtyAbove);
				ShoppingPeople.shoppingPeople.addGoodsToShoppingCart(goods);
				cartChanged();
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps that AvoidDoubleClick rejects, so a quick second tap does not open
				// the page twice.
				if (!AvoidDoubleClick.clickAble())
					return;
				if (mode == mode_edit) {
					// The release page takes the product from this static field, so it must be set
					// before displayNextUi.
					LazyBossReleaseProductModule.editProduct = product;
					MousekeTools.displayNextUi(LazyBossReleaseProductModule.TYPE_RELEASE_PRODUCT, context);
				} else {
					MerchantsProduct.showProductDetails(context, product);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		SpotliveImageView img;
		TextView name;
		TextView price;
		TextView desc;
		View add;
		TextView edit;
		ControlNumberButton num;
	}
}
