package com.dalrator.sdk.engine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.NoNetWebViewClient;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.ItemDao;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSettingDao;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * Shared helpers: the local item tree, settings, requests to the backend, screen hand-off
 * ("next_ui"), text, numbers, dates, images and views.
 */
public class MousekeTools {

	/**
	 * The object given to displayNextUi(type, context, object); the opened module reads it as
	 * getObject(). Every displayNextUi call replaces it (null when none is given).
	 */
	public static Object nextUiObject;

	private static final String HOST_PREFS = "dalrator_host";
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	// ---------------------------------------------------------------- item tree

	/**
	 * The item itemId under parentId; a null parentId matches any parent.
	 */
	public static Item getItemFromItemId(Long itemId, Long parentId) {
		if (itemId == null || SpotLiveEngine.itemDao == null)
			return null;
		QueryBuilder<Item> qb = SpotLiveEngine.itemDao.queryBuilder().where(ItemDao.Properties.ItemId.eq(itemId));
		if (parentId != null)
			qb.where(ItemDao.Properties.ParentId.eq(parentId));
		List<Item> list = qb.limit(1).list();
		return list.size() > 0 ? list.get(0) : null;
	}

	public static Item getItemWithTransaction(AyTransaction transaction) {
		if (transaction == null)
			return null;
		return getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
	}

	/**
	 * All children of parentId in the order they were stored.
	 */
	public static List<Item> getAllItems(Long parentId) {
		return SpotLiveEngine.itemDao.queryBuilder().where(ItemDao.Properties.ParentId.eq(parentId))
				.orderAsc(ItemDao.Properties.Id).list();
	}

	/**
	 * The children of parentId to show, a page of pageSize from page 1 on; pageSize 0 gives all.
	 */
	public static List<Item> getShowItems(Long parentId, int pageSize, int page) {
		QueryBuilder<Item> qb = SpotLiveEngine.itemDao.queryBuilder()
				.where(ItemDao.Properties.ParentId.eq(parentId)).orderAsc(ItemDao.Properties.Id);
		if (pageSize > 0)
			qb.limit(pageSize).offset(Math.max(page - 1, 0) * pageSize);
		return qb.list();
	}

	/**
	 * The children of parentId of one type; limit 0 gives all.
	 */
	public static List<Item> getItemsFromType(Long parentId, String type, int limit) {
		QueryBuilder<Item> qb = SpotLiveEngine.itemDao.queryBuilder()
				.where(ItemDao.Properties.ParentId.eq(parentId), ItemDao.Properties.Type.eq(type))
				.orderAsc(ItemDao.Properties.Id);
		if (limit > 0)
			qb.limit(limit);
		return qb.list();
	}

	/**
	 * A page of its own for an item: its absolute url, or "" when it has none.
	 */
	public static String getUrl(Item item) {
		String url = item.getDesc_url();
		return url != null && (url.startsWith("http://") || url.startsWith("https://")) ? url : "";
	}

	/**
	 * The description page of an item at the given width.
	 */
	public static String makeDescWebViewUrl(Item item, int width) {
		String url = item.getDesc_url();
		if (url == null || "".equals(url))
			url = "/desc_url?itemId=" + item.getItemId();
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			url = AppConfig.host + url;
		return url + (url.contains("?") ? "&" : "?") + "width=" + width;
	}

	public static boolean hideTitle(Item item) {
		return item.getTitle() == null || "".equals(item.getTitle().trim());
	}

	/** Shipping fee of a goods item (option5). */
	public static String getThePostage(Item item) {
		return item.getOption5();
	}

	/** Start of a goods item's sale (option2). */
	public static String getStartTime(Item item) {
		return item.getOption2();
	}

	/** End of a goods item's sale (option3). */
	public static String getEndTime(Item item) {
		return item.getOption3();
	}

	// ---------------------------------------------------------------- settings

	private static AppSettingHandler appSettingHandler;

	public static AppSettingHandler getAppSettingHandler() {
		if (appSettingHandler == null)
			appSettingHandler = new AppSettingHandler();
		return appSettingHandler;
	}

	/**
	 * Named values kept in the VarSetting table, each under a name and a domain.
	 */
	public static class AppSettingHandler {

