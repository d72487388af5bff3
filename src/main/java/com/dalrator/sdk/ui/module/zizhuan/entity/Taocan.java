package com.dalrator.sdk.ui.module.zizhuan.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The data of urlGetMyPlan: {"balance": {"RMB": {"credit": n}}, "myPlan": [MyPlan...]}.
 */
public class Taocan {
	public Balance balance;
	public List<MyPlan> myPlan;

	public static class Balance {
		public RMB RMB;
	}

	/**
	 * The membership plan (planType 100), null when the user holds none.
	 */
	@JSONField(serialize = false)
	public MyPlan getMyPlan() {
		if (myPlan != null) {
			for (MyPlan plan : myPlan) {
				if (plan != null && plan.planType == MyPlan.planType_huiyuan) {
					return plan;
				}
			}
		}
		return null;
	}
}
