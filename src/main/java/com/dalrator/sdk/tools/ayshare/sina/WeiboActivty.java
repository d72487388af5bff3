/*
 * An activity that shares content to Weibo and then closes. onCreate reads the launch extras,
 * creates shareWeiboApi and calls initSina, which registers an SSO callback whose onComplete saves
 * the token through AccessTokenKeeper and then reaches sina_Share through the SinaListener.
 * sina_Share builds the message from the ShareBody (initSendMultiMessage) or, when no body was
 * passed, from the item found by itemId and parentId (getTextObject). The share outcome arrives in
 * onResponse, which shows a toast, reports a success through DalratorShare when a ShareBody
 * exists, and finishes. onActivityResult must keep forwarding to mSsoHandler, or the SSO callback
 * never fires.
 */
package com.dalrator.sdk.tools.ayshare.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.ayshare.Items.DalratorShare;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.a_2;
import com.sina.weibo.sdk.api.share.c;
import com.sina.weibo.sdk.api.share.e;
import com.sina.weibo.sdk.api.share.f;
import com.sina.weibo.sdk.api.share.h;
import com.sina.weibo.sdk.api.share.l;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.j;

public class WeiboActivty extends DalratorActivity implements e.a_2 {
	/**
	 * Intent extra keys read by initIds: itemId and parentId must be put as long values and the
	 * share body as a JSON string of ShareBody.
	 */
	public static final String tag_itemId = "tag_itemId";
	public static final String tag_parentId = "tag_parentId";
	public static final String tag_shareBody = "tag_shareBody";
	/** 前台body */
	private ShareBody shareBody;

	/**
	 * Defaults to 0 when the extra is absent; used only on the item-based path, when shareBody is
	 * null.
	 */
	private long itemId;

	private long parentId;

	/** 微博微博分享接口实例 */
	private f shareWeiboApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initSina, because the share callback reads shareBody, itemId and
		// parentId.
		initIds();
		// 创建微博分享接口实例
		shareWeiboApi = l.a(this, "");

		shareWeiboApi.b();

