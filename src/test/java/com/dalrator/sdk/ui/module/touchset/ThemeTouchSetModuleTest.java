package com.dalrator.sdk.ui.module.touchset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dalrator.sdk.forum.ForumRatingModule;
import com.dalrator.sdk.ui.module.ShowHtmlModule;
import com.dalrator.sdk.ui.module.jixie.JXProductDetailsModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

public class ThemeTouchSetModuleTest extends AppTestCase {

	@After
	public void stopTheCountdown() {
		if (ThemeTouchSetModule.touchSetTimers != null)
			for (TouchSetTimer timer : ThemeTouchSetModule.touchSetTimers)
				timer.clear();
	}

	@Test
	public void hoodsShowACountdownAForumsFirstPageAndTheNewestRentalsAndOpenTheirTargets() throws Exception {
		final Activity page = Screens.open(context, "社区", "专题");
		final TextView countdown = (TextView) Screens.byId(page.getWindow().getDecorView(), "countdown_time");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return countdown.getText().toString().matches("还剩\\d+天\\d\\d:\\d\\d:\\d\\d");
			}
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen(page).contains("本周集市") && screen(page).contains("出租小型挖机");
			}
		});
		String screen = screen(page);
		assertTrue(screen, screen.contains("邻里热帖\n本周集市\n李师傅\n"));
		assertEquals("7", backend.requestsTo("forumListUrl").get(0).param("forumId"));
		assertTrue(screen, screen.contains("最新租售\n出租小型挖机\n"));
		assertTrue(screen, screen.contains("出售压路机\n") && screen.contains("出租25吨吊车\n"));
		assertTrue(screen, screen.contains("出售二手装载机\n"));
		assertFalse(screen.contains("出租20吨挖掘机"));

		Screens.click(Screens.byId(page.getWindow().getDecorView(), "countdown_img"));
		assertTrue(((UIViewAcitivity) startNext(page)).getModuleLayout() instanceof ShowHtmlModule);
		Screens.tapRow(page, "本周集市");
		assertTrue(((UIViewAcitivity) startNext(page)).getModuleLayout() instanceof ForumRatingModule);
		Screens.tapRow(page, "出售压路机");
		assertTrue(((UIViewAcitivity) startNext(page)).getModuleLayout() instanceof JXProductDetailsModule);
	}
}
