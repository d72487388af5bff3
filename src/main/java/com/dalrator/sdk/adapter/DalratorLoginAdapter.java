/*
 * Keeps the app's login session in static fields and gates screens on it. initStaticCookies parses
 * a saved "key=value; ..." cookie string into three session values, and hasCookies treats the
 * session as live only when the connected value is "online". needLogin and hasLogin copy that
 * result into AppConfig.isLoggedIn. setHttpCookies copies the values into an Apache HTTP client,
 * and getWebViewHeaders builds headers for web views. User info is fetched from
 * AppConfig.userInfoUrl on a worker thread and stored as a setting. clearCookies and loginOut wipe
 * settings, stored credentials and the static values, so initStaticCookies must run again before a
 * session exists.
 */
package com.dalrator.sdk.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.ott.OT;
import com.dalrator.sdk.ott.Rongyun;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.SearchModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.jixie.release.JXBaseReleaseModule;
import com.dalrator.sdk.ui.module.miaomu.MMProductManagerModule;
import com.dalrator.sdk.ui.module.miaomu.MMReleaseMerchantsModule;
import com.dalrator.sdk.ui.module.protocole.AyModuleUpdateInterface;
import com.dalrator.sdk.ui.module.protocole.LoginInterface;
import com.dalrator.sdk.ui.module.sape.SapeReleaseBoothModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.TelLoginTask;
import com.dalrator.sdk.ui.module.yxbb.YXBBGrowingUpModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

public class DalratorLoginAdapter {


	/**
	 * Set by needLogin only after its null and default-item checks pass, together with
	 * ayModuleUpdateInterface below.
	 */
	public static AyTransaction transaction;

	private static final String userInformation_name = "userInformation_name";
	private static final String userInformation_domain = "userInformation_domain";
	/**
	 * One-shot flag: tagEditUserInfo sets it and saveUserInfo consumes it, so each tag triggers at
	 * most one user-info fetch.
	 */
	private static boolean hasEditUserInfo = false;

	public static AyModuleUpdateInterface ayModuleUpdateInterface;

	/**
	 * Cookie names looked up by initStaticCookies and written back by setHttpCookies.
	 */
	public static String PHPSESSID_key = "PHPSESSID";
	public static String dalrator_isConnected_key = "AYCNX";
	public static String dalrator_credential_key = "AYSSID";

	/**
	 * Null until initStaticCookies finds the matching cookie, and reset to null by clearCookies.
	 */
	private static String PHPSESSID_value = null;
	private static String dalrator_isConnected_value = null;
	public static String dalrator_credential_value = null;

	
	/**
	 * Setting key and domain of an entry that clearCookies deletes.
	 */
	private static String login_lastUrl_name = "login_lastUrl_name";
	private static String login_lastUrl_domain = "login_lastUrl_domain";

	private static String cookies = null;

	/**
	 * Value of an item's next access level that marks it as needing login.
	 */
	private final static int state_login = 1;
	
