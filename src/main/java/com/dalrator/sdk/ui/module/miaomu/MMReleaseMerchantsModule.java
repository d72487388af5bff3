/*
 * The form first shows the user's booth from the cached booth list, then refreshes that cache from
 * the server and fills the form again when a booth arrives. Submitting sends the form as one JSON
 * "requestData" field to releaseBoothUrl, with the picked photo as a file part. A booth id goes
 * into that JSON only when a booth is known, so the same request serves both creating and editing.
 * The static helpers read and clear the same preference cache that the form writes.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The merchant's own booth: a form (photo, name, contact, phone, address, description) that
 * creates the booth or edits the one the user has. The user's booths (getAllBoothsUrl) are cached
 * under "mm_merchants_info_all"; the booth follows the phone's position.
 */
public class MMReleaseMerchantsModule extends SpotliveModule {

	/**
	 * Holds the raw getAllBoothsUrl reply; only its first entry is ever read.
	 */
	private static final String prefKey = "mm_merchants_info_all";

	/**
	 * The booth the form edits; while it is null, submitting sends no id.
	 */
	private Merchants currentBooth;
	/**
	 * Path of the photo picked since the last successful submit; while it is null, no file is
	 * uploaded.
	 */
	private String imagePath;

	private SpotliveImageView boothImg;
	private EditText name, contact, phone, address, desc;

