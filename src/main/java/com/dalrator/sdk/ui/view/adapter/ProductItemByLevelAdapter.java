/*
 * Shows one row per product with its specification, its own sell price and the sell prices of up
 * to two related products. Those related products are picked from the product's related set by the
 * model names listed in REAL_RELATED. The product list reaches BaseProductAdapter through the
 * constructor. Rows are recycled through a ViewHolder tag, and every cell is rewritten on each
 * bind. Rows are disabled, and the editing and shopping-cart hooks it overrides do nothing here.
 */
package com.dalrator.sdk.ui.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;

import java.util.List;

public class ProductItemByLevelAdapter extends BaseProductAdapter {

	public ProductItemByLevelAdapter(List<MerchantsProduct> data) {
		super(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), ResourceIndexer
					.getResourceId("R.layout.product_by_level"), null);
			holder.size = (TextView) convertView.findViewById(ResourceIndexer
					.getResourceId("R.id.p_by_level_size"));
			holder.kind_main = (TextView) convertView
					.findViewById(ResourceIndexer
							.getResourceId("R.id.p_by_level_kind_main"));
			holder.kind_1 = (TextView) convertView
					.findViewById(ResourceIndexer
							.getResourceId("R.id.p_by_level_kind_1"));
			holder.kind_2 = (TextView) convertView
					.findViewById(ResourceIndexer
							.getResourceId("R.id.p_by_level_kind_2"));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MerchantsProduct product = data.get(position);

		String size = product.SPECIFICATION;
		holder.size.setText(size);

		holder.kind_main.setText(MousekeTools.getShowDouble(product
				.getSellPrice()));

		MerchantsProduct product_1 = null, product_2 = null;

		List<MerchantsProduct> kinds = product.getRelatedProductSet();
		if (kinds != null) {
			// comma-separated models of the related products
			String realRelatedModel = product.REAL_RELATED;
			if (!realRelatedModel.equals("")) {
				// Full-width commas are turned into ASCII ones before splitting. Example: "A，B"
				// becomes ["A", "B"], so the related product with MODEL A fills the first price
				// and the one with MODEL B fills the second. A text made only of commas splits
				// into nothing and matches no product.
				realRelatedModel = realRelatedModel.replaceAll("，", ",");
				String relatedArray[] = realRelatedModel.split(",");

				int l = relatedArray.length;
				// Only the first two names are used. A later match overwrites an earlier one, and
				// because of the else-if, a product whose model equals both names fills only the
				// first slot.
				for (MerchantsProduct linkedProduct : kinds) {
					if (l == 1) {
						if (linkedProduct.MODEL.equals(relatedArray[0])) {
							product_1 = linkedProduct;
						}
					} else if (l >= 2) {
						if (linkedProduct.MODEL.equals(relatedArray[0])) {
							product_1 = linkedProduct;
						} else if (linkedProduct.MODEL.equals(relatedArray[1])) {
							product_2 = linkedProduct;
						}
					}

				}

			}

		}

		// Cells are cleared when there is no match, so a recycled row does not keep the price of
		// the product it showed before.
		if (product_1 != null) {
			holder.kind_1.setText(MousekeTools.getShowDouble(product_1
					.getSellPrice()));
		} else {
			holder.kind_1.setText("");
		}

		if (product_2 != null) {
			holder.kind_2.setText(MousekeTools.getShowDouble(product_2
					.getSellPrice()));
		} else {
			holder.kind_2.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		TextView size;
		TextView kind_main;
		TextView kind_1;
		TextView kind_2;
	}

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
	 * Every row reports itself as disabled, so rows take no clicks or selection highlight.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public void setShoppingCatListener(LazyBossProductFragment.LazyBossShoppingCatListener l) {

	}

	/**
	 * Returns without touching the button when there is no data. Otherwise the button is hidden
	 * while observers are notified and shown again afterwards, even if it was hidden before the
	 * call.
	 */
	@Override
	public void notifyDatas(final View btnAddToShoppingCart) {

		if (data == null || data.size() == 0) {
			return;
		}

		if (null != btnAddToShoppingCart) {
			btnAddToShoppingCart.setVisibility(View.GONE);
		}

		notifyDataSetChanged();

		if (null != btnAddToShoppingCart) {
			btnAddToShoppingCart.setVisibility(View.VISIBLE);
		}

	}

}
