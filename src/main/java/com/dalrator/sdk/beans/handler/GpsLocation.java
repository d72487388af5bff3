package com.dalrator.sdk.beans.handler;

/**
 * A position as the request bodies carry it: latitude and longitude as text.
 */
public class GpsLocation {
	private String latitude;
	private String longitude;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
