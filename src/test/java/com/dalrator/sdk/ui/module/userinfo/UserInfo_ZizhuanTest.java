/*
 * Checks the Zizhuan personal centre. It sets ZZT.specialDataDict from the app's stored settings,
 * logs in, and checks the income figures and which module each row opens. It also checks the
 * WebView URLs under the backend's /zzPage/ path and the 联系客服 alert. forgetTheAppSettings() clears
 * the static dictionary after the test.
 */
package com.dalrator.sdk.ui.module.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.module.zizhuan.entity.SpecialDataDict;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.Screens;
import com.dalrator.testing.VariantTabs;

import org.junit.After;
import org.junit.Test;

public class UserInfo_ZizhuanTest extends UserTestCase {

	@After
	public void forgetTheAppSettings() {
		ZZT.specialDataDict = null;
	}

	@Test
	public void theZizhuanCentreShowsTheUsersIncomeAndItsRowsOpenTheirScreens() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_24";
		// The centre reads this static dictionary, so it is loaded from the backend's app record
		// before the tab opens.
		ZZT.specialDataDict = backend.getStore().apps.get("YOUR_APP_KEY_24").getObject("specialDataDict",
				SpecialDataDict.class);
		login("13800002401", "123456");
		UIViewAcitivity centre = (UIViewAcitivity) VariantTabs.openTab(context, "个人中心");
		assertTrue(screen(centre).contains("周小满\n会员剩余"));
		// 累计收入 and 余额 each follow their own value.
		assertTrue(screen(centre).contains("104.50\n累计收入\n82.00\n余额\n"));
		// 我的分享 and 我的广告 both open M_ZizhuanShares.
		UserInfoModuleTest.rowsOpen(centre, "奖励明细", "M_ZZ_RewardDetails", "邀请好友", "M_ShowH5ByUrl", "我的分享",
				"M_ZizhuanShares", "我的广告", "M_ZizhuanShares", "我的推广", "ZZLableOnTitle");
		tapRow(centre, "邀请好友");
		WebView invite = Screens.first(startNext(centre).getWindow().getDecorView(), WebView.class);
		// The invite page loads from the backend's base URL followed by /zzPage/invite.
		assertEquals(backend.getUrl() + "/zzPage/invite", shadowOf(invite).getLastLoadedUrl());
		tapRow(centre, "相关协议");
		WebView agreement = Screens.first(startNext(centre).getWindow().getDecorView(), WebView.class);
		assertEquals(backend.getUrl() + "/zzPage/agreement", shadowOf(agreement).getLastLoadedUrl());
		tapRow(centre, "联系客服");
		// 联系客服 shows an alert containing the service number rather than opening a screen.
		assertTrue(alert().contains("4008001234"));
	}
}
