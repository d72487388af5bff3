/*
 * Holds one cart line and turns it to and from the JSON object used to save the cart. getGoodsList
 * reads a saved array through getGoods, and getGoodsListJsonArrayStr writes one back through
 * getGoodsJson, so these two must keep the same keys and defaults. hasupdate is never written, so
 * it comes back false after a reload. getSubTotal, needSync and getValueOtherAttr work on the
 * stored text and second values, and clone gives an independent copy because every field is a
 * primitive or an immutable String or Long.
 */
package com.dalrator.sdk.pay;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.DoubleOperationUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cart line. Old goods (goodsType 1) come from a CMS item and are matched by serial number
 * and image id; new goods (goodsType 2) come from a merchants product and are matched by pid,
 * valueSetId and groupPricingId. The cart is saved as a JSON array of getGoodsJson objects.
 */
public class Goods implements Cloneable {

	/**
	 * isBoxGoods tests only for goodsType_new, so any other number read from JSON is handled as
	 * item goods.
	 */
	public static final int goodsType_old = 1, goodsType_new = 2;
	/** Seconds between two price syncs of the same line. */
	private static final long syncInterval = 60;

	/**
	 * getGoods uses the same default when "goodsType" is missing, so older saved carts load as
	 * item goods.
	 */
	public int goodsType = goodsType_old;
	/** Set while a price sync of this round has come back; not saved. */
	public boolean hasupdate = false;
	/** Seconds of the last price sync. */
	public long lastSyncTime = 0;
	/**
	 * True both here and in getGoods when the key is missing.
	 */
	public boolean isCheck = true;
	/** Smallest count that can be bought (the product's minimum quantity). */
	public int qtyAbove = 1;

	private int pid;
	/**
	 * -1 is also the default getGoods uses when the key is absent.
	 */
	private int valueSetId = -1;
	private int groupPricingId = -1;
	/**
	 * Money is kept as text; getSubTotal and the checkout list parse it with MousekeTools.atod
	 * each time.
	 */
	private String goodsPrice = "0";
	private String goodsShippingFee = "0";
	private float goodsNum = 1;
	private int goodsInventory;
	private String goodsName = "";
	private String goodsImageId = "";
	private String goodsSerialnumber = "";
	private String rate = "";
	/**
	 * Null here means the key was absent; see getGoodsJson for how null fields stay absent across
	 * a save.
	 */
	private String serviceTag;
	private String boothId = "";
	private String boothName = "";
	private String sku = "";
	private String originalPrice = "";
	private String startTime = "";
	private String endTime = "";
	private Long parentId;
	private String modifyTime = "";
	private String hasImage = "";
	private int eDelivery;
	/**
	 * Kept as JSON text; getAttrJsonStr parses it again on each call.
	 */
	private String attrJsonStr;
	/** The product's registry properties, {KEY: {"value": ...}}. */
	private String otherAttrJsonStr;

