/*
 * Parses the directory part of an orders reply into two maps keyed by id. Booths are built by
 * Merchants.getMerchants and products by MerchantsProduct.getMerchantsProduct, and the getters
 * look entries up by id. Parsing never throws: errors are printed, and whatever was read before
 * the error is kept.
 */
package com.dalrator.sdk.neworder;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The booths and products that a page of orders refers to, sent once beside the orders
 * ("directory": {"booths": {id: booth}, "products": {id: product}}); the orders' cloudDirectory
 * names them by id.
 */
public class OrderDirectory implements Serializable {
	/**
	 * A fixed value keeps serialized directories readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public Map<String, Merchants> booths = new HashMap<String, Merchants>();
	public Map<String, MerchantsProduct> products = new HashMap<String, MerchantsProduct>();

	/**
	 * A null dic throws inside the try and yields an empty directory. If an entry is not a JSON
	 * object, getJSONObject throws and parsing stops there: booths already read stay, and a
	 * failure among booths also skips every product.
	 */
	public static OrderDirectory getOrderDirectory(JSONObject dic) {
		OrderDirectory directory = new OrderDirectory();
		try {
			JSONObject booths = dic.optJSONObject("booths");
			if (booths != null) {
				Iterator<String> keys = booths.keys();
				while (keys.hasNext()) {
					String id = keys.next();
					directory.booths.put(id, Merchants.getMerchants(booths.getJSONObject(id)));
				}
			}
			JSONObject products = dic.optJSONObject("products");
			if (products != null) {
				Iterator<String> keys = products.keys();
				while (keys.hasNext()) {
					String id = keys.next();
					directory.products.put(id, MerchantsProduct.getMerchantsProduct(products.getJSONObject(id)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return directory;
	}

	public Merchants getBooth(String id) {
		// Null when the id is absent, including after a failed parse.
		return booths.get(id);
	}

	public MerchantsProduct getProduct(String id) {
		return products.get(id);
	}
}
