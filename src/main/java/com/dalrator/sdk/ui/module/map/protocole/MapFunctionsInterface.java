package com.dalrator.sdk.ui.module.map.protocole;

import com.amap.api.maps.AMap;
import com.dalrator.sdk.ui.module.map.classes.AyMapPoint;

import java.util.List;

/**
 * What a module does with its map.
 */
public interface MapFunctionsInterface {
	void initAyMap();

	void setOnMapLoadedListener(AMap.OnMapLoadedListener listener);

	void addAyMarker(List<AyMapPoint> points);

	void clearMarkers();

	/** Empties the map and lets it go when the module is recycled. */
	void clearAyMap();

	void onResume();

	void onPause();
}