	/**
	 * Null or "" gives an empty list. If element i is not an object, the exception ends the loop
	 * and the lines before i are still returned.
	 */
	public static List<Goods> getGoodsList(String goodsStr) {
		List<Goods> list = new ArrayList<Goods>();
		if (goodsStr == null || goodsStr.equals(""))
			return list;
		try {
			JSONArray array = new JSONArray(goodsStr);
			for (int i = 0; i < array.length(); i++) {
				list.add(getGoods(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static Goods getGoods(JSONObject o) {
		Goods g = new Goods();
		g.goodsType = o.optInt("goodsType", goodsType_old);
		g.isCheck = o.optBoolean("isCheck", true);
		g.qtyAbove = o.optInt("qtyAbove", 1);
		// A missing key reads as 0, so a line that was never synced always passes needSync.
		g.lastSyncTime = o.optLong("lastSyncTime");
		g.pid = o.optInt("pid");
		g.valueSetId = o.optInt("valueSetId", -1);
		g.groupPricingId = o.optInt("groupPricingId", -1);
		g.goodsPrice = o.optString("goodsPrice", "0");
		g.goodsShippingFee = o.optString("goodsShippingFee", "0");
		// Saved as a double and narrowed back, e.g. 2.0 returns as 2.0f.
		g.goodsNum = (float) o.optDouble("goodsNum", 1);
		g.goodsInventory = o.optInt("goodsInventory");
		g.goodsName = o.optString("goodsName");
		g.goodsImageId = o.optString("goodsImageId");
		g.goodsSerialnumber = o.optString("goodsSerialnumber");
		g.rate = o.optString("rate");
		// has() separates an absent key, which stays null, from a present one.
		g.serviceTag = o.has("serviceTag") ? o.optString("serviceTag") : null;
		g.boothId = o.optString("boothId");
		g.boothName = o.optString("boothName");
		g.sku = o.optString("sku");
		g.originalPrice = o.optString("originalPrice");
		g.startTime = o.optString("startTime");
		g.endTime = o.optString("endTime");
		g.parentId = o.has("parentId") ? Long.valueOf(o.optLong("parentId")) : null;
		g.modifyTime = o.optString("modifyTime");
		g.hasImage = o.optString("hasImage");
		g.eDelivery = o.optInt("eDelivery");
		// optString returns a nested object as its JSON text, so attr loads whether it was saved
		// as a string or as an object.
		g.attrJsonStr = o.has("attr") ? o.optString("attr") : null;
		g.otherAttrJsonStr = o.has("otherAttr") ? o.optString("otherAttr") : null;
		return g;
	}

	/**
	 * A JSONException is only printed, so the caller may get an object that holds just the keys
	 * put before it.
	 */
	public static JSONObject getGoodsJson(Goods g) {
		JSONObject o = new JSONObject();
		try {
			o.put("goodsType", g.goodsType);
			o.put("isCheck", g.isCheck);
			o.put("qtyAbove", g.qtyAbove);
			o.put("lastSyncTime", g.lastSyncTime);
			o.put("pid", g.pid);
			o.put("valueSetId", g.valueSetId);
			o.put("groupPricingId", g.groupPricingId);
			o.put("goodsPrice", g.goodsPrice);
			o.put("goodsShippingFee", g.goodsShippingFee);
			// The cast picks put(String, double), which stores a plain number that optDouble reads
			// back.
			o.put("goodsNum", (double) g.goodsNum);
			o.put("goodsInventory", g.goodsInventory);
			o.put("goodsName", g.goodsName);
			o.put("goodsImageId", g.goodsImageId);
			o.put("goodsSerialnumber", g.goodsSerialnumber);
			o.put("rate", g.rate);
			// org.json removes a key when put is given null, so a null serviceTag, parentId, attr
			// or otherAttr is left out and getGoods reads it back as null.
			o.put("serviceTag", g.serviceTag);
			o.put("boothId", g.boothId);
			o.put("boothName", g.boothName);
			o.put("sku", g.sku);
			o.put("originalPrice", g.originalPrice);
			o.put("startTime", g.startTime);
			o.put("endTime", g.endTime);
			o.put("parentId", g.parentId);
			o.put("modifyTime", g.modifyTime);
			o.put("hasImage", g.hasImage);
			o.put("eDelivery", g.eDelivery);
			o.put("attr", g.attrJsonStr);
			o.put("otherAttr", g.otherAttrJsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * A null list gives an empty array, which is written as "[]".
	 */
	public static JSONArray getGoodsListJsonArray(List<Goods> list) {
		JSONArray array = new JSONArray();
		if (list != null) {
			for (Goods g : list)
				array.put(getGoodsJson(g));
		}
		return array;
	}

	public static String getGoodsListJsonArrayStr(List<Goods> list) {
		return getGoodsListJsonArray(list).toString();
	}

	/** Goods taken from a CMS item box (not a merchants product). */
	public static boolean isBoxGoods(Goods goods) {
		return goods.goodsType != goodsType_new;
	}

	/** Price times count. */
	public double getSubTotal() {
		// atod parses the price text, which is then multiplied by the count; a count such as 2.5
		// is not rounded here.
		return DoubleOperationUtil.mul(MousekeTools.atod(goodsPrice), goodsNum);
	}

	/** True when the last price sync is older than the sync interval. */
	public boolean needSync() {
		// The comparison is strict: a line synced 60 s ago is not due, but one synced 61 s ago is.
		return System.currentTimeMillis() / 1000 - lastSyncTime > syncInterval;
	}

	@Override
	public Goods clone() {
		try {
			// This copy is independent of the original because all fields are primitives or
			// immutable objects.
			return (Goods) super.clone();
		} catch (CloneNotSupportedException e) {
			// Goods implements Cloneable, so this branch is not taken here; a JSON round trip
			// would also reset hasupdate.
			return getGoods(getGoodsJson(this));
		}
	}

	/** The value of one registry property of the product, "" when it has none. */
	public String getValueOtherAttr(String key) {
		try {
			// A null or unparsable text, or a property that is no JSON object, ends in the catch
			// and gives "". Example: {"COLOR":"{\"value\":\"red\"}"} with key COLOR gives "red".
			JSONObject properties = new JSONObject(otherAttrJsonStr);
			if (properties.has(key))
				return new JSONObject(properties.getString(key)).optString("value");
		} catch (Exception e) {
		}
		return "";
	}

	public String getOtherAttrJsonStr() {
		return otherAttrJsonStr;
	}

	public void setOtherAttrJsonStr(String otherAttrJsonStr) {
		this.otherAttrJsonStr = otherAttrJsonStr;
	}

	/** The chosen attributes, name to value; null when there are none. */
	public JSONObject getAttrJsonStr() {
		// A new object is built on each call, so changes to it are kept only after setAttrJsonStr.
		if (attrJsonStr == null)
			return null;
		try {
			return new JSONObject(attrJsonStr);
		} catch (JSONException e) {
			return null;
		}
	}

	public void setAttrJsonStr(JSONObject attr) {
		attrJsonStr = attr == null ? null : attr.toString();
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getValueSetId() {
		return valueSetId;
	}

	public void setValueSetId(int valueSetId) {
		this.valueSetId = valueSetId;
	}

	public int getGroupPricingId() {
		return groupPricingId;
	}

	public void setGroupPricingId(int groupPricingId) {
		this.groupPricingId = groupPricingId;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsShippingFee() {
		return goodsShippingFee;
	}

	public void setGoodsShippingFee(String goodsShippingFee) {
		this.goodsShippingFee = goodsShippingFee;
	}

	public float getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(float goodsNum) {
		this.goodsNum = goodsNum;
	}

	public int getGoodsInventory() {
		return goodsInventory;
	}

	public void setGoodsInventory(int goodsInventory) {
		this.goodsInventory = goodsInventory;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsImageId() {
		return goodsImageId;
	}

	public void setGoodsImageId(String goodsImageId) {
		this.goodsImageId = goodsImageId;
	}

	public String getGoodsSerialnumber() {
		return goodsSerialnumber;
	}

	public void setGoodsSerialnumber(String goodsSerialnumber) {
		this.goodsSerialnumber = goodsSerialnumber;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getServiceTag() {
		return serviceTag;
	}

	public void setServiceTag(String serviceTag) {
		this.serviceTag = serviceTag;
	}

	public String getBoothId() {
		return boothId;
	}

	public void setBoothId(String boothId) {
		this.boothId = boothId;
	}

	public String getBoothName() {
		return boothName;
	}

	public void setBoothName(String boothName) {
		this.boothName = boothName;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getHasImage() {
		return hasImage;
	}

	public void setHasImage(String hasImage) {
		this.hasImage = hasImage;
	}

	/** 0: the goods is posted to the buyer; 1: no home delivery. */
	public int geteDelivery() {
		return eDelivery;
	}

	public void seteDelivery(int eDelivery) {
		this.eDelivery = eDelivery;
	}

	@Override
	public String toString() {
		return getGoodsJson(this).toString();
	}
}
