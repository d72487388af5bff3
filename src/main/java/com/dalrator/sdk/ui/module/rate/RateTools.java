package com.dalrator.sdk.ui.module.rate;

import android.content.Context;

import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ui.module.rate.products.RateProductsModule;

import java.util.List;

/**
 * Opens the rating screens: the ratings of a booth, a product or a user, with the form to rate it
 * when canRate is true, and the form that rates each product of an order.
 */
public class RateTools {
	/** Type codes of RateWithImageModule and RateProductsModule. */
	private static final int TYPE_RATE_WITH_IMAGE = 10290;
	private static final int TYPE_RATE_PRODUCTS = 10291;

	public static void evaluation(Context context, Merchants booth) {
		evaluation(context, booth, true, null);
	}

	public static void evaluation(Context context, Merchants booth, boolean canRate,
			RateWithImageModule.AfterRateListener listener) {
		showRateUi(context, RateWithImageModule.TYPE_BOOTH, booth.getId(), canRate, null, listener);
	}

	public static void evaluation(Context context, MerchantsProduct product) {
		showRateUi(context, RateWithImageModule.TYPE_PRODUCT, "" + product.getId(), true, null, null);
	}

	public static void evaluation(Context context, UserInfo user, boolean canRate) {
		evaluation(context, user, canRate, null, null);
	}

	public static void evaluation(Context context, UserInfo user, boolean canRate, String orderSerialNumber,
			RateWithImageModule.AfterRateListener listener) {
		showRateUi(context, RateWithImageModule.TYPE_USER, user.getId(), canRate, orderSerialNumber, listener);
	}

	/**
	 * Rates each product of the order orderNumber on one screen.
	 */
	public static void rateProducts(Context context, List<MerchantsProduct> products, String orderNumber) {
		RateProductsModule.products = products;
		RateProductsModule.orderNumber = orderNumber;
		MousekeTools.displayNextUi(TYPE_RATE_PRODUCTS, context);
	}

	private static void showRateUi(Context context, int type, String id, boolean canRate, String orderNumber,
			RateWithImageModule.AfterRateListener listener) {
		RateWithImageModule.rateType = type;
		RateWithImageModule.rateId = id;
		RateWithImageModule.canRate = canRate;
		RateWithImageModule.orderNumber = orderNumber;
		RateWithImageModule.afterRateListener = listener;
		MousekeTools.displayNextUi(TYPE_RATE_WITH_IMAGE, context);
	}
}
