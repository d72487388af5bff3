package com.dalrator.sdk.ui.module.yixiang;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchase rules of a group-buy product (the "使用规则" of its details page).
 */
public class YXTools {

	private static final Map<String, String> buyInfoLabels = new HashMap<String, String>();

	static {
		buyInfoLabels.put("P_NUMBER_OF_MEALS", "用餐人数");
		buyInfoLabels.put("P_WHETHER_APPOINTMENT", "是否预约");
		buyInfoLabels.put("P_LIMITED_PURCHASING", "限购");
		buyInfoLabels.put("P_LIMITED_USING_PEOPLE", "限用人数");
		buyInfoLabels.put("P_LIMITED_USING_COUPON", "限用张数");
		buyInfoLabels.put("P_SHOW_INVOICE_INFOR", "发票");
		buyInfoLabels.put("P_PACKING_SERVICE", "打包");
		buyInfoLabels.put("P_TAKE_FOOD_AWAY", "外带");
		buyInfoLabels.put("P_NAPKINS_SERVICE", "餐巾纸");
		buyInfoLabels.put("P_WIFI_SERVICE", "WIFI");
		buyInfoLabels.put("P_PARKING_SERVICE", "停车位");
		buyInfoLabels.put("P_OTHER_PREFERENTIAL", "其他优惠");
		buyInfoLabels.put("P_PACKAGE_MORE_INFOR", "套餐说明");
		buyInfoLabels.put("P_PROTOCOL_MORE_INFOR", "其他说明");
	}

	/**
	 * One rule line, "label：value", from the product's property of that key; "" (never null) when
	 * the product has no value for it, and the page then skips the line.
	 */
	public static String getBuyInfoContent(MerchantsProduct product, String key) {
		String value = product == null ? "" : product.getValueOtherAttr(key);
		if (value == null || value.trim().equals("") || value.equals("null"))
			return "";
		String label = buyInfoLabels.get(key);
		return label == null ? value.trim() : label + "：" + value.trim();
	}
}
