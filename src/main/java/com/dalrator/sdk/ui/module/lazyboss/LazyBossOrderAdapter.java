package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewAdapter;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;

/**
 * The Lanzhuanggui order rows (consumer, merchant and courier lists): number, date, first product,
 * total and state. A tap opens the order in LazyBossOrderDetailsModule.
 */
public class LazyBossOrderAdapter extends BaseFetchOrderListViewAdapter {

	/** The type code the rows open the order details with. */
	public static final int TYPE_ORDER_DETAILS = 10330;

	/**
	 * The invoice number of the order the details page changed last; the list loads again when it
	 * comes back (LazyBossLogisticsOrderModule).
	 */
	public static String invoiceNumber;

	public LazyBossOrderAdapter(Context context) {
		super(context);
	}

	/**
	 * The state as the details page names it, from the order, shipping, service and payment codes.
	 */
	public static String getStateName(OrderResponseItem order) {
		if (order.orderStatus == OrderResponseItem.orderStatus_cancel)
			return "已取消";
		switch (order.shippingStatus) {
		case 20:
			return "申请退货中";
		case 21:
			return "已同意退货";
		case 23:
			return "退货完成";
		case 29:
			return "拒绝退货";
		case 14:
			return "已完成";
		case 11:
			return "送货中";
		case 10:
			return "拣货中";
		}
		if (order.paymentStatus == 200)
			return "待付款";
		if (order.paymentStatus == 220)
			return "已付款";
		if (order.paymentStatus == 211)
			return "货到付款";
		return "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, ResourceIndexer.getResourceId("R.layout.lazy_boss_order_item"), null);
			holder.number = (TextView) convertView.findViewById(ResourceIndexer
					.getResourceId("R.id.lazy_boss_order_item_number"));
			holder.state = (TextView) convertView.findViewById(ResourceIndexer
					.getResourceId("R.id.lazy_boss_order_item_state"));
			holder.goods = (TextView) convertView.findViewById(ResourceIndexer
					.getResourceId("R.id.lazy_boss_order_item_goods"));
			holder.date = (TextView) convertView.findViewById(ResourceIndexer
					.getResourceId("R.id.lazy_boss_order_item_date"));
			holder.total = (TextView) convertView.findViewById(ResourceIndexer
					.getResourceId("R.id.lazy_boss_order_item_total"));
			holder.number.setTextColor(ThemeColors.textColor);
			holder.state.setTextColor(ThemeColors.themeColor);
			holder.goods.setTextColor(ThemeColors.contentTextColor);
			holder.date.setTextColor(ThemeColors.hintTextColor);
			holder.total.setTextColor(ThemeColors.highlightColor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final OrderResponseItem order = (OrderResponseItem) getItem(position);
		holder.number.setText("订单编号: " + order.invoiceNumber);
		holder.state.setText(getStateName(order));
		String goods = "";
		if (order.products != null && order.products.size() > 0) {
			ResponseProduct first = order.products.get(0);
			goods = first.product.getName() + (order.products.size() > 1 ? " 等" + order.products.size() + "件商品" : "");
		}
		holder.goods.setText(goods);
		holder.date.setText(ShopOrder.getStrTime(order.orderDate));
		holder.total.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(order.totalDue));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				// The details page reads the order from its static field.
				LazyBossOrderDetailsModule.orderClass = order;
				MousekeTools.displayNextUi(TYPE_ORDER_DETAILS, mContext);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView number;
		TextView state;
		TextView goods;
		TextView date;
		TextView total;
	}
}
