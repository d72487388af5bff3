/*
 * Helpers for the sanjinxing module. They turn an order's service and payment status codes into a
 * Chinese state label, and read attribute strings either from a JSONObject or through
 * WuliushijieTools.getResultOfAttr with the "ORDERINFO" section. They also build a start/end
 * address pair from a product's attributes.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SanjinxingTools {

	public static boolean isDriverInSanjinxing() {
		return CurrentApp.currentAppIsSanjinxing_Driver();
	}

	public static String getOrderStateName(OrderResponseItem orderItem) {
		String actionCnName = "未支付";
		int paymentStatus = orderItem.paymentStatus;

		// A serviceStatus of 30 takes precedence over payment: serviceStatus 30 with paymentStatus
		// 200 still gives 已完成. Otherwise only 220 yields 已支付, and every other code, listed or not,
		// keeps the initial 未支付.
		if (orderItem.serviceStatus == 30) {
			actionCnName = "已完成";
		} else {
			switch (paymentStatus) {
			case 200:
				actionCnName = "未支付";
				break;
			case 211:
				actionCnName = "未支付";
				break;
			case 210:
				actionCnName = "未支付";
				break;
			case 220:
				actionCnName = "已支付";
				break;
			default:
				break;
			}
		}
		return actionCnName;
	}

	public static String getSanjinxingAttrValue(JSONObject jo,
			String attributename) {
		String value = null;
		// Returns null when the key is absent or getString throws.
		if (jo.has(attributename)) {
			try {
				value = jo.getString(attributename);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public static String getSanjinxingAttrValue(MerchantsProduct product,
			String attributename) {
		String value = null;
		value = WuliushijieTools.getResultOfAttr(product, "ORDERINFO",
				attributename);
		return value;
	}

	public static List<SuyunSingleAddressInfo> getAddressListByProduct(
			MerchantsProduct product) {
		List<SuyunSingleAddressInfo> addresslist = new ArrayList<SuyunSingleAddressInfo>();

		SuyunSingleAddressInfo addr_start = new SuyunSingleAddressInfo();
		String startname = getSanjinxingAttrValue(product, "STARTPOINTNAME");
		addr_start.lastname = startname;
		String latitude = getSanjinxingAttrValue(product, "STARTPOINTLAT");
		String longitude = getSanjinxingAttrValue(product, "STARTPOINTLON");
		// A missing attribute reaches parseDouble as null and throws, just like bad text. The
		// failure is swallowed, so the coordinates keep whatever value SuyunSingleAddressInfo
		// gives them. If latitude parses but longitude fails, the parsed latitude stays.
		try {
			addr_start.latitude = Double.parseDouble(latitude);
			addr_start.longitude = Double.parseDouble(longitude);
		} catch (Exception e) {
		}

		SuyunSingleAddressInfo addr_end = new SuyunSingleAddressInfo();
		String endname = getSanjinxingAttrValue(product, "ENDPOINTNAME");
		addr_end.lastname = endname;
		String endlatitude = getSanjinxingAttrValue(product, "ENDPOINTLAT");
		String endlongitude = getSanjinxingAttrValue(product, "ENDPOINTLON");
		try {
			addr_end.latitude = Double.parseDouble(endlatitude);
			addr_end.longitude = Double.parseDouble(endlongitude);
		} catch (Exception e) {
		}
		// The list always holds exactly two entries, start first, even when every attribute is
		// missing.
		addresslist.add(addr_start);
		addresslist.add(addr_end);
		return addresslist;

	}
}
