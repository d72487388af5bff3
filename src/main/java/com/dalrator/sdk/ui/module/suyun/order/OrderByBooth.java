package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.neworder.OrderDirectory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The part of an order that one booth serves: the booth's id and its products, read from the
 * order's cloudDirectory "byBooth" {boothId: [productId, ...]} with the products taken from the
 * directory.
 */
public class OrderByBooth implements Serializable {
	private static final long serialVersionUID = 1L;

	public long boothId;
	public List<MerchantsProduct> boothProducts = new ArrayList<MerchantsProduct>();

	/** null when the text is no JSON object. */
	public static List<OrderByBooth> getOrderByBooths(String byBooth, OrderDirectory directory) {
		try {
			JSONObject json = new JSONObject(byBooth);
			List<OrderByBooth> list = new ArrayList<OrderByBooth>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String id = keys.next();
				OrderByBooth orderByBooth = new OrderByBooth();
				orderByBooth.boothId = Long.parseLong(id);
				JSONArray productIds = json.optJSONArray(id);
				if (productIds != null && directory != null) {
					for (int i = 0; i < productIds.length(); i++) {
						MerchantsProduct product = directory.getProduct(productIds.getString(i));
						if (product != null)
							orderByBooth.boothProducts.add(product);
					}
				}
				list.add(orderByBooth);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
