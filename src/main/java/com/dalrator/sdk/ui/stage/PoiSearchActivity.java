package com.dalrator.sdk.ui.stage;

import com.dalrator.sdk.ui.stage.base.DalratorActivity;

/**
 * Holds the city and province of the device's last location fix (set by the GPS adapter), which
 * searches send as the place to look in.
 */
public class PoiSearchActivity extends DalratorActivity {
	public static String currentCityName = "";
	public static String currentProvinceName = "";
}
