/*
 * Checks that a logged-in member sees only the items of his own level, and that tapping one opens
 * the flyer page for it.
 */
package com.dalrator.sdk.ui.module.dianlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.SpotliveFlyerModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import org.junit.Test;

public class ShowItemsByLevelModuleTest extends AppTestCase {

	@Test
	public void aMemberSeesTheItemsOfHisLevelOnlyAndOpensOne() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
		login("13800000001", "123456");
		Activity zone = Screens.open(context, "商户", "会员专区");
		String shown = screen(zone);
		assertTrue(shown, shown.contains("会员专享价\n会员九折\n") && shown.contains("积分兑换\n积分换好礼\n"));
		// An item of another level must be absent from the list.
		assertFalse(shown, shown.contains("司机之家"));

		Screens.tapRow(zone, "积分兑换");
		UIViewAcitivity page = (UIViewAcitivity) startNext(zone);
		assertTrue(page.getModuleLayout() instanceof SpotliveFlyerModule);
		// The opened item's id is handed over through the static userInfo, read here with 0 as the
		// fallback.
		assertEquals(70012L, SpotLiveEngine.userInfo.getLong("itemId", 0));
	}
}
