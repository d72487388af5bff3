package com.dalrator.sdk.ui.module.suyun;

/**
 * One photo slot of a sign-up form: the slot's name, the path of the photo put in it (null while
 * empty) and whether the form needs it.
 */
public class AuditPhotoItem {
	public String iconPath;
	public String name;
	public boolean nameMustEnter;
}
