package com.dalrator.sdk.beans;

/**
 * Size in pixels an image is shown at.
 */
public class BitmapDisplaySize {
	private int width;
	private int height;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
