/*
 * Opens the mission range map from the tab for the user with a plan. It checks that the map draws
 * one circle of radius 1000 around the engine's last known location at zoom 15. A long press 100
 * pixels east of the center must then replace that circle with one moved east at the same
 * latitude, plus a single screen marker.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CircleOptions;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.engine.SpotLiveEngine;

import org.junit.Test;

public class M_Mission_FanweiTest extends ZizhuanTestCase {

	@Test
	public void theRangeCirclesTheLastFixAndALongPressMovesIt() throws Exception {
		Activity range = openFromTab(WITH_PLAN, "任务范围");
		MapView map = (MapView) range.findViewById(range.getResources().getIdentifier("gaode2dmap", "id",
				range.getPackageName()));
		// The map must be laid out, or the long-press coordinates below would fall outside it.
		assertTrue(map.getHeight() > 0);
		CircleOptions circle = map.getMap().getCircles().get(0);
		assertEquals(1000, circle.getRadius(), 0);
		GpsLocation fix = SpotLiveEngine.instance.readLastKnownLocation();
		// The fix holds its coordinates as strings, so they are parsed and compared within 1e-9.
		assertEquals(Double.parseDouble(fix.getLatitude()), circle.getCenter().latitude, 1e-9);
		assertEquals(Double.parseDouble(fix.getLongitude()), circle.getCenter().longitude, 1e-9);
		assertEquals(15, map.getMap().getCameraZoom(), 0);

		map.performLongClick(map.getWidth() / 2f + 100, map.getHeight() / 2f);
		// Still one circle after the press: the old circle is replaced, not joined by a second.
		assertEquals(1, map.getMap().getCircles().size());
		CircleOptions moved = map.getMap().getCircles().get(0);
		assertEquals(circle.getCenter().latitude, moved.getCenter().latitude, 1e-9);
		assertTrue(moved.getCenter().longitude > circle.getCenter().longitude);
		assertEquals(1, map.getMap().getMapScreenMarkers().size());
	}
}
