package com.dalrator.apps.main;

/**
 * The mode the backend gives this app at start.
 */
public class AppMode {

	/** True when the app shows web (H5) pages instead of native modules. */
	public static boolean isH5App = false;
}
