package com.dalrator.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.DataEngine;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SyncDataListener;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * A user's moves the base class lacks: the way in from the start, taps on list rows and dialog
 * buttons, pull-to-refresh and load-more gestures.
 */
public final class Screens {

	private Screens() {
	}

	/**
	 * The root level synced as the start screen does, the first tab's screen opened, then the
	 * rows of the given titles tapped one screen after the other.
	 */
	public static Activity open(Context context, String... rows) throws Exception {
		final boolean[] done = { false };
		DataEngine.getDE().syncData(new AyTransaction(AppConfig.rootParentId, null, 0), context, true,
				new SyncDataListener() {
					public void syncComplete() {
						done[0] = true;
					}
				});
		AppTestCase.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		Item tab = MousekeTools.getAllItems(AppConfig.rootParentId).get(0);
		MousekeTools.displayNextUi(tab.getItemId(), tab.getParentId(), Integer.parseInt(tab.getType()), "",
				tab.getSpotLayout(), context);
		Activity screen = AppTestCase.startNext(context);
		for (String row : rows) {
			tapRow(screen, row);
			screen = AppTestCase.startNext(screen);
		}
		return screen;
	}

	/**
	 * Taps the view showing the text (or its nearest parent that takes taps); in a list row that
	 * takes no taps itself, the list's item click; a list is scrolled until the text shows.
	 */
	public static void tapRow(Activity activity, String text) throws Exception {
		tapIn(activity.getWindow().getDecorView(), text);
	}

	/** As tapRow, in the dialog shown last. */
	public static void tapInDialog(String text) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null)
			throw new AssertionError("no dialog");
		tapIn(dialog.getWindow().getDecorView(), text);
	}

	/** As tapRow, in the pop-up window shown last. */
	public static void tapInPopup(String text) throws Exception {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup == null || !popup.isShowing())
			throw new AssertionError("no pop-up window");
		tapIn(popup.getContentView(), text);
	}

	private static void tapIn(View root, String text) throws Exception {
		afterTheDoubleTapTime();
		View view = AppTestCase.find(root, text);
		AdapterView<?> list = first(root, AdapterView.class);
		for (int i = 0; view == null && list instanceof ListView && i < list.getCount(); i++) {
			((ListView) list).setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			view = AppTestCase.find(root, text);
		}
		if (view == null)
			throw new AssertionError("no \"" + text + "\" on screen:\n" + texts(root));
		while (!view.isClickable() && view.getParent() instanceof View
				&& !(view.getParent() instanceof AdapterView))
			view = (View) view.getParent();
		if (!view.isClickable() && view.getParent() instanceof AdapterView) {
			list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		AppTestCase.settle();
	}

	/**
	 * Pulls the list of a pull-to-refresh layout down from its top (refresh), or up from its end
	 * (load more).
	 */
	public static void pull(PullToRefreshLayout layout, boolean down) throws Exception {
		ListView list = (ListView) layout.findViewById(layout.getResources().getIdentifier(
				"personal_space_listview", "id", layout.getContext().getPackageName()));
		if (list != null) {
			list.setSelection(down ? 0 : list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x,
					y + (down ? 40 : -40) * i, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 21, MotionEvent.ACTION_UP, x,
				y + (down ? 800 : -800), 0));
		AppTestCase.settle();
	}

	/** The first view of the type in the tree, or null. */
	public static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Lets the double-tap time pass. The clock starts anew with each test while the time of the
	 * last tap stays from the test before, so that is forgotten first.
	 */
	private static void afterTheDoubleTapTime() {
		ReflectionHelpers.setStaticField(AvoidDoubleClick.class, "lastClickTime", 0L);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Taps the view, after the double-tap time. */
	public static void click(View view) throws Exception {
		afterTheDoubleTapTime();
		view.performClick();
		AppTestCase.settle();
	}

	/** The view of the id name under the root. */
	public static View byId(View root, String idName) {
		return root.findViewById(
				root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
	}

	/** The visible texts under the view, one a line. */
	public static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		String texts = view instanceof TextView && ((TextView) view).getText().length() > 0
				? ((TextView) view).getText() + "\n" : "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts += texts(((ViewGroup) view).getChildAt(i));
		return texts;
	}

	/**
	 * Waits, while the requests the screen started finish, until it shows the text (its lines, one
	 * after the other); fails with what it shows.
	 */
	public static void assertShows(final Activity screen, final String text) throws Exception {
		try {
			AppTestCase.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return AppTestCase.screen(screen).contains(text);
				}
			});
		} catch (AssertionError timedOut) {
			throw new AssertionError("no \"" + text + "\" on screen:\n" + AppTestCase.screen(screen));
		}
	}
}
