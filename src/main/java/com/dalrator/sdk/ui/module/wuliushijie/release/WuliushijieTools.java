package com.dalrator.sdk.ui.module.wuliushijie.release;

import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsAttribute;
import com.dalrator.sdk.beans.merchants.MerchantsAttributes;
import com.dalrator.sdk.beans.merchants.MerchantsInventory;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shared helpers of the freight and ride-sharing posts: the two roles of the freight app, the
 * keywords a post carries (WuliushijiePostGoods writes them as its metaKeywords, ";"-separated) and
 * that the lists and route searches ask for, and the readers of a post's attribute sets.
 */
public class WuliushijieTools {

	/** Keyword of every goods post of the freight app. */
	public static String searchTotal = "WLSJ_GOODS";
	/** Keyword of every trip a passenger posted. */
	public static String searchTotal_sanjinxing = "SJX_CHENGKE";
	/** Keyword of every trip a driver posted. */
	public static String searchTotal_sanjinxing_driver = "SJX_SIJI";
	/** Prefix of the route keyword of a passenger's and of a driver's trip. */
	public static String totalTag_sanjinxing = "SJX_CHENGKE_";
	public static String totalTag_sanjinxing_driver = "SJX_SIJI_";
	/** Route keyword: totalTag + startTag + start + "-" + endTag + end. */
	public static String startTag = "FROM_";
	public static String endTag = "TO_";

	/** The shipper's build of the freight app. */
	public static boolean isHuozhuOnWuliushijie() {
		return "YOUR_APP_KEY_77".equals(SpotLiveEngine.SecretKey);
	}

	/** The driver's build of the freight app. */
	public static boolean isSijiOnWuliushijie() {
		return "YOUR_APP_KEY_78".equals(SpotLiveEngine.SecretKey);
	}

	/** A certified driver: the user is in the drivers' group. */
	public static boolean hasRenzheng(UserInfo userInfo) {
		return userInfo != null && userInfo.isSijiInWLSJ();
	}

	/**
	 * The value of key in an order's options JSON; null when absent or no JSON.
	 */
	public static String getOptionsValue(String optionsJson, String key) {
		try {
			JSONObject options = new JSONObject(optionsJson);
			return options.has(key) ? options.getString(key) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The value of the attribute attr (its code or name) in the attribute set group of the post;
	 * "" when the post has no such value.
	 */
	public static String getResultOfAttr(MerchantsProduct product, String group, String attr) {
		MerchantsInventory inventory = product == null ? null : product.getInventory();
		List<MerchantsAttributes> sets = inventory == null ? null : inventory.getAttributesList();
		if (sets == null)
			return "";
		for (MerchantsAttributes set : sets) {
			if (!group.equals(set.getAttrSetName()) && !group.equals(set.getAttrSetId()))
				continue;
			if (set.getAttributeList() == null)
				continue;
			for (MerchantsAttribute attribute : set.getAttributeList()) {
				if ((attr.equals(attribute.attrCode) || attr.equals(attribute.valueName)) && attribute.value != null)
					return attribute.value;
			}
		}
		return "";
	}

	/**
	 * The addresses of a goods post (OTHERINFO ADDRESS, a JSON array of addresses), never null,
	 * every street at least "".
	 */
	public static List<SuyunSingleAddressInfo> getAddressListFromProduct(MerchantsProduct product) {
		String json = getResultOfAttr(product, "OTHERINFO", "ADDRESS");
		List<SuyunSingleAddressInfo> addresses = json.equals("") ? new ArrayList<SuyunSingleAddressInfo>()
				: SuyunSingleAddressInfo.getAddressList(json);
		for (SuyunSingleAddressInfo address : addresses) {
			if (address.street == null)
				address.street = "";
		}
		return addresses;
	}
}
