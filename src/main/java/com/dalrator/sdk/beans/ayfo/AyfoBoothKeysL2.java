package com.dalrator.sdk.beans.ayfo;

/**
 * Second-level filter entry: the title shown and the field/value it filters by.
 */
public class AyfoBoothKeysL2 {
	public String showTitle;
	public String actionField;
	public String actionValue;
}
