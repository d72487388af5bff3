package com.dalrator.sdk.ui.module.suyun.order;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of an order submit (MakeProductOrderTask.getOrderSubmitItem builds it): the cart, the
 * addresses, the form options, the system config, the pay code, the wallet part, the comment and
 * the wallet PIN; oldOrder names the order a resubmit replaces.
 */
public class OrderSubmitItem {
	private SuyunOrderCart cart = new SuyunOrderCart();
	private List<SuyunSingleAddressInfo> addresses;
	private JSONObject options;
	private JSONObject sysconfig;
	private int paymentMode = -1;
	private String debitWallet;
	private String comment;
	private String walletPin;
	/** Serial number of the order this submit changes; null for a new order. */
	public String oldOrder;
	/** "yes": the wallet alone pays. */
	public String useOnlyWallet;

	public SuyunOrderCart getCart() {
		return cart;
	}

	public void setAddresses(List<SuyunSingleAddressInfo> addresses) {
		this.addresses = addresses;
	}

	public List<SuyunSingleAddressInfo> getAddresses() {
		return addresses;
	}

	public void setOptions(JSONObject options) {
		this.options = options;
	}

	public void setSysconfig(JSONObject sysconfig) {
		this.sysconfig = sysconfig;
	}

	public void setPaymentMode(int paymentMode) {
		this.paymentMode = paymentMode;
	}

	/** "yes": the wallet pays as much of the order as it can. */
	public void setDebitWallet(String debitWallet) {
		this.debitWallet = debitWallet;
	}

	public boolean hasDebitWallet() {
		return "yes".equals(debitWallet);
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setWalletPin(String walletPin) {
		this.walletPin = walletPin;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("cart", cart.toJson());
			json.put("addresses", SuyunSingleAddressInfo.getAddressJsonArray(addresses));
			json.put("options", options);
			json.put("sysconfig", sysconfig);
			json.put("paymentMode", paymentMode);
			json.put("debitWallet", debitWallet);
			json.put("useOnlyWallet", useOnlyWallet);
			json.put("comment", comment);
			json.put("walletPin", walletPin);
			json.put("oldOrder", oldOrder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
