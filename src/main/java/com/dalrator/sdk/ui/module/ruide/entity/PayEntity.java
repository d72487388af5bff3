package com.dalrator.sdk.ui.module.ruide.entity;

/**
 * One pay way row of the pay-way screen: its name, icon, the way code BasePay takes ("8601"
 * Alipay, "8602" UnionPay, "8603" WeChat) and whether it is the chosen one.
 */
public class PayEntity {
	public boolean isSelect;
	public String payName;
	public int resId;
	public String payWay;
}
