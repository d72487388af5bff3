package com.dalrator.sdk.pay;

/**
 * Told by ControlNumberButton after its count changed: first the line, then the whole total.
 */
public interface ShopNumPriceInterface {
	void setItemTotalPrice();

	void setAllTotalPrice();
}
