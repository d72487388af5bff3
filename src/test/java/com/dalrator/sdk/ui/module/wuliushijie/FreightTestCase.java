package com.dalrator.sdk.ui.module.wuliushijie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.VariantTabs;

import java.time.Duration;

/**
 * Base of the freight and ride-sharing tests: the moves AppTestCase lacks: a pause before a tap
 * (the app lets one tap through each half second), a tap on a view by its id (fields that show
 * only a hint), and a screen's result handed back to the screen that asked for it.
 */
public abstract class FreightTestCase extends AppTestCase {

	/** Lets the half second pass that the app waits between two taps. */
	protected static void pause() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	protected static void tapLater(Activity activity, String text) throws Exception {
		pause();
		tap(activity, text);
	}

	protected static void tapRowLater(Activity activity, String text) throws Exception {
		pause();
		VariantTabs.tapRow(activity, text);
	}

	protected static void click(Activity activity, String idName) throws Exception {
		pause();
		activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName())).performClick();
		settle();
	}

	/** Hands the result the finished child set back to the parent that started it. */
	protected static void back(Activity child, Activity parent) throws Exception {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	/** Picks a province and one of its cities in the city picker the parent opened. */
	protected static void pickCity(Activity parent, String province, String city) throws Exception {
		Activity picker = startNext(parent);
		VariantTabs.tapRow(picker, province);
		VariantTabs.tapRow(picker, city);
		back(picker, parent);
	}
}
