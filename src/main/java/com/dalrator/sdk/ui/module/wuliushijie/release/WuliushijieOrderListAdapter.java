/*
 * Draws the awarded freight orders that BaseFetchOrderListViewAdapter holds. getView inflates the
 * user-asset row once per new view, hides its distance title and comment views, and keeps the rest
 * in a ViewHolder. Every bind then fills the row from the OTHERINFO attributes of the order's
 * first product and from the order's date, state, total and addresses.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewAdapter;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;

/**
 * Rows of the awarded freight orders: the goods' car type, time and mileage, the order's
 * addresses, its date, its state and its total, drawn in the goods row layout of the bids tabs.
 */
public class WuliushijieOrderListAdapter extends BaseFetchOrderListViewAdapter {

	/**
	 * Row padding is a sixtieth of the screen width, e.g. 18 px on a 1080 px screen.
	 */
	private int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
	private LinearLayout.LayoutParams iconParams;

	public WuliushijieOrderListAdapter(Context context) {
		super(context);
		// The distance icon takes SuyunOrderStep1Module.drawableSize as its edge and a fifth of it
		// as each margin, e.g. 40 px with 8 px margins; one LayoutParams object is shared by every
		// row.
		int iconSize = SuyunOrderStep1Module.drawableSize;
		iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconParams.setMargins(iconSize / 5, iconSize / 5, iconSize / 5, iconSize / 5);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Everything up to the tag is done once per new view; a recycled view reuses its holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, ResourceIndexer.getResourceId("R.layout.wuliushijie_user_asset_item"), null);
			convertView.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
			holder.carType = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_asset_item_car_type"));
			holder.useTime = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_asset_item_usercar_time"));
			holder.distance = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_asset_item_distance"));
			ImageView distanceIcon = (ImageView) convertView.findViewById(ResourceIndexer
					.getResourceId("R.id.user_asset_item_distance_title_icon"));
			distanceIcon.setLayoutParams(iconParams);
			distanceIcon.setImageResource(ResourceIndexer.getResourceId("R.drawable.wuliushijie_distance"));
			holder.infoTitle = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_asset_item_goodsinfo_title"));
			holder.info = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_asset_item_goodsinfo"));
			holder.check = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_asset_item_check"));
			holder.check.setTextColor(ThemeColors.highlightColor);
			holder.check.setTextSize(AppConfig.baseTextSize - 3);
			// These stay hidden for every row and are not touched on rebind.
			convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_asset_item_distance_title")).setVisibility(View.GONE);
			convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_asset_item_commont_title")).setVisibility(View.GONE);
			convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_asset_item_commont")).setVisibility(View.GONE);
			holder.addressList = (AyListView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.user_asset_item_addresslist"));
			// Each row owns an AddressAdapter with names and phones hidden, reused when the row is
			// recycled.
			holder.addressAdapter = new AddressAdapter(mContext);
			holder.addressAdapter.hideName();
			holder.addressAdapter.hidePhone();
			convertView.setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.listview_bg_item"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderResponseItem order = (OrderResponseItem) getItem(position);
		// Only the first product of the order is shown; an order without products passes null to
		// getResultOfAttr.
		MerchantsProduct goods = order.products != null && order.products.size() > 0 ? order.products.get(0).product : null;
		holder.carType.setText(WuliushijieTools.getResultOfAttr(goods, "OTHERINFO", "CARTYPE"));
		holder.useTime.setText(WuliushijieTools.getResultOfAttr(goods, "OTHERINFO", "USETIME"));
		holder.distance.setText(WuliushijieTools.getResultOfAttr(goods, "OTHERINFO", "MILEAGE"));
		// Two spaces separate the date from the state text beside it.
		holder.infoTitle.setText(MousekeTools.getDateFromTime(order.orderDate) + "  ");
		holder.info.setText(OrderResponseItem.getOrderStateNameForSuyun(order));
		// The total due is formatted by getShowDouble after the RMB sign.
		holder.check.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(order.totalDue));
		// The list is set and the adapter attached again on every bind, so the nested list shows
		// this order's addresses.
		holder.addressAdapter.setList(order.getAddresses());
		holder.addressList.setAdapter(holder.addressAdapter);
		return convertView;
	}

	/**
	 * Static, as it needs no outer instance.
	 */
	static class ViewHolder {
		TextView carType, useTime, distance, infoTitle, info, check;
		AyListView addressList;
		AddressAdapter addressAdapter;
	}
}
