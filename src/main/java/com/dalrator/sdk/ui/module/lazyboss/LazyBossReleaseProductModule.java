package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;

import com.dalrator.sdk.ui.module.chucheng.ChuchengReleaseProductModule;

/**
 * The Lanzhuanggui booth app's product page: releases a product of the user's booth, or changes or
 * deletes the one the product rows hand over in editProduct (the same form as the Chucheng booth
 * app's).
 */
public class LazyBossReleaseProductModule extends ChuchengReleaseProductModule {

	/** The type code the product rows open this page with. */
	public static final int TYPE_RELEASE_PRODUCT = 10331;

	/**
	 * When the last product change succeeded (epoch seconds); the product lists wait a few seconds
	 * after it before they load again.
	 */
	public static long modifySuccessTime;

	public LazyBossReleaseProductModule(Context context) {
		super(context);
	}
}
