package com.dalrator.sdk.ui.module.zizhuan.income;

/**
 * The advertiser side of the income ("sponsoring"): balance and income of sponsorship awards,
 * and userProfileBalance / userProfileIncome of the money the user paid in.
 */
public class Sponsoring {
	public Overall overall;
	public Today today;

	public static class Overall {
		public double balance;
		public double userProfileBalance;
		public double income;
		public double userProfileIncome;
	}

	public static class Today {
		public double todayShare;
		public double todayFeePlan;
		public double todayCPM;
	}
}
