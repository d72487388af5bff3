/*
 * Lists the products of an order so their quantities can be edited, and keeps enough state to undo
 * those edits. setProducts keeps the caller's list for display and stores, for each product, a
 * detached copy of its id, valueSetId and quantity in tempProducts; resetOrder later writes those
 * quantities back. Each row's EditText writes a parsed quantity straight into the shared
 * ResponseProduct and then calls ModifyOrderItemListener.onItemChange, so the owner can read the
 * new getTotal. selectPosition remembers which row last changed focus, so that row asks for focus
 * again when the list is redrawn.
 */
package com.dalrator.sdk.ui.view.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.suyun.order.ProductOrder;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;

import java.util.ArrayList;
import java.util.List;

public class ModifyOrderItemAdapter extends BaseAdapter {

	List<ResponseProduct> products;

	ModifyOrderItemListener modifyOrderItemListener;

	/**
	 * -1 matches no row, so until a quantity field changes focus, no row requests focus on bind.
	 */
	private int selectPosition = -1;

	/**
	 * Row edits change these same ResponseProduct objects, so the snapshot copies only the values
	 * resetOrder needs. Snapshots are appended without clearing earlier ones, so after several
	 * calls tempProducts holds entries from all of them.
	 */
	public void setProducts(List<ResponseProduct> products) {
		this.products = products;

		for (ResponseProduct product : products) {
			ResponseProduct tempProduct = new ResponseProduct();
			tempProduct.product = new MerchantsProduct();
			tempProduct.product.setId(product.product.getId());

			tempProduct.productOrder = new ProductOrder();
			tempProduct.productOrder.quantity = product.productOrder.quantity;
			tempProduct.productOrder.valueSetId = product.productOrder.valueSetId;

			tempProducts.add(tempProduct);
		}

	}

	/**
	 * Matches snapshots by both id and valueSetId, so rows of one product with different value
	 * sets are restored separately; when several snapshots match, the last one in the list wins.
	 * Example: id 7, valueSetId 3, edited from 2 to 5, goes back to 2. The list is not refreshed
	 * here.
	 */
	public void resetOrder() {
		if (null != products) {
			for (ResponseProduct product : products) {
				for (ResponseProduct tempProduct : tempProducts) {

					if (product.product.getId() == tempProduct.product.getId()
							&& product.productOrder.valueSetId == tempProduct.productOrder.valueSetId) {
						product.productOrder.quantity = tempProduct.productOrder.quantity;
					}

				}

			}

		}
	}

	/**
	 * Initialised with the instance, so setProducts can append to it on its first call.
	 */
	List<ResponseProduct> tempProducts = new ArrayList<ResponseProduct>();

	public List<ResponseProduct> getProducts() {
		return products;
	}

	public void setModifyOrderItemListener(
			ModifyOrderItemListener modifyOrderItemListener) {
		this.modifyOrderItemListener = modifyOrderItemListener;
	}

	@Override
	public int getCount() {
		// Requires setProducts to have been called first.
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each TextWatcher
		// below sits on a fresh EditText and watchers from earlier binds never fire for another
		// position.
		View view = View.inflate(parent.getContext(), ResourceIndexer
				.getResourceId("R.layout.modify_order_item"), null);
		ViewHolder holder = new ViewHolder(view);
		final ResponseProduct responseProduct = products.get(position);

		MerchantsImage.showPimgthumb(responseProduct.product.getProductImg(),
				holder.img);

		holder.productName.setText(responseProduct.product.getName());

		// The quantity is a float, so a quantity of 2 shows as "2.0". This text is set before the
		// watcher is attached, so filling the row does not report a change.
		String productNum = String.valueOf(responseProduct.productOrder.quantity);
		holder.productNum.setText(productNum);

		holder.productPrice.setText(ShoppingPeople.RMB
				+ responseProduct.productOrder.price);

		holder.productAttr.setText(responseProduct.productOrder.packageNote);

		// Gives focus back to the quantity field of the row whose focus changed last, since a
		// redraw replaces every row's views.
		if (selectPosition == position) {
			holder.productNum.requestFocus();
		}

		holder.productNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String productNumStr = s.toString();
				if (!productNumStr.equals("")) {
					float num = responseProduct.productOrder.quantity;
					try {
						float newNum = Float.parseFloat(productNumStr);
						if (newNum - num == 0) {
							return;
						}

						responseProduct.productOrder.quantity = newNum;

					} catch (Exception e) {
						return;
					}

					if (null != modifyOrderItemListener) {
						modifyOrderItemListener.onItemChange();
					}
				}
			}
		});

		holder.productNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs both on gaining and on losing focus, so selectPosition ends up as the row
				// whose focus changed last.
				selectPosition = position;
			}
		});

		return view;

	}

	/**
	 * Sums price times quantity over every product with DoubleOperationUtil.mul, then passes the
	 * sum's string form through MousekeTools.atod. Example: prices 1.5 and 2 with quantities 2 and
	 * 3 give 9; an empty list gives 0.
	 */
	public double getTotal(boolean isServiceFree) {
		double total = 0;

		for (ResponseProduct product : products) {
			float num = product.productOrder.quantity;
			total += DoubleOperationUtil.mul(product.productOrder.price, num);
		}

		return MousekeTools.atod(String.valueOf(total));
	}

	public String getModifyNote() {
		StringBuilder sb = new StringBuilder();
		String note = sb.toString();
		// drop the last two characters of a non-empty note
		if (note.length() > 0) {
			note = note.substring(0, note.length() - 2);
		}
		// An empty note is replaced by a fixed message saying the modified order matches the
		// original.
		return note.equals("") ? "订单修改信息和原始信息相同" : note;
	}

	class ViewHolder {
		SpotliveImageView img;
		TextView productName;
		TextView productAttr;
		TextView productPrice;
		EditText productNum;

		public ViewHolder(View view) {
			initView(view);
		}

		private void initView(View view) {
			img = (SpotliveImageView) view.findViewById(ResourceIndexer
					.getResourceId("R.id.modify_order_item_img"));
			productName = (TextView) view.findViewById(ResourceIndexer
					.getResourceId("R.id.modify_order_item_name"));
			productPrice = (TextView) view.findViewById(ResourceIndexer
					.getResourceId("R.id.modify_order_item_price"));
			productAttr = (TextView) view.findViewById(ResourceIndexer
					.getResourceId("R.id.modify_order_item_attr"));
			productNum = (EditText) view.findViewById(ResourceIndexer
					.getResourceId("R.id.modify_order_item_edit"));
			// Both focus flags let the field take focus from a tap and from the requestFocus call
			// in getView.
			productNum.setFocusable(true);
			productNum.setFocusableInTouchMode(true);

		}

	}

}
