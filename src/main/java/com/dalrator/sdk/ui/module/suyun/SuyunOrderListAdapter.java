/*
 * Builds the rows of the delivery order list from OrderResponseItem entries held by the
 * ListAdapter base. Each row is inflated once with theme colours and kept in a ViewHolder tag;
 * binding fills the date and serial number, the streets of the first and last address, the total
 * with the RMB sign and the state name. An order without addresses shows empty start and end
 * lines.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;

import java.util.List;

/**
 * Rows of the delivery order list: order date and number, first and last address, total and the
 * order state (OrderResponseItem.getOrderStateNameForSuyun).
 */
public class SuyunOrderListAdapter extends ListAdapter<OrderResponseItem> {

	public SuyunOrderListAdapter(List<OrderResponseItem> data) {
		super(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), ResourceIndexer.getResourceId("R.layout.suyun_order_list_item"), null);
			holder.date = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.suyun_order_list_item_date"));
			holder.state = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.suyun_order_list_item_state"));
			holder.start = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.suyun_order_list_item_start"));
			holder.end = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.suyun_order_list_item_end"));
			holder.price = (TextView) convertView.findViewById(ResourceIndexer.getResourceId("R.id.suyun_order_list_item_price"));
			holder.date.setTextColor(ThemeColors.subTextColor);
			holder.start.setTextColor(ThemeColors.textColor);
			holder.end.setTextColor(ThemeColors.textColor);
			// State and price share the highlight colour so they stand out from the addresses.
			holder.state.setTextColor(ThemeColors.highlightColor);
			holder.price.setTextColor(ThemeColors.highlightColor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getItem of the base class returns Object, hence the cast.
		OrderResponseItem order = (OrderResponseItem) getItem(position);
		// Two spaces part the formatted order date from the serial number.
		holder.date.setText(MousekeTools.getDateFromTime(order.orderDate) + "  " + order.orderSerialNumber);
		List<SuyunSingleAddressInfo> addresses = order.getAddresses();
		if (addresses != null && addresses.size() > 0) {
			// With a single address, start and end show the same street.
			holder.start.setText(addresses.get(0).street);
			holder.end.setText(addresses.get(addresses.size() - 1).street);
		} else {
			// Empty text is set explicitly so a recycled row drops the previous order's streets.
			holder.start.setText("");
			holder.end.setText("");
		}
		// The total is formatted by getShowDouble and prefixed with ShoppingPeople.RMB.
		holder.price.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(order.totalDue));
		holder.state.setText(OrderResponseItem.getOrderStateNameForSuyun(order));
		return convertView;
	}

	class ViewHolder {
		TextView date, state, start, end, price;
	}
}
