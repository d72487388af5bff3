/*
 * Holds orders for a list view and, when they are set through setOrders, sorts them in place by
 * numeric orderDate with the newest first.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;

import java.util.ArrayList;
import java.util.List;

public class BaseFetchOrderListViewAdapter extends BaseAdapter {

    public Context mContext;

    /**
     * Starts empty, so getCount is 0 until setOrders is called.
     */
    private List<OrderResponseItem> orders;

    public BaseFetchOrderListViewAdapter(final Context context) {
	this.mContext = context;
	orders = new ArrayList<OrderResponseItem>();
    }

    public void setOrders(final List<OrderResponseItem> orders) {
	// Keeps the caller's list object, so the sort below reorders that list itself.
	this.orders = orders;
	insertSort(true);
    }

    /**
     * With sort set to false, the orders keep the order they were given in.
     */
    public void setOrders(final List<OrderResponseItem> orders, final boolean sort) {
	this.orders = orders;
	if (sort) {
	    insertSort(true);
	}
    }

    // Insertion sort by numeric orderDate; newest first when greater is true
    private void insertSort(final boolean greater) {
	int n = orders.size();
	if (n < 2) {
	    return;
	}
	for (int i = 1; i < n; i++) {
	    for (int j = i; j > 0; j--) {
		final OrderResponseItem o1 = orders.get(j);
		final OrderResponseItem o2 = orders.get(j - 1);
		// orderDate must be decimal text that fits in an int; otherwise parseInt throws
		// NumberFormatException.
		int p1 = Integer.parseInt(o1.orderDate);
		int p2 = Integer.parseInt(o2.orderDate);
		// Example with greater set and dates 3, 1, 2: 1 stays after 3, 2 moves ahead of 1, giving
		// 3, 2, 1. Equal dates are never swapped, so ties keep their order.
		final boolean condition = greater ? p1 > p2 : p1 < p2;

		if (condition) {
		    OrderResponseItem item = orders.get(j);
		    orders.set(j, orders.get(j - 1));
		    orders.set(j - 1, item);
		} else {
		    break;
		}
	    }
	}
    }

    @Override
    public int getCount() {
	return orders.size();
    }

    @Override
    public Object getItem(int position) {
	return orders.get(position);
    }

    @Override
    public long getItemId(int position) {

	return 0;
    }

    /**
     * Replaces one entry without sorting again.
     */
    public void set(int position, OrderResponseItem obj) {
	orders.set(position, obj);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	return null;
    }
}
