package com.dalrator.sdk.beans.handler;

/**
 * What the backend says about an app (the app-info reply): how it is shown.
 * browserMode 1 shows the app as web pages (H5), 0 as native screens.
 */
public class ServerDataFromQrcode {
	public int browserMode;

	public boolean isH5App() {
		return browserMode == 1;
	}
}
