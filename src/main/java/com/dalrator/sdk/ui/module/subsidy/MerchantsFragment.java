package com.dalrator.sdk.ui.module.subsidy;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * Helpers of the merchant pages: the booth list of a MerchantsTask reply and the open state by
 * business hours ("H:mm" clock times).
 */
public class MerchantsFragment {

	/**
	 * The "options" (the booths) of a MerchantsTask reply; a reply without it is returned as is.
	 */
	public static String getMerchantsJsonStr(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("options"))
				return json.getString("options");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * "营业中" when now lies in the morning (times 0, 1) or afternoon (times 2, 3) hours, else
	 * "休息中"; "-1" marks an unset time.
	 */
	public static String getBusinessMFState(String[] timeList) {
		long now = System.currentTimeMillis();
		boolean open = (!"-1".equals(timeList[0]) && !"-1".equals(timeList[1])
				&& isShift(now, new String[] { timeList[0], timeList[1] }))
				|| (!"-1".equals(timeList[2]) && !"-1".equals(timeList[3])
						&& isShift(now, new String[] { timeList[2], timeList[3] }));
		return open ? "营业中" : "休息中";
	}

	/**
	 * True when the time of day of the moment (milliseconds) lies from timeSlot[0] to timeSlot[1],
	 * both "H:mm" and both included.
	 */
	public static boolean isShift(long timeMillis, String[] timeSlot) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		int minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
		return minutes >= toMinutes(timeSlot[0]) && minutes <= toMinutes(timeSlot[1]);
	}

	private static int toMinutes(String time) {
		String[] parts = time.trim().split(":");
		return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
	}
}
