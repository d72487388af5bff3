package com.dalrator.sdk.ui.view.popwindow;

/**
 * One row of a FunctionPopWindow: the action code the screen switches on, an icon and a name.
 */
public class Function {
	public int action;
	public int imgRes;
	public String name;
}
