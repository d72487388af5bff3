package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;

import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.zhaohuoer.M_Zhaohuoer_Release_product;

/**
 * The merchant's goods form (10093): posts a product to the user's booth, or edits the product
 * the manager list put in currentEditProduct.
 */
public class MMReleaseGoodsModule extends M_Zhaohuoer_Release_product {

	/** Set before opening to edit that product; read once. */
	public static MerchantsProduct currentEditProduct;

	public MMReleaseGoodsModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		if (currentEditProduct != null) {
			editProduct = currentEditProduct;
			currentEditProduct = null;
			Transmit transmit = new Transmit();
			transmit.jsonString = "{\"" + operationTag + "\":" + edit + "}";
			setObject(transmit);
		}
		super.setAndStart(transaction);
	}
}
