package com.dalrator.sdk.ui.module.wallet.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * One line of the payment details (paymentDetailsUrl): when and what, the reply being a JSON
 * array of [time, name] pairs.
 */
public class PayMentDetails {
	public String time;
	public String name;

	/**
	 * Entries that are no pair are skipped; a reply that is no array gives an empty list.
	 */
	public static List<PayMentDetails> getPayMentList(String response) {
		List<PayMentDetails> list = new ArrayList<PayMentDetails>();
		try {
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONArray pair = array.optJSONArray(i);
				if (pair == null || pair.length() != 2)
					continue;
				PayMentDetails details = new PayMentDetails();
				details.time = pair.getString(0);
				details.name = pair.getString(1);
				list.add(details);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
