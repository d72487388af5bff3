package com.dalrator.sdk.tools.ayshare.Items;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.broadcast.ListenerManager;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the share entries (AyWeixin, AyQQ, AySina, AySMS, AyEmail): what they share when the body
 * leaves a part empty (the app page, the app logo, a default description), and the share callback.
 */
public class DalratorShare {

	/** Longest description a share carries. */
	public static int descMaxLength = 100;

	/** The app page shared when nothing else is given. */
	public static final String defaultShareUrl = "http://my.sharehub.example/zapp/app";

	/** The page an invitation code is shared under. */
	public static final String inviteShareUrl = "http://my.shareapp.example/zapp/add-tudi?code=";

	protected Context context;
	protected ShareBody shareBody;
	/** Description used when the body or the item has none. */
	protected String description = defaultDescription();

	private static String defaultDescription() {
		Context app = CrashApplication.getInstance();
		return app == null ? "" : MousekeTools.getTextFromResId(app, "share_default_description");
	}

	/**
	 * The body's own share URL, or the app page when there is no body or it has no URL.
	 */
	public static String getDefaultShareUrl(ShareBody shareBody) {
		if (shareBody != null && !TextUtils.isEmpty(shareBody.shareUrl)) {
			return shareBody.shareUrl;
		}
		return defaultShareUrl;
	}

	/**
	 * The share URL of an invitation code.
	 */
	public static String initShareUrl(String code) {
		return inviteShareUrl + code;
	}

	public static int getAppIconRes() {
		return ResourceIndexer.getResourceId("R.drawable.icon");
	}

	/**
	 * A local file of the body's image: the cached copy of imageUrl, else the app logo.
	 */
	public static String getShareImgPath(ShareBody shareBody, Context context) {
		if (shareBody != null && !TextUtils.isEmpty(shareBody.imageUrl)) {
			return LoadImage.getImageCacheUrl(shareBody.imageUrl);
		}
		return saveLogo2Local(context);
	}

	/**
	 * The body's image from the caches, else the app logo.
	 */
	public static Bitmap getShareImgBitmap(ShareBody shareBody, Activity activity) {
		Bitmap bitmap = null;
		if (shareBody != null && !TextUtils.isEmpty(shareBody.imageUrl)) {
			bitmap = LoadImage.getImageFromAllCache(shareBody.imageUrl);
		}
		if (bitmap == null) {
			bitmap = AppConfig.loadBitmap(activity, getAppIconRes());
		}
		return bitmap;
	}

	/** The app logo as a PNG file; returns its path. */
	public static String saveLogo2Local(Context context) {
		return saveLogo(context, "share_logo.png", Bitmap.CompressFormat.PNG);
	}

	/** The app logo as a JPEG file; returns its path. */
	public static String saveLogo2LocalJpg(Context context) {
		return saveLogo(context, "share_logo.jpg", Bitmap.CompressFormat.JPEG);
	}

	private static String saveLogo(Context context, String name, Bitmap.CompressFormat format) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		File file = new File(dir, name);
		if (!file.exists()) {
			Bitmap logo = AppConfig.loadBitmap(context, getAppIconRes());
			if (logo != null) {
				try {
					FileOutputStream out = new FileOutputStream(file);
					logo.compress(format, 100, out);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return file.getPath();
	}

	/**
	 * Tells the backend that the body's story was shared (share-callback URL with the body's sid).
	 * A body without sid sends nothing.
	 */
	public static void sendShareCallBackRequest(ShareBody shareBody, Context context) {
		if (shareBody == null || TextUtils.isEmpty(shareBody.sid)) {
			return;
		}
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.urlShareCallback + "/" + shareBody.sid, null);
		task.hideDialog(true);
		task.execute();
	}

	/**
	 * A share of the share code went out to WeChat (the screens that reward it listen for
	 * weixinShareCodeTag 1). No code, no message.
	 */
	public static void start2Share(Context context, String scode, String platform) {
		if (TextUtils.isEmpty(scode)) {
			return;
		}
		JSONObject message = new JSONObject();
		try {
			message.put("weixinShareCodeTag", 1);
			message.put("scode", scode);
			message.put("platform", platform);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ListenerManager.getInstance().sendBroadCast(message);
	}

	public static boolean isWeixinAvilible(Context context) {
		return WXAPIFactory.createWXAPI(context, "").isWXAppInstalled();
	}

	/**
	 * QQ or QQ lite is installed (the setting dalrator.qq.installed stands for it where no package
	 * can be installed).
	 */
	public static boolean isQQClientAvailable(Context context) {
		if (Boolean.getBoolean("dalrator.qq.installed")) {
			return true;
		}
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : packages) {
			if ("com.tencent.mobileqq".equals(info.packageName) || "com.tencent.qqlite".equals(info.packageName)) {
				return true;
			}
		}
		return false;
	}
}
