/*
 * Email entry for the share panel. The constructor loads the icon and label from resources looked
 * up by name through ResourceIndexer, and the getters pass them to the panel. Choosing the entry
 * opens another screen through MousekeTools rather than sharing directly.
 */
package com.dalrator.sdk.tools.ayshare.Items;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.ayshare.interfaces.AyShareItemFunctionInterface;

public class AyEmail extends DalratorShare implements AyShareItemFunctionInterface {

	Context context;
	Bitmap bm;
	String name;
	public AyEmail(Context context){
		this.context=context;
		this.bm = AppConfig.loadBitmap(context, ResourceIndexer.getResourceId("R.drawable.logo_email"));
		this.name = context.getResources().getString(ResourceIndexer.getResourceId("R.string.ayshare_email_name"));
	}
	
	/**
	 * Left empty, so sharing a ShareBody through this entry does nothing.
	 */
	@Override
	public void shareTo(Context context, ShareBody shareBody) {

	}
	@Override
	public void showSendUi(Context context, Long itemId, Long subId) {
		MousekeTools.displayNextUi(itemId, subId, 10020, null, 0L,
				SpotLiveEngine.userInfo, context);
	}
	@Override
	public Bitmap getBitmap() {
		return bm;
	}
	@Override
	public String getAyTitle() {
		return name;
	}
	/**
	 * Returns null, so this entry has no platform tag, unlike AyQQ.
	 */
	@Override
	public String getPlatform() {
		return null;
	}
}
