package com.dalrator.sdk.ui.module.miaomu;

/**
 * One entry of an MM_Kind; isSelect marks it checked in a multiple choice.
 */
public class MM_Tree {
	public String name;
	public boolean isSelect = false;
}
