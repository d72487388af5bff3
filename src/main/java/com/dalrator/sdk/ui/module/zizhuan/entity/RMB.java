package com.dalrator.sdk.ui.module.zizhuan.entity;

/**
 * The RMB part of the user's balance ("balance.RMB" of urlGetMyPlan's data).
 */
public class RMB {
	public double credit;
}
