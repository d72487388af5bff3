// Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory). WeChat counts as
// installed only when the setting dalrator.wechat.installed is "true". A share request is then
// taken and shown as WeChat got it (wechat: friend|moments, the message's title, description and
// web page URL); a payment request is taken only once a test has called setPaid(true), so a payment
// stays unpaid otherwise.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	private static boolean paid;

	/** For tests only: let WeChat payments go through. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return isWXAppInstalled();
			}

			public boolean isWXAppInstalled() {
				return Boolean.getBoolean("dalrator.wechat.installed");
			}

			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			public boolean sendReq(BaseReq req) {
				if (isWXAppInstalled() && req instanceof SendMessageToWX.Req) {
					SendMessageToWX.Req share = (SendMessageToWX.Req) req;
					System.out.println(("wechat: " + (share.scene == SendMessageToWX.Req.WXSceneTimeline ? "moments" : "friend")
							+ " title=" + share.message.title + " description=" + share.message.description
							+ " url=" + share.message.mediaObject.webpageUrl).replace("\n", "\\n"));
				}
				return isWXAppInstalled() && (!(req instanceof PayReq) || paid);
			}
		};
	}
}
