package com.dalrator.sdk.ui.module.lazyboss;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;

import java.util.List;

/**
 * The product rows of the Chucheng booth page: the same rows as LazyBossAttrProductAdapter, which
 * that page shows in details mode (a "+" adds one to the cart).
 */
public class LazyBossProductAdapter extends LazyBossAttrProductAdapter {

	public LazyBossProductAdapter(List<MerchantsProduct> data) {
		super(data);
	}
}
