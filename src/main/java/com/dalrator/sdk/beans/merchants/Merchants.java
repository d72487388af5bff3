package com.dalrator.sdk.beans.merchants;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothDetailsWithProductsModule;
import com.dalrator.sdk.ui.module.base.merchants.BoothDetailsWithGridProductModule;
import com.dalrator.sdk.ui.module.chucheng.ChuchengBoothDetailsModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossBoothDetailsModule;
import com.dalrator.sdk.ui.module.quanminmianfei.M_QuanminBoothDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A booth (merchant) as the server sends it. JSON keys (the field names): id, name, label,
 * description, shortDesc, metaKeywords, htmlPageUID, priority, suggestionLevel (above 0 = a
 * verified booth, shown with a "V"), endOfTime (Unix seconds the listing runs to, 0 or
 * absent = no end), images (MerchantsImage array), addresses (MerchantsAddress array), categories
 * (MerchantsCategory array), cloudProducts (MerchantsProduct array) and registry {"properties":
 * {KEY: {"sortOrder": n, "value": ...}}}. A list of booths (a reply's "options") is a JSON array of
 * these objects.
 */
public class Merchants implements Serializable {
	private static final long serialVersionUID = 1L;
	/** Type codes of the booth screens these hand-offs open. */
	private static final int TYPE_BOOTH_DETAILS = 10293;
	private static final int TYPE_LAZYBOSS_BOOTH_DETAILS = 10294;
	private static final int TYPE_QUANMIN_BOOTH_DETAILS = 10295;
	private static final int TYPE_CHUCHENG_BOOTH_DETAILS = 10296;
	private static final int TYPE_YX_BOOTH_DETAILS = 10297;

	String id;
	String name = "";
	String label = "";
	String description = "";
	String shortDesc = "";
	String metaKeywords = "";
	String htmlPageUID;
	int priority;
	int suggestionLevel;
	long endOfTime;
	String propertiesJson = "{}";
	List<MerchantsImage> images = new ArrayList<MerchantsImage>();
	List<MerchantsAddress> addresses = new ArrayList<MerchantsAddress>();
	List<MerchantsCategory> categories = new ArrayList<MerchantsCategory>();
	List<MerchantsProduct> cloudProducts = new ArrayList<MerchantsProduct>();

	/**
	 * Each chunk from MerStringOperator is parsed as one booth, so both an "options" text and a
	 * whole list reply work. Null or empty input gives an empty list.
	 */
	public static List<Merchants> getMerchants(String boothsStr) {
		return getMerchants(boothsStr, false);
	}

	private static List<Merchants> getMerchants(String boothsStr, boolean isBrief) {
		List<Merchants> booths = new ArrayList<Merchants>();
		if (boothsStr == null || boothsStr.equals("")) {
			return booths;
		}
		MerStringOperator merStringOperator = new MerStringOperator(boothsStr);
		while (merStringOperator.hasNext()) {
			try {
				booths.add(getMerchants(new JSONObject(merStringOperator.getStringBetweenTag()), isBrief));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return booths;
	}

	/**
	 * Reads the "options" of a whole response. With isBrief true the categories are read without
	 * their products and booths.
	 */
	public static List<Merchants> getMerchantsInOptions(String response, boolean isBrief) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("options")) {
				return getMerchants(jsonObject.getString("options"), isBrief);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new ArrayList<Merchants>();
	}

	/**
	 * Null or empty input gives an empty list. A JSONException ends the loop with the booths read
	 * so far.
	 */
	public static List<Merchants> getMerchantsFromJsonArray(String str) {
		List<Merchants> booths = new ArrayList<Merchants>();
		if (str == null || str.equals("")) {
			return booths;
		}
		try {
			JSONArray jsonArray = new JSONArray(str);
			for (int i = 0, count = jsonArray.length(); i < count; i++) {
				booths.add(getMerchants(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return booths;
	}

	/**
	 * Reads a list of {"object": booth} entries, the reply of the own-booths queries; entries
	 * without "object" are skipped.
	 */
	public static List<Merchants> getBoothList(String response) {
		List<Merchants> booths = new ArrayList<Merchants>();
		try {
			JSONArray jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				if (object.has("object")) {
					booths.add(getMerchants(new JSONObject(object.getString("object"))));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return booths;
	}

	public static Merchants getMerchants(JSONObject object) {
		return getMerchants(object, false);
	}

	/**
	 * Never returns null; a JSONException leaves the remaining fields at their defaults.
	 */
	private static Merchants getMerchants(JSONObject object, boolean isBrief) {
		Merchants booth = new Merchants();
		try {
			if (object.has("id")) booth.id = object.getString("id");
			if (object.has("name")) booth.name = object.getString("name");
			if (object.has("label")) booth.label = object.getString("label");
			if (object.has("description")) booth.description = object.getString("description");
			if (object.has("shortDesc")) booth.shortDesc = object.getString("shortDesc");
			if (object.has("metaKeywords")) booth.metaKeywords = object.getString("metaKeywords");
			if (object.has("htmlPageUID")) booth.htmlPageUID = object.getString("htmlPageUID");
			if (object.has("priority")) booth.priority = object.getInt("priority");
			if (object.has("suggestionLevel")) booth.suggestionLevel = object.getInt("suggestionLevel");
			if (object.has("endOfTime")) booth.endOfTime = object.getLong("endOfTime");
			if (object.has("images")) {
				booth.images = MerchantsImage.getMerchantsImages(object.getString("images"));
			}
			if (object.has("addresses")) {
				booth.addresses = MerchantsAddress.getMerchantsAddresses(object.getString("addresses"));
			}
			if (object.has("categories")) {
				booth.categories = MerchantsCategory.getMerchantsCategoriesFromJsonArray(
						object.getString("categories"), isBrief);
			}
			if (object.has("cloudProducts")) {
				booth.cloudProducts = MerchantsProduct.getMerchantsProductsFromJsonArray(
						object.getString("cloudProducts"));
			}
			if (object.has("registry")) {
				JSONObject registry = new JSONObject(object.getString("registry"));
				if (registry.has("properties")) {
					booth.propertiesJson = registry.getString("properties");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return booth;
	}

	/**
	 * Drops the booths whose listing ended before now; booths without an end stay.
	 */
	public static List<Merchants> removeOverdueBooth(List<Merchants> booths) {
		List<Merchants> result = new ArrayList<Merchants>();
		long now = System.currentTimeMillis() / 1000;
		for (Merchants booth : booths) {
			if (booth.endOfTime <= 0 || booth.endOfTime >= now) {
				result.add(booth);
			}
		}
		return result;
	}

	/**
	 * Higher priority first; booths of equal priority come in a random order, so none always
	 * leads.
	 */
	public static List<Merchants> getMerchantsByRandomPriority(List<Merchants> booths) {
		List<Merchants> result = new ArrayList<Merchants>(booths);
		Collections.shuffle(result, new Random());
		Collections.sort(result, new Comparator<Merchants>() {
			@Override
			public int compare(Merchants a, Merchants b) {
				return b.priority < a.priority ? -1 : (b.priority == a.priority ? 0 : 1);
			}
		});
		return result;
	}

	/**
	 * Opens the booth page with categories (the Lanzhuanggui booth page).
	 */
	public static void showBoothDetails(Context context, Merchants booth) {
		LazyBossBoothDetailsModule.currentBooth = booth;
		LazyBossBoothDetailsModule.boothId = booth.getId();
		MousekeTools.displayNextUi(TYPE_LAZYBOSS_BOOTH_DETAILS, context);
	}

	/**
	 * Opens the Quanminmianfei booth page.
	 */
	public static void showQipeiBoothDetails(Context context, Merchants booth) {
		M_QuanminBoothDetails.currentBooth = booth;
		M_QuanminBoothDetails.boothId = booth.getId();
		MousekeTools.displayNextUi(TYPE_QUANMIN_BOOTH_DETAILS, context);
	}

	/**
	 * Opens the booth page of the app: the Chucheng and LoveTheCity booth page, the Yixiang one,
	 * or else the page that shows this booth with its products in a grid.
	 */
	public void showBoothDetailsBySpotlayout(Context context) {
		if (CurrentApp.currentAppIsChuchengzhuangyuan() || CurrentApp.currentAppIsLoveTheCity()) {
			ChuchengBoothDetailsModule.currentBooth = this;
			ChuchengBoothDetailsModule.boothId = id;
			MousekeTools.displayNextUi(TYPE_CHUCHENG_BOOTH_DETAILS, context);
			return;
		}
		if (CurrentApp.cAisYiXiang()) {
			BaseBoothDetailsWithProductsModule.currentBooth = this;
			BaseBoothDetailsWithProductsModule.boothId = id;
			MousekeTools.displayNextUi(TYPE_YX_BOOTH_DETAILS, context);
			return;
		}
		BoothDetailsWithGridProductModule.currentBooth = this;
		BoothDetailsWithGridProductModule.boothId = id;
		MousekeTools.displayNextUi(TYPE_BOOTH_DETAILS, context);
	}

	/** A verified booth gets the "V" badge. */
	public boolean addV() {
		return suggestionLevel > 0;
	}

	/**
	 * The booth's registry properties as JSON text: {KEY: {"sortOrder": n, "value": ...}}.
	 */
	public String getPropertiesJson() {
		return propertiesJson;
	}

	/**
	 * The "value" of a registry property, "" when the booth has no such property.
	 */
	public String getValueOtherAttr(String key) {
		try {
			JSONObject properties = new JSONObject(propertiesJson);
			if (properties.has(key)) {
				return new JSONObject(properties.getString(key)).optString("value");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public MerchantsImage getFirstImg() {
		return images != null && images.size() > 0 ? images.get(0) : null;
	}

	public MerchantsAddress getFirstAddress() {
		return addresses != null && addresses.size() > 0 ? addresses.get(0) : null;
	}

	/**
	 * The booth's own cloud products, then those of each of its categories.
	 */
	public List<MerchantsProduct> getAllCloudProducts() {
		List<MerchantsProduct> products = new ArrayList<MerchantsProduct>(cloudProducts);
		for (MerchantsCategory category : categories) {
			if (category.getCloudProducts() != null) {
				products.addAll(category.getCloudProducts());
			}
		}
		return products;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLable() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public String getMetaKeywords() {
		return metaKeywords;
	}

	public String getHtmlPageUID() {
		return htmlPageUID;
	}

	public int getPriority() {
		return priority;
	}

	public List<MerchantsImage> getImages() {
		return images;
	}

	public List<MerchantsAddress> getAddressesList() {
		return addresses;
	}

	public List<MerchantsCategory> getCategories() {
		return categories;
	}
}
