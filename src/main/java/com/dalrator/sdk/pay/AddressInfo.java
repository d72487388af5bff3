package com.dalrator.sdk.pay;

/**
 * A delivery address of the buyer, kept by ShoppingPeople in the preferences under
 * "pay_address". timeTag identifies an entry; defaultAddress marks the one checkout uses.
 */
public class AddressInfo {
	public String username;
	public String address;
	public String phone;
	public String timeTag;
	public String buyerIDNumber;
	public boolean defaultAddress;
}
