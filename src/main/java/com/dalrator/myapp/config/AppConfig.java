package com.dalrator.myapp.config;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndexer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app's settings: the backend endpoints, fixed ids, sizes and flags that the screens read.
 * Every endpoint is host + "/" + its field name; initUrls rebuilds them all for another host.
 */
public class AppConfig {

	public static String host = "https://mob.region-one.example";

	// Endpoints: every public static String field whose name contains "url" (any case) is built
	// from the host by initUrls, so the path names the endpoint.
	public static String syncUrl, errLogUrl, registerUrl, loginUrl, logoutUrl, userInfoUrl,
			updateLocationUrl, updateHtmlUrl, uploadFileUrl, videoApiUrl, rongyunTokenUrl, pushUrl,
			messageFormUrl, collectUrl, collectionListUrl;
	/** The app info of a variant: this prefix + the variant key. */
	public static String appInfoUrlPrefix;
	/** The merchants query: booths, products and categories, the JSON body says which. */
	public static String merchantsApiUrl, merchantsInfoUrl, getAllBoothsUrl, releaseBoothUrl,
			modifyMerchantsPictureUrl, releaseProductUrl, modifyProductImageUrl, releaseCategoryUrl,
			allCategoryUrl, payCostProductsUrl, URL_MY_PRODUCTS, boothUrl;
	public static String orderUrl, orderListUrl, couponListUrl, fetchOrderUrl, orderOperationUrl, ORDER_STATE_URL,
			URL_DRIVER_TASKS, submitOrderUrl, submitOrderPayNowUrl, submitOrderPayLaterUrl,
			payOrderUrl, payOrderAlipayUrl, payOrderWeixinUrl, yinlianOrderUrl, cashOrderUrl,
			walletOrderUrl, modifyOrderUrl, modifyOrderCashPayUrl, shippingBindUrl, cashNotifyUrl,
			refreshYinlianTnUrl, sapeAlipayDownPaymentUrl, sapeWeixinDownPaymentUrl, urlPointExchange;
	/** Alipay's notify address; the payment code sets it per order kind before use. */
	public static String notifyUrl;
	public static String userAssetsUrl, paymentDetailsUrl, zzIncomeUrl, zzBalanceUrl,
			withdrawRequestUrl, withdrawUploadUrl, setPinRequestUrl, setPinSubmitUrl;
	public static String driverGoodsUrl, driversNearbyUrl, productBidsUrl, acceptBidUrl;
	public static String followUrl, whoFollowUrl, rateUrl, ratingsUrl, rateProductUrl, forumListUrl,
			forumPostUrl, deleteForumUrl;
	public static String URL_NEW_SPONSORSHIP_CODE, URL_SPONSORSHIP_LIST, URL_BIND_SPONSOR,
			yuemeiGetMyClientsUrl;
	public static String myAdsUrl, deleteAdUrl, missionListUrl, missionSharedUrl, modifyMissionUrl,
			createOrderUrl, planListUrl, urlGetMyPlan, urlCreatePayOrder, urlShareCallback,
			storyStatsUrl, tributeOfTudiUrl, checkInUrl, checkOutUrl;

	static {
		initUrls(host);
	}

	/**
	 * Points every endpoint at the given host (scheme and authority, no trailing slash); the
	 * setting dalrator.backend, when given, takes the host's place.
	 */
	public static void initUrls(String newHost) {
		host = System.getProperty("dalrator.backend", "").isEmpty() ? newHost
				: System.getProperty("dalrator.backend").replaceAll("/+$", "");
		for (Field field : AppConfig.class.getFields()) {
			if (field.getType() == String.class && Modifier.isStatic(field.getModifiers())
					&& field.getName().toLowerCase().contains("url")) {
				try {
					field.set(null, host + "/" + field.getName()
							+ (field.getName().endsWith("Prefix") ? "/" : ""));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** The root of the item tree: the shell's tabs are its children. */
	public static Long rootParentId = 1L;
	/** The id a screen gets when no item stands behind it (both its id and parent id). */
	public static Long defaultItemId = 0L;
	/** Id and parent id that open the product release screens on an existing product. */
	public static Long editProductTransactionId = -1L;
	public static Long altEditProductTransactionId = -2L;
	public static long favoritesItemId = 0L;

	public static String packageName = "com.dalrator.myapp";
	public static String appVersion = "1.0";
	public static String filePrefix = "dalrator";

	// Request headers and JSON keys.
	public static String magicValue = "dalrator";
	public static String authHeaderName = "Ayauth";
	public static String authHeaderValue = "";
	public static String keyGmail = "gmail";
	public static String keyClientId = "clientId";
	public static String keyDeviceType = "deviceType";

	// Preference keys.
	public static String languageKey = "language";
	public static String firstStartKey = "first_start";

	/** 0 = Chinese, 1 = English, from the host lookup. */
	public static int languageType = 0;
	/** Which map the phone has: 0 = none found, 1 = the map SDK. */
	public static int mapMethod = 0;

	public static boolean isLoggedIn = false;
	/** True while the tab shell is in front, so a screen shown now is a root tab. */
	public static boolean isMainVisible = false;
	/** Set when the user changes (log out): lists load again when next shown, then clear it. */
	public static boolean needRefresh = false;
	/** Skips the 20 s pause between two income requests. */
	public static boolean reloadAlways = false;
	/** Whether a share carries the item's description. */
	public static boolean showDescription = true;
	public static boolean hideBackIcon = false;

	public static int currentTheme = ThemeColors.DEFAULT_THEME;
	public static int titleTheme = ThemeColors.SOLID_TITLE;

	/** Pixels; the shell sets them from the screen at start (MousekeTools.setupScreenLayout). */
	public static int titleBarHeight = 96;
	public static int tabIconSize = 48;
	/** The size class sent with image requests: the screen width it is shown on. */
	public static int imageSize = 720;
	/** Text sizes in sp. */
	public static int baseTextSize = 16;
	public static int titleTextSize = 18;

	// Drawables, by name in the generated R.
	public static int defaultImageResId = ResourceIndexer.getResourceId("R.drawable.config_default_image");
	public static int backIconResource = ResourceIndexer.getResourceId("R.drawable.back_icon");
	public static int homeIcon = ResourceIndexer.getResourceId("R.drawable.config_home_icon");
	public static int defaultTabIcon = ResourceIndexer.getResourceId("R.drawable.config_tab_icon");
	public static int firstLaunchImage = ResourceIndexer.getResourceId("R.drawable.config_first_launch");

	public static String[] photoSourceTitles = new String[] { "拍照", "从相册选择" };
	public static String[] cityNames = new String[] { "武汉市", "北京市", "上海市", "广州市", "深圳市" };

	public static String getAppName(Context context) {
		return context.getString(ResourceIndexer.getResourceId("R.string.sanjinxing_app_name"));
	}

	/**
	 * The drawable as a bitmap; a drawable that is not a bitmap (a shape) is drawn at its own size.
	 */
	public static Bitmap loadBitmap(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : tabIconSize;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : tabIconSize;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Opens the dialer with the number filled in.
	 */
	public static void callPhone(String phone, Context context) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
