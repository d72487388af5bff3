package com.dalrator.apps.main;

/**
 * The shell's own colours (tab bar and the guide's button), taken from the palette by init,
 * which the shell runs at start and after a switch to another app.
 */
public class ThemeConfig {

	public static int mainColor;
	public static int textColor;
	/** The tab text of apps with a dark tab bar. */
	public static int altTextColor;

	public static void init() {
		mainColor = ThemeColors.themeColor;
		textColor = ThemeColors.textColor;
		altTextColor = ThemeColors.lightTextColor;
	}
}
