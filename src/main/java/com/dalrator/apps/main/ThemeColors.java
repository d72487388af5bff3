package com.dalrator.apps.main;

import android.content.res.ColorStateList;
import android.content.res.Resources;

/**
 * The colour palette the screens paint with (ARGB), and the theme kinds.
 */
public class ThemeColors {

	/** Theme kinds: the default theme has a light title bar and dark icons. */
	public static final int DEFAULT_THEME = 0;
	/** Title bar kind: a solid colour bar (the other kind is transparent). */
	public static final int SOLID_TITLE = 1;

	public static int themeColor = 0xFF1E88E5;
	public static int secondaryColor = 0xFF1565C0;
	public static int accentColor = 0xFFFF8F00;
	/** Prices and other figures that must stand out. */
	public static int highlightColor = 0xFFE53935;

	public static int textColor = 0xFF333333;
	public static int contentTextColor = 0xFF444444;
	public static int infoTextColor = 0xFF555555;
	public static int subTextColor = 0xFF666666;
	public static int secondaryTextColor = 0xFF777777;
	public static int descTextColor = 0xFF888888;
	public static int hintTextColor = 0xFF9E9E9E;
	public static int oldPriceTextColor = 0xFFAAAAAA;
	public static int lightTextColor = 0xFFFFFFFF;
	public static int linkTextColor = 0xFF0277BD;
	public static int selectedTextColor = 0xFF1E88E5;
	public static int unselectedTextColor = 0xFF757575;
	public static int bottomBarTextColor = 0xFF424242;

	public static int backgroundColor = 0xFFFFFFFF;
	public static int themeBackgroundColor = 0xFFE3F2FD;
	public static int itemBackgroundColor = 0xFFFAFAFA;
	public static int inputBackgroundColor = 0xFFF5F5F5;
	public static int toolsBackgroundColor = 0xFFF0F0F0;
	public static int singleListBackgroundColor = 0xFFF5F5F5;
	public static int multiListBackgroundColor = 0xFFFFFFFF;
	public static int topBackgroundColor = 0xFFFFAB91;
	public static int bestBackgroundColor = 0xFFFFE082;
	public static int dividerColor = 0xFFE0E0E0;
	public static int borderColor = 0xFFBDBDBD;
	public static int indicatorColor = 0xFF1E88E5;

	/** The title bar; its text is dark, so a title text also reads on white. */
	public static int titleBackgroundColor = 0xFF42A5F5;
	public static int titleTextColor = 0xFF212121;
	/** Title bars of some variants, with light text. */
	public static int kuaigouTitleColor = 0xFFD32F2F;
	public static int yangcheTitleColor = 0xFF388E3C;
	public static int alternateTitleColor = 0xFF6A1B9A;

	public static int buttonNormalColor = 0xFF1E88E5;
	public static int buttonPressedColor = 0xFF1565C0;
	public static int buttonTextColor = 0xFFFFFFFF;
	public static int buttonBorderColor = 0xFF1565C0;
	public static int btnPressedTextColor = 0xFFE0E0E0;
	public static int btnTitleColor = 0xFF26A69A;
	public static int btnLayoutColor = 0xFF00897B;
	public static int specialBtnNormalColor = 0xFFFF7043;
	public static int specialBtnPressedColor = 0xFFE64A19;
	public static int specialBtnTextColor = 0xFFFFFFFF;
	public static int specialBtnBorderColor = 0xFFBF360C;
	public static int specialBtnTitleColor = 0xFFFF7043;
	public static int specialBtnLayoutColor = 0xFFFFFFFF;
	public static int deleteBtnColor = 0xFFE53935;
	public static int COLOR_DISABLED = 0xFFBDBDBD;

	public static int countdownColor = 0xFFE53935;
	public static int startColor = 0xFF43A047;
	public static int stopColor = 0xFFE53935;

	/**
	 * Tab label colours: a selected label takes the theme colour when themed, else stays plain.
	 */
	public static ColorStateList getTabTextColors(boolean themed) {
		return new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { themed ? themeColor : textColor, textColor });
	}

	/** The height of a tab's underline, in pixels. */
	public static int getLineHeight() {
		return (int) (2 * Resources.getSystem().getDisplayMetrics().density);
	}
}
