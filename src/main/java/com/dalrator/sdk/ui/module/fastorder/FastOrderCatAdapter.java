/*
 * Lists the goods held in the shared ShoppingPeople.shoppingPeople shop list, one row each with
 * title, price and a quantity control. No copy of the list is kept; every count and row is read
 * from the shared list at the time it is asked for. When the quantity changes, the row writes the
 * count back into its Goods, passes the good to addFastGoodsToShoppingCart, tells the optional
 * sortCatListener to sync, and shows the new price. A count of zero redraws the whole list.
 */
package com.dalrator.sdk.ui.module.fastorder;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShopNumPriceInterface;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class FastOrderCatAdapter extends BaseAdapter {
	Context context;
	LinearLayout.LayoutParams params;
	LinearLayout layout;
	/**
	 * Optional; when null the sync step is skipped.
	 */
	FastOrderModule.SortCatListener sortCatListener;

	public void setSortCatListener(FastOrderModule.SortCatListener sortCatListener) {
		this.sortCatListener = sortCatListener;
	}

	/**
	 * Each of the three row cells is one third of the screen width and centred; this one params
	 * object is shared by every row.
	 */
	public FastOrderCatAdapter(Context context) {
		this.context = context;
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		int rightWidth = screenWidth / 3;
		params = new LinearLayout.LayoutParams(rightWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
	}

	@Override
	public int getCount() {
		return ShoppingPeople.shoppingPeople.getShops().size();
	}

	@Override
	public Object getItem(int position) {
		return ShoppingPeople.shoppingPeople.getShops().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are not used; every row reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Goods good = ShoppingPeople.shoppingPeople.getShops().get(position);
		final ViewHolder viewHolder;
		// Styling runs once per inflated row; recycled rows keep it and get only their data
		// rebound.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			layout = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.fast_order_cat_list_item"), null);
			viewHolder.tvTitle = (TextView) layout.findViewById(ResourceIndexer.getResourceId("R.id.fast_order_cat_item_title"));
			viewHolder.price = (TextView) layout.findViewById(ResourceIndexer.getResourceId("R.id.fast_order_cat_item_money"));
			viewHolder.numberButton = (ControlNumberButton) layout.findViewById(ResourceIndexer.getResourceId("R.id.fast_order_cat_item_add"));
			viewHolder.tvTitle.setSingleLine();
			viewHolder.price.setSingleLine();
			viewHolder.tvTitle.setTextColor(ThemeColors.textColor);
			viewHolder.price.setTextColor(ThemeColors.textColor);
			viewHolder.tvTitle.setEllipsize(TextUtils.TruncateAt.END);
			// Text is 4 smaller than AppConfig.baseTextSize.
			viewHolder.tvTitle.setTextSize(AppConfig.baseTextSize - 4);
			viewHolder.price.setTextSize(AppConfig.baseTextSize - 4);
			viewHolder.tvTitle.setLayoutParams(params);
			viewHolder.price.setLayoutParams(params);
			viewHolder.numberButton.setLayoutParams(params);
			viewHolder.price.setGravity(Gravity.CENTER);

			convertView = layout;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		/***
		 * 跟新数据啊
		 */
		viewHolder.tvTitle.setText(good.getGoodsName());
		viewHolder.price.setText(ShoppingPeople.RMB + "" + ShoppingPeople.shoppingPeople.getPriceFromGoods(good));
		viewHolder.numberButton.setCount(good.getGoodsNum());
		// The control's upper limit is the good's inventory.
		viewHolder.numberButton.setMaxNumber(good.getGoodsInventory());
		// A new listener is set on every bind and captures this row's good, so a recycled row
		// updates the good it now shows.
		viewHolder.numberButton.setPriceListener(new ShopNumPriceInterface() {
			@Override
			public void setItemTotalPrice() {
				good.setGoodsNum(viewHolder.numberButton.getCount());
				ShoppingPeople.shoppingPeople.addFastGoodsToShoppingCart(good);
				if (sortCatListener != null) {
					sortCatListener.syncGoodsNum();
				}
				viewHolder.price.setText(ShoppingPeople.RMB + "" + ShoppingPeople.shoppingPeople.getPriceFromGoods(good));
				// At zero the whole list is redrawn, so the count and rows are read again from the
				// shared list.
				if (viewHolder.numberButton.getCount() == 0) {
					FastOrderCatAdapter.this.notifyDataSetChanged();
				}
			}

			@Override
			public void setAllTotalPrice() {
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView price;
		ControlNumberButton numberButton;
	}
}
