package com.dalrator.sdk.ui.module.userinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.testing.AppTestCase;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The user's moves the user centre's tests need beyond AppTestCase: taps that are not taken for
 * double taps, list rows, the dialogs' buttons and messages.
 */
public abstract class UserTestCase extends AppTestCase {

	/**
	 * The clock starts again in each test, while the time of the last tap stays: a tap of an
	 * earlier test would make this test's taps look like double taps.
	 */
	@Before
	@After
	public void forgetTheLastTap() throws Exception {
		Field last = AvoidDoubleClick.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		UserInfoModule.isLogining = false;
	}

	/** Lets time pass, so the next tap is not dropped as a double tap. */
	protected static void pause() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	protected static void tapAfterPause(Activity activity, String text) throws Exception {
		pause();
		tap(activity, text);
	}

	protected static void tapRow(Activity activity, String text) throws Exception {
		pause();
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("no row \"" + text + "\" on screen:\n" + screen(activity));
		while (!(view.getParent() instanceof AdapterView))
			view = (View) view.getParent();
		AdapterView<?> list = (AdapterView<?>) view.getParent();
		int position = list.getPositionForView(view);
		list.performItemClick(view, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** The message of the alert showing last, or null. */
	protected static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Presses the alert's OK ("确定"). */
	protected static void confirm() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Taps a button of the dialog showing last (an action sheet). */
	protected static void tapInDialog(String text) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = find(dialog.getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("no \"" + text + "\" in the dialog");
		view.performClick();
		settle();
	}
}
