/*
 * Lets a user enter or edit a merchant's booth details and submit them in two requests.
 * setAndStart builds the form, starts a one-time position fix, and fills the fields from
 * boothStatic when one was handed in; lat and lon at 0,0 mean no point is set. One action sheet
 * and the returned-message callbacks serve several pickers, so currentAction records which was
 * opened last and decides how an answer is used. On submit, releaseBooth sends the booth data and
 * modifyMerchantsPicture replaces the picture; each completed step adds one to a shared counter,
 * and the callback that reaches 2 deletes the cropped image file and reports completion.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.content.Intent;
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
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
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

import org.json.JSONException;
import org.json.JSONObject;

public class YXManageBooth extends SpotliveModule implements ActionSheet.ActionSheetListener {

	/**
	 * Booth handed in before the module starts. getBoothInfoAndInit takes it and sets this back to
	 * null, so a later opening starts with an empty form unless a new booth is handed in.
	 */
	public static Merchants boothStatic;

	/**
	 * Null for a new booth. It decides whether the picture goes with the release request, whether
	 * the id, label and priority come from an existing record, and whether modifyMerchantsPicture
	 * sends anything.
	 */
	private Merchants currentBooth;
	
	private Intent intent;
	/**
	 * Codes stored in currentAction, which onOtherButtonClick and sendInitImageMessage switch on.
	 * action_point never opens the action sheet, so it matters only in sendInitImageMessage.
	 */
	private static final int action_photo = 1;
	private static final int action_point = 2;
	private static final int action_WIFI = 3;
	private static final int action_Parking = 4;
	private int currentAction = action_photo;
	private SpotliveImageView boothImg;
	
	
	EditText booth_name;
	EditText booth_branch_name;
	EditText booth_address;
	EditText booth_map_point;
	EditText booth_phone;
	EditText service_WIFI;
	EditText service_Parking;
	
	/**
	 * Created on the first submit and reused afterwards. A successful release writes the returned
	 * id into it, so that id is still present in the next submit, even for a new booth.
	 */
	JSONObject boothJson;
	
	MapLocationManager locationManager;
	
	/**
	 * Both zero means no map point, so a point at exactly 0,0 is treated as unset by the
	 * completeness check, the map picker and the location callback.
	 */
	double lat = 0d;
	double lon = 0d;
	String city = "";
	String province = "";
	String district = "";
	private AyButton submit;
	/**
	 * Local path of the cropped picture. It is null while no new picture has been chosen, or after
	 * deleteImgCache has cleared it.
	 */
	private String uploadImageUrl;
	private int addResId = ResourceIndexer.getResourceId("R.drawable.add_image");

	public YXManageBooth(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		item = MousekeTools.getItemWithTransaction(trans);

		if (item != null) {
			setTitle(item.getTitle());
		}
		
		setTitle("提交商家信息");
		// getBoothInfoAndInit fills the fields that initMainLayout creates, so it must run after
		// it. Its coordinates are set here, before the later fix answer, which then leaves them
		// alone.
		initMainLayout();
		getCityInfo();
		getBoothInfoAndInit();
	}
	
	/**
	 * Asks for one position fix. The result arrives later; it sets lat and lon only while no point
	 * is set (the booth's own or one chosen on the map), without changing the map field text. On
	 * failure the current values stay.
	 */
	private void getCityInfo() {
		locationManager = new MapLocationManager(context);
		locationManager.startAndRunOneTime(new MapLocationManager.PositioningListener() {

			@Override
			public void onPositionSuccess(AMapLocation amapLocation) {
				if (amapLocation != null) {
					city = amapLocation.getCity();
					province = amapLocation.getProvince();
					if (lat - 0 == 0 && lon - 0 == 0) {
						lat = amapLocation.getLatitude();
						lon = amapLocation.getLongitude();
					}
					district = amapLocation.getDistrict();
				}
			}
			
			@Override
			public void onPositionFailed() {
			}
		});

	};

	@Override
	public void updateList() {

	}
	
	private void initMainLayout() {
		ScrollView mainView = (ScrollView)View.inflate(context, ResourceIndexer.getResourceId("R.layout.yx_manage_booth"), null);
		currentLayout.addView(mainView, params);
		initBoothBaseInfo(mainView);
		initBoothImage(mainView);
		initSubmitBtn(mainView);
		setPartViewFunction();
	}

	private void initBoothBaseInfo(View mainView) {
		booth_name = (EditText) findViewById(mainView, ResourceIndexer.getResourceId("R.id.yx_release_booth_name"));
		booth_branch_name = (EditText) findViewById(mainView, ResourceIndexer.getResourceId("R.id.yx_release_booth_branch_name"));
		booth_address = (EditText) findViewById(mainView, ResourceIndexer.getResourceId("R.id.yx_release_booth_address"));
		booth_map_point = (EditText) findViewById(mainView, ResourceIndexer.getResourceId("R.id.yx_release_booth_map"));
		booth_phone = (EditText) findViewById(mainView, ResourceIndexer.getResourceId("R.id.yx_release_booth_phone"));
		service_WIFI = (EditText) findViewById(mainView, ResourceIndexer.getResourceId("R.id.yx_release_booth_wifi"));
		service_Parking = (EditText) findViewById(mainView, ResourceIndexer.getResourceId("R.id.yx_release_booth_parking"));
	}
	
	private void initBoothImage(View mainView) {
		boothImg = (SpotliveImageView)findViewById(mainView, ResourceIndexer.getResourceId("R.id.yx_release_booth_img"));
		// The add-image placeholder stays until a cropped picture or the booth's first image
		// replaces it.
		boothImg.setImageResource(addResId);
		boothImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		boothImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentAction = action_photo;
				// onOtherButtonClick treats index 0 of these titles as the camera and index 1 as
				// the gallery.
				showActionSheet(AppConfig.photoSourceTitles);
			}
		});
	}
	
	private void initSubmitBtn(View mainView) {
		submit = (AyButton)findViewById(mainView, ResourceIndexer.getResourceId("R.id.yx_release_booth_submit"));
		submit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.titleBackgroundColor, ThemeColors.titleTextColor, ThemeColors.themeBackgroundColor);
		submit.setText("提\t\t交");
	}
	
	/**
	 * The action sheet returns an index into this same array, so index 0 becomes 有 and 1 becomes
	 * 无; the order shown and the order read back must match.
	 */
	private String[] getWifiArray() {
		return new String[] {"有", "无"};
	}

	private String[] getParkingArray() {
		return new String[] {"有", "无"};
	};
	
	private void setPartViewFunction() {
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (LoginUiActivity
						.needLoginFromLoginActivity(context)) {
					return;
				}
				// The counter is reset before both requests start. Each step adds one when it
				// finishes well, and modifyMerchantsPicture adds one at once when it has nothing
				// to send. Only the callback that reaches 2 shows completion, so a failed step
				// keeps it below 2.
				if (checkCompleteBeforeSubmit()) {
					count_ReleaseBooth_Add_ModifyPic = 0;
					releaseBooth();
					modifyMerchantsPicture();
				}
			}
		});
		booth_map_point.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentAction = action_point;
				intent = new Intent();
				// Opens the picker at the current point. With no point set, the static is cleared
				// so that an earlier screen's point does not carry over.
				if (lat - 0.0 != 0 && lon - 0.0 != 0) {
					MMChooseLocationActivity.fromBeforeUi = new LatLng(lat, lon);
				} else {
					MMChooseLocationActivity.fromBeforeUi = null;
				}
				// sendInitImageMessage reads the chosen point as JSON while currentAction is
				// action_point.
				intent.setClass(context, MMChooseLocationActivity.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_MM_choose_location);
			}
		});
		service_WIFI.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentAction = action_WIFI;
				showActionSheet(getWifiArray());
			}
		});
		service_Parking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentAction = action_Parking;
				showActionSheet(getParkingArray());
			}
		});
	}
	
	private void getBoothInfoAndInit() {
		currentBooth = boothStatic;
		boothStatic = null;
		if (currentBooth == null) {
			return;
		}
		
		// Fields are filled only for an existing booth; a new one keeps the empty form and the
		// placeholder image.
		updateBoothImg(currentBooth);
		updateUiWithBooth(currentBooth);
	}
	
	private void updateBoothImg(Merchants currentBooth) {
		if (currentBooth != null) {
			MerchantsImage firstImg = currentBooth.getFirstImg();
			MerchantsImage.showPimgthumb(firstImg, boothImg);
		}
	}
	
	private void updateUiWithBooth(Merchants currentBooth) {
		if (currentBooth != null) {
			booth_name.setText(currentBooth.getName());
			MerchantsAddress firstAddress = currentBooth.getFirstAddress();
			if (firstAddress != null) {
				booth_phone.setText(firstAddress.contactTelephone);
				booth_address.setText(firstAddress.streetAddress);
				try {
					// If a value fails to parse, the earlier value stays (zero, or a fix already
					// received) and the field still shows it. If only the longitude is bad, the
					// new latitude is kept with the old longitude.
					lat = Double.parseDouble(firstAddress.latitude);
					lon = Double.parseDouble(firstAddress.longitude);
				} catch (Exception e) {
					e.printStackTrace();
				}
				booth_map_point.setText(lat + "," + lon);
			}
			// Read back under the same keys that getRegistryObj writes, so the branch, parking and
			// WIFI fields round-trip.
			booth_branch_name.setText(currentBooth.getValueOtherAttr("B_BRANCH_NAME"));
			service_Parking.setText(currentBooth.getValueOtherAttr("B_PARKING_SERVICE"));
			service_WIFI.setText(currentBooth.getValueOtherAttr("B_WIFI_SERVICE"));
		}
	}
	
	/**
	 * Checks the fields in form order, shows a message only for the first one missing, and returns
	 * true when all are filled. The map point is judged by lat and lon, not by its text field, so
	 * a position fix alone passes even while the field is empty; for example, lat 30.5 and lon 0
	 * passes, while 0 and 0 fails.
	 */
	private boolean checkCompleteBeforeSubmit() {
		boolean flag = false;
		String boothName = booth_name.getText().toString().trim(); 
		String branchName = booth_branch_name.getText().toString().trim();
		String address = booth_address.getText().toString().trim();
		String map_point = booth_map_point.getText().toString().trim();
		String phone = booth_phone.getText().toString().trim();
		String wifi = service_WIFI.getText().toString().trim();
		String parking = service_Parking.getText().toString().trim();
		if (boothName.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入商家名称");
		} else if (branchName.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入分店名称");
		} else if (address.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入门店地址");
		} else if (lat - 0 == 0 && lon - 0 == 0) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择地图描点");
		} else if (phone.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系电话");
		} else if (wifi.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择WIFI服务");
		} else if (parking.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择停车位");
		} else {
			flag = true;
		}
		return flag;
	}
	
	private void releaseBooth() {
		List<UploadFile> uploadFiles = null;
		// A new booth, or an existing one without an image, sends its image with the release
		// request. For an existing booth with an image, uploadFiles stays null and the image goes
		// through modifyMerchantsPicture.
		if (currentBooth == null || currentBooth.getFirstImg() == null) {
			// With no picture chosen, getImageUrls returns an empty list, so the request carries
			// no file.
			uploadFiles = UploadFile.getUploadFiles(getImageUrls());
		}
		UploadFilesAndMapTask uploadTask = new UploadFilesAndMapTask(context,
				uploadFiles, getBoothPostMap());
		uploadTask.setTag(taskTag);
		uploadTask.setCurrentUrl(AppConfig.releaseBoothUrl);
		uploadTask.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// The count goes up only when err is 0, so a rejected release never lets the
				// picture callback reach 2.
				try {
					JSONObject json = new JSONObject(response);
					// A missing or nonzero err shows the failure message. A response that is not
					// valid JSON shows no message at all.
					if (json.has("err") && json.getInt("err") == 0) {
						count_ReleaseBooth_Add_ModifyPic ++;
						long boothId = json.getLong("id");
						// Keeps the server's id in boothJson for the next submit.
						boothJson.put("id", boothId);
						if (count_ReleaseBooth_Add_ModifyPic == 2) {
							count_ReleaseBooth_Add_ModifyPic = 0;
							
							
							//删除缓存图片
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
			public void onFailed(String response) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");	
			}
		});
		uploadTask.executeFirst();
	}
	
	private List<String> getImageUrls() {
		// Holds at most one entry, since only one picture is kept.
		List<String> imageUrls = new ArrayList<String>();
		if (uploadImageUrl != null) {
			imageUrls.add(uploadImageUrl);
		}
		return imageUrls;
	}
	
	/**
	 * 计数器，记录提交和修改图片的完成数
	 */
	int count_ReleaseBooth_Add_ModifyPic = 0;
	private void modifyMerchantsPicture() {
		if (uploadImageUrl == null || currentBooth == null) {
			//如果没有图片，认为图片修改完成
			count_ReleaseBooth_Add_ModifyPic ++;
			return;
		}
		MerchantsImage firstImg = currentBooth.getFirstImg();
		if (firstImg == null) {
			//如果没有merchanstImage,认为图片修改完成
			count_ReleaseBooth_Add_ModifyPic ++;
			return;
		}
		UploadFilesAndMapTask uploadTask = new UploadFilesAndMapTask(context,
				UploadFile.getUploadFiles(getImageUrls()), getModifyPicPostMap(firstImg));
		uploadTask.setTag(taskTag);
		uploadTask.setCurrentUrl(AppConfig.modifyMerchantsPictureUrl);
		uploadTask.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				count_ReleaseBooth_Add_ModifyPic ++;//如果已修改图片和数据则为2
				if (count_ReleaseBooth_Add_ModifyPic == 2) {
					count_ReleaseBooth_Add_ModifyPic = 0;
					
					
					//删除缓存图片
					deleteImgCache();
					
					AyDialog.showSimpleMsgOnlyOk(context, "提交完成");
				}
			}

			@Override
			public void onFailed(String response) {
				// A failure is not counted, so the release can never reach 2 after it. The
				// message shows only once the release callback has counted.
				if (count_ReleaseBooth_Add_ModifyPic == 1) {
					AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
				}
			}
		});
		uploadTask.executeFirst();
	}
	
	/**
	 * Builds the requestData JSON for the picture change: the image id as sid, the booth's current
	 * name, and sortOrder 0.
	 */
	private Map<String, String> getModifyPicPostMap(MerchantsImage merchantsImage) {
		Map<String, String> postMap = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			json.put("sid", merchantsImage.id);
			json.put("name", currentBooth.getName());
			json.put("sortOrder", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String content = json.toString();
		AyLog.d("AuditTask", "提交的json-->" + content);
		postMap.put("requestData", content);
		return postMap;
	}
	
	private Map<String, String> getBoothPostMap() {
		Map<String, String> postMap = new HashMap<String, String>();
		// Reused across submits rather than rebuilt, so keys from an earlier submit stay unless
		// they are overwritten below.
		if (boothJson == null) {
			boothJson = new JSONObject();
		}
		try {
			String label = "label";
			// A new booth gets the literal "label" and a priority from MousekeTools. An existing
			// booth keeps its own priority, and its own label unless that label is empty.
			int priority = MousekeTools.getCustomPriority();
			if (currentBooth != null) {
				String lable = currentBooth.getLable();
				if (!lable.equals("")) {
					label = lable;
				}
				priority = currentBooth.getPriority();
			}
			boothJson.put("spotLayout", 155);
			boothJson.put("priority", priority);
			boothJson.put("city", city);
			boothJson.put("lastname", "");
			boothJson.put("contactTelephone", booth_phone.getText().toString());
			boothJson.put("label", label);
			boothJson.put("province", province);
			boothJson.put("description", currentBooth == null || currentBooth.getDescription() == null ? "" : currentBooth.getDescription());
			/**
			 * 经纬度用户没有选择时取默认的当前经纬度
			 */
			if (lon - 0 == 0 && lat - 0 == 0) {
				GpsLocation lastGpsLocation = SpotLiveEngine.instance.readLastKnownLocation();
				try {
					lon = Double.parseDouble(lastGpsLocation.getLongitude());
					lat = Double.parseDouble(lastGpsLocation.getLatitude());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			boothJson.put("metaKeywords", currentBooth == null ? "" : currentBooth.getMetaKeywords());
			boothJson.put("longitude", lon);
			boothJson.put("latitude", lat);
			boothJson.put("firstname", "");
			// Only an existing booth sends its own id here; a new booth sends none unless an
			// earlier release stored one.
			if (currentBooth != null) {
				boothJson.put("id", currentBooth.getId());
			}
			boothJson.put("name", booth_name.getText().toString());
			boothJson.put("streetAddress", booth_address.getText().toString());
			boothJson.put("streetAddress2", "安卓"+AppConfig.appVersion);//type  手机类型
			// Values are sent as typed, without the trimming used in the completeness check.
			boothJson.put("registry", getRegistryObj(booth_branch_name.getText().toString(), 
					service_Parking.getText().toString(),
					service_WIFI.getText().toString()));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String content = boothJson.toString();
		AyLog.d("AuditTask", "提交的json-->" + content);
		postMap.put("requestData", content);
		return postMap;
	}
	
	/**
	 * Wraps the branch name, parking and WIFI as properties with sortOrder 1 to 3, plus
	 * discardForgotten 0. The keys match those that updateUiWithBooth reads.
	 */
	private JSONObject getRegistryObj(String branchName, String parkingService, String wifiService) {
		JSONObject registryObj = new JSONObject();
		try {
			int discardForgotten = 0;
			registryObj.put("discardForgotten", discardForgotten);
			JSONObject properties = new JSONObject();
			JSONObject branchNameObj = new JSONObject();
			branchNameObj.put("sortOrder", 1);
			branchNameObj.put("value", branchName);
			properties.put("B_BRANCH_NAME", branchNameObj);
			JSONObject parkingServiceObj = new JSONObject();
			parkingServiceObj.put("sortOrder", 2);
			parkingServiceObj.put("value", parkingService);
			properties.put("B_PARKING_SERVICE", parkingServiceObj);
			JSONObject wifiServiceObj = new JSONObject();
			wifiServiceObj.put("sortOrder", 3);
			wifiServiceObj.put("value", wifiService);
			properties.put("B_WIFI_SERVICE", wifiServiceObj);
			registryObj.put("properties", properties);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return registryObj;
	}
	
	/**
	 * Answers go to onOtherButtonClick on this module and are read according to the currentAction
	 * set just before the call.
	 */
	private void showActionSheet(String[] select) {
		if (select == null) {
			return ;
		}
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(select)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}
	
	/**
	 * The string is an image path for action_photo and a JSON point for action_point; other
	 * actions ignore it.
	 */
	@Override
	public void sendInitImageMessage(String imagePath) {
		super.sendInitImageMessage(imagePath);
		switch (currentAction) {
		case action_photo:
			editImage(imagePath);
			break;
		case action_point:
			try {
				JSONObject json = new JSONObject(imagePath);
				// A missing key keeps the old coordinate. The field then shows both as "lat,lon",
				// for example "30.5,114.3".
				if (json.has("lon")) {
					lon = json.getDouble("lon");
				}
				if (json.has("lat")) {
					lat = json.getDouble("lat");
				}
				booth_map_point.setText(lat + "," + lon);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void sendCropImageMessage(String uploadFile) {
		super.sendCropImageMessage(uploadFile);
		// Kept until a completed submit deletes the file. It is also what releaseBooth and
		// modifyMerchantsPicture upload.
		uploadImageUrl = uploadFile;
		boothImg.setImageBitmap(WebImageCache.readBitMap(uploadFile));
	}
	
	
	
	private void editImage(String imagePath) {
		// Passes the picked image's path to the crop screen under the before_crop_image key.
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", imagePath);
		((FragmentActivity) context).startActivityForResult(
				intent, DazibaoModule.RESULT_CropImage);
	}
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
		
	}
	
	/**
	 * For the photo sheet, index 0 opens the camera and 1 opens the gallery. For WIFI and parking,
	 * the index picks from the same array shown; for example, index 1 sets 无.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (currentAction) {
		case action_photo:
			switch (index) {
			case 0:
				Intent intentCamera = new Intent();
				intentCamera.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(
						intentCamera, DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			case 1:
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(i,
						DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			break;
		case action_WIFI:
			service_WIFI.setText(getWifiArray()[index]);		
			break;
		case action_Parking:
			service_Parking.setText(getParkingArray()[index]);		
			break;
		default:
			break;
		}
	}
	
	/**
	 * Clearing the path means a following submit sends no picture, and modifyMerchantsPicture
	 * counts itself done at once.
	 */
	private void deleteImgCache() {
		if (uploadImageUrl != null) {
			File imgFile = new File(uploadImageUrl);
			MousekeTools.deleteFile(imgFile);
			uploadImageUrl = null;
		}
	}
}
