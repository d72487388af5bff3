// Stand-in for the AMap location SDK's client (com.amap.api.location.AMapLocationClient): a device
// that stays where the setting dalrator.location ("lat,lon[,province,city]", default
// "31.2304,121.4737,上海,上海市") puts it; without province and city it reports them empty.
// startLocation reports that fix once to the registered listener, on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private boolean started;

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		started = true;
		handler.post(new Runnable() {
			public void run() {
				if (started && listener != null) {
					String[] fix = (System.getProperty("dalrator.location", "31.2304,121.4737,上海,上海市") + ",,")
							.split(",", -1);
					listener.onLocationChanged(new AMapLocation(Double.parseDouble(fix[0].trim()),
							Double.parseDouble(fix[1].trim()), fix[2].trim(), fix[3].trim()));
				}
			}
		});
	}

	public void stopLocation() {
		started = false;
	}
}
