package com.dalrator.sdk.ui.module.rate.products;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;

/**
 * One product's rating while it is being written: the score of the bar, the text and up to three
 * photo paths.
 */
public class ProductRate {
	public MerchantsProduct product;
	public float rateSocre;
	public String rateContent;
	public String imgUrl_1;
	public String imgUrl_2;
	public String imgUrl_3;
}