		public VarSetting readSingleSettingWithKey(String name, String domain) {
			List<VarSetting> list = SpotLiveEngine.varSettingDao.queryBuilder()
					.where(VarSettingDao.Properties.Name.eq(name), VarSettingDao.Properties.Domain.eq(domain))
					.limit(1).list();
			return list.size() > 0 ? list.get(0) : null;
		}

		public void writeSetting(String name, String value, String domain) {
			VarSetting setting = readSingleSettingWithKey(name, domain);
			if (setting == null) {
				SpotLiveEngine.varSettingDao.insert(new VarSetting(null, name, value, domain));
			} else {
				setting.setValue(value);
				SpotLiveEngine.varSettingDao.update(setting);
			}
		}

		public void deleteSingleSetting(String name, String domain) {
			VarSetting setting = readSingleSettingWithKey(name, domain);
			if (setting != null)
				SpotLiveEngine.varSettingDao.delete(setting);
		}
	}

	// ---------------------------------------------------------------- requests

	public static AyResponse sendRequest(HttpPost post, Context context) {
		return execute(post);
	}

	public static AyResponse sendGetRequest(HttpGet get) {
		return execute(get);
	}

	/**
	 * Sends the form fields and the files as one multipart/form-data body; each file goes under
	 * its fileName as the field name.
	 */
	public static AyResponse sendUploadFileRequest(HttpPost post, List<UploadFile> uploadFiles,
			Map<String, String> postMap) {
		String boundary = "----DalratorFormBoundary" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			if (postMap != null) {
				for (Map.Entry<String, String> field : postMap.entrySet()) {
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
							+ "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			if (uploadFiles != null) {
				for (UploadFile uploadFile : uploadFiles) {
					File file = new File(uploadFile.filePath);
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + uploadFile.fileName
							+ "\"; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;)
						body.write(buffer, 0, n);
					in.close();
					body.write("\r\n".getBytes("UTF-8"));
				}
			}
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			return new AyResponse(1, "");
		}
		ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		post.setEntity(entity);
		return execute(post);
	}

