package com.dalrator.sdk.beans.handler;

/**
 * Device facts sent with the registration: the account mail and the device id.
 */
public class DeviceInformation {
	private String gmail;
	private String imei;

	public String getGmail() {
		return gmail;
	}

	public void setGmail(String gmail) {
		this.gmail = gmail;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
}
