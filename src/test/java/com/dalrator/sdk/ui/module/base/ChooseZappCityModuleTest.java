/*
 * Switches the app between two variants from the community's city chooser. The launcher activity
 * is built as the tab shell, and the test waits for its tabs. Choosing a city changes
 * SpotLiveEngine.SecretKey, adds a tab, finishes the screens in between and makes the backend
 * record the switch. Reopening the chooser lists the switches, and choosing the first app brings
 * back the four main tabs.
 */
package com.dalrator.sdk.ui.module.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalrator.sdk.engine.ServiceEngine;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import phone.ParentActivity;
import phone.RealTabActivity;
import phone.RealTabHost;
import phone.RealTabSpec;
import phone.ShadowSandboxAuth;

/**
 * Runs the whole test class with the listed shadow classes installed.
 */
@Config(shadows = { RealTabHost.class, RealTabSpec.class, RealTabActivity.class, ParentActivity.class,
		ShadowSandboxAuth.class })
public class ChooseZappCityModuleTest extends AppTestCase {

	// Clears ServiceEngine's static instance so getSE() does not return one left over from an
	// earlier test.
	@Before
	public void forgetTheLastHostLookup() {
		ReflectionHelpers.setStaticField(ServiceEngine.class, "instance", null);
	}

	// Stops the ServiceEngine timer and puts back the default key, which the city switch changed.
	@After
	public void stopTheHostTimerAndGoBackToTheAppKey() {
		ServiceEngine.getSE().stopDalratorTimer();
		SpotLiveEngine.SecretKey = "YOUR_APP_KEY";
	}

	@Test
	public void choosingACitySwitchesTheAppAndItsTabsTheChooserListsTheSwitchesAndSwitchingBackShowsTheMainTabs() throws Exception {
		login("13800000001", "123456");
		// The shell is built from the package's launch intent, by the class name it names, instead
		// of a fixed class.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		final SpotliveTabBarRootActivity shell = (SpotliveTabBarRootActivity) Robolectric
				.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
						launcher)
				.setup().get();
		// The tab host fills its current view some time after setup, so the test polls for it
		// before settling.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shell.getTabHost().getCurrentView() != null;
			}
		});
		settle();
		assertTrue(screen(shell).endsWith("首页\n分类\n关于\n我的\n"));
		Screens.tapRow(shell, "社区");
		Activity community = startNext(shell);
		Screens.tapRow(community, "城市选择");
		Activity chooser = startNext(community);
		assertTrue(screen(chooser).startsWith("选择城市\n示例应用\n同城服务\n"));

		Screens.tapRow(chooser, "同城服务");
		// The main looper is advanced by 100 ms before the key is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Choosing "同城服务" changes the key from "YOUR_APP_KEY" to "YOUR_APP_KEY_01".
		assertEquals("YOUR_APP_KEY_01", SpotLiveEngine.SecretKey);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The new variant's tab list is the four main tabs plus "同城".
				return screen(shell).endsWith("首页\n分类\n关于\n我的\n同城\n");
			}
		});
		assertTrue(chooser.isFinishing() && community.isFinishing());
		// The switch is recorded on the backend asynchronously. The user's "switch" list reaches
		// two entries here, and the chooser then shows that count.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return backend.getStore().userByPhone("13800000001").getJSONObject("lists").getJSONArray("switch")
						.size() == 2;
			}
		});


		Activity history = startNext(shell(shell, "社区", "城市选择"));
		Screens.assertShows(history, "同城服务\n本地商户与服务\n切换次数：2\n");
		Screens.tapRow(history, "示例应用");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen(shell).endsWith("首页\n分类\n关于\n我的\n");
			}
		});
		// After switching back, the first app's row shows a count of one.
		Screens.assertShows(startNext(shell(shell, "社区", "城市选择")), "示例应用\n演示用的应用\n切换次数：1\n");
	}

	/** Taps the shell's tab row, then the row on the screen it opened; returns that screen. */
	private static Activity shell(Activity shell, String tabRow, String row) throws Exception {
		Screens.tapRow(shell, tabRow);
		Activity screen = startNext(shell);
		Screens.tapRow(screen, row);
		return screen;
	}
}