	/**
	 * Sends a request with the login cookies and reads the reply: code 0 for an HTTP 2xx, else 1
	 * (also when the request fails). Login cookies the reply sets are kept. The setting
	 * "dalrator.backend" points every request at that server (path and query kept).
	 */
	private static AyResponse execute(HttpRequestBase request) {
		String backend = System.getProperty("dalrator.backend");
		if (backend != null && backend.length() > 0) {
			URI uri = request.getURI();
			String rest = uri.getRawPath() == null ? "" : uri.getRawPath();
			if (uri.getRawQuery() != null)
				rest += "?" + uri.getRawQuery();
			request.setURI(URI.create(backend.replaceAll("/+$", "") + rest));
		}
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
		DalratorLoginAdapter.setHttpCookies(client, request.getURI().getHost());
		try {
			HttpResponse response = client.execute(request);
			String content = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getHeaders("Set-Cookie").length > 0)
				keepLoginCookies(client);
			int status = response.getStatusLine().getStatusCode();
			return new AyResponse(status >= 200 && status < 300 ? 0 : 1, content);
		} catch (Exception e) {
			e.printStackTrace();
			return new AyResponse(1, "");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private static void keepLoginCookies(DefaultHttpClient client) {
		StringBuilder cookieStr = new StringBuilder();
		for (Cookie cookie : client.getCookieStore().getCookies()) {
			String name = cookie.getName();
			if (name.equals(DalratorLoginAdapter.PHPSESSID_key) || name.equals(DalratorLoginAdapter.dalrator_isConnected_key)
					|| name.equals(DalratorLoginAdapter.dalrator_credential_key))
				cookieStr.append(name).append('=').append(cookie.getValue()).append(';');
		}
		DalratorLoginAdapter.initStaticCookies(cookieStr.toString());
		if (SpotLiveEngine.varSettingDao != null)
			DalratorLoginAdapter.saveCookieStr(cookieStr.toString());
	}

	public static String getLastHost(Context context) {
		return context.getSharedPreferences(HOST_PREFS, Context.MODE_PRIVATE).getString("last_host", "");
	}

	/**
	 * Points every backend url at the host and keeps it for the next start.
	 */
	public static void initInterfaceWithNewHost(Context context, String host) {
		context.getSharedPreferences(HOST_PREFS, Context.MODE_PRIVATE).edit().putString("last_host", host).commit();
		AppConfig.initUrls(host);
	}

	// ---------------------------------------------------------------- screens

	/**
	 * Writes the hand-off prefs "next_ui" and opens the screen of the type in its host activity.
	 */
	public static void displayNextUi(Long itemId, Long parentId, int type, String theme, Long spotLayout,
			SharedPreferences preferences, Context context) {
		nextUiObject = null;
		openNextUi(itemId, parentId, type, theme, spotLayout, preferences, context);
	}

	public static void displayNextUi(Long itemId, Long parentId, int type, String theme, Long spotLayout,
			Context context) {
		displayNextUi(context, itemId, parentId, type, theme, spotLayout, null);
	}

	public static void displayNextUi(int type, Context context) {
		displayNextUi(context, null, null, type, "", null, null);
	}

	public static void displayNextUi(int type, Context context, Object object) {
		displayNextUi(context, null, null, type, "", null, object);
	}

	/**
	 * As above; the module opened gets the object as getObject().
	 */
	public static void displayNextUi(Context context, Long itemId, Long parentId, int type, String theme,
			Long spotLayout, Object object) {
		if (SpotLiveEngine.userInfo == null)
			SpotLiveEngine.userInfo = context.getSharedPreferences("next_ui", Context.MODE_PRIVATE);
		nextUiObject = object;
		openNextUi(itemId, parentId, type, theme, spotLayout, SpotLiveEngine.userInfo, context);
	}

	private static void openNextUi(Long itemId, Long parentId, int type, String theme, Long spotLayout,
			SharedPreferences preferences, Context context) {
		preferences.edit().putLong("itemId", itemId == null ? AppConfig.defaultItemId : itemId)
				.putLong("parentId", parentId == null ? AppConfig.defaultItemId : parentId).putInt("type", type)
				.putString("theme", theme).putLong("spotlayout", spotLayout == null ? 0 : spotLayout).commit();
		SpotLiveEngine engine = SpotLiveEngine.instance == null ? new SpotLiveEngine(null) : SpotLiveEngine.instance;
		startActivity(context, new Intent(context, engine.getLevelTypeInstanceClass(type)));
	}

	static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Starts the app again from its shell.
	 */
	public static void startDalrator(Context context) {
		Intent intent = new Intent(context, SpotliveTabBarRootActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(context, intent);
	}

	/**
	 * Runs the app of another key in the shell: the shell reloads its items and tabs.
	 */
	public static void switch2AnotherApp(Context context, String secretKey) {
		SpotLiveEngine.SecretKey = secretKey;
		// The items kept are the last app's tree: the app switched to syncs its own from the start.
		SpotLiveEngine.itemDao.deleteAll();
		SpotliveTabBarRootActivity.isSwitching = true;
		CustomProgressDialog dialog = new CustomProgressDialog(context, 0);
		dialog.show();
		SpotliveTabBarRootActivity.onReloadListener.onReload(dialog);
	}

	/**
	 * After a switch of app, the user is logged in again with the saved login.
	 */
	public static void loginAgainWhileSwitch(Context context) {
		DalratorLoginAdapter.loginAgainByLoginInfo(context);
	}

	public static void saveH5Status(int browserMode) {
		SpotLiveEngine.userInfo.edit().putInt("h5_status", browserMode).commit();
	}

	/**
	 * A taoke app whose last app info said it runs as H5 (browser mode other than 0).
	 */
	public static boolean isTaokeH5() {
		return SpotliveTabBarRootActivity.taokeApp() && SpotLiveEngine.userInfo != null
				&& SpotLiveEngine.userInfo.getInt("h5_status", 0) != 0;
	}

	private static int screenWidth;

	/**
	 * Keeps the screen width, which getRightSize fits sizes to.
	 */
	public static void setupScreenLayout(int width, int height) {
		screenWidth = width;
	}

	public static void showXieyiOfApp(Context context) {
		displayNextUi(null, null, 10048, "", null, SpotLiveEngine.userInfo, context);
	}

	/**
	 * The images full screen from index on; a tap closes them.
	 */
	public static void showBigPicture(Context context, final List<MerchantsImage> images, int index) {
		if (images == null || images.size() == 0)
			return;
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ViewPager pager = new ViewPager(context);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(container.getContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				LoadImage.displayImage(images.get(position).getImageUrl("pimg"), imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(index);
		dialog.setContentView(pager);
		dialog.show();
	}

	// ---------------------------------------------------------------- text

	public static String getTextFromResId(Context context, int resId) {
		return resId == 0 ? "" : context.getResources().getString(resId);
	}

	/**
	 * The string resource of that name (without "R.string.").
	 */
	public static String getTextFromResId(Context context, String name) {
		return getTextFromResId(context, ResourceIndexer.getResourceId("R.string." + name));
	}

	public static void showToast(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static boolean isJsonString(String str) {
		try {
			new JSONObject(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isJsonArrayString(String str) {
		try {
			new JSONArray(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean checkUrl(String url) {
		return url != null && url.matches("(?i)^(https?|ftp)://[^\\s/$.?#].[^\\s]*$");
	}

	/** The digits of a text, e.g. "+86 138-0000" gives "860138000". */
	public static String getNumFromString(String str) {
		return str == null ? "" : str.replaceAll("[^0-9]", "");
	}

	public static boolean checkCarNumber(Context context, String carNumber) {
		if (UserInfo.isCarnumberNO(carNumber))
			return true;
		AyDialog.showSimpleMsgOnlyOk(context, "请输入正确的车牌号");
		return false;
	}

	/** A new booth's or product's priority. */
	public static int getCustomPriority() {
		return 0;
	}

	// ---------------------------------------------------------------- numbers

	/** Two decimals, e.g. 3.5 gives "3.50". */
	public static String getShowDouble(double d) {
		return BigDecimal.valueOf(d).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** Three decimals. */
	public static String getShowDouble3(double d) {
		return BigDecimal.valueOf(d).setScale(3, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** Rounded to two decimals. */
	public static Double checkDouble(double d) {
		return BigDecimal.valueOf(d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** The number in a text; 0 when there is none. */
	public static double atod(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getIntFromDouble(double d) {
		return (int) d;
	}

	// ---------------------------------------------------------------- dates

	/** A time in seconds as "yyyy-MM-dd HH:mm:ss". */
	public static String getDateFromTime(String seconds) {
		return getDateFromTime(seconds, DATE_FORMAT);
	}

	/** A time in seconds in the given pattern; "" when it is not a number. */
	public static String getDateFromTime(String seconds, String pattern) {
		try {
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds.trim()) * 1000));
		} catch (Exception e) {
			return "";
		}
	}

	/** "yyyy-MM-dd HH:mm:ss" in seconds; 0 when it does not parse. */
	public static long getTime_long(String date) {
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(date).getTime() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	/** The day of a time, from seconds or from a "yyyy-MM-dd ..." text. */
	public static String getStandardDate(String time) {
		if (time == null)
			return "";
		if (time.matches("\\d+"))
			return getDateFromTime(time, "yyyy-MM-dd");
		return time.length() > 10 ? time.substring(0, 10) : time;
	}

	// ---------------------------------------------------------------- images

	public static PostImageState getImagePis(String id, String ayNative, int size, String type) {
		PostImageState pis = new PostImageState();
		pis.setId(id);
		pis.setSid(id);
		pis.setAyNative(ayNative);
		pis.setSize(size);
		pis.setType(type);
		return pis;
	}

	/**
	 * Url of an item image (id, kind and size of the pis, ts its change time).
	 */
	public static String makeImageUrl(Item parentItem, String ts, PostImageState pis) {
		return AppConfig.host + "/image?type=" + pis.getType() + "&id=" + pis.getId() + "&size="
				+ pis.getSize() + "&native=" + pis.getAyNative() + "&ts=" + ts
				+ (parentItem == null ? "" : "&parentId=" + parentItem.getItemId());
	}

	/**
	 * Url of a merchant's image (booth, product, avatar).
	 */
	public static String makeMerchantsImageUrl(String ts, PostImageState pis) {
		return AppConfig.host + "/merchantsImage?type=" + pis.getType() + "&id=" + pis.getId() + "&size="
				+ pis.getSize() + "&ts=" + ts;
	}

	/** Width and height (half the width) of an item image shown at that width. */
	public static BitmapDisplaySize getBitmapDisplaySizeFromItemAndWidth(int width, Item item) {
		BitmapDisplaySize size = new BitmapDisplaySize();
		size.setWidth(width);
		size.setHeight(width / 2);
		return size;
	}

	/** Width and height of a merchant's image shown at that width, keeping its ratio. */
	public static BitmapDisplaySize getBitmapDisplaySizeFromMerchantsImageAndWidth(int width, MerchantsImage image) {
		BitmapDisplaySize size = new BitmapDisplaySize();
		size.setWidth(width);
		size.setHeight(image.width > 0 && image.height > 0 ? width * image.height / image.width : width);
		return size;
	}

	/** The bitmap scaled to that width, turned by degrees. */
	public static Bitmap getAyBitmap(Bitmap bitmap, int width, int degrees) {
		float scale = (float) width / bitmap.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap cutBitmap(Bitmap bitmap, int x, int y, int width, int height) {
		return Bitmap.createBitmap(bitmap, x, y, width, height);
	}

	/** JPEG of at most maxKb kilobytes (quality lowered step by step). */
	public static Bitmap compressImage(Bitmap bitmap, int maxKb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() / 1024 > maxKb && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}

	/** The drawable resource, size by size pixels, ready for setCompoundDrawables. */
	public static Drawable setDrawableSize(Context context, int resId, int size) {
		Drawable drawable = context.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}

	public static int getRightIconRes() {
		return ResourceIndexer.getResourceId("R.drawable.right_icon");
	}

	/**
	 * A size made for a 720 pixel wide screen, fitted to this screen; smallSize and largeSize (when
	 * not 0) replace it on narrow (under 600) and wide (over 1080) screens.
	 */
	public static float getRightSize(float size, float smallSize, float largeSize) {
		float value = size;
		if (screenWidth > 0 && screenWidth < 600 && smallSize > 0)
			value = smallSize;
		if (screenWidth > 1080 && largeSize > 0)
			value = largeSize;
		return screenWidth > 0 ? value * screenWidth / 720f : value;
	}

	// ---------------------------------------------------------------- views

	public static void initWebView(WebView webView, Context context, boolean canZoom) {
		initWebView(webView, context, canZoom, null);
	}

	public static void initWebView(WebView webView, Context context, boolean canZoom,
			NoNetWebViewClient.LoadWebViewListener listener) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(canZoom);
		settings.setBuiltInZoomControls(canZoom);
		webView.setWebViewClient(new NoNetWebViewClient(context, listener));
	}

	public static void clearWebView(WebView webView, ViewGroup layout) {
		if (webView == null)
			return;
		if (layout != null)
			layout.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
	}

	public static void loadDataWithBaseURL(WebView webView, String html) {
		webView.loadDataWithBaseURL(AppConfig.host, html, "text/html", "utf-8", null);
	}

	public static void setTextViewsSizeAndColor(List<TextView> views, int color, float size) {
		for (TextView view : views) {
			view.setTextColor(color);
			view.setTextSize(size);
		}
	}

	public static void setEditTextsSizeAndColor(List<EditText> views, int color, float size) {
		for (EditText view : views) {
			view.setTextColor(color);
			view.setTextSize(size);
		}
	}

	/** Makes a list inside a scroll view as high as all its rows. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	public static void hideSoftInputWindow(Context context) {
		if (!(context instanceof Activity))
			return;
		View focus = ((Activity) context).getCurrentFocus();
		if (focus != null)
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/** Lets go of the view tree's drawables and listeners. */
	public static void unbindDrawables(View view) {
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			((ViewGroup) view).removeAllViews();
		}
	}

	/** Deletes a file, or a directory with all it holds. */
	public static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null)
				for (File child : children)
					deleteFile(child);
		}
		file.delete();
	}

}
