package com.dalrator.sdk.pay;

import com.dalrator.sdk.engine.MousekeTools;

/**
 * Time texts of orders.
 */
public class ShopOrder {

	/**
	 * A time in Unix seconds as "yyyy-MM-dd HH:mm:ss"; a text that is no number is returned as it
	 * is.
	 */
	public static String getStrTime(String seconds) {
		String date = MousekeTools.getDateFromTime(seconds);
		return date.equals("") && seconds != null ? seconds : date;
	}
}
