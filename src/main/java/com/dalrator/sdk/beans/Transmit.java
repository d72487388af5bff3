package com.dalrator.sdk.beans;

/**
 * Object handed to the next module (its getObject()), carrying a JSON string.
 */
public class Transmit {
	public String jsonString;
}
