package com.dalrator.sdk.ui.module.map.classes;

import android.graphics.Bitmap;

/**
 * One point to mark on the map: where it is, its title and details, and its icon (null = the
 * map's own marker). mySelfPoint marks the user's own position, which the map centres on.
 */
public class AyMapPoint {
	public boolean mySelfPoint = false;
	double lat;
	double lon;
	String title;
	String showDetails;
	Bitmap bd;

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShowDetails(String showDetails) {
		this.showDetails = showDetails;
	}

	public void setBd(Bitmap bd) {
		this.bd = bd;
	}
}
