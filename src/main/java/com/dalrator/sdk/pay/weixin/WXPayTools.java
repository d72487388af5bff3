/*
 * Starts a WeChat payment through the WeChat SDK and keeps the payment payload in preferences
 * under a tag the caller picks. payByWeiXin first requires the app to be installed and to support
 * the API. It stores the incoming info only if it parses as JSON with a "weixinPay" key. It then
 * reads back whatever is stored for the tag, so a call with empty info reuses the last saved
 * payload. getPayReqFromJson builds a PayReq from that payload and payWeixin sends it. Every
 * failure path shows the same dialog asking the user to resubmit the order.
 */
package com.dalrator.sdk.pay.weixin;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.view.AyDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayTools {
	/**
	 * 保存微信支付有关信息到本地
	 * 
	 * tag:标签
	 * 
	 * infoStr:支付信息
	 * 
	 * @param context
	 * @param tag
	 * @param infoStr
	 */
	private static void saveWXPayInfo(Context context ,String tag ,String infoStr){
		PreferenceUtil.init(context);//上下文初始化
		PreferenceUtil.commitString(tag, infoStr);
	}
	
	/**
	 * 从本地获取微信支付信息
	 * @param context
	 * @param tag
	 * @return
	 */
	private static String getWXPayInfo(Context context ,String tag){
		PreferenceUtil.init(context);//上下文初始化
		return PreferenceUtil.getString(tag, "");
	}
	
	
	/**
	 * 删除本地保存的微信支付信息
	 * @param context
	 * @param tag
	 */
	public static void deleteWXPayInfo(Context context ,String tag){
		PreferenceUtil.init(context);//上下文初始化
		// Writes an empty value instead of removing the key; a later payByWeiXin with no new info
		// then fails to parse it and shows the failure dialog.
		PreferenceUtil.commitString(tag, "");
	}

	

	/**
	 * 进行微信支付
	 */
	public static void payByWeiXin(Context context, String tag, String info) {
		//判断应用是否安装支持微信支付
		boolean isPaySupported = isWXAppInstalledAndSupported(context);
		if (!isPaySupported) 
		{
			MousekeTools.showToast("请下载微信客户端", context);
			return;
		}
		
		
		//判断info是否有微信支付信息,有则保存
		if (info != null && !"".equals(info)) {
			// Bad info is only logged, and the method still goes on with the previously stored
			// payload.
			try {
				JSONObject json = new JSONObject(info);
				if (json.has("weixinPay")) {//微信支付
					saveWXPayInfo(context ,tag ,info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		//从本地获取微信支付信息
		String localInfo = getWXPayInfo(context ,tag);
		try {
			// An empty or non-JSON stored value makes this constructor throw, which lands in the
			// catch and shows the failure dialog.
			JSONObject json = new JSONObject(localInfo);
			if (json.has("weixinPay")) {//微信支付
				String hasPay = json.getString("weixinPay");
				// payWeixin returns false both when the payload cannot be turned into a PayReq and
				// when sendReq refuses the request.
				if (!payWeixin(context,hasPay))
					AyDialog.showSimpleMsgOnlyOk(context, "支付失败,请您重新提交订单");
			} else {
				AyDialog.showSimpleMsgOnlyOk(context, "支付失败,请您重新提交订单");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AyDialog.showSimpleMsgOnlyOk(context, "支付失败,请您重新提交订单");
		}
	}

	/**
	 * 判断微信是否安装并支持微信支付API
	 * @param context
	 * @return
	 */
	private static boolean isWXAppInstalledAndSupported(Context context) 
	{
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp("");

		// Both checks must pass; an installed app whose version lacks the payment API is rejected
		// too.
		boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled()
				&& msgApi.isWXAppSupportAPI();

		return sIsWXAppInstalledAndSupported;
	}

	/**
	 * 微信支付(服务端返回具体参数调用)
	 */
	private static boolean payWeixin(Context context , String weixinPayParams) {
		PayReq req = getPayReqFromJson(weixinPayParams);
		if (req == null) {
			return false;
		}
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		// The app is registered with the appId taken from the payload before the request is sent.
		msgApi.registerApp(req.appId);
		return msgApi.sendReq(req);
	}

	private static PayReq getPayReqFromJson(String str) {
		
		if (!MousekeTools.isJsonString(str))
			return null;
		PayReq req = null;
		try {
			
			JSONObject json = new JSONObject(str);

			// Without "app_prepay_param" req stays null, so payWeixin returns false; with it, each
			// missing key leaves that PayReq field unset instead of failing.
			if (json.has("app_prepay_param")) {
				
				req = new PayReq();
				json = json.getJSONObject("app_prepay_param");
				if (json.has("appid")) {
					req.appId = json.getString("appid");
				}

				if (json.has("noncestr")) {
					req.nonceStr = json.getString("noncestr");
				}
				if (json.has("package")) {
					req.packageValue = json.getString("package");
				}

				if (json.has("partnerid")) {
					req.partnerId = json.getString("partnerid");
				}
				if (json.has("prepayid")) {
					req.prepayId = json.getString("prepayid");
				}
				if (json.has("sign")) {
					req.sign = json.getString("sign");
				}
				if (json.has("timestamp")) {
					req.timeStamp = json.getString("timestamp");
				}
			}

		} catch (JSONException e) {
			// Any JSON error, such as "app_prepay_param" not being an object, throws away the
			// partly filled request.
			e.printStackTrace();
			req = null;
		}
		
		return req;
	}

}
