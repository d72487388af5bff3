/*
 * Checks that the cable spec table asks the backend for its category and lays out one row per
 * size, with one price per model column.
 */
package com.dalrator.sdk.ui.module.dianlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import org.junit.Test;

public class ProductListByLevelModuleTest extends AppTestCase {

	@Test
	public void theSpecTableShowsEachSizeWithThePricesOfItsRelatedModels() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
		Activity table = Screens.open(context, "商户", "控制电缆");
		assertEquals("categoryIds=[7112]", backend.requestsTo("merchantsApiUrl").get(0).param("filter", null));
		String shown = screen(table);
		// Prices follow the header's column order, so for 4×2.5 the values 5.50, 7.90 and 6.60
		// belong to KVV, KVVP and KVVR.
		assertTrue(shown, shown.contains("规格\nKVV\nKVVP\nKVVR\n"));
		assertTrue(shown, shown.contains("4×2.5\n5.50\n7.90\n6.60\n4×1.5\n3.60\n5.20\n4.80\n"));
	}
}
