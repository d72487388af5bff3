/*
 * setAndStart builds the form before anything else and loads the booth only when logged in;
 * otherwise loginSuccess does it. initBooth fills the form from the cached booth at once, then
 * getAllBooth fetches the list again, saves it and refills the form. Submitting validates the form
 * and calls releaseBooth, which may be followed by modifyMerchantsPicture; either ends in
 * afterRelease, which refetches the booths. currentAction is shared state: the photo and map
 * clicks set it, and sendInitImageMessage reads it to tell a picture from a map point.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.amap.api.maps.model.LatLng;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseLocationActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Lanzhuanggui merchant's booth: a form (photo, name, phone, address, map point, description)
 * that releases the booth or changes the one the user has, and changes its photo. The user's
 * booths (getAllBoothsUrl, a list of {"object": booth}) are cached in the preferences; the other
 * booth apps' product pages read the booth from there, and logging out clears it
 * (JXBaseReleaseModule.clearLazyBossBoothsInfo, the same key).
 */
public class LazyBossReleaseBoothModule extends SpotliveModule {

	/**
	 * The preference key of the cached booth list; other modules clear the same key, so it must
	 * not change alone.
	 */
	private static final String prefKey = "jixie_merchants_info_all";
	/**
	 * Values of currentAction, naming which flow the next sendInitImageMessage belongs to.
	 */
	private static final int action_photo = 1;
	private static final int action_point = 2;

	/**
	 * Null until the user's booth is known; while null, submit creates a new booth.
	 */
	private Merchants currentBooth;
	/**
	 * Path of the cropped picture waiting to be sent; null when none is chosen or after a
	 * successful submit.
	 */
	private String imagePath;
	private int currentAction = action_photo;
	/**
	 * Both 0 means no point is chosen: the map chooser then starts without one and the post falls
	 * back to the last known location.
	 */
	private double lat = 0d;
	private double lon = 0d;

	private SpotliveImageView boothImg;
	private EditText name, phone, address, mapPoint, desc;

	public LazyBossReleaseBoothModule(Context context) {
		super(context);
	}

