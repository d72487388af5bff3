// Stand-in for the AMap location SDK's fix (com.amap.api.location.AMapLocation).
// A fix holds the coordinates, province and city the stand-in device reports; the district is empty.
package com.amap.api.location;

public class AMapLocation {
	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;

	public AMapLocation(double latitude, double longitude, String province, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return "";
	}
}