	public MMReleaseMerchantsModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		forceLogin(true);
		super.setAndStart(transaction);
		setTitle("我的商家");
		initMainLayout();
		// Without a login nothing is loaded here; loginSuccess loads the booth later.
		if (DalratorLoginAdapter.hasLogin())
			initBooth();
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		initBooth();
	}

	private void initBooth() {
		currentBooth = getBoothInfo(context);
		updateUi();
		// The cached booth is shown at once, so the refresh hides its progress dialog when the
		// form is already filled.
		getAllBooth(currentBooth != null);
	}

	private void initMainLayout() {
		View main = View.inflate(context, ResourceIndexer.getResourceId("R.layout.mm_release_merchants"), null);
		currentLayout.addView(main, params);
		boothImg = (SpotliveImageView) findViewById(main, ResourceIndexer.getResourceId("R.id.mm_release_merchants_img"));
		name = (EditText) findViewById(main, ResourceIndexer.getResourceId("R.id.mm_release_merchants_name"));
		contact = (EditText) findViewById(main, ResourceIndexer.getResourceId("R.id.mm_release_merchants_contact"));
		phone = (EditText) findViewById(main, ResourceIndexer.getResourceId("R.id.mm_release_merchants_phone"));
		address = (EditText) findViewById(main, ResourceIndexer.getResourceId("R.id.mm_release_merchants_address"));
		desc = (EditText) findViewById(main, ResourceIndexer.getResourceId("R.id.mm_release_merchants_desc"));
		boothImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		boothImg.setImageResource(ResourceIndexer.getResourceId("R.drawable.pick_photo_add"));
		boothImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This module is the sheet's listener, so the chosen source comes back through
				// onOtherButtonClick.
				ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
						.setCancelButtonTitle("取消").setOtherButtonTitles(AppConfig.photoSourceTitles)
						.setCancelableOnTouchOutside(true).setListener(MMReleaseMerchantsModule.this).show();
			}
		});
		AyButton submit = (AyButton) findViewById(main, ResourceIndexer.getResourceId("R.id.mm_release_merchants_submit"));
		submit.setSpecialBtn(context, ThemeColors.specialBtnNormalColor, ThemeColors.specialBtnPressedColor,
				ThemeColors.specialBtnTextColor);
		submit.setText("提交");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				// Only name and phone are required, and both are checked after trimming; contact,
				// address and description may stay empty.
				if (TextUtils.isEmpty(name.getText().toString().trim())) {
					AyDialog.showSimpleMsgOnlyOk(context, "请输入商家名称");
				} else if (TextUtils.isEmpty(phone.getText().toString().trim())) {
					AyDialog.showSimpleMsgOnlyOk(context, "请输入联系电话");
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
			contact.setText(first.getContactName());
			phone.setText(first.contactTelephone);
			address.setText(first.streetAddress);
		}
		// A photo that was picked but not yet sent stays in the preview instead of being replaced
		// by the booth's stored picture.
		if (imagePath == null && currentBooth.getFirstImg() != null)
			MerchantsImage.showPimgthumb(currentBooth.getFirstImg(), boothImg);
	}

	/**
	 * The first booth of the cached list, or null (none cached, an empty list or bad JSON).
	 */
	private static Merchants getBoothInfo(Context context) {
		PreferenceUtil.init(context);
		try {
			// A missing or unparsable stored value throws JSONException, and the method returns
			// null.
			JSONArray jsonArray = new JSONArray(PreferenceUtil.getString(prefKey, ""));
			if (jsonArray.length() > 0 && jsonArray.getJSONObject(0).has("object")) {
				// The first entry's "object" value is read as text and parsed again into a booth.
				return Merchants.getMerchants(new JSONObject(jsonArray.getJSONObject(0).getString("object")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Forgets the cached booth (log out). */
	public static void clearMMMerchantsInfo(Context context) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString(prefKey, "");
	}

	/**
	 * Moves the user's booth (if one is cached) to the given position, quietly.
	 */
	public static void updateMyMerchantsLocation(Context context, double lon, double lat) {
		// The request repeats the cached booth's id, name, label and priority, and only the
		// coordinates are new.
		Merchants booth = getBoothInfo(context);
		if (booth == null)
			return;
		JSONObject json = new JSONObject();
		try {
			json.put("id", booth.getId());
			json.put("name", booth.getName());
			json.put("label", booth.getLable());
			json.put("priority", booth.getPriority());
			json.put("longitude", lon);
			json.put("latitude", lat);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> postMap = new HashMap<String, String>();
		postMap.put("requestData", json.toString());
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, null, postMap);
		task.setCurrentUrl(AppConfig.releaseBoothUrl);
		// There is no dialog and no listener: the reply is not checked, and the cache keeps the
		// old position.
		task.hideDialog(true);
		task.executeFirst();
	}

	private void getAllBooth(boolean hideDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.getAllBoothsUrl, null);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				// An error reply, like a failed request, leaves both the cache and the form as
				// they were.
				if (AyResponseTool.hasError(result))
					return;
				PreferenceUtil.init(context);
				// The whole reply is stored and then read back through getBoothInfo, so the form
				// and the static helpers see the same booth.
				PreferenceUtil.commitString(prefKey, result);
				Merchants booth = getBoothInfo(context);
				// A reply with no booth keeps the current one.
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

	private Map<String, String> getBoothPostMap() {
		JSONObject json = new JSONObject();
		try {
			// A known booth keeps its id, label and priority; a new one gets a fixed label,
			// MousekeTools' priority and no id.
			if (currentBooth != null) {
				json.put("id", currentBooth.getId());
				json.put("label", currentBooth.getLable());
				json.put("priority", currentBooth.getPriority());
			} else {
				json.put("label", "label");
				json.put("priority", MousekeTools.getCustomPriority());
			}
			json.put("name", name.getText().toString().trim());
			// The contact goes into firstname, and lastname is sent empty.
			json.put("firstname", contact.getText().toString().trim());
			json.put("lastname", "");
			json.put("contactTelephone", phone.getText().toString().trim());
			json.put("streetAddress", address.getText().toString().trim());
			// streetAddress2 carries the platform and app version, not an address.
			json.put("streetAddress2", "安卓" + AppConfig.appVersion);
			json.put("description", desc.getText().toString().trim());
			GpsLocation location = SpotLiveEngine.instance.readLastKnownLocation();
			// The coordinates are sent only when the engine has a last known location.
			if (location != null) {
				json.put("latitude", location.getLatitude());
				json.put("longitude", location.getLongitude());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> postMap = new HashMap<String, String>();
		postMap.put("requestData", json.toString());
		return postMap;
	}

	private void releaseBooth() {
		List<String> images = new ArrayList<String>();
		if (imagePath != null)
			images.add(imagePath);
		// With a single picked path, UploadFile names the part "images"; with no photo, no file
		// list is passed.
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
				images.size() > 0 ? UploadFile.getUploadFiles(images) : null, getBoothPostMap());
		task.setTag(taskTag);
		task.setCurrentUrl(AppConfig.releaseBoothUrl);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				if (AyResponseTool.hasError(result)) {
					AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
					return;
				}
				// imagePath is cleared only on success, so after a failure the same photo is sent
				// on retry.
				imagePath = null;
				getAllBooth(true);
				AyDialog.showSimpleMsgOnlyOk(context, "提交成功");
			}

			@Override
			public void onFailed(String message) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		task.executeFirst();
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		startPhotoSource(index);
	}

	@Override
	public void sendInitImageMessage(String path) {
		super.sendInitImageMessage(path);
		// releaseBooth uploads the full file at this path; the line below decodes only the
		// preview, so a 4000×3000 photo is shown at 1000×750.
		imagePath = path;
		// A quarter of the photo's size is enough for the 100dp preview.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		boothImg.setImageBitmap(BitmapFactory.decodeFile(path, options));
	}
}
