package com.dalrator.sdk.tools.collection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the user's collection on the server: a label naming what it keeps, its value and
 * a status. CollectionOperator sends getEntity's text, a JSON array
 * [{"label", "value", "status", "operation"}], and the server keeps one entry per label for the
 * user (a later write replaces it); the collection list comes back as the same array.
 */
public class ShunfengcheCollection {
	private static final String LABEL_DRIVER_STATE = "是否接单";
	private static final String LABEL_DRIVER_CAR_NUMBER = "车牌号";
	private static final String LABEL_DRIVER_CAR_TYPE = "车型";
	private static final String LABEL_BOOTH_FAVORITE = "收藏商家";
	private static final String LABEL_PRODUCT_FAVORITE = "收藏商品";
	private static final String LABEL_KYD_CARD = "信用卡";

	private String label = "";
	private String value = "";
	/** 1 = taking orders, 0 = not; other entries keep 0. */
	private int status;
	private String operation;

	private ShunfengcheCollection(String label, String value, int status, String operation) {
		this.label = label;
		this.value = value;
		this.status = status;
		this.operation = operation;
	}

	/** value "接单" or "不接单". */
	public static ShunfengcheCollection getDriverStateCollectionWithValue(String value, String operation) {
		return new ShunfengcheCollection(LABEL_DRIVER_STATE, value, "接单".equals(value) ? 1 : 0, operation);
	}

	public static ShunfengcheCollection getDriverCarNumberCollection(String value, String operation) {
		return new ShunfengcheCollection(LABEL_DRIVER_CAR_NUMBER, value, 0, operation);
	}

	public static ShunfengcheCollection getDriverCarTypeCollection(String value, String operation) {
		return new ShunfengcheCollection(LABEL_DRIVER_CAR_TYPE, value, 0, operation);
	}

	/** boothIds "1,2,3". */
	public static ShunfengcheCollection getLazyBossBoothFavoriteCollection(String boothIds, String operation) {
		return new ShunfengcheCollection(LABEL_BOOTH_FAVORITE, boothIds, 0, operation);
	}

	/** productIds "1,2,3". */
	public static ShunfengcheCollection getLazyBossProductFavoriteCollection(String productIds, String operation) {
		return new ShunfengcheCollection(LABEL_PRODUCT_FAVORITE, productIds, 0, operation);
	}

	/** cards: the card list as KYD_Card writes it. */
	public static ShunfengcheCollection creatKYDCardCollection(String cards, String operation) {
		return new ShunfengcheCollection(LABEL_KYD_CARD, cards, 0, operation);
	}

	public static String getEntity(List<ShunfengcheCollection> collections) {
		JSONArray array = new JSONArray();
		try {
			for (ShunfengcheCollection collection : collections) {
				JSONObject object = new JSONObject();
				object.put("label", collection.label);
				object.put("value", collection.value);
				object.put("status", collection.status);
				object.put("operation", collection.operation);
				array.put(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	/**
	 * Never returns null; a reply that is not such an array gives the entries read so far.
	 */
	public static List<ShunfengcheCollection> getShunfengcheCollections(String json) {
		List<ShunfengcheCollection> collections = new ArrayList<ShunfengcheCollection>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				collections.add(new ShunfengcheCollection(object.optString("label"), object.optString("value"),
						object.optInt("status"), object.optString("operation")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return collections;
	}

	public boolean isLazyBossBoothFavoriteCollection() {
		return LABEL_BOOTH_FAVORITE.equals(label);
	}

	public boolean isLazyBossProductFavoriteCollection() {
		return LABEL_PRODUCT_FAVORITE.equals(label);
	}

	public boolean isKYDCardCollection() {
		return LABEL_KYD_CARD.equals(label);
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public int getStatus() {
		return status;
	}
}
