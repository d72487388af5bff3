package com.dalrator.sdk.ui.module.zizhuan.entity;

/**
 * A plan the user holds ("myPlan" of urlGetMyPlan's data). planType 100 is the membership;
 * expiry is the end of the plan in seconds since 1970.
 */
public class MyPlan {
	public static final int planType_huiyuan = 100;

	public int planType;
	public String sku;
	public String name;
	public long expiry;

	/**
	 * Whole days left, counting a started day; 0 once the plan has ended.
	 */
	public int expiryDate() {
		long left = expiry - System.currentTimeMillis() / 1000;
		return left > 0 ? (int) ((left + 86399) / 86400) : 0;
	}

	public boolean canUse() {
		return expiryDate() > 0;
	}
}
