package com.dalrator.sdk.ui.module.clean;

/**
 * The cleaning-service order in progress: the pickup time the buyer chose, which
 * ShoppingPeople.getOrdersJsonInfo reads for the order and then clears.
 */
public class CleanOrder {
	public static String orderPickupTime = "";
}
