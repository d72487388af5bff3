/*
 * Opens the nearby drivers screen as a shipper and checks one driver's row, including the
 * distance, and that the first request to the drivers endpoint asked for a radius of 5000.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.VariantTabs;

import org.junit.Test;

public class WLSJ_DriversNearByModuleTest extends AppTestCase {

	@Test
	public void aShipperSeesTheDriversNearTheLocationWithTheirDistances() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_77";
		login("13800000001", "123456");
		Activity tab = VariantTabs.openTab(context, "货主");
		// The GPS adapter is mounted on the tab before the row is tapped, so it is already in
		// place when the nearby screen starts.
		SpotLiveEngine.instance.mountGpsAdapter(tab);
		VariantTabs.tapRow(tab, "附近车主");
		String drivers = screen(startNext(tab));
		assertTrue(drivers, drivers.contains("赵师傅(4.2米厢式货车)\n车牌号 : 沪A12345\n距离 : 2.16km"));
		assertEquals("5000", backend.requestsTo("driversNearbyUrl").get(0).param("radius"));
	}
}
