/*
 * A plain bean for one entry of the user's app-switch history, holding its key, name, description
 * and id, each read and written through its own getter and setter with no checks, so any of them
 * may stay null.
 */
package com.dalrator.sdk.beans;

/**
 * One app the user switched to: its key, name, description and id.
 */
public class SwitchAppHistory {
	private String appKey;
	private String name;
	private String description;
	private String appId;

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
