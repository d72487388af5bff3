package com.dalrator.sdk.pay.paymoduleitem;

/**
 * The small-amount payment setting that PayModuleItem.miniPay holds; nothing in the app sets or
 * reads it yet.
 */
public class MiniPay {
}
