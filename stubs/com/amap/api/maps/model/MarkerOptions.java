// Stand-in for the AMap maps SDK's marker description (com.amap.api.maps.model.MarkerOptions).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class MarkerOptions {
	LatLng position;
	Bitmap icon;
	boolean draggable;
	int period;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(Bitmap icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	/** Frames between icon changes. */
	public MarkerOptions period(int period) {
		this.period = period;
		return this;
	}
}
