package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

/**
 * Base of the product pages. The caller that opens one (MerchantsProduct.showProductDetails*)
 * hands the product, or only its id, over in the statics; the page takes them into tempProduct
 * and tempProductId and clears the statics.
 */
public abstract class BaseProductDetailsModule extends SpotliveModule {

	public static MerchantsProduct currentProduct;
	public static String currentProductId;

	protected MerchantsProduct tempProduct;
	protected String tempProductId;
	private boolean syncShareBoxData = true;

	public BaseProductDetailsModule(Context context) {
		super(context);
	}

	protected void syncShareBoxData(boolean sync) {
		syncShareBoxData = sync;
	}
}
