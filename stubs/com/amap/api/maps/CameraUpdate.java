// Stand-in for the AMap maps SDK's camera move (com.amap.api.maps.CameraUpdate): a new centre
// and/or a new zoom; whichever is unset stays as it is.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
