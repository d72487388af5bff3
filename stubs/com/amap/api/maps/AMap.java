// Stand-in for the AMap maps SDK's map controller (com.amap.api.maps.AMap): it keeps the circles,
// markers and camera the code sets, for MapView to draw, and passes the view's long presses and
// its loading on to the listeners the code registers.
package com.amap.api.maps;

import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	private final MapView view;
	final List<CircleOptions> circles = new ArrayList<CircleOptions>();
	final List<Marker> markers = new ArrayList<Marker>();
	LatLng target;
	float zoom = 10;
	boolean myLocationEnabled;
	OnMapLongClickListener longClickListener;

	AMap(MapView view) {
		this.view = view;
	}

	/** The my-location layer: a map without a camera yet centres on the device (dalrator.location). */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled && target == null) {
			String[] fix = System.getProperty("dalrator.location", "31.2304,121.4737").split(",");
			target = new LatLng(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]));
		}
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	/** Nothing has to be fetched, so the map counts as loaded once the view has handled what is queued now. */
	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		view.post(new Runnable() {
			public void run() {
				listener.onMapLoaded();
			}
		});
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) target = update.target;
		if (!Float.isNaN(update.zoom)) zoom = update.zoom;
		view.invalidate();
	}

	public LatLng getCameraTarget() {
		return target;
	}

	public float getCameraZoom() {
		return zoom;
	}

	public void clear() {
		circles.clear();
		markers.clear();
		view.invalidate();
	}

	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public List<CircleOptions> getCircles() {
		return new ArrayList<CircleOptions>(circles);
	}

	public void addCircle(CircleOptions options) {
		circles.add(options);
		view.invalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		view.invalidate();
		return marker;
	}
}
