package com.dalrator.sdk.beans;

import android.graphics.drawable.Drawable;

import com.dalrator.apps.main.ThemeConfig;

/**
 * The two icons of a bottom-bar tab (selected and not), their size and the text colour of the
 * selected tab.
 */
public class HomeTabBarDrawable {

	private Drawable select;
	private Drawable unselect;
	private int w;
	private int h;
	public int selectColor = ThemeConfig.mainColor;

	public Drawable getSelect() {
		return select;
	}

	public void setSelect(Drawable select) {
		this.select = select;
	}

	public Drawable getUnselect() {
		return unselect;
	}

	public void setUnselect(Drawable unselect) {
		this.unselect = unselect;
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}
}