		// Only when the activity is recreated is the current intent handed over again, with this
		// activity as the response receiver.
		if (savedInstanceState != null) {
			shareWeiboApi.a(getIntent(), this);
		}
		initSina(new SinaListener() {
			public void share2Sina() {
				sina_Share();
			}
		});
	}

	private void initIds() {
		mIntent = getIntent();
		itemId = mIntent.getLongExtra(tag_itemId, 0);
		parentId = mIntent.getLongExtra(tag_parentId, 0);
		// When this yields null, sina_Share falls back to item-based text and onResponse sends no
		// share callback request.
		shareBody = JSON.parseObject(
				mIntent.getStringExtra(tag_shareBody), ShareBody.class);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据
		shareWeiboApi.a(intent, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		if (mSsoHandler != null) {
			// Without this forwarding, none of onComplete, onCancel or onWeiboException in
			// initSina would run.
			mSsoHandler.a(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResponse(c baseResp) {
		// A value of 0 returns RESULT_OK with the launch intent and reports success, 1 only toasts
		// a cancel, and 2 appends the response's message text to the failure toast; any other
		// value shows nothing.
		switch (baseResp.b) {
			case 0:
				// 分享成功
				setResult(Activity.RESULT_OK, mIntent);
				Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
				if (shareBody != null)
					DalratorShare.sendShareCallBackRequest(shareBody, this);
				break;
			case 1:
				// 取消分享
				Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
				break;
			case 2:
				// 分享失败
				Toast.makeText(this, "分享失败" + baseResp.c, Toast.LENGTH_LONG)
						.show();
				break;
		}
		// Every outcome closes the activity, so a second share needs a fresh launch.
		finish();
	}

	/* 新浪分享 */

	private SsoHandler mSsoHandler;
	// 微博授权认证信息
	private com.sina.weibo.sdk.auth.a_2 mAuthInfo;

	private void initSina(final SinaListener sinaListener) {
		// When this check fails, a toast says no Weibo client is installed and the activity
		// finishes without sharing.
		if (shareWeiboApi.a()) {
			mAuthInfo = new com.sina.weibo.sdk.auth.a_2(this, "",
					"https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			// Create a new SsoHandler
			mSsoHandler = new SsoHandler(this, mAuthInfo);

			// The token is stored before share2Sina, so it persists even if sharing then fails;
			// cancel and error both finish without sharing.
			mSsoHandler.a(new com.sina.weibo.sdk.auth.c() {
				public void onComplete(Bundle values) {
					// Parse OAuth2.0 response parameters
					com.sina.weibo.sdk.auth.b token = com.sina.weibo.sdk.auth.b
							.a(values);
					AccessTokenKeeper.writeAccessToken(
							getApplicationContext(), token);
					sinaListener.share2Sina();
				}

				public void onCancel() {
					Toast.makeText(WeiboActivty.this, "取消分享", Toast.LENGTH_LONG).show();
					finish();
				}

				public void onWeiboException(WeiboException ex) {
					Toast.makeText(WeiboActivty.this, "分享失败" + ex.getMessage(),
							Toast.LENGTH_LONG).show();
					finish();
				}
			});
		} else {
			MousekeTools.showToast("没有安装新浪微博客户端", this);
			finish();
		}

	}

	private void sina_Share() {
		a_2 weibo_message = new a_2();
		// A passed ShareBody wins; otherwise plain text describing the item is sent.
		if (shareBody != null) {
			h sendMultiMessage = initSendMultiMessage(this, shareBody);
			shareWeiboApi.a(this, sendMultiMessage);
		} else {
			TextObject textObject = getTextObject(this, itemId, parentId);
			weibo_message.a = textObject;

			h multiMessage = new h();
			// The current epoch milliseconds, as a string, label this request.
			multiMessage.a = String.valueOf(System.currentTimeMillis());
			multiMessage.b = weibo_message;
			shareWeiboApi.a(this, multiMessage);
		}
	}

	/**
	 * Title is badgeTitle when set; if empty, the ZZT default title is used only when the URL
	 * holds both markers and every ZZT field on the way is non-null, otherwise the app name. A
	 * null badgeDescription becomes an empty message.
	 */
	public static h initSendMultiMessage(Activity activity,
			ShareBody shareBody) {
		// 无标题时，自赚收徒链接优先使用其默认分享标题，否则使用应用名
		String url = DalratorShare.getDefaultShareUrl(shareBody), title = TextUtils
				.isEmpty(shareBody.badgeTitle) ? (url
				.contains("http://my.shareapp.example/zapp")
				&& url.contains("/add-tudi")
				&& ZZT.specialDataDict != null
				&& ZZT.specialDataDict.defaltShareInfor != null
				&& ZZT.specialDataDict.defaltShareInfor.title != null ? ZZT.specialDataDict.defaltShareInfor.title
				: MousekeTools.getTextFromResId(activity, ResourceIndexer
						.getResourceId("R.string.sanjinxing_app_name")))
				: shareBody.badgeTitle, msg = shareBody.badgeDescription == null ? ""
				: shareBody.badgeDescription;
		a_2 weiboMessage = new a_2();
		TextObject textObject = new TextObject();
		textObject.g = title;
		textObject.e = msg;
		weiboMessage.a = textObject;

		WebpageObject webpageObject = new WebpageObject();
		webpageObject.a = url;
		webpageObject.c_3 = j.a();
		webpageObject.d = "";
		webpageObject.e = msg;
		Bitmap shareBitmap = DalratorShare.getShareImgBitmap(shareBody,
				activity);
		// The bitmap is compressed with the argument 32 and then set on both the webpage and image
		// objects; without a bitmap the message carries only the text object.
		if (shareBitmap != null) {
			shareBitmap = MousekeTools.compressImage(shareBitmap, 32);
			webpageObject.a(shareBitmap);
			webpageObject.g = msg;
			weiboMessage.c_3 = webpageObject;
			ImageObject imageObject = new ImageObject();
			imageObject.b(shareBitmap);
			weiboMessage.b = imageObject;
		}
		h sendMultiMessage = new h();
		sendMultiMessage.a = String.valueOf(System.currentTimeMillis());
		sendMultiMessage.b = weiboMessage;
		return sendMultiMessage;
	}

	/**
	 * Builds share text for an item, falling back to the default share URL and the app name.
	 */
	private TextObject getTextObject(Context context, Long itemId,
			Long parentId) {
		Item item = MousekeTools.getItemFromItemId(itemId, parentId);
		TextObject textObject = new TextObject();

		String url;
		// A non-empty desc_url is appended to AppConfig.host after its prefix is rewritten; for
		// example desc_url "/x/1" gives the rewritten host followed by "/x/1". A null item or an
		// empty desc_url uses the default share URL.
		if (item != null) {
			String desc_url = item.getDesc_url();
			if (desc_url == null || "".equals(desc_url))
				url = DalratorShare.getDefaultShareUrl(null);
			else
				url = AppConfig.host.replace("https://mob", "http://my")
						+ desc_url;
		} else {
			url = DalratorShare.getDefaultShareUrl(null);
		}

		// An empty item title falls back to the app name; the text is the title, two tabs, then
		// the URL.
		if (item != null) {
			String title = item.getTitle();
			if (title == null || title.equals("")) {
				title = MousekeTools
						.getTextFromResId(
								context,
								ResourceIndexer
										.getResourceId("R.string.sanjinxing_app_name"));
			}
			textObject.d = title;
			textObject.g = title + "\t\t" + url;
		} else {
			// Without an item, a fixed product description is used when currentAppIsWuliushijie is
			// true, otherwise the app name, each followed by two tabs and the URL.
			if (CurrentApp.currentAppIsWuliushijie()) {
				textObject.d = "货运之家";
				textObject.g = "货运之家，车主，货主，物流公司信息共享并支付平台! 体验好，定位准，有保障。"
						+ "\t\t" + url;
			} else {
				textObject.d = MousekeTools
						.getTextFromResId(
								context,
								ResourceIndexer
										.getResourceId("R.string.sanjinxing_app_name"));
				textObject.g = MousekeTools
						.getTextFromResId(
								context,
								ResourceIndexer
										.getResourceId("R.string.sanjinxing_app_name"))
						+ "\t\t" + url;
			}
		}

		return textObject;
	}

	/**
	 * Keeps initSina apart from what gets shared; onCreate binds it to sina_Share.
	 */
	interface SinaListener {
		void share2Sina();
	}
}
