/*
 * Shares to WeChat either as a friend chat message or as a moments post, with the target fixed by
 * the constructor's where argument and read again by every share path. showSendUi sends a web-page
 * message for an Item looked up by id. shareTo takes a ShareBody and, depending on
 * CurrentApp.cAisZizhuan(), either sends a web-page message through the SDK handle (shareWebPage)
 * or starts WeChat's own share screens by Intent (shareByNativeWX); sendShareCallBackRequest runs
 * after either one. The SDK paths share the shareBm field for the thumbnail and encode it with
 * bmpToByteArray. The moments Intent path attaches an image merged with a QR code of the link and
 * saved to external storage.
 */
package com.dalrator.sdk.tools.ayshare.Items;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.BitmapTools;
import com.dalrator.sdk.tools.ZXingT;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.ayshare.interfaces.AyShareItemFunctionInterface;
import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class AyWeixin extends DalratorShare implements AyShareItemFunctionInterface {

	//flag 0 朋友圈
	public static final int share_pengyouquan = 0;
	//flag 1 好友
	public static final int share_haoyou = 1;

	/**
	 * Starts as share_haoyou but is always overwritten by the constructor; any value other than
	 * the two constants matches no case, leaving name, bm and the platform key null and no title
	 * or scene set.
	 */
	private int share_where = share_haoyou;

	/**
	 * Thumbnail shared by showSendUi and shareWebPage; each resets it before choosing a new one,
	 * so an earlier share's image is not carried over.
	 */
	Bitmap shareBm = null;

	private IWXAPI api;

	private String name;
	private Bitmap bm;

	public AyWeixin(Context context, int where) {
		share_where = where;
		// Sets the context field inherited from DalratorShare.
		this.context = context;
		switch (share_where) {
		case share_haoyou:
			name = "微信好友";
			bm = AppConfig.loadBitmap(context, ResourceIndexer.getResourceId("R.drawable.logo_wechat"));
			break;
		case share_pengyouquan:
			name = "微信朋友圈";
			bm = AppConfig.loadBitmap(context, ResourceIndexer.getResourceId("R.drawable.logo_wechatmoments"));
			break;
		}
		api = WXAPIFactory.createWXAPI(context, "");
	}

	/**
	 * Sends an Item looked up by uniId and appId as a web page through the SDK handle created in
	 * the constructor; the text layout and the scene both follow share_where.
	 */
	@Override
	public void showSendUi(Context context, Long uniId, Long appId) {
		if (!isWeixinAvilible(context)) {
			MousekeTools.showToast("请安装微信客户端", context);
			return;
		}
		Item item = MousekeTools.getItemFromItemId(uniId, appId);
		// When both ids equal AppConfig.defaultItemId, the looked-up Item is discarded, so the
		// default item shares the generic page, icon and text. The ids are compared by subtracting
		// their unboxed values, so null ids throw NullPointerException here.
		if (uniId.longValue() - appId.longValue() == 0 && uniId.longValue() - AppConfig.defaultItemId.longValue() == 0) {
			item = null;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		String url = null;
		if (item != null) {
			url = item.getDesc_url();
			if (url == null || "".equals(url)) {
				url = getDefaultShareUrl(null);
			} else {
				url = AppConfig.host.replace("https://mob", "http://my") + url;
			}
			webpage.webpageUrl = url;
			// The thumbnail comes from the web image cache keyed by uniId; a cache miss leaves it
			// null, and the app icon is loaded below, with thumbData omitted if that also fails.
			shareBm = SpotliveBitmap.webImageCache.getBitmapWithItemId(uniId);
		} else {
			url = getDefaultShareUrl(null);
			webpage.webpageUrl = url;
			shareBm = null;
		}
		WXMediaMessage msg = new WXMediaMessage(webpage);

		if (shareBm == null) {
			shareBm = AppConfig.loadBitmap(context, getAppIconRes());
		}
		if (shareBm != null) {
			msg.thumbData = bmpToByteArray(shareBm, false);
		}
		switch (share_where) {
		case share_haoyou:
			if (item != null) {
				String title = item.getTitle();
				msg.title = TextUtils.isEmpty(title) ? MousekeTools.getTextFromResId(context, ResourceIndexer.getResourceId("R.string.sanjinxing_app_name")) : title;
				String desc = item.getSubtitle();
				// An empty subtitle falls back to the inherited description field, and an empty
				// title to the app-name resource.
				msg.description = TextUtils.isEmpty(desc) ? description : desc;
			} else {
				msg.title = MousekeTools.getTextFromResId(context, ResourceIndexer.getResourceId("R.string.sanjinxing_app_name"));
				msg.description = description;
			}
			break;

		// Moments fills only msg.title, joining title and subtitle with a newline: title A and
		// subtitle B give A, newline, B. A whitespace-only title keeps just the subtitle, and with
		// both blank the title is empty.
		case share_pengyouquan:
			StringBuffer sf = new StringBuffer();
			if (item != null) {
				String title = item.getTitle();
				String desc = item.getSubtitle();
				if (title != null && title.trim().length() != 0) {
					sf.append(title);
					if (desc != null && desc.trim().length() != 0) {
						sf.append("\n" + desc);
					}
				} else {
					if (desc != null && desc.trim().length() != 0) {
						sf.append(desc);
					}
				}
				msg.title = sf.toString();
			} else {
				msg.title = description;
			}
			break;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		switch (share_where) {
		case share_haoyou:
			req.scene = SendMessageToWX.Req.WXSceneSession;
			break;

		case share_pengyouquan:
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			break;
		}

		api.sendReq(req);
	}

	/**
	 * sendShareCallBackRequest runs right after whichever path was chosen returns, whatever that
	 * path did.
	 */
	@Override
	public void shareTo(Context context, ShareBody shareBody) {
		if (!isWeixinAvilible(context)) {
			MousekeTools.showToast("请安装微信客户端", context);
			return;
		}
		if (CurrentApp.cAisZizhuan()) {
			shareByNativeWX(context, shareBody, share_where);
		} else {
			shareWebPage(context, shareBody, share_where);
		}
		sendShareCallBackRequest(shareBody, context);
	}

	private void shareWebPage(Context context, ShareBody shareBody, int where) {
		WXWebpageObject webpage = new WXWebpageObject();
		String url = null;
		String title = null;
		String desc = null;
		if (shareBody.shareUrl == null || shareBody.shareUrl.equals("")) {
			url = getDefaultShareUrl(null);
			webpage.webpageUrl = url;
		} else {
			url = shareBody.shareUrl;
			webpage.webpageUrl = shareBody.shareUrl;
		}

		if (shareBody.badgeTitle == null || shareBody.badgeTitle.equals("")) {
			title = MousekeTools.getTextFromResId(context, ResourceIndexer.getResourceId("R.string.sanjinxing_app_name"));
		} else {
			title = shareBody.badgeTitle;
		}
		if (shareBody.badgeDescription == null) {
			desc = "";
		} else {
			desc = shareBody.badgeDescription;
		}

		// Reset first; a null imageUrl or a cache miss ends with the app icon as the thumbnail.
		shareBm = null;
		if (shareBody.imageUrl != null) {
			shareBm = LoadImage.getImageFromAllCache(shareBody.imageUrl);
		}
		WXMediaMessage msg = new WXMediaMessage(webpage);

		if (shareBm == null) {
			shareBm = AppConfig.loadBitmap(context, getAppIconRes());
		}
		if (shareBm != null) {
			msg.thumbData = bmpToByteArray(shareBm, false);
		}

		if (TextUtils.isEmpty(title)) {
			title = MousekeTools.getTextFromResId(context, ResourceIndexer.getResourceId("R.string.sanjinxing_app_name"));
		}
		// A null badgeDescription was already turned into an empty string, so both cases fall back
		// to the inherited description.
		if (TextUtils.isEmpty(desc)) {
			desc = description;
		}

		// The description is cut to the inherited descMaxLength characters; with a limit of 3,
		// abcdef becomes abc.
		if (desc.length() > descMaxLength) {
			desc = desc.substring(0, descMaxLength);
		}
		switch (where) {
		case share_haoyou:
			msg.title = title;
			msg.description = desc;
			break;

		case share_pengyouquan:
			// With AppConfig.showDescription false, moments posts drop the description, while
			// friend messages always keep it.
			if (!AppConfig.showDescription) {
				desc = "";
			}
			int tlen = title.length();
			int dlen = desc.length();
			StringBuilder builder = new StringBuilder();
			// The description is appended only after a non-empty title, so an empty title leaves
			// msg.title empty even when a description exists.
			if (tlen > 0) {
				builder.append(title);
				if (dlen > 0) {
					builder.append("\n");
					builder.append(desc);
				}
			}
			msg.title = builder.toString();
			break;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		switch (where) {
		case share_haoyou:
			req.scene = SendMessageToWX.Req.WXSceneSession;
			break;

		case share_pengyouquan:
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			break;
		}

		api.sendReq(req);
	}

	/**
	 * Does not use the SDK handle; it opens WeChat's share screens by explicit component. The
	 * context must be an Activity, because the result is requested with DazibaoModule.WX_QUEST.
	 */
	private void shareByNativeWX(Context context, ShareBody shareBody, int where) {
		String url = "";
		String title = null;
		String desc = "";
		switch (where) {
		case share_haoyou:
			if (TextUtils.isEmpty(shareBody.shareUrl)) {
				url = getDefaultShareUrl(null);
			} else {
				url = shareBody.shareUrl;
			}
			break;

		case share_pengyouquan:
			// start2Share is called with scode and the weixintm key before the Intent is built.
			// The URL order is then shareUrl_weixin, shareUrl, default; friends skip
			// shareUrl_weixin.
			start2Share(context, shareBody.scode, "weixintm");
			if(!TextUtils.isEmpty(shareBody.shareUrl_weixin)){
				url = shareBody.shareUrl_weixin;
			} else if (TextUtils.isEmpty(shareBody.shareUrl)) {
				url = getDefaultShareUrl(null);
			} else {
				url = shareBody.shareUrl;
			}
			break;
		}

		if (shareBody.badgeTitle == null || shareBody.badgeTitle.equals("")) {
			title = MousekeTools.getTextFromResId(context, ResourceIndexer.getResourceId("R.string.sanjinxing_app_name"));
		} else {
			title = shareBody.badgeTitle;
		}

		if (shareBody.badgeDescription == null) {
			desc = "";
		} else {
			desc = shareBody.badgeDescription;
		}
		if (TextUtils.isEmpty(title)) {
			title = MousekeTools.getTextFromResId(context, ResourceIndexer.getResourceId("R.string.sanjinxing_app_name"));
		}
		if (TextUtils.isEmpty(desc)) {
			desc = description;
		}

		Intent intent = new Intent();
		switch (where) {
		case share_haoyou:
			intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, title + "   " + url);
			break;

		// The image source is the cached file for bigImageUrl, else the cached file for imageUrl,
		// else the logo saved by saveLogo2Local. It is then merged with a QR code of the chosen
		// URL.
		case share_pengyouquan:
			// 添加二维码
			File bitmapFile = (shareBody.bigImageUrl == null ? (shareBody.imageUrl == null ? new File(saveLogo2Local(context)) : new File(
					LoadImage.getImageCacheUrl(shareBody.imageUrl))) : new File(LoadImage.getImageCacheUrl(shareBody.bigImageUrl)));
			String path = mergeBitmap(context, bitmapFile, url);
			Uri uri = Uri.fromFile(new File(path));

			ArrayList<Uri> imageUris = new ArrayList<Uri>();
			imageUris.add(uri);

			// One Uri in a multiple-send list, aimed at the moments screen by class name; the
			// caption goes in the Kdescription extra as title, three spaces, then the URL.
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			intent.putExtra(Intent.EXTRA_STREAM, imageUris);
			intent.setType("image/*");
			intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");

			intent.putExtra("Kdescription", title + "   " + url);
			break;
		}
		((Activity) context).startActivityForResult(intent, DazibaoModule.WX_QUEST);
	}

	/** 合并bitmap **/
	private String mergeBitmap(Context context, File bitmapFile, String url) {
		// A file that fails to decode passes BitmapFactory's null on to BitmapTools.mergeBitmap.
		// The code bitmap is whatever ZXingT.generateQRCode returns for url at 50 by 50.
		Bitmap orginalBitmap = BitmapFactory.decodeFile(bitmapFile.getPath());
		Bitmap map = ZXingT.generateQRCode(url, 50, 50);
		Bitmap colseBitmap = BitmapTools.mergeBitmap(orginalBitmap, map);
		return saveBitmap(context, colseBitmap);
	}

	private String saveBitmap(Context context, Bitmap bitmap) {
		// Output goes to a zxing_image folder at the external storage root, created when missing.
		// The file name is fixed, so each call overwrites the previous image.
		File photoFile = new File(Environment.getExternalStorageDirectory(), "zxing_image");
		if (!photoFile.exists()) {
			photoFile.mkdir();
		}
		File file = new File(photoFile, "zxing_image.png");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			// Written as JPEG at quality 100; a write failure is only printed, and the path is
			// still returned.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The file is also copied into the MediaStore image collection, then a media-scan
			// broadcast is sent for a fixed directory URI.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), "zxing_image.png", null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file:///sdcard/namecard/")));
		return file.getPath();
	}

	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		int quality = 10;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// 按 32768 字节估算压缩质量，限制在 10 到 100 之间
		int estimated = (int) (32768.0 / (bmp.getRowBytes() * bmp.getHeight()) * 100.0);
		// The estimate is proportional to 32768 bytes over the bitmap size. A 100x100 ARGB_8888
		// bitmap (40000 bytes) gets quality 81, and a 64x64 one (16384 bytes) gets 200, capped
		// to 100. A bitmap of 0 bytes gives the largest int, capped to 100.
		if (estimated >= 10) {
			// Estimates below 10 keep the starting quality of 10: a 1000 by 1000 ARGB_8888 bitmap
			// (4,000,000 bytes) estimates 0 and is encoded at 10.
			quality = estimated;
		}
		if (quality > 100) {
			quality = 100;
		}
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
		// Recycling must follow compress; both callers here pass false, so the cached or loaded
		// bitmap stays usable afterwards.
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns the type followed by the current millisecond count, or just the digits for a null
	 * type.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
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
	 * weixintm is also the key passed to start2Share on the native moments path; any other
	 * share_where returns null.
	 */
	@Override
	public String getPlatform() {
		String platform = null;
		switch (share_where) {
		case share_haoyou:
			platform = "weixinchat";
			break;
		case share_pengyouquan:
			platform = "weixintm";
			break;
		}
		return platform;
	}

}
