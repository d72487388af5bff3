/*
 * Starts the parts variant's app shell and checks the header shown first. A pull on the first
 * pull-to-refresh layout must then list the booth's products under the business heading.
 */
package com.dalrator.sdk.ui.module.qipeibaishitong;

import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.testing.Screens;
import com.dalrator.testing.ShellTestCase;

import org.junit.Test;

public class QipeiTabTest extends ShellTestCase {

	@Test
	public void theMerchantTabListsTheBoothsProductsUnderItsHeader() throws Exception {
		SpotliveTabBarRootActivity shell = startApp("YOUR_APP_KEY_71");
		Screens.assertShows(shell, "诚信汽配城\n");
		Screens.pull(Screens.first(shell.getWindow().getDecorView(), PullToRefreshLayout.class), false);
		Screens.assertShows(shell, "经营业务展示\n博世刹车片\n米其林轮胎 205/55R16\n");
	}
}
