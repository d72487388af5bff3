/*
 * Checks the 我的 tab in both states. Logged out, it shows 请先登录 and starts LoginUiActivity. After
 * login and a manual resume, it shows the user's name and balances and loads the avatar, and each
 * row opens its module. rowsOpen() is also used by UserInfo_ZizhuanTest.
 */
package com.dalrator.sdk.ui.module.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.VariantTabs;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

public class UserInfoModuleTest extends UserTestCase {

	@Test
	public void loggedOutItAsksToLogInLoggedInItShowsTheUserAndEachRowOpensItsScreen() throws Exception {
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY_56";
		final UIViewAcitivity centre = (UIViewAcitivity) VariantTabs.openTab(context, "我的");
		assertTrue(screen(centre).contains("请先登录"));
		// Opening the tab without a session starts the login screen.
		assertEquals(LoginUiActivity.class.getName(),
				shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

		login("13800000001", "123456");
		// Resumes the centre by hand so it reloads after the login.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(centre);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen(centre).contains("张三");
			}
		});
		// Name, then 余额, 积分 and 收益, each shown under its value.
		assertTrue(screen(centre).contains("张三\n56.50\n余额\n120.00\n积分\n0.00\n收益\n"));
		ImageView avatar = (ImageView) centre.findViewById(
				centre.getResources().getIdentifier("user_info_icon", "id", centre.getPackageName()));
		// The avatar's pending image URI starts with the icon URL of the user saved locally.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(avatar)
				.startsWith(DalratorLoginAdapter.getUserInfoFromLocal().getOttUserIconImageUrl()));
		rowsOpen(centre, "我的订单", "SuyunOrderListModule", "我的优惠券", "UserInfoCouponListModule", "支付密码",
				"M_RuiDe_Psd", "我的推荐人", "YuemeiShoppersModule", "我的客户", "M_ZZ_MyTudi", "意见反馈",
				"SpotliveMessageModuleNew", "设置", "EditUserInfoModule");

	}

	/** Taps each row (name, module class name pairs) and checks the screen it opens. */
	static void rowsOpen(UIViewAcitivity centre, String... rows) throws Exception {
		// The rows come in pairs, so an odd count makes rows[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < rows.length; i += 2) {
			tapRow(centre, rows[i]);
			UIViewAcitivity screen = (UIViewAcitivity) startNext(centre);
			// The row name is the failure message, so a mismatch shows which row opened the wrong
			// module.
			assertEquals(rows[i], rows[i + 1], screen.getModuleLayout().getClass().getSimpleName());
		}
	}
}
