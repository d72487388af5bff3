package com.dalrator.apps.main;

/**
 * Build switches of the app.
 */
public class AppFlags {

	/** A release build: order rules use the device clock (see LazyBossOrderDetailsModule). */
	public static boolean isRelease = true;
	/** Charge the order total; when false every payment is 0.01. */
	public static boolean realPayment = true;
	/** Chat (OT) and its push login. */
	public static boolean useOtt = false;
	public static boolean useOttPush = false;
	public static boolean useRongyun = true;
	/** Switches the QR code app off for the storefront package. */
	public static boolean qrcodeDisabled = false;
	/** Whether the device registration carries its own subtype; when false it sends 0. */
	public static boolean subtypeEnabled = false;
	/** Post the phone's position to the backend. */
	public static boolean locationPostEnabled = true;
}
