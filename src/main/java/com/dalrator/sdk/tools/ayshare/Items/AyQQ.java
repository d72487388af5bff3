/*
 * Shares to QQ, either to Qzone or to a QQ friend. The share_where value given to the constructor
 * picks the target and also fixes the label, icon and platform tag. showSendUi builds the share
 * from an Item looked up by id, while shareTo builds it from a ShareBody. Both stop with a toast
 * when the QQ client is missing, then pass a Bundle to the Tencent object. Results come back
 * through ShareListener, which shows a toast.
 */
package com.dalrator.sdk.tools.ayshare.Items;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.ayshare.ShareListener;
import com.dalrator.sdk.tools.ayshare.interfaces.AyShareItemFunctionInterface;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class AyQQ extends DalratorShare implements AyShareItemFunctionInterface {
	public static final int share_kongjian=0;
	public static final int share_haoyou=1;
	private ShareListener shareListener;
	private int share_where = share_haoyou;
	private String name ;
	private Bitmap bm;
	Tencent mTencent;
	/**
	 * A share_where other than the two constants leaves name and bm null, and getPlatform then
	 * returns null.
	 */
	public AyQQ(Context context,int share_where,Tencent mTencent){
		this.context = context;
		this.share_where = share_where;
		this.mTencent=mTencent;
		switch(this.share_where){
		case share_kongjian:
			this.name = "QQ空间";
			this.bm = AppConfig.loadBitmap(context, ResourceIndexer.getResourceId("R.drawable.logo_qzone"));
			break;
		case share_haoyou:
			this.name = "QQ好友";
			this.bm = AppConfig.loadBitmap(context, ResourceIndexer.getResourceId("R.drawable.logo_qq"));
			break;
		}
	}
	
	/**
	 * Only shareTo uses this listener; showSendUi always creates its own.
	 */
	public void setShareListener(ShareListener shareListener) {
		this.shareListener = shareListener;
	}

	@Override
	public void showSendUi(Context context, Long itemId, Long subId) {
		if(!isQQClientAvailable(context)){
			MousekeTools.showToast("请安装QQ客户端", context);
			return ;
		}
		Item item = MousekeTools.getItemFromItemId(itemId, subId);
		String shareUrl="";
		if(item!=null){
			String desc_url = item.getDesc_url();
			if(desc_url!=null&&!"".equals(desc_url)){
				String tempUrl = AppConfig.host;
				String url = tempUrl.replace("https://mob", "http://my") + desc_url;
				shareUrl = url;
			}else{
				shareUrl = getDefaultShareUrl(null);
			}
		}else{
			shareUrl = getDefaultShareUrl(null);
		}
		String title ="";
		String summary="";
		if(item!=null){
			title = item.getTitle();
		}
		if(TextUtils.isEmpty(title)){
			title = MousekeTools.getTextFromResId(context, ResourceIndexer.getResourceId("R.string.sanjinxing_app_name"));
		}
		// The summary is filled only when AppConfig.showDescription is set: first from the item's
		// subtitle, then from the inherited description. Otherwise it stays empty.
		if(AppConfig.showDescription){
			if(item!=null){
				summary = item.getSubtitle();
			}
			if(TextUtils.isEmpty(summary)){
				summary = description;
			}
		}
		String logoPath = saveLogo2Local(context);
		Bundle params = null;
		// Qzone takes a list of image URLs under imageUrl. A QQ friend share takes one local path
		// under imageLocalUrl plus the app name. Both use the saved logo, and this method makes a
		// new ShareListener on each call.
		switch(share_where){
		case share_kongjian:
			ArrayList<String> imgUrlList = new ArrayList<String>();
			imgUrlList.add(logoPath);
			params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", title);
			params.putString("summary", summary);
			params.putString("targetUrl", shareUrl);
			params.putStringArrayList("imageUrl", imgUrlList);
			mTencent.shareToQzone((Activity) context, params,
					new ShareListener(context));
			break;
		case share_haoyou:
			params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", title);
			params.putString("summary", summary);
			params.putString("targetUrl", shareUrl);
			params.putString("imageLocalUrl",logoPath);
			params.putString("appName", context.getResources().getString(ResourceIndexer.getResourceId("R.string.sanjinxing_app_name")));
			mTencent.shareToQQ((Activity)context, params, new ShareListener(context));
			break;
		}
	
	}

	@Override
	public void shareTo(Context context, ShareBody shareBody) {
		if(!isQQClientAvailable(context)){
			MousekeTools.showToast("请安装QQ客户端", context);
			return ;
		}
		this.shareBody = shareBody;
		// 分享链接
		String shareUrl = "";
		if (shareBody.shareUrl != null && !shareBody.shareUrl.equals("")) {
			shareUrl = shareBody.shareUrl;
		} else {
			shareUrl = getDefaultShareUrl(null);
		}
		// 分享title
		String title = "";
		if (shareBody.badgeTitle != null && !shareBody.badgeTitle.equals("")) {
			title = shareBody.badgeTitle;
		} else {
			title = MousekeTools.getTextFromResId(context, ResourceIndexer.getResourceId("R.string.sanjinxing_app_name"));
		}
		if(TextUtils.isEmpty(title)){
			title = MousekeTools.getTextFromResId(context, ResourceIndexer.getResourceId("R.string.sanjinxing_app_name"));
		}
		String imgUrl = getShareImgPath(shareBody, context);
		String description = "";
		if (shareBody.badgeDescription != null) {
			description = shareBody.badgeDescription;
		}
		Bundle params = null;
		// An empty or missing badgeDescription falls back to the inherited description field.
		if(TextUtils.isEmpty(description)){
			description = this.description;
		}
		switch(share_where){
		case share_kongjian:
			// Only the Qzone path blanks the summary when showDescription is off; the QQ friend
			// path keeps it.
			if(!AppConfig.showDescription){
				//不显示为空
				description = "";
			}
			ArrayList<String> imgUrlList = new ArrayList<String>();
			imgUrlList.add(imgUrl);
			params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", title);
			params.putString("summary", description);
			params.putString("targetUrl", shareUrl);
			params.putStringArrayList("imageUrl", imgUrlList);
			// The listener is created once and then kept. A listener set through setShareListener,
			// with any OnCompleteListener on it, is reused for every later shareTo call.
			if(shareListener==null){
				shareListener = new ShareListener(context);
			}
			mTencent.shareToQzone((Activity) context, params,
					shareListener);
			break;
		case share_haoyou:
			params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", title);
			params.putString("summary", description);
			params.putString("targetUrl", shareUrl);
			params.putString("imageLocalUrl",imgUrl);
			params.putString("appName", context.getResources().getString(ResourceIndexer.getResourceId("R.string.sanjinxing_app_name")));
			if(shareListener==null){
				shareListener = new ShareListener(context);
			}	
			mTencent.shareToQQ((Activity)context, params,shareListener);
			break;
		}
	
		// Runs as soon as the Tencent call returns, whatever the user later does in QQ. It also
		// runs when share_where matches neither case.
		sendShareCallBackRequest(shareBody, context);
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
	 * Maps the target to the tag "qqtm" for Qzone or "qqchat" for a friend; any other value gives
	 * null.
	 */
	@Override
	public String getPlatform() {
		String share_where = null;
		
		switch(this.share_where){
		case share_kongjian:
			share_where = "qqtm";
			break;
		case share_haoyou:
			share_where = "qqchat";
			break;
		}
		
		return share_where;
	}
}
