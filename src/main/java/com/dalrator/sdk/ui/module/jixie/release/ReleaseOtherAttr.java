package com.dalrator.sdk.ui.module.jixie.release;

/**
 * One property of a posted ad, sent in the product's registry under its key (P_JIA_GE, P_REGION,
 * ...) and read back with MerchantsProduct.getValueOtherAttr(key).
 */
public class ReleaseOtherAttr {
	public String key;
	public String value;

	public ReleaseOtherAttr(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
