package com.dalrator.sdk.ui.module.map.classes;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.dalrator.sdk.ui.module.map.protocole.MapFunctionsInterface;
import com.dalrator.sdk.ui.module.map.protocole.SupportMapFragmentInterface;

import java.util.List;

/**
 * An AMap map in the view with id mapId inside parent: that view when it is a MapView, else a
 * MapView added to it. Marks AyMapPoints and centres on the user's own point.
 */
public class AyGaodeMapView implements SupportMapFragmentInterface, MapFunctionsInterface {
	private static final float DEFAULT_ZOOM = 13;
	private MapView mapView;
	private AMap aMap;

	public AyGaodeMapView(int mapId, FragmentActivity activity, View parent) {
		View view = parent.findViewById(mapId);
		if (view instanceof MapView) {
			mapView = (MapView) view;
		} else {
			mapView = new MapView(activity);
			((ViewGroup) view).addView(mapView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		aMap = mapView.getMap();
	}

	@Override
	public MapFunctionsInterface getAyMap() {
		return this;
	}

	@Override
	public void initAyMap() {
		mapView.onCreate(null);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
	}

	@Override
	public void setOnMapLoadedListener(AMap.OnMapLoadedListener listener) {
		aMap.setOnMapLoadedListener(listener);
	}

	/**
	 * The camera moves to the user's own point, or to the first point when none is the user's.
	 */
	@Override
	public void addAyMarker(List<AyMapPoint> points) {
		LatLng center = null;
		for (AyMapPoint point : points) {
			LatLng position = new LatLng(point.lat, point.lon);
			MarkerOptions options = new MarkerOptions().position(position);
			if (point.bd != null) {
				options.icon(point.bd);
			}
			aMap.addMarker(options);
			if (center == null || point.mySelfPoint) {
				center = position;
			}
		}
		if (center != null) {
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));
		}
	}

	@Override
	public void clearMarkers() {
		aMap.clear();
	}

	@Override
	public void clearAyMap() {
		aMap.clear();
		mapView.onDestroy();
	}

	@Override
	public void onResume() {
		mapView.onResume();
	}

	@Override
	public void onPause() {
		mapView.onPause();
	}
}
