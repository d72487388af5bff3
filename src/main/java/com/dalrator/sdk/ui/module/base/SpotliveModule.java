package com.dalrator.sdk.ui.module.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.broadcast.ListenerManager;
import com.dalrator.sdk.engine.DataEngine;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SyncDataListener;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.longcheng.ZappCity;
import com.dalrator.sdk.ui.module.protocole.AyModuleUpdateInterface;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.PoiSearchActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen of the item tree ("module"): a title bar over the module's content. The host
 * (UIViewAcitivity or a tab fragment) builds it for an item's type code, then calls
 * setAndStart with the item's transaction. Unless syncDate(false) came first, the item's level
 * is then synced from the backend and updateList() runs when the data is saved. A module whose
 * item needs a logged-in user (or that set mustLogin) shows the log-in panel and opens the
 * log-in screen instead; loginSuccess() follows the log-in.
 */
public class SpotliveModule extends FrameLayout implements ListenerManager.BroadCastListener,
		AyModuleUpdateInterface, ActionSheet.ActionSheetListener {

	protected Context context;

	/** The module's own views go here, one under the other. */
	protected LinearLayout currentLayout;
	/** Full width, own height: the usual way to add a view to currentLayout. */
	protected LinearLayout.LayoutParams params;
	/** The whole module; views added to it lie over the content. */
	protected FrameLayout view_layout;

	protected AyTransaction transaction;
	protected Item item;
	protected Item parentItem;
	protected String taskTag = "" + System.currentTimeMillis();
	/** Set before setAndStart: the module needs a logged-in user whatever its item says. */
	protected boolean mustLogin = false;
	protected UserInfo loginUserInfo;
	/** True once the item's data has been synced and shown (updateList ran). */
	protected boolean hasMountData = false;
	/** Views the module built, dropped in ayRecycle. */
	protected List<View> allViewsInLayout = new ArrayList<View>();
	protected int currentTxtSize = 15;

	protected RelativeLayout title_layout;
	protected ImageView title_back;
	protected ImageView title_qrcode;
	protected AyButton title_right_btn;
	protected String titleName;
	private TextView titleTxt;

	protected RefreshListView listView;

	/** The image carousel a module may show on top. */
	protected SlideViewModule slideViewModule;
	protected boolean slideLayoutHasShow = false;
	/** Over currentLayout: the place of a carousel. */
	protected LinearLayout hasSlideLayout;
	/** Under the carousel place: content of modules that show one. */
	protected LinearLayout hasSlideCurrentLayout;

	private LinearLayout contentLayout;
	private LinearLayout nodataLayout;
	private TextView nodataDesc;
	private LinearLayout loginLayout;
	private TextView loginTitleLayout;
	private boolean loginUiShowing = false;

	private boolean autoSync = true;
	private boolean hideDialog = false;
	private boolean hasAdd = false;
	private boolean updated = false;
	private Object object;
	private FragmentManager fragmentManager;
	private Bundle savedInstanceState;

	private static final int msg_update_ui = 1;
	private Handler updateUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == msg_update_ui)
				updateChildUiByHandler();
		}
	};

	public SpotliveModule(Context context) {
		super(context);
		this.context = context;
		initSpotliveModuleUi();
	}

	/**
	 * Builds the title bar, the log-in and no-data panels and currentLayout; runs once, from the
	 * constructor, so a module may fill currentLayout before setAndStart.
	 */
	public void initSpotliveModuleUi() {
		if (currentLayout != null)
			return;
		view_layout = this;
		setBackgroundColor(Color.WHITE);
		LinearLayout main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		addView(main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		title_layout = (RelativeLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.start_module_title"), null);
		main.addView(title_layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				AppConfig.titleBarHeight));
		title_layout.setBackgroundColor(ThemeColors.titleBackgroundColor);
		titleTxt = (TextView) title_layout.findViewById(ResourceIndexer.getResourceId("R.id.title_aylist"));
		titleTxt.setTextColor(ThemeColors.titleTextColor);
		titleTxt.setTextSize(AppConfig.titleTextSize);
		title_back = (ImageView) title_layout.findViewById(ResourceIndexer.getResourceId("R.id.title_share"));
		title_back.setImageResource(AppConfig.backIconResource);
		title_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((Activity) context).onBackPressed();
			}
		});
		title_qrcode = (ImageView) title_layout.findViewById(ResourceIndexer.getResourceId("R.id.title_qrcode"));
		title_right_btn = (AyButton) title_layout.findViewById(ResourceIndexer.getResourceId("R.id.title_right"));

		FrameLayout body = new FrameLayout(context);
		main.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		body.addView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		nodataLayout = new LinearLayout(context);
		nodataLayout.setGravity(Gravity.CENTER);
		nodataDesc = new TextView(context);
		nodataDesc.setTextColor(Color.GRAY);
		nodataDesc.setText(MousekeTools.getTextFromResId(context, "_ui_no_data_"));
		nodataLayout.addView(nodataDesc);
		nodataLayout.setPadding(0, 40, 0, 40);
		nodataLayout.setVisibility(View.GONE);
		contentLayout.addView(nodataLayout);

		hasSlideLayout = new LinearLayout(context);
		hasSlideLayout.setOrientation(LinearLayout.VERTICAL);
		hasSlideLayout.setVisibility(View.GONE);
		contentLayout.addView(hasSlideLayout);
		hasSlideCurrentLayout = new LinearLayout(context);
		hasSlideCurrentLayout.setOrientation(LinearLayout.VERTICAL);
		hasSlideCurrentLayout.setVisibility(View.GONE);
		contentLayout.addView(hasSlideCurrentLayout);

		currentLayout = new LinearLayout(context);
		currentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(currentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				0, 1));
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		loginLayout = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.start_module_login"),
				null);
		loginTitleLayout = (TextView) loginLayout.findViewById(ResourceIndexer
				.getResourceId("R.id.start_module_login_title"));
		loginLayout.findViewById(ResourceIndexer.getResourceId("R.id.start_module_login_btn")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						LoginUiActivity.needLoginFromLoginActivity(context);
					}
				});
		loginLayout.setVisibility(View.GONE);
		body.addView(loginLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public void setTaskTag(String taskTag) {
		this.taskTag = taskTag;
	}

	/**
	 * Stores the transaction, reads its item, shows the title, then either shows the log-in
	 * panel or, unless syncDate(false) came first, syncs the item's level.
	 */
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		hasAdd = true;
		if (transaction != null) {
			item = MousekeTools.getItemWithTransaction(transaction);
			parentItem = MousekeTools.getItemFromItemId(transaction.getParentId(), null);
		}
		String title = getTitleFromParent();
		if (title == null && item != null)
			title = item.getTitle();
		if (title != null)
			setAyTitle(title);
		if (DalratorLoginAdapter.needLogin(transaction, this, mustLogin)) {
			showLoginUi();
		} else if (autoSync) {
			syncData();
		}
	}

	/**
	 * The title a caller of displayNextUi handed on under "title_tag_from_parent", if any.
	 */
	private String getTitleFromParent() {
		try {
			Object obj = object instanceof Transmit ? new JSONObject(((Transmit) object).jsonString) : object;
			if (obj instanceof JSONObject && ((JSONObject) obj).has("title_tag_from_parent"))
				return ((JSONObject) obj).getString("title_tag_from_parent");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean spotliveModuleHasAdd() {
		return hasAdd;
	}

	/**
	 * false: setAndStart does not sync the item's level (the module loads its own data).
	 */
	public void syncDate(boolean autoSync) {
		this.autoSync = autoSync;
	}

	/**
	 * Syncs the item's level from the backend; updateList() follows (also when it fails).
	 */
	public void syncData() {
		if (transaction == null)
			return;
		final Item before = MousekeTools.getItemWithTransaction(transaction);
		final String changedBefore = before == null ? null : before.getChildChangedDate();
		DataEngine.getDE().syncData(transaction, context, hideDialog, new SyncDataListener() {
			public void syncComplete() {
				Item after = MousekeTools.getItemWithTransaction(transaction);
				String changedAfter = after == null ? null : after.getChildChangedDate();
				updated = !hasMountData || !TextUtils.equals(changedBefore, changedAfter);
				if (after != null)
					item = after;
				updateList();
			}
		});
	}

	/**
	 * True when the last sync brought data the module had not shown yet.
	 */
	public boolean isUpdate() {
		return updated;
	}

	/**
	 * The item's data is ready (after a sync).
	 */
	public void updateList() {
		hasMountData = true;
	}

	public void hideDialog(boolean hideDialog) {
		this.hideDialog = hideDialog;
	}

	/**
	 * The module needs a logged-in user whatever its item says.
	 */
	public void forceLogin(boolean mustLogin) {
		this.mustLogin = mustLogin;
	}

	/**
	 * Reads the saved user; false when none is saved yet.
	 */
	public boolean initLoginUserInfo() {
		loginUserInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		return loginUserInfo != null;
	}

	/**
	 * Covers the content with the log-in panel and opens the log-in screen (once per showing).
	 * The module hears loginSuccess() after the log-in.
	 */
	public void showLoginUi() {
		DalratorLoginAdapter.ayModuleUpdateInterface = this;
		if (!loginUiShowing) {
			loginUiShowing = true;
			loginLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			LoginUiActivity.needLoginFromLoginActivity(context);
		}
		afterShowLoginUi();
	}

	public void hideLoginUi() {
		loginUiShowing = false;
		loginLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		afterHideLoginUi();
	}

	protected void afterShowLoginUi() {
	}

	protected void afterHideLoginUi() {
	}

	/**
	 * The user logged in: the content shows, and a module that syncs its level loads it now.
	 */
	public void loginSuccess() {
		hideLoginUi();
		initLoginUserInfo();
		if (autoSync && !hasMountData)
			syncData();
	}

	public void hideLoginTitleLayout() {
		loginTitleLayout.setVisibility(View.GONE);
	}

	public void spotliveOnResume() {
		// A log-in made for another screen also ends this one's wait.
		if (loginUiShowing && DalratorLoginAdapter.hasLogin())
			loginSuccess();
	}

	public void spotliveOnPause() {
	}

	/**
	 * The host closes: the module lets go of its views.
	 */
	public void ayRecycle() {
		clearChildMemery();
		allViewsInLayout.clear();
		ListenerManager.getInstance().unRegisterListener(this);
	}

	protected void clearChildMemery() {
	}

	/**
	 * Back was pressed; true when the module handled it, false to close the screen.
	 */
	public boolean goBack() {
		return false;
	}

	/**
	 * The user is leaving the app with the Home key.
	 */
	public void watchHome() {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ListenerManager.getInstance().registerListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		ListenerManager.getInstance().unRegisterListener(this);
		super.onDetachedFromWindow();
	}

	/**
	 * An app-wide broadcast (ListenerManager): JSON events, or "hideTitle_notify" in H5 mode.
	 */
	public void getBroadCastMessage(Object message) {
		if ("hideTitle_notify".equals(message))
			hideTitle();
	}

	/**
	 * An activity result for this screen: an image path, a scanned text, a picked value.
	 */
	public void sendInitImageMessage(String message) {
	}

	/**
	 * The path of a cropped image.
	 */
	public void sendCropImageMessage(String path) {
	}

	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
	}

	/**
	 * Opens the photo source picked from AppConfig.photoSourceTitles: 0 the in-app camera, 1 the
	 * gallery. The picture comes back through sendInitImageMessage.
	 */
	protected void startPhotoSource(int index) {
		if (index == 0)
			((FragmentActivity) context).startActivityForResult(new Intent(context, DalratorCamera.class),
					DazibaoModule.RESULT_TAKE_PHOTO);
		else if (index == 1)
			((FragmentActivity) context).startActivityForResult(
					new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					DazibaoModule.RESULT_LOAD_IMAGE);
	}

	/**
	 * updateChildUiByHandler() runs next on the main thread.
	 */
	protected void sentUpdateMainUiMessage() {
		updateUiHandler.sendEmptyMessage(msg_update_ui);
	}

	protected void updateChildUiByHandler() {
	}

	public void setAyTitle(String title) {
		setTitle(title);
	}

	public void setTitle(String title) {
		titleName = title;
		titleTxt.setText(title);
	}

	public void hideTitle() {
		title_layout.setVisibility(View.GONE);
	}

	public void showTitle() {
		title_layout.setVisibility(View.VISIBLE);
	}

	public void hideTitleTxt() {
		titleTxt.setVisibility(View.GONE);
	}

	public void hideBackBtn() {
		title_back.setVisibility(View.GONE);
	}

	public View findViewById(View parent, int id) {
		return parent.findViewById(id);
	}

	public void showNodataLayout() {
		nodataLayout.setVisibility(View.VISIBLE);
	}

	public void hideNodataLayout() {
		nodataLayout.setVisibility(View.GONE);
	}

	public void setNodataDesc(String desc) {
		nodataDesc.setText(desc);
	}

	public void showSlide() {
		showSlide(true);
	}

	/**
	 * Shows or hides the carousel place over currentLayout.
	 */
	public void showSlide(boolean show) {
		hasSlideLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the carousel place and the content place under it.
	 */
	public void showSlidelayout() {
		showSlide(true);
		hasSlideCurrentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The object handed on by displayNextUi (a Transmit holding the JSON); without one, the
	 * item's module JSON (option7), or null.
	 */
	public Object getObject() {
		if (object != null)
			return object;
		return getRelatedDataJson(item);
	}

	public void setObject(Object object) {
		this.object = object;
	}

	/**
	 * Opens the module of the type code for the given item (null ids: no item).
	 */
	public void displayNextLevel(Long itemId, Long parentId, String type, String theme, Long spotLayout) {
		MousekeTools.displayNextUi(itemId, parentId, Integer.parseInt(type), theme, spotLayout, context);
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	/**
	 * The fragment manager given by a fragment host, else the host activity's.
	 */
	public FragmentManager getFragmentManager() {
		if (fragmentManager == null && context instanceof FragmentActivity)
			return ((FragmentActivity) context).getSupportFragmentManager();
		return fragmentManager;
	}

	public void setSavedInstanceState(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
	}

	public Bundle getSavedInstanceState() {
		return savedInstanceState;
	}

	public String getLazyBossLastCity() {
		return getLazyBossLastCity(context);
	}

	/**
	 * The city of the last location fix as "province-city", "" before any fix.
	 */
	public static String getLazyBossLastCity(Context context) {
		if (TextUtils.isEmpty(PoiSearchActivity.currentCityName))
			return "";
		return PoiSearchActivity.currentProvinceName + "-" + PoiSearchActivity.currentCityName;
	}

	/**
	 * Remembers the key of the city app the user chose.
	 */
	public void saveChooseCityOfZappTag(String secretKey) {
		saveChooseCityOfZappTag("chooseCityOfZappTag", secretKey);
	}

	public void saveChooseCityOfZappTag(String tag, String secretKey) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString(tag, secretKey);
	}

	public void saveWELLFARInfoByKey(String key, String value) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString(key, value);
	}

	/**
	 * The item's module JSON (option7).
	 */
	public String getRelatedData(Item item) {
		return item == null ? null : item.getOption7();
	}

	public JSONObject getRelatedDataJson(Item item) {
		String related = getRelatedData(item);
		if (TextUtils.isEmpty(related))
			return null;
		try {
			return new JSONObject(related);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The city apps listed under "zappCitys" in the module JSON.
	 */
	public List<ZappCity> getZappCitys(String related) {
		List<ZappCity> citys = new ArrayList<ZappCity>();
		try {
			JSONObject json = new JSONObject(related);
			if (json.has("zappCitys"))
				citys = JSON.parseArray(json.getJSONArray("zappCitys").toString(), ZappCity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return citys;
	}

	/**
	 * False when the module JSON's specialRules say the screen cannot be left with back.
	 */
	public boolean canBack(Item item) {
		JSONObject related = getRelatedDataJson(item);
		JSONObject rules = related == null ? null : related.optJSONObject("specialRules");
		return rules == null || rules.optBoolean("canBack", true);
	}
}
