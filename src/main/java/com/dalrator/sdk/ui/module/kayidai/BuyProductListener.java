package com.dalrator.sdk.ui.module.kayidai;

/**
 * Hears how a purchase through BasePay ends.
 */
public interface BuyProductListener {

    /** The payment was refused or cancelled. */
    void onPayFailed();

    /** The pay screen should refresh (e.g. after a wallet payment). */
    void onUpdateUiView();

    /** Paid: the order total and its order number. */
    void onSuccess(double orderTotal, String orderNumber);

    /** No order number could be had for the goods. */
    void onGetOrderNumberFailed(String msg);
}
