/*
 * updateList builds the scroll view and its vertical column once. On each rebuild it stops the old
 * timers, empties the column and adds one hood per child of the current item, in the order
 * getAllItems returns them. touchSetTimers is static, so one list serves every instance.
 * clearTimers cancels and empties it both before a rebuild and in ayRecycle.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

import java.util.ArrayList;
import java.util.List;

/**
 * A theme page made of hoods, one per child item, chosen by the child's spotLayout: a countdown,
 * a forum's first page or the newest rent/sale products. Children of another layout are not shown.
 */
public class ThemeTouchSetModule extends SpotliveModule {

	public static final long hood_countdown = 1;
	public static final long hood_forum = 2;
	public static final long hood_new_release = 3;

	/** The running timers of the hoods shown; the page stops them when it closes. */
	public static List<TouchSetTimer> touchSetTimers;

	private LinearLayout hoodsLayout;
	private boolean built = false;

	public ThemeTouchSetModule(Context context) {
		super(context);
	}

	@Override
	public void updateList() {
		super.updateList();
		// After the first build, later calls return unless isUpdate reports new data, so the hoods
		// and their timers are not rebuilt on every refresh.
		if (built && !isUpdate())
			return;
		built = true;
		if (hoodsLayout == null) {
			ScrollView scrollView = new ScrollView(context);
			hoodsLayout = new LinearLayout(context);
			hoodsLayout.setOrientation(LinearLayout.VERTICAL);
			scrollView.addView(hoodsLayout);
			currentLayout.addView(scrollView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// The old hoods' timers are stopped before their views are removed, so they do not keep
		// running for views that are no longer shown.
		clearTimers();
		hoodsLayout.removeAllViews();
		for (Item child : MousekeTools.getAllItems(transaction.getTransactionId())) {
			TouchSetItemInterface hood = makeHood(child);
			if (hood == null)
				continue;
			// A height of 0 becomes WRAP_CONTENT; any other value, including height_warp, which is
			// WRAP_CONTENT itself, is used as given.
			int height = hood.getChildHeight();
			hoodsLayout.addView(hood.getView(child), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
							: height));
			// initView runs only after the view has been added to the column.
			hood.initView();
		}
	}

	private TouchSetItemInterface makeHood(Item child) {
		Long spotLayout = child.getSpotLayout();
		// A null spotLayout counts as 0, which matches no hood, so makeHood returns null and the
		// child is skipped.
		long layout = spotLayout == null ? 0 : spotLayout;
		if (layout == hood_countdown)
			return new CountdownHood(context);
		if (layout == hood_forum)
			return new ForumHood(context);
		if (layout == hood_new_release)
			return new JXNewReleaseHood(context);
		return null;
	}

	private static void clearTimers() {
		if (touchSetTimers == null)
			return;
		for (TouchSetTimer timer : touchSetTimers)
			timer.clear();
		touchSetTimers.clear();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		clearTimers();
	}
}
