package com.dalrator.sdk.tools;

import android.os.SystemClock;

/**
 * Lets a tap through only when the last accepted tap is long enough ago.
 */
public class AvoidDoubleClick {

	private static final long DEFAULT_TIME = 500;

	private static long lastClickTime = 0;

	public static boolean clickAble() {
		return clickAbleByCustomTime(DEFAULT_TIME);
	}

	public static synchronized boolean clickAbleByCustomTime(long time) {
		long now = SystemClock.elapsedRealtime();
		if (lastClickTime != 0 && now - lastClickTime < time) {
			return false;
		}
		lastClickTime = now;
		return true;
	}
}
