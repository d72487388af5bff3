package com.dalrator.testing;

import android.app.Activity;
import android.content.Intent;

import com.dalrator.sdk.engine.ServiceEngine;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import phone.ParentActivity;
import phone.RealTabActivity;
import phone.RealTabHost;
import phone.RealTabSpec;
import phone.ShadowSandboxAuth;

/**
 * The app started as Android starts it (the launcher, under a variant's key), for the jobs the
 * start does on the device: location, device registration, the chat token.
 */
@Config(shadows = { RealTabHost.class, RealTabSpec.class, RealTabActivity.class, ParentActivity.class,
		ShadowSandboxAuth.class })
public abstract class ShellTestCase extends AppTestCase {

	private String key;

	@Before
	public void forgetTheLastStart() {
		key = SpotLiveEngine.SecretKey;
		ReflectionHelpers.setStaticField(ServiceEngine.class, "instance", null);
	}

	@After
	public void stopTheStart() {
		ServiceEngine.getSE().stopDalratorTimer();
		if (SpotLiveEngine.instance != null)
			SpotLiveEngine.instance.stopUpdateGps();
		SpotLiveEngine.SecretKey = key;
	}

	/** Starts the launcher under the variant's key and waits for the first tab. */
	protected SpotliveTabBarRootActivity startApp(String variantKey) throws Exception {
		SpotLiveEngine.SecretKey = variantKey;
		SpotLiveEngine.instance = null;
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		final SpotliveTabBarRootActivity shell = (SpotliveTabBarRootActivity) Robolectric
				.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
						launcher)
				.setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shell.getTabHost().getCurrentView() != null;
			}
		});
		settle();
		return shell;
	}
}
