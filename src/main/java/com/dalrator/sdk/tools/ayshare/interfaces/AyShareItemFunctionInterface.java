package com.dalrator.sdk.tools.ayshare.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalrator.sdk.tools.ayshare.ShareBody;

/**
 * One entry of the share screen: its icon, its name, its platform key, and the two ways of sharing
 * (a prepared share body, or the page of an item).
 */
public interface AyShareItemFunctionInterface {

	void shareTo(Context context, ShareBody shareBody);

	void showSendUi(Context context, Long itemId, Long parentId);

	Bitmap getBitmap();

	String getAyTitle();

	String getPlatform();
}