	/**
	 * Builds a new map on each call. The User-Agent has the form DalratorFramework<app name>/<app
	 * version> (Linux; Android <release>; <manufacturer> Build/<build id>).
	 */
	public static Map<String, String> getWebViewHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Aymagic", AppConfig.magicValue.trim());
		headers.put("Aysecret", SpotLiveEngine.SecretKey);
		headers.put(AppConfig.authHeaderName, AppConfig.authHeaderValue);
		headers.put("Aydevkey", SpotLiveEngine.deviceImei);
		headers.put("Accept-Encoding", "gzip");
		String userAgent = String.format("DalratorFramework%s/%s (Linux; Android %s; %s Build/%s)", AppConfig.getAppName(CrashApplication.getAppContext()), AppConfig.appVersion, Build.VERSION.RELEASE, Build.MANUFACTURER, Build.ID);
		headers.put("User-Agent", userAgent);
		return headers;
	}

	/**
	 * Reads only the in-memory session value and not the saved cookie string, so it returns false
	 * until initStaticCookies has run.
	 */
	public static boolean hasLogin() {
		// 先判断是否登陆
		if (hasCookies()) {
			AppConfig.isLoggedIn = true;
			return true;
		}
		AppConfig.isLoggedIn = false;
		return false;
	}

	/**
	 * Returns true only when no session exists and one of these holds: forceCheckLogin is set, no
	 * item is found, or the item's next access level equals state_login. A null transaction, or
	 * one whose parent and transaction ids both equal AppConfig.defaultItemId, returns false
	 * before anything is stored.
	 */
	public static boolean needLogin(AyTransaction ayTransaction, AyModuleUpdateInterface ayModuleUpdateInterface, boolean forceCheckLogin) {
		boolean result = false;
		if (ayTransaction == null) {
			return result;
		}
		// Subtracting the longValue()s compares the boxed ids by value, since == on two Long
		// objects compares references.
		if ((ayTransaction.getParentId().longValue() - AppConfig.defaultItemId
				.longValue()) == 0
				&& (ayTransaction.getTransactionId().longValue() - AppConfig.defaultItemId
						.longValue()) == 0) {
			return result;
		}
		DalratorLoginAdapter.transaction = ayTransaction;
		DalratorLoginAdapter.ayModuleUpdateInterface = ayModuleUpdateInterface;

		Item item = MousekeTools.getItemFromItemId(
				ayTransaction.getTransactionId(), ayTransaction.getParentId());
		if (item == null) {
			// Falls back to the item selected in search when the ids match no stored item.
			item = SearchModule.selectItem;
		}
		if (item == null && !forceCheckLogin) {
			// 先判断是否登陆
			if (hasCookies()) {
				AppConfig.isLoggedIn = true;
				result = false;
			} else {
				AppConfig.isLoggedIn = false;
				result = true;
			}
			return result;
		} else {
			try {
				if (forceCheckLogin) {
					// 先判断是否登陆
					if (hasCookies()) {
						AppConfig.isLoggedIn = true;
						result = false;
					} else {
						AppConfig.isLoggedIn = false;
						result = true;
					}
					return result;
				}
				// An item with no access level, or any level other than state_login, needs no
				// login, so control falls through with result still false.
				if (item.getNext_access_level() != null) {
					if (item.getNext_access_level().longValue() == state_login) {
						// 先判断是否登陆
						if (hasCookies()) {
							AppConfig.isLoggedIn = true;
							result = false;
						} else {
							AppConfig.isLoggedIn = false;
							result = true;
						}
						return result;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Reached for items that need no login, or after an exception. The result stays false, but
		// isLoggedIn is still refreshed.
		AppConfig.isLoggedIn = hasCookies();
		return result;
	}

	/**
	 * Only the exact value "online" counts; the PHPSESSID and credential values are not checked.
	 */
	private static boolean hasCookies() {
		return dalrator_isConnected_value != null
				&& dalrator_isConnected_value.equals("online");
	}

	/**
	 * Queues the logout request with a timestamped tag, then clears module caches, stored
	 * credentials and session state. It calls tagEditUserInfo so the next saveUserInfo refetches,
	 * and finally shows the login UI. A context that is not a UIViewAcitivity makes the cast
	 * throw, and that exception is swallowed.
	 */
	public static void loginOut(Context context) {
		OT.logout_ott(context);
		Rongyun.disconnect();
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.logoutUrl, null);
		task.hideDialog(true);
		task.executeFirst(System.currentTimeMillis() + "logout");

		AppConfig.needRefresh = true;
		SuyunOrderListModule.Just_submit_an_order = true;
		YXBBGrowingUpModule.switchUserInfo = true;
		YXBBGrowingUpModule.clearMySelfProductId(context);
		MMReleaseMerchantsModule.clearMMMerchantsInfo(context);
		JXBaseReleaseModule.clearLazyBossBoothsInfo(context);
		SapeReleaseBoothModule.clearSapeBoothsInfo(context);
		MMProductManagerModule.clearManageBoothsInfo(context);
		clearLoginInfo(context);
		tagEditUserInfo();
		try{
			SpotliveModule module = ((UIViewAcitivity) context).getModuleLayout();
			if(module!=null){
				module.showLoginUi();
			}
		}catch (Exception e){
		}
	}

	/**
	 * Stores the raw cookie string under a fixed key; getCookieLastSave reads it back and
	 * clearCookieStr removes it.
	 */
	public static void saveCookieStr(String cookieStr) {
		MousekeTools.getAppSettingHandler().writeSetting("cookies_name",
				cookieStr, "cookies_domain");
	}

	public static void clearCookieStr() {
		MousekeTools.getAppSettingHandler().deleteSingleSetting("cookies_name","cookies_domain");
	}

	public static String getCookieLastSave() {
		VarSetting setting = MousekeTools.getAppSettingHandler()
				.readSingleSettingWithKey("cookies_name", "cookies_domain");
		return setting != null ? setting.getValue() : null;
	}

	/**
	 * Splits on ';' and then on the first '=' only, so values may contain '=', and pieces without
	 * '=' are skipped. Example: "PHPSESSID=abc; AYCNX=online" sets PHPSESSID_value to abc and the
	 * connected value to online, and sets the credential to null. Any key missing from the string
	 * resets its field to null.
	 */
	public static void initStaticCookies(String cookieStr) {
		if (cookieStr == null)
			return;
		String[] s = cookieStr.trim().split(";");
		Map<String, String> cookieMap = new HashMap<String, String>();
		for (String keyPairStr : s) {
			String[] key_value = keyPairStr.split("=", 2);
			if (key_value.length == 2) {
				cookieMap.put(key_value[0].trim(), key_value[1].trim());
			} else {
				continue;
			}
		}
		PHPSESSID_value = cookieMap.get(PHPSESSID_key);
		dalrator_isConnected_value = cookieMap.get(dalrator_isConnected_key);
		dalrator_credential_value = cookieMap.get(dalrator_credential_key);
	}

	/**
	 * Does nothing without a client or a PHPSESSID value. It replaces the client's cookie store,
	 * which drops earlier cookies, then adds all three session cookies for the given domain with
	 * path / and an expiry 100 days from now.
	 */
	public static void setHttpCookies(DefaultHttpClient httpclient, String domain) {
		if (null == httpclient || null == PHPSESSID_value ) {
			return;
		}
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, 100);
		Date exp = c.getTime();
		httpclient.getParams().setParameter("http.protocol.cookie-policy",
				"compatibility");
		
		httpclient.setCookieStore(new BasicCookieStore());
		
		BasicClientCookie clientCookie = new BasicClientCookie(
				PHPSESSID_key, PHPSESSID_value);
		clientCookie.setDomain(domain);
		clientCookie.setExpiryDate(exp);
		clientCookie.setPath("/");
		httpclient.getCookieStore().addCookie(
				clientCookie);

		BasicClientCookie clientCookie0 = new BasicClientCookie(
				dalrator_credential_key, dalrator_credential_value);
		clientCookie0.setDomain(domain);
		clientCookie0.setExpiryDate(exp);
		clientCookie0.setPath("/");
		httpclient.getCookieStore().addCookie(
				clientCookie0);

		BasicClientCookie clientCookie1 = new BasicClientCookie(
				dalrator_isConnected_key, dalrator_isConnected_value);
		clientCookie1.setDomain(domain);
		clientCookie1.setExpiryDate(exp);
		clientCookie1.setPath("/");
		httpclient.getCookieStore().addCookie(
				clientCookie1);
	}

	/**
	 * Returns the raw stored user-info string, or null when none was saved; getUserInfoFromLocal
	 * passes it to UserInfo.getUserInfo.
	 */
	public static String getUserInfoStr() {
		VarSetting setting = MousekeTools.getAppSettingHandler()
				.readSingleSettingWithKey(userInformation_name,
						userInformation_domain);
		return setting != null ? setting.getValue() : null;
	}

	public static UserInfo getUserInfoFromLocal() {
		return UserInfo.getUserInfo(getUserInfoStr());
	}


	public static void tagEditUserInfo() {
		hasEditUserInfo = true;
	}


	/**
	 * Fetches only if tagEditUserInfo was called since the last fetch. The flag is cleared before
	 * the request, so repeated calls do not queue duplicates.
	 */
	public static void saveUserInfo(Context mContext,
			GetUserInfoInterface getUserInfoInterface) {
		if (hasEditUserInfo) {
			hasEditUserInfo = false;
			getUserInfoInfo(mContext, getUserInfoInterface);
		}
	}

	/**
	 * A null response is ignored, so an existing stored value is kept.
	 */
	public static void saveUserInfoStr(String userInfo) {

		if (userInfo != null) {
			MousekeTools.getAppSettingHandler().writeSetting(
					userInformation_name, userInfo, userInformation_domain);
		}
	}


	/**
	 * Posts the request to ThreadEngine's worker. On success it stores the response, refreshes the
	 * user context and favorite user name, and runs the callback on the context's main looper.
	 * When a failed response reports an error, it clears session state and shows the login UI. A
	 * non-activity context makes the cast fail, and that exception is only printed.
	 */
	public static void getUserInfoInfo(final Context mContext,
			boolean hide_loading_dialog,
			final GetUserInfoInterface getUserInfoInterface) {
		AyRunnable ayRunnable = new AyRunnable(mContext, AppConfig.userInfoUrl,
				null);
		ayRunnable.hideDialog(hide_loading_dialog);
		ayRunnable.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(final String result) {
				saveUserInfoStr(result);
				CrashApplication.getInstance().updateUserContext(mContext);
				FavoriteTools.setUserName();
				if (getUserInfoInterface != null) {
					Handler mainThread = new Handler(mContext.getMainLooper());
					mainThread.post(new Runnable() {
						@Override
						public void run() {
							getUserInfoInterface.afterGetUserInfo(result);
						}
					});
				}
			}

			@Override
			public void onFailed(String result) {
				try {
					if (AyResponseTool.hasError(result)) {
						clearCookies();
						((UIViewAcitivity) mContext).getModuleLayout().showLoginUi();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		ThreadEngine.getTe().postRunnable(ayRunnable);
	}

	/**
	 * Same flow as the overload above, but leaves the loading dialog at the runnable's default
	 * setting.
	 */
	public static void getUserInfoInfo(final Context mContext,
			final GetUserInfoInterface getUserInfoInterface) {
		AyRunnable ayRunnable = new AyRunnable(mContext, AppConfig.userInfoUrl,
				null);
		ayRunnable.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(final String result) {
				saveUserInfoStr(result);
				CrashApplication.getInstance().updateUserContext(mContext);
				FavoriteTools.setUserName();
				if (getUserInfoInterface != null) {
					Handler mainThread = new Handler(mContext.getMainLooper());
					mainThread.post(new Runnable() {
						@Override
						public void run() {
							getUserInfoInterface.afterGetUserInfo(result);
						}
					});
				}
			}

			@Override
			public void onFailed(String result) {
				try {
					if (AyResponseTool.hasError(result)) {
						clearCookies();
						((UIViewAcitivity) mContext).getModuleLayout().showLoginUi();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		ThreadEngine.getTe().postRunnable(ayRunnable);
	}

	/**
	 * Stores the credentials in preferences so loginAgainByLoginInfo can log in again without user
	 * input.
	 */
	public static void saveLoginInfo(Context context,String userName,String pass) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("login_userName", userName);
		PreferenceUtil.commitString("login_passWord", pass);
	}
	/**
	 * Blanks the entries instead of removing them; loginAgainByLoginInfo treats empty strings as
	 * absent.
	 */
	private static void clearLoginInfo(Context context) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("login_userName","");
		PreferenceUtil.commitString("login_passWord","");
		clearCookies();
	}

	/**
	 * Does nothing unless both stored values are non-empty. On success it sets the edit flag and
	 * runs the user-info refresh with no callback.
	 */
	public static void loginAgainByLoginInfo(final Context context) {
		PreferenceUtil.init(context);
		String username = PreferenceUtil.getString("login_userName", "");
		String password = PreferenceUtil.getString("login_passWord", "");
		if("".equals(username)||"".equals(password))
			return;
		TelLoginTask telLoginTask = new TelLoginTask(username, password, null, context, null, new LoginInterface() {

			@Override
			public void loginSuccess() {
				tagEditUserInfo();
				DalratorLoginAdapter.saveUserInfo(context, null);
			}
			@Override
			public void loginUnSuccess() {
			}
		}, null);
		telLoginTask.executeLast(System.currentTimeMillis() + "loginAgain");
	}

	/**
	 * Deletes the last-url and user-info settings through the DAO and nulls the three session
	 * values, so hasCookies turns false. It also removes the saved cookie string, so
	 * getCookieLastSave then returns null.
	 */
	public static void clearCookies() {
		VarSetting hasBind = MousekeTools.getAppSettingHandler().readSingleSettingWithKey(login_lastUrl_name, login_lastUrl_domain);
		if(hasBind!=null)
			SpotLiveEngine.varSettingDao.delete(hasBind);
		VarSetting hasBind2 = MousekeTools.getAppSettingHandler().readSingleSettingWithKey(userInformation_name, userInformation_domain);
		if(hasBind2!=null)
			SpotLiveEngine.varSettingDao.delete(hasBind2);
		
		PHPSESSID_value = null;
		dalrator_isConnected_value = null;
		dalrator_credential_value = null;
		
		clearCookieStr();
		FavoriteTools.clearUserName();
	}
}
