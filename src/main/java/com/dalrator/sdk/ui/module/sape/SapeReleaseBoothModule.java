/*
 * Runs a form for creating or editing a merchant booth. The form is first filled from a booth
 * cached in preferences, then refreshed from the server, while a one-shot positioning fills the
 * coordinates and region. Pickers (action sheets and child activities) report back through shared
 * callbacks, and `currentAction` decides which field a result lands in. On submit, the booth post
 * and an optional picture change each add one to a shared counter, and reaching 2 ends the
 * submission. A new booth also gets a product, copied from the appointment product fetched at
 * start and bound to the new booth id.
 */
package com.dalrator.sdk.ui.module.sape;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsPricing;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.thread.UploadRunnable;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.choose.SingleListCheckboxActivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseLocationActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SapeReleaseBoothModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

	/**
	 * Key of the service-type entry in the booth properties JSON; it is read back in
	 * updateUiWithBooth and written with sortOrder 2 in getRegistryObj.
	 */
	private String booth_service_type_key = "BOOTH_SERVICE_TYPE"; // 服务类型
																	// key
	private String booth_level_key = "BOOTH_CONSUMPTION_LEVEL"; // 商家档次的key
	/**
	 * Key of the service-area entry, read when filling the form and written with sortOrder 1 when
	 * building the registry object.
	 */
	public static String booth_service_area_key = "BOOTH_SERVICE_SCOPE";
	/**
	 * City, level, service area, type and map point get click listeners that open pickers; name,
	 * phone, contact, address and description are read as typed.
	 */
	EditText booth_name, booth_phone, booth_contact, booth_address,
			booth_map_point, booth_type, booth_city, booth_dangci,
			booth_service_area, booth_desc;

	private AyButton submit;
	private SpotliveImageView boothImg;
	/**
	 * Local path of the cropped picture; null means no new picture was chosen, which skips the
	 * image upload and the picture change, and deleteImgCache sets it back to null after a
	 * completed submission.
	 */
	private String uploadImageUrl;
	/**
	 * Shared by the picker click handlers, each of which replaces it with a fresh Intent before
	 * starting an activity.
	 */
	private Intent intent;
	/**
	 * Action codes stored in currentAction so the shared callbacks know which picker produced a
	 * result; the area and type pickers use the same request code, so only this value tells their
	 * results apart.
	 */
	private static final int action_photo = 0x1;
	private static final int action_area = 0x2;
	private static final int action_point = 0x3;
	private static final int action_type = 0x4;
	private static final int action_city = 0x5;
	private static final int action_dangci = 0x6;
	private int currentAction = action_photo;

	/**
	 * Placeholder drawable shown in the booth image until a picture is loaded or cropped.
	 */
	private int addResId = ResourceIndexer.getResourceId("R.drawable.add_image");

	MapLocationManager locationManager;
	/**
	 * Zero in both lat and lon means no point is known yet, a test made in the map picker, in
	 * validation and in getBoothPostMap.
	 */
	double lat = 0d;
	double lon = 0d;
	/**
	 * Region values are filled only by the positioning callback and are used only in the product
	 * post, which substitutes fixed defaults when they are empty.
	 */
	String city = "";
	String province = "";
	String district = "";

	/**
	 * Product template looked up from the item's option7; creating a new booth is refused while it
	 * is still null.
	 */
	private MerchantsProduct appointmentProduct;

	/**
	 * Null means no existing booth is known, so the form runs in create mode.
	 */
	private Merchants currentBooth;

	public SapeReleaseBoothModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transction) {
		// The item's title is set first, but the fixed title set after this block replaces it.
		item = MousekeTools.getItemWithTransaction(transction);
		if (item != null) {
			setTitle(item.getTitle());
			// The product lookup is asynchronous, so appointmentProduct stays null until its
			// response arrives.
			String appointmentProductId = getAppointmentProductIdFromOption7(item);
			if (appointmentProductId != null)
				syncAppointmentProduct(appointmentProductId);
		}

		setTitle("提交商家信息");

		DalratorLoginAdapter.tagEditUserInfo();
		// The layout must exist before either branch below, because showUiByUserInfo writes into
		// the EditTexts it creates.
		initMainLayout();
		// When login is required, the form stays empty until loginSuccess calls showUiByUserInfo.
		if (DalratorLoginAdapter.needLogin(transction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			showUiByUserInfo();
		}

		// Positioning starts whether or not the user is logged in.
		getCityInfo();
	}

	/**
	 * Only checks currentBooth, while releaseNewBooth also looks for an id saved in boothJson by
	 * an earlier successful submit.
	 */
	private boolean isCreatNewBooth() {
		return currentBooth == null;
	}

	private void getCityInfo() {
		// The success callback writes lat and lon without checks, so whichever of this callback, a
		// booth load or the map picker runs last decides the coordinates.
		locationManager = new MapLocationManager(context);
		locationManager
				.startAndRunOneTime(new MapLocationManager.PositioningListener() {
					@Override
					public void onPositionSuccess(AMapLocation location) {
						if (location != null) {
							city = location.getCity();
							province = location.getProvince();
							lat = location.getLatitude();
							lon = location.getLongitude();
							district = location.getDistrict();
						}
					}

					@Override
					public void onPositionFailed() {
					}
				});
	}

	@Override
	public void updateList() {

	}

	/**
	 * setPartViewFunction must run last because it attaches listeners to the views found by the
	 * three init calls.
	 */
	private void initMainLayout() {
		int resId = ResourceIndexer.getResourceId("R.layout.sape_release_booth");
		ScrollView layout = (ScrollView) View.inflate(context, resId, null);
		currentLayout.addView(layout, params);

		initBoothBaseInfo(layout);
		initBoothImage(layout);
		initSubmitBtn(layout);
		setPartViewFunction();
	}

	/**
	 * For option7 {"appointmentProductId":"42"} this returns "42"; non-JSON text, a missing key or
	 * a parse error returns null.
	 */
	private String getAppointmentProductIdFromOption7(Item item) {
		String appointmentProductId = null;
		if (item != null) {
			String option7 = item.getOption7();
			AyLog.d("appointmentProductId", option7);
			if (MousekeTools.isJsonString(option7)) {
				try {
					JSONObject object = new JSONObject(option7);
					if (object.has("appointmentProductId")) {
						appointmentProductId = object
								.getString("appointmentProductId");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return appointmentProductId;
	}

	private void syncAppointmentProduct(String appointmentProductId) {
		// Builds a filter such as "productIds=[42]"; from the reply, the "options" string is
		// parsed into products and only the first one is kept.
		JSONObject json = TaskJsonBody.json_GetProductsByFilter("productIds=["
				+ appointmentProductId + "]", null, 1);
		AyRunnable runnable = new AyRunnable(context, AppConfig.merchantsApiUrl, json);
		runnable.hideDialog(true);
		runnable.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String str) {
				try {
					JSONObject object = new JSONObject(str);
					if (object.has("options")) {
						List<MerchantsProduct> merchantsProductsFromStr = MerchantsProduct
								.getMerchantsProductsFromStr(object
										.getString("options"));
						// An empty list or a failed request leaves appointmentProduct unchanged.
						if (merchantsProductsFromStr.size() > 0) {
							appointmentProduct = merchantsProductsFromStr
									.get(0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String str) {
			}
		});
		ThreadEngine.getTe().postRunnable(runnable);
	}

	/**
	 * Each view is found by resource name at runtime through ResourceIndexer rather than by a
	 * compiled R constant.
	 */
	private void initBoothBaseInfo(View layout) {
		booth_name = (EditText) findViewById(layout,
				ResourceIndexer.getResourceId("R.id.sape_release_booth_name"));
		booth_phone = (EditText) findViewById(layout,
				ResourceIndexer.getResourceId("R.id.sape_release_booth_phone"));
		booth_contact = (EditText) findViewById(layout,
				ResourceIndexer
						.getResourceId("R.id.sape_release_booth_contact"));
		booth_dangci = (EditText) findViewById(layout,
				ResourceIndexer
						.getResourceId("R.id.sape_release_booth_dangci"));
		booth_address = (EditText) findViewById(layout,
				ResourceIndexer
						.getResourceId("R.id.sape_release_booth_address"));
		booth_city = (EditText) findViewById(layout,
				ResourceIndexer.getResourceId("R.id.sape_release_booth_city"));
		booth_service_area = (EditText) findViewById(
				layout,
				ResourceIndexer
						.getResourceId("R.id.sape_release_booth_service_area"));
		booth_type = (EditText) findViewById(layout,
				ResourceIndexer.getResourceId("R.id.sape_release_booth_type"));
		booth_map_point = (EditText) findViewById(layout,
				ResourceIndexer.getResourceId("R.id.sape_release_booth_map"));
		booth_desc = (EditText) findViewById(layout,
				ResourceIndexer.getResourceId("R.id.sape_release_booth_desc"));
	}

	private void initBoothImage(View layout) {
		boothImg = (SpotliveImageView) findViewById(layout, ResourceIndexer
				.getResourceId("R.id.sape_release_booth_img"));
		boothImg.setImageResource(addResId);
		boothImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Tapping the image sets the photo action and shows the photo source titles; the choice is
		// handled in onOtherButtonClick.
		boothImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_photo;
				showActionSheet(AppConfig.photoSourceTitles);
			}
		});
	}

	private void initSubmitBtn(View layout) {
		submit = (AyButton) findViewById(layout, ResourceIndexer
				.getResourceId("R.id.sape_release_booth_submit"));
		submit.setSpecialBtnByTitleLayoutColor(context,
				Color.rgb(60, 102, 146), ThemeColors.buttonTextColor, ThemeColors.buttonNormalColor);
		submit.setText("提\t\t交");
	}

	/**
	 * Falls back to two fixed city names when the config has none; the sheet shows this array and
	 * onOtherButtonClick indexes into it again, so both calls must return the same list.
	 */
	private String[] getCityArray() {
		return AppConfig.cityNames != null ? AppConfig.cityNames : new String[] { "武汉市",
				"北京市" };
	}

	/**
	 * Copies the level names into an array, or returns null when there is no data;
	 * onOtherButtonClick indexes into it for the level action.
	 */
	private String[] getDangciArray() {
		String[] dangcis = null;
		if (MM_Kind.ChuchengClassifyData != null) {
			int size = MM_Kind.ChuchengClassifyData.size();
			dangcis = new String[size];
			for (int i = 0; i < size; i++) {
				dangcis[i] = MM_Kind.ChuchengClassifyData.get(i);
			}
		}
		return dangcis;
	}

	private void setPartViewFunction() {
		booth_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentAction = action_city;
				showActionSheet(getCityArray());
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AvoidDoubleClick gates the handler so rapid repeated taps do not start a second
				// submission.
				if (AvoidDoubleClick.clickAble()) {
					/** 判断是否登陆,没登录让其登录后提交; **/
					if (!LoginUiActivity.needLoginFromLoginActivity(context)) {
						/** 判断提交信息是否完全; **/
						if (checkCompleteBeforeSubmit()) {
							// The counter is reset before both requests start, so completion is
							// reported only once both parts have added one.
							count_ReleaseBooth_Add_ModifyPic = 0;
							// Creating a booth needs the appointment product; if its lookup has
							// not succeeded, the user is asked to retry later.
							if (isCreatNewBooth() && appointmentProduct == null) {
								AyDialog.showSimpleMsgOnlyOk(context, "网络请求失败, 请稍后再试!");
							} else {
								// The booth post adds one to the counter on success, and
								// modifyMerchantsPicture adds one either on its own success or at
								// once when there is no picture to change.
								releaseBooth();
								modifyMerchantsPicture();
							}
						}

					}
				}
			}
		});

		booth_service_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_area;
				// Opens the kind picker in multi-select mode (danxuan_tag false) with the current
				// text; the selection returns as a JSON array through sendInitImageMessage.
				intent = new Intent();
				intent.putExtra("Sape_service_citys", booth_service_area
						.getText().toString());
				intent.putExtra("danxuan_tag", false);
				intent.setClass(context, MMChooseKindActivity.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_MM_choose_kind);
			}
		});

		booth_map_point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_point;
				intent = new Intent();
				// The current point is passed to the map picker through a static field only when
				// both coordinates are non-zero; otherwise the field is cleared.
				if (!(lat - 0 == 0) && !(lon - 0 == 0)) {
					MMChooseLocationActivity.fromBeforeUi = new LatLng(lat, lon);
				} else {
					MMChooseLocationActivity.fromBeforeUi = null;
				}
				intent.setClass(context, MMChooseLocationActivity.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_MM_choose_location);
			}
		});

		booth_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_type;
				intent = new Intent();
				// The type picker also receives the current text so it can show the existing
				// selection.
				intent.putExtra("MM_pingzhong", booth_type.getText().toString());
				intent.setClass(context, MMChooseKindActivity.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_MM_choose_kind);
			}
		});
		booth_dangci.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_dangci;
				intent = new Intent();
				// The level picker reuses the kind request code, so its result is told apart only
				// by currentAction being action_dangci.
				intent.putExtra("singlelist_checkbox", booth_dangci.getText()
						.toString());
				intent.setClass(context, SingleListCheckboxActivity.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_MM_choose_kind);
			}
		});
	}

	/**
	 * Reads the cache synchronously and always overwrites currentBooth, possibly with null; the
	 * return value tells showUiByUserInfo whether the form was filled from it.
	 */
	private boolean getBoothInfoAndInit() {
		boolean isHasBooth = false;
		Merchants boothInfo = getBoothInfo(context);
		currentBooth = boothInfo;
		if (boothInfo != null) {
			updateBoothImg(boothInfo);
			updateUiWithBooth(boothInfo);
			isHasBooth = true;
		}
		return isHasBooth;
	}

	private void updateBoothImg(Merchants boothInfo) {
		if (boothInfo != null) {
			MerchantsImage firstImg = boothInfo.getFirstImg();
			MerchantsImage.showPimgthumb(firstImg, boothImg);
		}
	}

	/**
	 * The cache holds a JSON array whose first element has an "object" field containing the
	 * merchant JSON as a string; an empty or cleared cache fails to parse and yields null.
	 */
	private Merchants getBoothInfo(Context context) {
		PreferenceUtil.init(context);
		String boothInfo = PreferenceUtil.getString(
				"sape_merchants_info_all", "");
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(boothInfo);
			if (jsonArray.length() > 0) {
				JSONObject json = jsonArray.getJSONObject(0);
				if (json.has("object")) {
					return Merchants.getMerchants(new JSONObject(json
							.getString("object")));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * After clearing, getBoothInfo returns null until the next successful getAllBooth stores a
	 * reply again.
	 */
	public static void clearSapeBoothsInfo(Context context) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("sape_merchants_info_all",
				"");
	}

	private void saveBoothInfo(Context context, String allBooths) {
		// Error replies are not stored, so a bad response cannot replace a cached booth.
		if (AyResponseTool.hasError(allBooths))
			return;
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("sape_merchants_info_all",
				allBooths);
	}

	/**
	 * Passing true hides the dialog, which showUiByUserInfo does when the form was already filled
	 * from the cache.
	 */
	private void getAllBooth(boolean isHideDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.getAllBoothsUrl, null);
		task.hideDialog(isHideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String str) {
				// The raw response is cached before it is parsed; an error reply is not stored.
				saveBoothInfo(context, str);
				JSONArray jsonArray = null;
				try {
					jsonArray = new JSONArray(str);
					if (jsonArray.length() > 0) {
						JSONObject json = jsonArray.optJSONObject(0);
						if (json.has("object")) {
							Merchants boothInfo = Merchants.getMerchants(new JSONObject(json
									.getString("object")));
							// currentBooth is replaced only when the first entry has an "object"
							// field; otherwise it keeps its previous value.
							currentBooth = boothInfo;
							if (boothInfo != null) {
								updateBoothImg(boothInfo);
								updateUiWithBooth(boothInfo);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String str) {
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * Fills the form from a booth; if a coordinate does not parse, lat and lon keep their previous
	 * values, and the map field still shows them, e.g. "30.5,114.3".
	 */
	private void updateUiWithBooth(Merchants boothInfo) {
		if (boothInfo != null) {
			booth_name.setText(boothInfo.getName());
			booth_desc.setText(boothInfo.getDescription());

			MerchantsAddress address = boothInfo.getFirstAddress();
			if (address != null) {
				booth_phone.setText(address.contactTelephone);
				booth_contact.setText(address.firstname);
				booth_city.setText(address.city);
				booth_address.setText(address.streetAddress);
				try {
					lat = Double.parseDouble(address.latitude);
					lon = Double.parseDouble(address.longitude);
				} catch (Exception e) {
				}

				String point = lat + "," + lon;
				booth_map_point.setText(point);
			}

			// Each property holds a JSON string with a "value" field, the same shape
			// getRegistryObj writes; any exception silently stops filling the remaining
			// properties.
			try {
				JSONObject propertiesObj = new JSONObject(
						boothInfo.getPropertiesJson());
				if (propertiesObj.has(booth_service_area_key)) {
					JSONObject serviceAreaObj = new JSONObject(
							propertiesObj.getString(booth_service_area_key));
					if (serviceAreaObj.has("value")) {
						booth_service_area.setText(serviceAreaObj
								.getString("value"));
					}
				}

				if (propertiesObj.has(booth_service_type_key)) {
					JSONObject serviceTypeObj = new JSONObject(
							propertiesObj.getString(booth_service_type_key));
					if (serviceTypeObj.has("value")) {
						booth_type.setText(serviceTypeObj.getString("value"));
					}
				}

				if (propertiesObj.has(booth_level_key)) {
					JSONObject levelObj = new JSONObject(
							propertiesObj.getString(booth_level_key));
					if (levelObj.has("value")) {
						booth_dangci.setText(levelObj.getString("value"));
					}
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Fields are checked in a fixed order and only the first empty one is reported; the map point
	 * counts as missing only when both coordinates are zero.
	 */
	private boolean checkCompleteBeforeSubmit() {
		boolean canSubmmit = false;
		String phone = booth_phone.getText().toString().trim();
		String boothType = booth_type.getText().toString().trim();
		String boothCity = booth_city.getText().toString().trim();
		String booth_service_area_1 = booth_service_area.getText().toString()
				.trim();
		String booth_dangci_1 = booth_dangci.getText().toString().trim();
		String contact = booth_contact.getText().toString().trim();
		String name = booth_name.getText().toString().trim();
		String address = booth_address.getText().toString().trim();
		String desc = booth_desc.getText().toString().trim();

		if (name.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入商家名称");
		} else if (phone.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系电话");
		} else if (contact.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系人");
		} else if (boothCity.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入归属城市");
		} else if (booth_dangci_1.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择消费档次");
		} else if (booth_service_area_1.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择服务范围");
		} else if (boothType.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择经营类型");
		} else if (address.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系地址");
		} else if (lat - 0 == 0 && lon - 0 == 0) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择地图描点");
		} else if (desc.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入商家描述");
		} else {
			canSubmmit = true;
		}
		return canSubmmit;
	}

	/**
	 * True when no booth is loaded and boothJson holds no id from an earlier successful submit in
	 * this module.
	 */
	private boolean releaseNewBooth() {
		return currentBooth == null && (boothJson == null || !boothJson.has("id"));
	}

	private void releaseBooth() {
		// Image files go along only when creating a booth; an existing booth changes its picture
		// through modifyMerchantsPicture instead.
		List imageUrls = null;
		if (releaseNewBooth()) // 如果是添加商家,而且用户有上传图片, 需要上传商家图片;
			imageUrls = UploadFile.getUploadFiles(getImageUrls());
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
				imageUrls, getBoothPostMap());
		task.setTag(taskTag);
		task.setCurrentUrl(AppConfig.releaseBoothUrl);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String str) {
				JSONObject json;
				try {
					json = new JSONObject(str);
					// Only an "err" field equal to 0 counts as success; any other reply shows a
					// failure message.
					if (json.has("err") && json.getInt("err") == 0) {
						count_ReleaseBooth_Add_ModifyPic++;
						long boothId = json.getLong("id");
						// This check runs before the id is put into boothJson below, so it is
						// still true right after a first creation; once the id is stored, later
						// submits take the update path.
						if (releaseNewBooth()) {
							releaseProduct(String.valueOf(boothId));
							// Refreshing the booth list caches the new booth and sets currentBooth
							// from the server reply.
							getAllBooth(true);
						}
						boothJson.put("id", boothId);
						// Completion is shown only when the picture part has also counted; the
						// counter is then reset and the cropped file deleted.
						if (count_ReleaseBooth_Add_ModifyPic == 2) {
							count_ReleaseBooth_Add_ModifyPic = 0;
							deleteImgCache();
							AyDialog.showSimpleMsgOnlyOk(context, "提交完成");
						}

					} else {
						AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String str) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		task.executeFirst();
	}

	/**
	 * Returns an empty list, or a list holding only the cropped picture path.
	 */
	private List<String> getImageUrls() {
		List<String> images = new ArrayList<String>();
		if (uploadImageUrl != null) {
			images.add(uploadImageUrl);
		}
		return images;
	}

	/**
	 * Shared by the booth post and the picture change; it goes from 0 to 2 over one submission and
	 * is reset at 2.
	 */
	int count_ReleaseBooth_Add_ModifyPic = 0;

	/**
	 * 修改或者添加商家图片地址；
	 * 
	 */
	private void modifyMerchantsPicture() {
		// A picture change needs both a new picture and an existing booth; in every other case
		// this part counts as finished at once.
		if (uploadImageUrl != null && currentBooth != null) {
			MerchantsImage firstImg = currentBooth.getFirstImg();
			if (firstImg == null) {
				// A booth without a first image has nothing to replace, so this part is counted as
				// done without a request.
				count_ReleaseBooth_Add_ModifyPic++;
			} else {
				UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
						UploadFile.getUploadFiles(getImageUrls()),
						getModifyPicPostMap(firstImg));
				task.setTag(taskTag);
				task.setCurrentUrl(AppConfig.modifyMerchantsPictureUrl);
				task.setResponseListener(new BaseTask.ResponseListener() {
					@Override
					public void onSuccess(String str) {
						count_ReleaseBooth_Add_ModifyPic++;
						if (count_ReleaseBooth_Add_ModifyPic == 2) {
							count_ReleaseBooth_Add_ModifyPic = 0;
							deleteImgCache();
							AyDialog.showSimpleMsgOnlyOk(context, "提交完成");
						}

					}

					@Override
					public void onFailed(String str) {
						// The failure message is shown only when the counter is 1, that is, when
						// the booth post has already counted.
						if (count_ReleaseBooth_Add_ModifyPic == 1) {
							AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
						}
					}
				});
				task.executeFirst();
			}
		} else {
			count_ReleaseBooth_Add_ModifyPic++;
		}

	}

	/**
	 * The image to replace is identified by its id under "sid", with the booth name and sortOrder
	 * 0.
	 */
	private Map<String, String> getModifyPicPostMap(MerchantsImage firstImg) {
		Map<String, String> postData = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("sid", firstImg.id);
			json.put("name", currentBooth.getName());
			json.put("sortOrder", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String jsonStr = json.toString();
		AyLog.d("AuditTask", "提交的json-->" + jsonStr);
		postData.put("requestData", jsonStr);
		return postData;
	}

	/**
	 * Kept across submits: the same object is overwritten on each submit and keeps the id stored
	 * after a successful post.
	 */
	JSONObject boothJson;

	private Map<String, String> getBoothPostMap() {
		Map<String, String> postData = new HashMap<String, String>();
		if (boothJson == null)
			boothJson = new JSONObject();
		try {
			String label = "label";
			// A new booth gets the default priority and the label "label"; an existing booth keeps
			// its own label and priority, and an empty label is replaced by "label".
			int priority = MousekeTools.getCustomPriority();
			if (currentBooth != null) {
				label = currentBooth.getLable();
				if (label.equals(""))
					label = "label";
				priority = currentBooth.getPriority();
			}
			boothJson.put("spotLayout", 155);
			boothJson.put("priority", priority);
			boothJson.put("city", booth_city.getText().toString().trim());
			boothJson.put("lastname", "");
			boothJson.put("contactTelephone", booth_phone.getText().toString());
			boothJson.put("label", label);
			boothJson.put("province", "");

			String description = booth_desc.getText().toString();
			boothJson.put("description", description);
			// With no point chosen, the last known location is tried; a null location or
			// unparsable value is caught and leaves the zeros in place.
			if (lon - 0 == 0 && lat - 0 == 0) {
				GpsLocation lastKnownLocation = SpotLiveEngine.instance
						.readLastKnownLocation();
				try {
					lon = Double.parseDouble(lastKnownLocation.getLongitude());
					lat = Double.parseDouble(lastKnownLocation.getLatitude());
				} catch (Exception e) {
				}
			}
			boothJson.put("metaKeywords", booth_type.getText().toString());
			boothJson.put("longitude", lon);
			boothJson.put("latitude", lat);
			boothJson.put("firstname", booth_contact.getText().toString());
			// The id is sent only for an existing booth, which marks the post as an edit.
			if (currentBooth != null)
				boothJson.put("id", currentBooth.getId());
			boothJson.put("name", booth_name.getText().toString());
			boothJson
					.put("streetAddress", booth_address.getText().toString());
			// streetAddress2 holds a fixed marker text followed by the app version.
			boothJson.put("streetAddress2", "个人中心-安卓"
					+ AppConfig.appVersion);

			boothJson.put("registry",
					getRegistryObj(booth_service_area.getText().toString(),
							booth_type.getText().toString(), booth_dangci
									.getText().toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonStr = boothJson.toString();
		AyLog.d("AuditTask", "提交的json-->" + jsonStr);
		postData.put("requestData", jsonStr);
		return postData;
	}

	/**
	 * Builds the registry with three properties, each holding a sortOrder from 1 to 3 and a value;
	 * updateUiWithBooth reads the same keys back.
	 */
	private JSONObject getRegistryObj(String service_area, String service_type,
			String dangci) {
		JSONObject registryObj = new JSONObject();
		try {
			registryObj.put("discardForgotten", 0);

			JSONObject propertiesObj = new JSONObject();

			JSONObject service_area_Obj = new JSONObject();
			service_area_Obj.put("sortOrder", 1);
			service_area_Obj.put("value", service_area);
			propertiesObj.put(booth_service_area_key, service_area_Obj);

			JSONObject service_type_Obj = new JSONObject();
			service_type_Obj.put("sortOrder", 2);
			service_type_Obj.put("value", service_type);
			propertiesObj.put(booth_service_type_key, service_type_Obj);

			JSONObject level_Obj = new JSONObject();
			level_Obj.put("sortOrder", 3);
			level_Obj.put("value", dangci);
			propertiesObj.put(booth_level_key, level_Obj);

			registryObj.put("properties", propertiesObj);
		} catch (JSONException e) {
		}
		return registryObj;
	}

	private void releaseProduct(String boothId) {
		// The product is posted only when a template was fetched; otherwise nothing is sent.
		if (appointmentProduct != null) {
			final UploadRunnable runnable = new UploadRunnable(context,
					AppConfig.releaseProductUrl, null, getPostMap(boothId));
			runnable.hideDialog(true);
			runnable.setResponseListener(new BaseTask.ResponseListener() {
				// A failing post reposts the same runnable while retries++ is below 3, so the post
				// is attempted at most four times: retries goes 0, 1 and 2, then stops at 3.
				private int retries = 0;

				@Override
				public void onSuccess(String str) {
				}

				@Override
				public void onFailed(String str) {
					// 失败后重新提交, 最多三次
					if (retries++ < 3) {
						ThreadEngine.getTe().postRunnable(runnable);
					}
				}
			});
			ThreadEngine.getTe().postRunnable(runnable);
		}
	}

	/**
	 * The product post copies the template's fields and binds the product to the booth id, using
	 * the loaded booth's name or else the typed name.
	 */
	private Map<String, String> getPostMap(String boothId) {
		Map<String, String> postData = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			JSONObject categoryObj = new JSONObject();
			String boothName = booth_name.getText().toString().trim();
			categoryObj.put("name", currentBooth != null ? currentBooth.getName()
					: boothName);
			categoryObj.put("boundBoothId", boothId);
			json.put("categoryId", categoryObj);
			json.put("name", appointmentProduct.getName());
			json.put("quantity", 9999);
			// startDate is sent in whole seconds since the epoch.
			json.put("startDate", System.currentTimeMillis() / 1000L);
			json.put("quantityUnit", "");
			json.put("brand", "");
			json.put("price", MousekeTools.getShowDouble(appointmentProduct
					.getSellPrice()));
			double weight = appointmentProduct.getWeight();
			double shippingPrice = appointmentProduct.getShippingPrice();
			MerchantsPricing pricing = appointmentProduct.getPricing();
			double minimumPrice = 0;
			double maximumPrice = 0;
			if (pricing != null) {
				minimumPrice = pricing.minimumPrice;
				maximumPrice = pricing.maximumPrice;
			}
			String description = appointmentProduct.getDescription();
			if (description == null || description.equals(""))
				description = "description";
			// An eDelivery of 1 becomes "no"; any other value becomes "yes".
			String eDelivery = appointmentProduct.geteDelivery() - 1 == 0 ? "no"
					: "yes";
			int priority = appointmentProduct.getPriority();
			int spotLayout = appointmentProduct.getSpotLayout();
			// Layout 74 forces priority 999999; other layouts keep the template's priority.
			if (spotLayout == 74)
				priority = 999999;
			json.put("spotLayout", spotLayout);
			json.put("sku", "");
			json.put("priority", priority);
			json.put("eDelivery", eDelivery);
			json.put("endDate", "");
			json.put("description", description);
			json.put("weight", weight);
			json.put("shipping", shippingPrice);
			json.put("minPrice", minimumPrice);
			json.put("maxPrice", maximumPrice);
			json.put("metaDescription", "");
			json.put("latitude", lat);
			json.put("longitude", lon);
			json.put("fromChinaMap", "no");
			// 定位信息缺失时使用默认地区
			if (city == null || city.equals(""))
				city = "北京市";
			// The defaults are written back into the fields, so later posts also use them.
			if (district == null || district.equals(""))
				district = "朝阳区";
			if (province == null || province.equals(""))
				province = "北京市";
			json.put("city", city);
			json.put("region", province);
			json.put("country", "中国");
			json.put("metaKeywords", "");
			json.put("shortDescription",
					appointmentProduct.getShortDescription());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postData.put("requestData", json.toString());
		return postData;
	}

	private void showActionSheet(String[] titles) {
		// With null titles, such as when the level list is missing, no sheet appears.
		if (titles != null) {
			ActionSheet
					.createBuilder(context, ((FragmentActivity) context)
							.getSupportFragmentManager()).setCancelButtonTitle(
							"Cancel").setOtherButtonTitles(titles)
					.setCancelableOnTouchOutside(true).setListener(this)
					.show();
		}
	}

	@Override
	public void sendInitImageMessage(String imageUrlBeforeCrop) {
		super.sendInitImageMessage(imageUrlBeforeCrop);
		// The string carries the picker result, not only an image URL, and currentAction decides
		// how it is read; for the area, ["A","B"] becomes "A;B" once the trailing ";" is cut, and
		// an empty array gives "".
		switch (currentAction) {
		case action_area:
			try {
				JSONArray services = new JSONArray(imageUrlBeforeCrop);
				StringBuilder sb = new StringBuilder();
				int length = services.length();
				for (int i = 0; i < length; i++) {
					sb.append(services.get(i));
					sb.append(";");
				}
				String result = sb.toString();
				int l = result.length();
				if (l > 0) {
					result = result.substring(0, l - 1);
				}
				booth_service_area.setText(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case action_photo:
			editImage(imageUrlBeforeCrop);
			break;
		case action_point:
			try {
				// Expects {"lon":..,"lat":..}; a missing key keeps the old coordinate, and the
				// field shows the combined point.
				JSONObject json = new JSONObject(imageUrlBeforeCrop);
				if (json.has("lon"))
					lon = json.getDouble("lon");
				if (json.has("lat"))
					lat = json.getDouble("lat");
				String point = lat + "," + lon;
				booth_map_point.setText(point);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Joins the selected types with ";", with no trailing separator; for example ["A","B"]
		// becomes "A;B".
		case action_type:
			try {
				JSONArray jsonArray = new JSONArray(imageUrlBeforeCrop);
				int length = jsonArray.length();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < length; i++) {
					if (i == 0)
						sb.append(jsonArray.getString(i));
					else {
						sb.append(";");
						sb.append(jsonArray.getString(i));
					}
				}
				booth_type.setText(sb.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// The level result arrives as a JSON array and is joined with ";" in the same way as the
		// type.
		case action_dangci:
			try {
				JSONArray jsonArray = new JSONArray(imageUrlBeforeCrop);
				int length = jsonArray.length();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < length; i++) {
					if (i == 0)
						sb.append(jsonArray.getString(i));
					else {
						sb.append(";");
						sb.append(jsonArray.getString(i));
					}
				}
				booth_dangci.setText(sb.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void sendCropImageMessage(String imagePath) {
		super.sendCropImageMessage(imagePath);
		// The stored path decides whether submit uploads a picture; the bitmap read from it
		// replaces the placeholder at once.
		uploadImageUrl = imagePath;
		Bitmap loadBitMap = WebImageCache.readBitMap(imagePath);
		boothImg.setImageBitmap(loadBitMap);
	}

	/**
	 * Opens the cropper on the picked image, using the RESULT_CropImage request code.
	 */
	private void editImage(String imageUrl) {
		/** 编辑图片; **/
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", imageUrl);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (currentAction) {
		case action_photo:
			switch (index) {
			case 0: // 拍照
				Intent intent = new Intent();
				intent.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			case 1:
				// 从相册中去获取
				Intent intent1 = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(intent1,
						DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			break;
		case action_city:
			// The index is looked up again in getCityArray, so it must return the same array that
			// was shown.
			booth_city.setText(getCityArray()[index]);
			break;
		case action_dangci:
			booth_dangci.setText(getDangciArray()[index]);
			break;
		}
	}

	/**
	 * Deletes the local cropped file after a completed submission and clears the path, so the next
	 * submit does not upload it again.
	 */
	private void deleteImgCache() {
		if (uploadImageUrl != null) {
			MousekeTools.deleteFile(new File(uploadImageUrl));
			uploadImageUrl = null;
		}
	}

	@Override
	public void loginSuccess() {
		DalratorLoginAdapter.tagEditUserInfo();// 登录以后要调用此方法
		// Once user info has been saved, the form is filled through showUiByUserInfo.
		DalratorLoginAdapter.saveUserInfo(context,
				new GetUserInfoInterface() {
					@Override
					public void afterGetUserInfo(String str) {
						showUiByUserInfo();
					}
				});
	}

	private void showUiByUserInfo() {
		// With a cached booth on screen, the refresh runs without a dialog; otherwise the dialog
		// stays visible while the booth list loads.
		if (getBoothInfoAndInit()) {
			getAllBooth(true);
		} else {
			getAllBooth(false);
		}
	}
}
