package com.dalrator.sdk.beans;

/**
 * What an image request asks for: the owner's id and sid, whether it is a native client
 * ("1"), the size and the kind of image (item, transition, avatar ...).
 */
public class PostImageState {
	private String id;
	private String sid;
	private String ayNative;
	private int size;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getAyNative() {
		return ayNative;
	}

	public void setAyNative(String ayNative) {
		this.ayNative = ayNative;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
