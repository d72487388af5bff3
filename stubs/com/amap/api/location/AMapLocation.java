// Stand-in for the AMap location SDK's fix (com.amap.api.location.AMapLocation).
// A fix holds only the coordinates the stand-in device reports; nothing reverse-geocodes them,
// so the address parts are empty.
package com.amap.api.location;

public class AMapLocation {
	private final double latitude;
	private final double longitude;

	public AMapLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return "";
	}

	public String getCity() {
		return "";
	}

	public String getDistrict() {
		return "";
	}
}
