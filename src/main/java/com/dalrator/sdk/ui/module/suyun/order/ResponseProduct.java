package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One line of an order as the backend sends it ("itemsJson"): the product, the order line
 * (productOrder) and the images the buyer added (customImgs).
 */
public class ResponseProduct implements Serializable {
	private static final long serialVersionUID = 1L;

	public MerchantsProduct product;
	public ProductOrder productOrder;
	public List<MerchantsImage> customImgs;

	/** Reads a JSON array of lines; a line that fails is skipped. */
	public static List<ResponseProduct> getResponseProducts(String itemsJson) {
		List<ResponseProduct> list = new ArrayList<ResponseProduct>();
		try {
			JSONArray array = new JSONArray(itemsJson);
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject o = array.getJSONObject(i);
					ResponseProduct responseProduct = new ResponseProduct();
					if (o.has("product"))
						responseProduct.product = MerchantsProduct.getMerchantsProduct(o.getJSONObject("product"));
					responseProduct.productOrder = o.has("productOrder")
							? ProductOrder.getProductOrder(o.getJSONObject("productOrder")) : new ProductOrder();
					if (o.has("customImgs"))
						responseProduct.customImgs = MerchantsImage.getMerchantsImages(o.getString("customImgs"));
					list.add(responseProduct);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
