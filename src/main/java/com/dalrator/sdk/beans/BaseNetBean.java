package com.dalrator.sdk.beans;

/**
 * Common reply envelope: data (a JSON string), msg (text for the user) and kind.
 */
public class BaseNetBean {
	public String data;
	public String msg;
	public String kind;
}
