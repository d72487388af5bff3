package com.dalrator.testing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.DataEngine;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SyncDataListener;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The moves of the variant screens' tests: a root tab of the variant opened as the shell opens it
 * (after the root level's sync), a list row, a sheet or dialog button tapped, a picture the
 * gallery hands back.
 */
public final class VariantTabs {

	private VariantTabs() {
	}

	/**
	 * Forgets the last accepted tap of AvoidDoubleClick: its static time outlives a test while
	 * Robolectric's clock starts again, which would refuse the next test's first taps.
	 */
	public static void forgetLastTap() throws Exception {
		java.lang.reflect.Field last = com.dalrator.sdk.tools.AvoidDoubleClick.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
	}

	/**
	 * Drops the app-wide broadcast listeners: the screens a test left open stay registered and
	 * would answer the next test's broadcasts (e.g. a location fix) against its backend.
	 */
	public static void forgetBroadcastListeners() throws Exception {
		java.lang.reflect.Field instance = com.dalrator.sdk.broadcast.ListenerManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Clears the static hand-offs a screen reads when it opens (a product, a booth, an ad or goods
	 * to edit), which an earlier test may have set and left.
	 */
	public static void forgetHandOffs() {
		com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule.currentProduct = null;
		com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule.currentProductId = null;
		com.dalrator.sdk.ui.module.base.merchants.BoothDetailsWithGridProductModule.currentBooth = null;
		com.dalrator.sdk.ui.module.base.merchants.BoothDetailsWithGridProductModule.boothId = null;
		com.dalrator.sdk.ui.module.SearchModule.selectItem = null;
		com.dalrator.sdk.ui.module.jixie.release.JXBaseReleaseModule.editProduct = null;
		com.dalrator.sdk.ui.module.miaomu.MMMerchantsDetailsModule.merchantsId = null;
		com.dalrator.sdk.ui.module.miaomu.MMReleaseGoodsModule.currentEditProduct = null;
		com.dalrator.sdk.ui.module.zhaohuoer.M_Zhaohuoer_Release_product.editProduct = null;
		com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductDetailsModule.currentProduct = null;
		com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductDetailsModule.currentMerchants = null;
		com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductDetailsModule.showBooth = true;
	}

	/** The user takes a second before the next tap (taps closer than AvoidDoubleClick allows are dropped). */
	public static void pause() {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** The screen below is shown again after the one above it closed: it pauses and resumes. */
	public static void backTo(Activity activity) throws Exception {
		for (String step : new String[] { "onPause", "onResume" }) {
			java.lang.reflect.Method method = Activity.class.getDeclaredMethod(step);
			method.setAccessible(true);
			method.invoke(activity);
		}
		AppTestCase.settle();
	}

	/** Starts the engine's location as the shell does at start, and lets the first fix arrive. */
	public static void startLocation(Context context) throws Exception {
		com.dalrator.sdk.engine.SpotLiveEngine.instance.start(context, "shell");
		com.dalrator.sdk.engine.SpotLiveEngine.instance.mountGpsAdapter(
				org.robolectric.Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get());
		AppTestCase.settle();
	}

	/** Syncs the root level (SpotLiveEngine.SecretKey picks the variant's tabs) and opens the tab. */
	public static Activity openTab(Context context, String title) throws Exception {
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
		for (Item tab : MousekeTools.getAllItems(AppConfig.rootParentId)) {
			if (title.equals(tab.getTitle())) {
				MousekeTools.displayNextUi(tab.getItemId(), tab.getParentId(), Integer.parseInt(tab.getType()), "",
						tab.getSpotLayout(), context);
				return AppTestCase.startNext(context);
			}
		}
		throw new AssertionError("no tab " + title);
	}

	/** Scrolls the screen's list to its last row. */
	public static void scrollToEnd(Activity activity) throws Exception {
		android.widget.AbsListView list = list(activity.getWindow().getDecorView());
		list.setSelection(list.getCount() - 1);
		AppTestCase.settle();
	}

	private static android.widget.AbsListView list(View view) {
		if (view instanceof android.widget.AbsListView && view.getVisibility() == View.VISIBLE)
			return (android.widget.AbsListView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				android.widget.AbsListView found = list(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the row of a list or grid that shows the text. */
	public static void tapRow(Activity activity, String text) throws Exception {
		View view = AppTestCase.find(activity.getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("no \"" + text + "\" on screen:\n" + AppTestCase.screen(activity));
		while (!(view.getParent() instanceof AdapterView))
			view = (View) view.getParent();
		AdapterView<?> list = (AdapterView<?>) view.getParent();
		int position = list.getPositionForView(view);
		list.performItemClick(view, position, list.getItemIdAtPosition(position));
		AppTestCase.settle();
	}

	/** Taps the button of the sheet or dialog shown last. */
	public static void tapInDialog(String text) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog == null ? null : AppTestCase.find(dialog.getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("no dialog button \"" + text + "\"");
		view.performClick();
		AppTestCase.settle();
	}

	/** The message of the alert shown last, "" when none is showing. */
	public static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing())
			return "";
		return String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
	}

	/** Presses OK on the alert shown last. */
	public static void pressAlertOk() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestCase.settle();
	}

	/** Answers the gallery pick the activity started last with the picture. */
	public static void pickFromGallery(Activity activity, String path) throws Exception {
		android.content.Intent pick = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		if (pick == null || !android.content.Intent.ACTION_PICK.equals(pick.getAction()))
			throw new AssertionError("no gallery pick was started: " + pick);
		org.robolectric.Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new android.content.Intent().setData(android.net.Uri.fromFile(new File(path))));
		AppTestCase.settle();
	}

	/** A small JPEG in the app's cache, as a gallery pick hands back. */
	public static String picture(Context context, String name) throws Exception {
		File file = new File(context.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		return file.getAbsolutePath();
	}
}
