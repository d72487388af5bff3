package com.dalrator.sdk.ui.module.zizhuan.entity;

/**
 * A plan the backend sells (urlGetPlans / planListUrl, "data.plan"): a membership package or a
 * promotion package (type 200). asset names the product that describes it (it ends with the
 * product id); uiFrom is set by the plan list and tells the recharge screen where it was opened
 * from (M_Zizhuan_chongzhi.chongzhi_from_*).
 */
public class Plan {
	public static final int type_tuiguang = 200;

	public String asset;
	public String sku;
	public String name;
	public double price;
	public int type;
	public int uiFrom;

	/**
	 * A package bought by its sku; a plan without a sku is a plain top-up of its price.
	 */
	public boolean isTaocan() {
		return sku != null && !"".equals(sku);
	}
}
