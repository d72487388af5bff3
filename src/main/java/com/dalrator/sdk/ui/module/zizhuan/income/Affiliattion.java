package com.dalrator.sdk.ui.module.zizhuan.income;

/**
 * The forwarding side of the income ("affiliattion"): what shares and reads earned.
 */
public class Affiliattion {
	public Overall overall;
	public Today today;

	public static class Overall {
		public double balance;
		public double income;
	}

	public static class Today {
		public double todayCPM;
		public double todayShare;
	}
}
