package com.dalrator.sdk.ui.module.base.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;

import java.util.List;

/**
 * Product rows of the booth and category pages. The hooks below let a page switch its rows
 * between showing details, showing the count editor and editing the product, and hear cart
 * changes; a subclass that builds no row of its own shows the name and price.
 */
public abstract class BaseProductAdapter extends ListAdapter<MerchantsProduct> {

	public BaseProductAdapter(List<MerchantsProduct> data) {
		super(data);
	}

	/** The rows let the booth owner edit the product. */
	public abstract void canEditProductDetails();

	/** The rows show the product's details without the count editor. */
	public abstract void showProductDetailsAndHideEditNum();

	/** The rows show the product's details with the count editor. */
	public abstract void showProductDetailsAndShowEditNum();

	/** Told when a row changed the cart. */
	public abstract void setShoppingCatListener(LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener);

	/** Redraws the rows; the view is the list or the button that shows them. */
	public abstract void notifyDatas(View view);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		MerchantsProduct product = data.get(position);
		row.setPadding(20, 20, 20, 20);
		row.setText(product.getName() + "  " + ShoppingPeople.RMB + MousekeTools.getShowDouble(product.getSellPrice()));
		return row;
	}
}
