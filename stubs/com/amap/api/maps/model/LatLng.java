// Stand-in for the AMap maps SDK's coordinate pair (com.amap.api.maps.model.LatLng).
package com.amap.api.maps.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