	/**
	 * The first booth of the cached list, or null (none cached, an empty list or bad JSON).
	 */
	public static Merchants getBoothInfo(Context context) {
		PreferenceUtil.init(context);
		try {
			JSONArray jsonArray = new JSONArray(PreferenceUtil.getString(prefKey, ""));
			if (jsonArray.length() > 0 && jsonArray.getJSONObject(0).has("object")) {
				// getString also returns a nested object as JSON text, which is parsed again here.
				return Merchants.getMerchants(new JSONObject(jsonArray.getJSONObject(0).getString("object")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Keeps the reply of getAllBoothsUrl (a JSON array of {"object": booth}); an error reply
	 * leaves the kept one.
	 */
	public static void saveBoothInfo(Context context, String boothsJson) {
		// An error reply is not stored, so the earlier cache and the booth built from it stay.
		if (AyResponseTool.hasError(boothsJson))
			return;
		PreferenceUtil.init(context);
		PreferenceUtil.commitString(prefKey, boothsJson);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		forceLogin(true);
		super.setAndStart(transaction);
		setTitle("我的店铺");
		// The form must exist before initBooth, because updateUi writes into its fields.
		initMainLayout();
		if (DalratorLoginAdapter.hasLogin())
			initBooth();
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		initBooth();
	}

	/**
	 * Shows the cached booth first and then refreshes it; the request is told to hide its dialog
	 * only when a cached booth is already on screen.
	 */
	private void initBooth() {
		currentBooth = getBoothInfo(context);
		updateUi();
		getAllBooth(currentBooth != null);
	}

	private void initMainLayout() {
		View main = View.inflate(context, ResourceIndexer.getResourceId("R.layout.lazyboss_release_booth"), null);
		currentLayout.addView(main, params);
		boothImg = (SpotliveImageView) findViewById(main, ResourceIndexer.getResourceId("R.id.lazyboss_release_booth_img"));
		name = (EditText) findViewById(main, ResourceIndexer.getResourceId("R.id.lazyboss_release_booth_name"));
		phone = (EditText) findViewById(main, ResourceIndexer.getResourceId("R.id.lazyboss_release_booth_phone"));
		address = (EditText) findViewById(main, ResourceIndexer.getResourceId("R.id.lazyboss_release_booth_address"));
		mapPoint = (EditText) findViewById(main, ResourceIndexer.getResourceId("R.id.lazyboss_release_booth_map"));
		desc = (EditText) findViewById(main, ResourceIndexer.getResourceId("R.id.lazyboss_release_booth_desc"));
		boothImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		boothImg.setImageResource(ResourceIndexer.getResourceId("R.drawable.add_image"));
		boothImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_photo;
				// This module is the sheet's listener, so a choice arrives in onOtherButtonClick.
				ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
						.setCancelButtonTitle("取消").setOtherButtonTitles(AppConfig.photoSourceTitles)
						.setCancelableOnTouchOutside(true).setListener(LazyBossReleaseBoothModule.this).show();
			}
		});
		// Not focusable, so the field cannot be typed into; tapping opens the map chooser instead.
		mapPoint.setFocusable(false);
		mapPoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_point;
				// The chooser gets the current point as its start only when one is set; 0,0 passes
				// null.
				MMChooseLocationActivity.fromBeforeUi = lat != 0d || lon != 0d ? new LatLng(lat, lon) : null;
				((FragmentActivity) context).startActivityForResult(new Intent(context, MMChooseLocationActivity.class),
						DazibaoModule.RESULT_MM_choose_location);
			}
		});
		AyButton submit = (AyButton) findViewById(main, ResourceIndexer.getResourceId("R.id.lazyboss_release_booth_submit"));
		submit.setSpecialBtn(context, ThemeColors.specialBtnNormalColor, ThemeColors.specialBtnPressedColor,
				ThemeColors.specialBtnTextColor);
		submit.setText("提\t\t交");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				// Name, phone and address are checked in this order and only the first missing one
				// is reported; photo, map point and description may stay empty.
				if (TextUtils.isEmpty(name.getText().toString().trim())) {
					AyDialog.showSimpleMsgOnlyOk(context, "请输入店铺名称");
				} else if (TextUtils.isEmpty(phone.getText().toString().trim())) {
					AyDialog.showSimpleMsgOnlyOk(context, "请输入联系电话");
				} else if (TextUtils.isEmpty(address.getText().toString().trim())) {
					AyDialog.showSimpleMsgOnlyOk(context, "请输入店铺地址");
				} else {
					releaseBooth();
				}
			}
		});
	}

	/** Fills the form from the user's booth (nothing when there is none yet). */
	private void updateUi() {
		if (currentBooth == null)
			return;
		name.setText(currentBooth.getName());
		desc.setText(currentBooth.getDescription());
		MerchantsAddress first = currentBooth.getFirstAddress();
		if (first != null) {
			phone.setText(first.contactTelephone);
			address.setText(first.streetAddress);
			try {
				// A missing or bad coordinate is caught and leaves the map field unchanged; if
				// only the longitude fails, lat is already updated.
				lat = Double.parseDouble(first.latitude);
				lon = Double.parseDouble(first.longitude);
				mapPoint.setText(lat + "," + lon);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A picked picture not yet submitted is not replaced by the server thumbnail.
		if (imagePath == null && currentBooth.getFirstImg() != null)
			MerchantsImage.showPimgthumb(currentBooth.getFirstImg(), boothImg);
	}

	private void getAllBooth(boolean hideDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.getAllBoothsUrl, null);
		// True from afterRelease and when a cached booth exists; false only for a first load
		// without cache.
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				// The reply is stored first and the booth read back from the cache, so the form
				// shows the same booth other pages read; a failure is ignored.
				saveBoothInfo(context, result);
				Merchants booth = getBoothInfo(context);
				if (booth != null) {
					currentBooth = booth;
					updateUi();
				}
			}

			@Override
			public void onFailed(String message) {
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * requestData: the booth's fields ("id" when changing it); without a chosen map point the
	 * phone's last position.
	 */
	private Map<String, String> getBoothPostMap() {
		JSONObject json = new JSONObject();
		try {
			// Sending the id with the kept label and priority changes the existing booth; without
			// it a new booth is released with a default label and a custom priority.
			if (currentBooth != null) {
				json.put("id", currentBooth.getId());
				json.put("label", currentBooth.getLable());
				json.put("priority", currentBooth.getPriority());
			} else {
				json.put("label", "label");
				json.put("priority", MousekeTools.getCustomPriority());
			}
			json.put("name", name.getText().toString().trim());
			json.put("firstname", "");
			json.put("lastname", "");
			json.put("contactTelephone", phone.getText().toString().trim());
			json.put("streetAddress", address.getText().toString().trim());
			// streetAddress2 carries the platform and app version rather than an address.
			json.put("streetAddress2", "安卓" + AppConfig.appVersion);
			json.put("description", desc.getText().toString().trim());
			// Example: no point chosen and a last known fix of 30.5,114.3 sends those; with no fix
			// the post has no coordinates.
			if (lat == 0d && lon == 0d) {
				GpsLocation location = SpotLiveEngine.instance.readLastKnownLocation();
				if (location != null) {
					json.put("latitude", location.getLatitude());
					json.put("longitude", location.getLongitude());
				}
			} else {
				json.put("latitude", lat);
				json.put("longitude", lon);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> postMap = new HashMap<String, String>();
		// The whole form goes as one JSON string under the requestData key.
		postMap.put("requestData", json.toString());
		return postMap;
	}

	private List<UploadFile> getImageFiles() {
		List<String> images = new ArrayList<String>();
		if (imagePath != null)
			images.add(imagePath);
		// Null, not an empty list, when no picture is waiting.
		return images.size() > 0 ? UploadFile.getUploadFiles(images) : null;
	}

	/**
	 * A new booth goes out with its photo; the photo of a booth that has one already is changed
	 * after the booth (modifyMerchantsPicture).
	 */
	private void releaseBooth() {
		// A new booth, or one without a picture, sends any new picture with the form in one
		// request. A booth with a picture and a new one makes a second request to
		// modifyMerchantsPicture. With no new picture the form alone is sent.
		final boolean changePicture = currentBooth != null && currentBooth.getFirstImg() != null;
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, changePicture ? null : getImageFiles(),
				getBoothPostMap());
		task.setTag(taskTag);
		task.setCurrentUrl(AppConfig.releaseBoothUrl);
		task.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {
			@Override
			public void onSuccess(String result) {
				// An error reply stops here and the picture, if any, is not changed.
				if (AyResponseTool.hasError(result)) {
					AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
				} else if (changePicture && imagePath != null) {
					modifyMerchantsPicture(currentBooth.getFirstImg());
				} else {
					afterRelease();
				}
			}

			@Override
			public void onFailed() {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		task.executeFirst();
	}

	/**
	 * Replaces the booth's first picture: requestData {"sid": the picture's id, "name", "sortOrder"}
	 * with the new file.
	 */
	private void modifyMerchantsPicture(MerchantsImage image) {
		JSONObject json = new JSONObject();
		try {
			// sid names the picture being replaced, and the booth's current name goes with it.
			json.put("sid", image.id);
			json.put("name", currentBooth.getName());
			json.put("sortOrder", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> postMap = new HashMap<String, String>();
		postMap.put("requestData", json.toString());
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, getImageFiles(), postMap);
		task.setTag(taskTag);
		task.setCurrentUrl(AppConfig.modifyMerchantsPictureUrl);
		task.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {
			@Override
			public void onSuccess(String result) {
				if (AyResponseTool.hasError(result))
					AyDialog.showSimpleMsgOnlyOk(context, "图片修改失败");
				else
					afterRelease();
			}

			@Override
			public void onFailed() {
				AyDialog.showSimpleMsgOnlyOk(context, "图片修改失败");
			}
		});
		task.executeFirst();
	}

	private void afterRelease() {
		// Cleared so the refresh's updateUi shows the server's picture again, and so the next
		// submit sends no picture unless a new one is cropped.
		imagePath = null;
		getAllBooth(true);
		AyDialog.showSimpleMsgOnlyOk(context, "提交成功");
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		startPhotoSource(index);
	}

	/**
	 * A picture to crop, or the chosen map point as {"lat","lon"}.
	 */
	@Override
	public void sendInitImageMessage(String message) {
		super.sendInitImageMessage(message);
		// currentAction decides the meaning of message: after a map tap it is the point's JSON,
		// otherwise a picture to crop.
		if (currentAction == action_point) {
			try {
				JSONObject json = new JSONObject(message);
				lat = json.getDouble("lat");
				lon = json.getDouble("lon");
				// A message without numeric lat and lon is caught and leaves the previous point.
				mapPoint.setText(lat + "," + lon);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(context, CropImageActivity.class);
			intent.putExtra("before_crop_image", message);
			((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
		}
	}

	@Override
	public void sendCropImageMessage(String path) {
		super.sendCropImageMessage(path);
		// The cropped path is kept for the next submit and shown at once from the file.
		imagePath = path;
		boothImg.setImageBitmap(WebImageCache.readBitMap(path));
	}
}
