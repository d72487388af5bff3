package com.dalrator.sdk.ui.module.zizhuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.M_Mission_Details;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.testing.AppTestCase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The share-to-earn variant from its start: the launcher under the Zizhuan key (its settings and,
 * for a user logged in before, the user's plan are loaded there), the "自转" tab and its rows.
 */
@Config(shadows = ShadowMediaImages.class)
public abstract class ZizhuanTestCase extends AppTestCase {

	protected static final String KEY = "YOUR_APP_KEY_24";
	protected static final String WITH_PLAN = "13800002401";
	protected static final String WITHOUT_PLAN = "13800002402";

	protected SpotliveTabBarRootActivity shell;

	private String keyBefore;

	/** Each test starts anew: the last tap (its clock restarts) and what the screens keep statically. */
	@Before
	public void forgetStaticState() throws Exception {
		keyBefore = SpotLiveEngine.SecretKey;
		Field last = AvoidDoubleClick.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		leaveStaticState();
	}

	/** The variant's settings and key are not left to the tests that follow. */
	@After
	public void leaveStaticState() {
		if (keyBefore != null)
			SpotLiveEngine.SecretKey = keyBefore;
		ZZT.specialDataDict = null;
		M_Zizhuan_chongzhi.userChongzhiJustNow = false;
		M_Mission_Details.mission_modify_local = null;
	}

	/** Logs the user in, starts the app and opens the row of the "自转" tab. */
	protected Activity openFromTab(String phone, String row) throws Exception {
		SpotLiveEngine.SecretKey = KEY;
		login(phone, "123456");
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		shell = (SpotliveTabBarRootActivity) Robolectric
				.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shell.getTabHost().getCurrentView() != null && ZZT.specialDataDict != null;
			}
		});
		settle();
		tap(shell, "自转");
		tapRow(shell, row);
		return startNext(shell);
	}

	/** Opens the plan list from the start and taps the plan of the row (1 the first). */
	protected Activity openPlanPurchase(String phone, int row) throws Exception {
		Activity plans = openFromTab(phone, "开通会员");
		ListView list = (ListView) plans.findViewById(plans.getResources().getIdentifier("personal_space_listview", "id",
				plans.getPackageName()));
		list.getChildAt(row).performClick();
		return startNext(plans);
	}

	private static AdapterView<?> firstList(View view) {
		if (view instanceof AdapterView && view.isShown())
			return (AdapterView<?>) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdapterView<?> list = firstList(((ViewGroup) view).getChildAt(i));
				if (list != null)
					return list;
			}
		return null;
	}

	/** The message of the dialog shown last. */
	protected static String lastMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Taps the OK button of the dialog shown last. */
	protected static void confirm() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** A list of the backend's share-to-earn data ("stories", "orders" ...), as it holds it now. */
	protected List<JSONObject> held(String name) {
		return backend.getStore().seed.getJSONObject("zizhuan").getJSONArray(name).toJavaList(JSONObject.class);
	}

	/** The backend's user of the phone number. */
	protected JSONObject user(String phone) {
		return backend.getStore().userByPhone(phone);
	}

	/** Taps the text a moment after the last tap (a second tap within half a second is dropped). */
	protected static void press(Activity activity, String text) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(activity, text);
	}

	/** Taps the view of the id name a moment after the last tap. */
	protected static void click(Activity activity, String idName) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName())).performClick();
		settle();
	}

	/** Taps the row at the position of the screen's list, as a finger does. */
	protected static void tapItem(Activity activity, int position) throws Exception {
		AdapterView<?> rows = firstList(activity.getWindow().getDecorView());
		rows.performItemClick(rows.getChildAt(position - rows.getFirstVisiblePosition()), position,
				rows.getItemIdAtPosition(position));
		settle();
	}

	/** Taps the list row showing the text, as a finger on an AdapterView's row does. */
	protected static void tapRow(Activity activity, String text) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		View row = find(activity.getWindow().getDecorView(), text);
		AdapterView<?> rows = firstList(activity.getWindow().getDecorView());
		for (int i = 0; row == null && rows != null && i < rows.getCount(); i++) {
			rows.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			row = find(activity.getWindow().getDecorView(), text);
		}
		if (row == null)
			throw new AssertionError("no row \"" + text + "\" on screen:\n" + screen(activity));
		while (!(row.getParent() instanceof AdapterView))
			row = (View) row.getParent();
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}
}
