// Stand-in for the AMap navigation SDK (com.amap.api.navi.AMapNavi): one navigator per process
// that takes the navigation the code starts and keeps its mode; it guides nobody.
package com.amap.api.navi;

import android.content.Context;

public class AMapNavi {
	/** Route strategy: avoid congestion. */
	public static final int DrivingAvoidCongestion = 4;

	private static AMapNavi instance;
	private int naviMode = -1;

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) instance = new AMapNavi();
		return instance;
	}

	public boolean startNavi(int mode) {
		naviMode = mode;
		return true;
	}

	/** The mode of the last startNavi, -1 before any. */
	public int getNaviMode() {
		return naviMode;
	}
}
