package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.neworder.OrderDirectory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Which booth serves one product of an order, read from the order's cloudDirectory "byProduct"
 * {productId: boothId} with the booth taken from the directory.
 */
public class OrderByProduct implements Serializable {
	private static final long serialVersionUID = 1L;

	public long productId;
	public Merchants cloudBooth;

	/** Products whose booth is not in the directory are left out. */
	public static List<OrderByProduct> getOrderByProducts(String byProduct, OrderDirectory directory) {
		List<OrderByProduct> list = new ArrayList<OrderByProduct>();
		try {
			JSONObject json = new JSONObject(byProduct);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String id = keys.next();
				OrderByProduct orderByProduct = new OrderByProduct();
				orderByProduct.productId = Long.parseLong(id);
				orderByProduct.cloudBooth = directory == null ? null : directory.getBooth(json.getString(id));
				if (orderByProduct.cloudBooth != null)
					list.add(orderByProduct);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
