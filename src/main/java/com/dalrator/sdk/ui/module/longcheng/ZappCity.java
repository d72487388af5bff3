/*
 * Holds one city record in public fields and picks the name to show from them; creatTestCitys
 * returns a fixed list of two cities with only realName and secretKey set.
 */
package com.dalrator.sdk.ui.module.longcheng;

import android.text.TextUtils;

import com.dalrator.sdk.ui.module.zizhuan.entity.SpecialDataDict;

import java.util.ArrayList;
import java.util.List;

public class ZappCity {

	public String realName;
	public String displayName;
	public String initial;
	public String secretKey;
	public String realTitle;
	public String displayTitle;
	public SpecialDataDict specialDataDict;

	/**
	 * Falls back to realTitle when realName is null or empty, so the result is null if both are
	 * unset.
	 */
	public String getShowName() {
		return TextUtils.isEmpty(realName) ? realTitle : realName;
	}

	public static List<ZappCity> creatTestCitys() {
		List<ZappCity> testList = new ArrayList<ZappCity>();
		ZappCity zappCity = new ZappCity();
		zappCity.realName = "育新";
		zappCity.secretKey = "YOUR_CITY_SECRET_KEY_1";
		ZappCity zappCity2 = new ZappCity();
		zappCity2.realName = "新龙城";
		zappCity2.secretKey = "YOUR_CITY_SECRET_KEY_2";

		testList.add(zappCity);
		testList.add(zappCity2);
		return testList;
	}

}
