/*
 * Builds 300 ms vertical slides measured in parent heights, so a bottom panel moves in from below
 * the parent or out below it.
 */
package com.dalrator.sdk.tools;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides of a panel that sits at the bottom of its parent.
 */
public class AnimationTools {

	private static final long DURATION = 300;

	public static Animation inFromBottomAnimation() {
		return slide(1.0f, 0.0f);
	}

	public static Animation outToBottomAnimation() {
		return slide(0.0f, 1.0f);
	}

	private static Animation slide(float fromY, float toY) {
		// With RELATIVE_TO_PARENT, a Y of 1.0 is one full parent height down. No fillAfter is set,
		// so the view returns to its layout position when the slide ends.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, fromY,
				Animation.RELATIVE_TO_PARENT, toY);
		animation.setDuration(DURATION);
		return animation;
	}
}
