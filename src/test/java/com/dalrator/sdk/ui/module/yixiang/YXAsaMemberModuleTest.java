/*
 * Checks the member screen reached from the 团购 tab's flyer. It shows the member's own invitation
 * code with a QR image. A submit with an empty code fails and leaves sponsorId unset, and a typed
 * code binds the referrer. The @After puts the static app key back so later tests start from the
 * default.
 */
package com.dalrator.sdk.ui.module.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import org.junit.After;
import org.junit.Test;

public class YXAsaMemberModuleTest extends AppTestCase {

	@After
	public void backToTheDefaultVariant() {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
	}

	@Test
	public void theMemberSeesTheOwnCodeAndItsQrAnEmptyCodeIsRefusedATypedOneBindsTheReferrer() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_31";
		login("13800003152", "123456");
		Activity tab = VariantTabs.openTab(context, "团购");
		Screens.tapRow(tab, "分公司");
		Activity flyer = startNext(tab);
		Screens.tapRow(flyer, "我要加盟");
		Activity member = startNext(flyer);
		Screens.assertShows(member, "yq3152\nVIP会员\n299.0\n");
		ImageView qr = (ImageView) Screens.byId(member.getWindow().getDecorView(), "yx_asamember_code_img");
		// Only the fact that a bitmap is set is checked, not what the QR image holds.
		assertTrue(qr.getDrawable() instanceof BitmapDrawable);

		VariantTabs.pause();
		Screens.tapRow(member, "提\t\t交");
		assertEquals("绑定推荐人失败", VariantTabs.alert());
		// The first request to the bind endpoint carried an empty code, the case that gets the
		// failure alert.
		assertEquals("", backend.requestsTo("URL_BIND_SPONSOR").get(0).json.getString("code"));
		assertNull(backend.getStore().userByPhone("13800003152").getString("sponsorId"));
		VariantTabs.pressAlertOk();

		type(member, "yx_asamember_people", "yq3151");
		VariantTabs.pause();
		Screens.tapRow(member, "提\t\t交");
		assertEquals("绑定成功", VariantTabs.alert());
		// Typing yq3151 stores sponsorId 3151, the user id without the letters.
		assertEquals("3151", backend.getStore().userByPhone("13800003152").getString("sponsorId"));
		VariantTabs.pressAlertOk();
		assertTrue(member.isFinishing());
	}
}
