package com.dalrator.sdk.ui.module.task;

import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.engine.SpotLiveEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON bodies of the merchant, product, order and member queries. Each names its query in
 * "operation"; a filter is passed as the caller wrote it ("categoryIds=[1,2]", "boothIds=[3]",
 * "productIds=[4]" or plain keywords); "page" counts from 1 and "total" is the page size.
 */
public class TaskJsonBody {

	private static JSONObject body(String operation, Object... keyValues) {
		JSONObject json = new JSONObject();
		try {
			json.put("operation", operation);
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				if (keyValues[i + 1] != null)
					json.put((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/** Booths within distance (metres) of the last known position, matching the keywords. */
	public static JSONObject json_GetBoothByDisAndKeywords(String distance, String keywords, int page) {
		String latitude = null;
		String longitude = null;
		GpsLocation location = SpotLiveEngine.instance == null ? null
				: SpotLiveEngine.instance.readLastKnownLocation();
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		return json_GetBoothByDisAndKeywords(distance, latitude, longitude, keywords, page);
	}

	/** Booths within distance (metres) of the given position, matching the keywords. */
	public static JSONObject json_GetBoothByDisAndKeywords(String distance, String latitude, String longitude,
			String keywords, int page) {
		return body("boothsByDistance", "distance", distance, "latitude", latitude, "longitude", longitude,
				"keywords", keywords, "page", page);
	}

	public static JSONObject json_GetBoothByFilter(String filter, int page) {
		return body("boothsByFilter", "filter", filter, "page", page);
	}

	public static JSONObject json_GetBoothByFilter(String filter, int total, int page) {
		return body("boothsByFilter", "filter", filter, "total", total, "page", page);
	}

	/** Booths by filter, each cut down to what refer names. */
	public static JSONObject json_GetBoothByFilterAndTrim(String filter, String refer, int page) {
		return body("boothsByFilter", "filter", filter, "trim", refer, "page", page);
	}

	/** One booth; include lists what comes with it ("booths", "cloudProducts,booths"). */
	public static JSONObject json_GetBoothDetailsById(String boothId, String include) {
		return body("boothDetails", "boothId", boothId, "include", include);
	}

	/** Booths under an item whose address matches the filter. */
	public static JSONObject json_GetBoothWithAddress(String filter, String sortWith, String include, int page,
			Long parentId) {
		return body("boothsByAddress", "filter", filter, "sortWith", sortWith, "include", include, "page", page,
				"parentId", parentId);
	}

	/** The categories (with their names) the filter selects, e.g. "boothIds=[3]". */
	public static JSONObject json_GetCateNamesWithBoothIdAndCateId(String filter, int page) {
		return body("categories", "filter", filter, "page", page);
	}

	public static JSONObject json_GetProductDetailsById(String productId) {
		return body("productDetails", "productId", productId);
	}

	public static JSONObject json_GetProductWithCategoryIds(String filter, String sortWith, int page) {
		return body("productsByCategory", "filter", filter, "sortWith", sortWith, "page", page);
	}

	public static JSONObject json_GetProductsByFilter(String filter, String sortWith, int page) {
		return body("productsByFilter", "filter", filter, "sortWith", sortWith, "page", page);
	}

	public static JSONObject json_GetProductsByFilter(String filter, String sortWith, int total, int page) {
		return body("productsByFilter", "filter", filter, "sortWith", sortWith, "total", total, "page", page);
	}

	/** Products matching the filter within distance (metres) of the position. */
	public static JSONObject json_GetProductsNearBy(String filter, int distance, String latitude, String longitude) {
		return body("productsNearBy", "filter", filter, "distance", distance, "latitude", latitude, "longitude",
				longitude);
	}

	/** Binds an order to a delivery: its fee, comment and delivery type. */
	public static JSONObject json_getShippingBind(String orderSerialNumber, String fee, String comment,
			int deliveryType) {
		return body("shippingBind", "orderSerialNumber", orderSerialNumber, "fee", fee, "comment", comment,
				"deliveryType", deliveryType);
	}

	/** The followers of one level and what they brought in; userStatOnly 1 asks for counts only. */
	public static JSONObject json_getTributeOfTudi(int page, int level, int userStatOnly) {
		return body("tributeOfTudi", "page", page, "level", level, "userStatOnly", userStatOnly);
	}

	public static JSONObject json_modifyOrder(String orderSerialNumber, double total, String note) {
		return body("modifyOrder", "orderSerialNumber", orderSerialNumber, "total", total, "note", note);
	}

	/** Orders open for the delivery staff to take. */
	public static JSONObject lazyBossSearchOrders(int page) {
		return body("searchOrders", "page", page);
	}

	/** Delivery orders in a state, issued after a time (seconds). */
	public static JSONObject lazyBossWuliuOrders(int page, int state, String issueAfter) {
		return body("wuliuOrders", "page", page, "state", state, "issueAfter", issueAfter);
	}

	/** The user's orders as buyer or as seller, in a state. */
	public static JSONObject makeLazyBossOrderJson(boolean isBuyer, int page, int state) {
		return body("orders", "isBuyer", isBuyer, "page", page, "state", state);
	}

	public static JSONObject makeNewOrderJson(boolean isBuyer, int page, int state, String issueAfter) {
		return body("orders", "isBuyer", isBuyer, "page", page, "state", state, "issueAfter", issueAfter);
	}

	public static JSONObject makeSapeDownPaymentJson(String orderSerialNumber) {
		return body("downPayment", "orderSerialNumber", orderSerialNumber);
	}

	public static JSONObject makeYuemeiGetMyClients(int page, String userId) {
		return body("myClients", "page", page, "userId", userId);
	}

	/** Binds the user to the one whose recommendation code this is. */
	public static JSONObject makeYuemeiRecommend(String code) {
		return body("recommend", "code", code);
	}
}
