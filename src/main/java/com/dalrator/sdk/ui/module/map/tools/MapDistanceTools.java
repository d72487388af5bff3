package com.dalrator.sdk.ui.module.map.tools;

import com.amap.api.maps.model.LatLng;
import com.dalrator.sdk.beans.merchants.MerchantsTool;

/**
 * Distances between map points.
 */
public class MapDistanceTools {

	/**
	 * The straight-line distance in kilometres, rounded to two decimals: 1534 m gives 1.53.
	 */
	public static double diskmBetween2Points(LatLng from, LatLng to) {
		double metres = MerchantsTool.DistanceOfTwoPoints(from.latitude, from.longitude, to.latitude, to.longitude);
		return Math.round(metres / 10) / 100.0;
	}
}
