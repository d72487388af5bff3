/*
 * Lets a logged-in user create or edit their single merchant ("booth") record and submit it to the
 * server. On start it builds the form, then either shows the login UI or fills the form from the
 * locally cached merchant list and refreshes that list from the server; a one-time location fix
 * runs in either case. Picker fields and the image open other activities, and their results come
 * back through sendInitImageMessage, which reads currentAction to know which picker answered.
 * Submitting validates the form and starts two requests, the booth release and the picture update,
 * which share a counter: only when both report success is the cropped file deleted and completion
 * shown.
 */
package com.dalrator.sdk.ui.module.zhaohuoer;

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
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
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
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseLocationActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_ChooseCityActivity;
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

/**
 * 招货儿模块-提交商家信息
 */
public class M_Zhaohuoer_Release_Booth extends SpotliveModule {

    /**
     * Request body reused across submissions and created lazily by getBoothPostMap. A successful
     * release writes the server id into it, so a later submit from the same screen carries that id
     * even while currentBooth is still null.
     */
    JSONObject boothJson;
    private MerchantsProduct appointmentProduct;
    /**
     * Local path of the cropped picture, set by sendCropImageMessage and cleared by
     * deleteImgCache; null means no new picture was chosen.
     */
    private String uploadImageUrl;
    /**
     * Null means the user has no merchant yet, which isCreatNewBooth treats as creating one; it is
     * filled from the preference cache or the server list.
     */
    private Merchants currentBooth;
    EditText booth_name, booth_phone, booth_type, booth_contact, booth_address,
	    booth_map_point, booth_desc, booth_area;
    private SpotliveImageView boothImg;
    private AyButton submit;
    private Intent intent;
    /**
     * Records which picker was opened last, so the shared result callbacks know how to read the
     * returned message.
     */
    private int currentAction = action_photo;
    /**
     * Separator used both to join chosen business kinds and between the two parts of metaKeywords.
     */
    private static String keyWordSpit = ";";
    /**
     * Consecutive codes 1 to 4, one for each kind of result this module waits for.
     */
    private static final int action_photo = 1, action_area = action_photo + 1,
	    action_point = action_area + 1, action_yewu = action_point + 1;
    MapLocationManager locationManager;
    private int addResId;
    {
	// Runs in the instance initializer, before the constructor body, so the placeholder id exists
	// before initBoothImage uses it.
	addResId = ResourceIndexer.getResourceId("R.drawable.add_image");
    }

    public M_Zhaohuoer_Release_Booth(Context context) {
	super(context);
    }

    @Override
    public void setAndStart(AyTransaction ayt) {
	item = MousekeTools.getItemWithTransaction(ayt);
	if (item != null) {
	    setTitle(item.getTitle());
	}
	setTitle("提交商家信息");
	DalratorLoginAdapter.tagEditUserInfo();
	// Views must exist before showUiByUserInfo tries to fill them from a cached booth.
	initMainLayout();

	// If login is needed the form stays empty until loginSuccess fills it; otherwise it is filled
	// now and the user info is fetched again.
	boolean needLogin = DalratorLoginAdapter.needLogin(ayt, null, true);
	if (needLogin) {
	    showLoginUi();
	    UserInfoModule.isLogining = true;
	} else {
	    showUiByUserInfo();
	    DalratorLoginAdapter.getUserInfoInfo(context, null);
	}
	getCityInfo();
    }

    private boolean isCreatNewBooth() {
	return currentBooth == null;
    }

    /**
     * A coordinate pair of 0,0 means no point chosen. The pair is written by the one-time location
     * fix, a loaded booth address and the map picker, whichever finishes last.
     */
    double lat = 0d, lon = 0d;
    String province = "", district = "";

    /**
     * Requests one location fix; on success the coordinates become the default map point and
     * picker start. On failure, or a null location, the fields keep their values.
     */
    private void getCityInfo() {
	locationManager = new MapLocationManager(context);
	locationManager.startAndRunOneTime(new MapLocationManager.PositioningListener() {

	    @Override
	    public void onPositionSuccess(AMapLocation loc) {
		if (loc != null) {
		    province = loc.getProvince();
		    lat = loc.getLatitude();
		    lon = loc.getLongitude();
		    district = loc.getDistrict();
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
     * Inflates the form and adds it to the module layout. The listeners are attached last because
     * they refer to the submit button and fields found in the steps before.
     */
    private void initMainLayout() {
	ScrollView mainView = (ScrollView) View.inflate(context,
		ResourceIndexer
			.getResourceId("R.layout.zhaohuoer_release_booth"),
		null);
	currentLayout.addView(mainView, params);
	initBoothBaseInfo(mainView);
	initBoothImage(mainView);
	initSubmitBtn(mainView);
	setPartViewFunction();
    }

    private void initBoothBaseInfo(View mainView) {
	booth_name = (EditText) findViewById(
		mainView,
		ResourceIndexer
			.getResourceId("R.id.zhaohuoer_release_booth_name"));
	booth_phone = (EditText) findViewById(
		mainView,
		ResourceIndexer
			.getResourceId("R.id.zhaohuoer_release_booth_phone"));
	booth_contact = (EditText) findViewById(
		mainView,
		ResourceIndexer
			.getResourceId("R.id.zhaohuoer_release_booth_contact"));
	booth_address = (EditText) findViewById(
		mainView,
		ResourceIndexer
			.getResourceId("R.id.zhaohuoer_release_booth_address"));
	booth_type = (EditText) findViewById(
		mainView,
		ResourceIndexer
			.getResourceId("R.id.zhaohuoer_release_booth_type"));
	booth_map_point = (EditText) findViewById(
		mainView,
		ResourceIndexer
			.getResourceId("R.id.zhaohuoer_release_booth_map"));
	booth_desc = (EditText) findViewById(
		mainView,
		ResourceIndexer.getResourceId("R.id.zhaohuoer_release_booth_desc"));

	// 区域
	booth_area = (EditText) findViewById(
		mainView,
		ResourceIndexer.getResourceId("R.id.zhaohuoer_release_booth_area"));

    }

    private void initBoothImage(View mainView) {
	boothImg = (SpotliveImageView) findViewById(
		mainView,
		ResourceIndexer.getResourceId("R.id.zhaohuoer_release_booth_img"));
	// The placeholder stays until a saved booth image or a cropped picture replaces it.
	boothImg.setImageResource(addResId);
	boothImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
	boothImg.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Set before the sheet opens so onOtherButtonClick takes the photo branch.
		currentAction = action_photo;
		showActionSheet(AppConfig.photoSourceTitles);
	    }
	});
    }

    private void initSubmitBtn(View mainView) {
	submit = (AyButton) findViewById(
		mainView,
		ResourceIndexer
			.getResourceId("R.id.zhaohuoer_release_booth_submit"));
	int commonColor = Color.rgb(60, 102, 146);
	submit.setSpecialBtnByTitleLayoutColor(context, commonColor,
		ThemeColors.buttonNormalColor, ThemeColors.buttonTextColor);
	submit.setText("提\t\t交");
    }

    /**
     * 是否拥有认证
     */
    private boolean hasRenzheng() {
	// True only when the locally stored user info lists the exact level name "认证商家"; missing info
	// or a null list gives false.
	UserInfo info = DalratorLoginAdapter.getUserInfoFromLocal();
	if (info != null) {
	    List<String> monikerLevels = info.getHuiyuanLevelName();
	    if (monikerLevels != null && monikerLevels.contains("认证商家")) {
		return true;
	    }
	}
	return false;
    }

    private void setPartViewFunction() {
	submit.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble()) {
		    return;
		}
		// The login check returns true when login is still needed, and then the submit stops here.
		boolean loggedIn = !LoginUiActivity
			.needLoginFromLoginActivity(context);
		if (!loggedIn) {
		    return;
		}
		boolean completeInfo = checkCompleteBeforeSubmit();
		if (completeInfo) {
		    // Reset before the two requests start, so their two success callbacks count from zero
		    // up to 2.
		    count_ReleaseBooth_Add_ModifyPic = 0;
		    // Certification is checked only when creating; editing an existing booth skips it.
		    if (isCreatNewBooth() && !hasRenzheng()) {
			AyDialog.showSimpleMsgOnlyOk(context, "未认证或审核中，暂不能发布商家!");
			return;
		    }
		    // Both requests start back to back and may finish in either order; the shared counter,
		    // not the order, decides when the submit is complete.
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
		// The picker gets a starting point through a static field only when both coordinates are
		// nonzero; otherwise the field is reset to null so no stale point from an earlier opening
		// remains.
		if (lat - 0 != 0d && lon - 0 != 0d) {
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
		if (!AvoidDoubleClick.clickAble()) {
		    return;
		}
		currentAction = action_yewu;
		intent = new Intent();
		// The current text is passed to the kind picker under "MM_pingzhong".
		intent.putExtra("MM_pingzhong", booth_type.getText().toString());
		intent.setClass(context, MMChooseKindActivity.class);
		((FragmentActivity) context).startActivityForResult(intent,
			DazibaoModule.RESULT_MM_choose_kind);
	    }
	});

	booth_area.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		currentAction = action_area;
		intent = new Intent();
		intent.setClass(context, Wlsj_ChooseCityActivity.class);
		((FragmentActivity) context).startActivityForResult(intent,
			DazibaoModule.RESULT_MM_choose_city);
	    }
	});
    }

    // ----------------------------------------------------
    private boolean getBoothInfoAndInit() {
	// Returns true when a cached booth exists. currentBooth is overwritten even with null, which
	// puts the form in create mode.
	Merchants booth = getBoothInfo(context);
	currentBooth = booth;
	boolean beforeLogined = false;
	if (booth != null) {
	    beforeLogined = true;

	    updateBoothImg(booth);
	    updateUiWithBooth(booth);
	}
	return beforeLogined;
    }

    private void updateBoothImg(Merchants booth) {
	if (booth != null) {
	    MerchantsImage image = booth.getFirstImg();
	    MerchantsImage.showPimgthumb(image, boothImg);
	}
    }

    /**
     * Expects a JSON array whose first element has an "object" field holding a merchant as a JSON
     * string; only that first element is used. The empty default makes the JSONArray constructor
     * throw, so the method returns null.
     */
    private Merchants getBoothInfo(Context context) {
	PreferenceUtil.init(context);
	String allBoothsJson = PreferenceUtil.getString(
		"sape_merchants_info_all", "");
	try {
	    JSONArray jsonArray = new JSONArray(allBoothsJson);
	    int len = jsonArray.length();
	    if (len > 0) {
		JSONObject jsonObj = jsonArray.getJSONObject(0);
		if (jsonObj.has("object")) {
		    JSONObject objectJsonObj = new JSONObject(
			    jsonObj.getString("object"));
		    return Merchants.getMerchants(objectJsonObj);
		}
	    }
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return null;
    }

    private void saveBoothInfo(Context context, String boothJsonInfo) {
	// Responses that AyResponseTool flags as errors are not cached, so the cache keeps the last
	// accepted list.
	if (AyResponseTool.hasError(boothJsonInfo))
	    return;
	PreferenceUtil.init(context);
	PreferenceUtil.commitString(
		"sape_merchants_info_all", boothJsonInfo);
    }

    /**
     * Fetches the merchant list, caches it raw, then parses it the same way as getBoothInfo and
     * refills the form. hideDialog is true when a cached booth is already on screen; a failure
     * leaves the form as it is.
     */
    private void getAllBooth(boolean hideDialog) {
        Task_Body_JsonEntity boothTask = new Task_Body_JsonEntity(context);
        String currentUrl = AppConfig.getAllBoothsUrl;
        boothTask.setRequestUrl(currentUrl, null);
        boothTask.hideDialog(hideDialog);
        boothTask.setResponseListener(new BaseTask.ResponseListener() {

            public void onSuccess(String response) {
                saveBoothInfo(context, response);

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    int len = jsonArray.length();
                    if (len > 0) {
                        JSONObject jsonObj = jsonArray.optJSONObject(0);
                        if (jsonObj.has("object")) {
                            JSONObject objectJsonObj = new JSONObject(
                                    jsonObj.getString("object"));
                            Merchants m = Merchants.getMerchants(objectJsonObj);
                            // currentBooth takes the parsed result even when it is null, so the
                            // server list decides between create and edit mode.
                            currentBooth = m;
                            if (m != null) {
                                updateBoothImg(m);
                                updateUiWithBooth(m);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            public void onFailed(String errorInfo) {
            }
        });
        boothTask.executeFirst(taskTag);

    }

    /**
     * Fills the form from the merchant and its first address. If either coordinate fails to parse,
     * the earlier values are kept.
     */
    private void updateUiWithBooth(Merchants b) {
	if (b != null) {
	    booth_name.setText(b.getName());
	    booth_desc.setText(b.getDescription());
	    MerchantsAddress address = b.getFirstAddress();
	    if (address != null) {
		booth_phone.setText(address.contactTelephone);
		booth_contact.setText(address.firstname);
		booth_address.setText(address.streetAddress);
		booth_area.setText(address.city);
		try {
		    lat = Double.parseDouble(address.latitude);
		    lon = Double.parseDouble(address.longitude);
		} catch (Exception e) {
		}
		// Shows the point as "lat,lon" in Java double form, e.g. lat 30.5 and lon 114.3 give
		// "30.5,114.3".
		String mapPoint = lat + ",";
		mapPoint += lon;
		booth_map_point.setText(mapPoint);
	    }
	    // The business kind comes back from properties.BOOTH_SERVICE_SCOPE.value, the same shape
	    // getRegistryObj sends; any parse error leaves the field unchanged.
	    try {
		JSONObject propertiesJsonInfo = new JSONObject(
			b.getPropertiesJson());
		if (propertiesJsonInfo.has("BOOTH_SERVICE_SCOPE")) {
		    JSONObject boothServiceJsonObj = new JSONObject(
			    propertiesJsonInfo.getString("BOOTH_SERVICE_SCOPE"));
		    if (boothServiceJsonObj.has("value")) {
			booth_type.setText(boothServiceJsonObj
				.getString("value"));
		    }
		}
	    } catch (Exception e) {
	    }

	}
    }

    /**
     * Checks the fields in a fixed order and shows only the first missing one. The map point
     * counts as missing only when both coordinates are zero, so lat 0 with lon 114 passes.
     */
    private boolean checkCompleteBeforeSubmit() {
	boolean complete = false;
	String phone = booth_phone.getText().toString().trim();
	String kind = booth_type.getText().toString().trim();
	String contact = booth_contact.getText().toString().trim();
	String name = booth_name.getText().toString().trim();
	String address = booth_address.getText().toString().trim();
	String desc = booth_desc.getText().toString().trim();
	String area = booth_area.getText().toString().trim();
	if (name.equals("")) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请输入商家名称");
	} else if (phone.equals("")) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请输入联系电话");
	} else if (contact.equals("")) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请输入联系人");
	} else if (area.equals("")) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请输入归属区域");
	} else if (address.equals("")) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请输入联系地址");
	} else if (lat - 0 == 0 && lon - 0 == 0) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请选择地图描点");
	} else if (kind.equals("")) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请选择经营业务");
	} else if (desc.equals("")) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请输入商家描述");
	} else {
	    complete = true;
	}
	return complete;
    }

    private void releaseBooth() {
	UploadFilesAndMapTask task = null;
	List<UploadFile> uploadFiles = null;

	// The picture is attached to the release request only for a new booth or one without a saved
	// image; otherwise it is sent by modifyMerchantsPicture. With no cropped picture the file list
	// is empty.
	if (currentBooth != null) {
	    if (currentBooth.getFirstImg() == null) {
		uploadFiles = UploadFile.getUploadFiles(getImageUrls());
	    }
	} else {
	    uploadFiles = UploadFile.getUploadFiles(getImageUrls());
	}
	task = new UploadFilesAndMapTask(context, uploadFiles, getBoothPostMap());
	task.setTag(taskTag);
	task.setCurrentUrl(AppConfig.releaseBoothUrl);
	task.setResponseListener(new BaseTask.ResponseListener() {

	    @Override
	    public void onSuccess(String response) {
		try {
		    JSONObject jsonObject = new JSONObject(response);
		    // A reply without "err" shows nothing and does not count; a nonzero err shows the
		    // failure message.
		    if (jsonObject.has("err")) {
			int errorCode = jsonObject.getInt("err");
			if (errorCode == 0) {
			    count_ReleaseBooth_Add_ModifyPic++;
			    long id = jsonObject.getLong("id");
			    boothJson.put("id", id);
			    // The second success completes the submit, e.g. picture step first (counter 1),
			    // then this release (counter 2): the cropped file is deleted and "提交完成" shown.
			    if (count_ReleaseBooth_Add_ModifyPic == 2) {
				count_ReleaseBooth_Add_ModifyPic = 0;
				deleteImgCache();
				AyDialog.showSimpleMsgOnlyOk(context, "提交完成");
			    }
			} else {
			    AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		}

	    }

	    @Override
	    public void onFailed(String error) {
		AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
	    }
	});
	task.executeFirst();
    }

    /**
     * Returns zero or one path, depending on whether a cropped picture is pending.
     */
    private List<String> getImageUrls() {
	List<String> images = new ArrayList<String>();
	if (uploadImageUrl != null) {
	    images.add(uploadImageUrl);
	}
	return images;
    }

    /**
     * Counts finished steps of one submit, namely release and picture update; reaching 2 means the
     * whole submit is done.
     */
    int count_ReleaseBooth_Add_ModifyPic = 0;

    /**
     * Sends a picture update only when a new picture was cropped and the booth already has a saved
     * image. In every other case the step counts as done at once, since any picture went with the
     * release request.
     */
    private void modifyMerchantsPicture() {
	if (uploadImageUrl != null && currentBooth != null) {
	    MerchantsImage image = currentBooth.getFirstImg();
	    if (image == null) {
		// This booth has no saved image, so releaseBooth already attached the new picture.
		count_ReleaseBooth_Add_ModifyPic++;
		return;
	    }
	    List<UploadFile> uploadFiles = UploadFile
		    .getUploadFiles(getImageUrls());
	    UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
		    uploadFiles, getModifyPicPostMap(image));
	    task.setTag(taskTag);
	    task.setCurrentUrl(AppConfig.modifyMerchantsPictureUrl);
	    task.setResponseListener(new BaseTask.ResponseListener() {

		public void onSuccess(String response) {
		    count_ReleaseBooth_Add_ModifyPic++;
		    if (count_ReleaseBooth_Add_ModifyPic == 2) {
			count_ReleaseBooth_Add_ModifyPic = 0;
			deleteImgCache();
			AyDialog.showSimpleMsgOnlyOk(context, "提交完成");
		    }
		}

		public void onFailed(String errorInfo) {
		    // The failure message shows only when the counter is 1, which here means the release
		    // had already succeeded; if the release has not answered yet nothing is shown.
		    if (count_ReleaseBooth_Add_ModifyPic == 1) {
			AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
		    }
		}
	    });
	    task.executeFirst();
	} else {
	    // 没有选择照片，或尚未创建商家。
	    count_ReleaseBooth_Add_ModifyPic++;
	}
    }

    /**
     * Builds the picture update body: the existing image id as "sid", the booth name and sort
     * order 0, sent as a JSON string under "requestData".
     */
    private Map<String, String> getModifyPicPostMap(MerchantsImage image) {
	Map<String, String> map = new HashMap<String, String>();
	JSONObject json = new JSONObject();
	try {
	    json.put("sid", image.id);
	    json.put("name", currentBooth.getName());
	    json.put("sortOrder", 0);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	String jsonStr = json.toString();
	AyLog.d("AuditTask", "提交的json-->" + jsonStr);
	map.put("requestData", jsonStr);
	return map;
    }

    /**
     * Builds the release body as a JSON string under "requestData". For an existing booth, its own
     * label (when non-empty), priority and id replace the defaults.
     */
    private Map<String, String> getBoothPostMap() {
	Map<String, String> map = new HashMap<String, String>();
	if (boothJson == null) {
	    boothJson = new JSONObject();
	}
	try {
	    int priority = MousekeTools.getCustomPriority();
	    String label = "label";
	    if (currentBooth != null) {
		String currentLabel = currentBooth.getLable();
		if (!currentLabel.equals("")) {
		    label = currentLabel;
		}
		priority = currentBooth.getPriority();
	    }
	    boothJson.put("priority", priority);
	    boothJson.put("city", booth_area.getText().toString().trim());
	    boothJson.put("lastname", "");
	    boothJson.put("contactTelephone", booth_phone.getText()
		    .toString());
	    boothJson.put("label", label);
	    boothJson.put("province", "");
	    String description = booth_desc.getText().toString();
	    boothJson.put("description", description);
	    // When no point is set, the engine's last known location is used; if it cannot be parsed
	    // the coordinates stay zero.
	    if (lon - 0 == 0 && lat - 0 == 0) {
		GpsLocation gpsLocation = SpotLiveEngine.instance
			.readLastKnownLocation();
		try {
		    lon = Double.parseDouble(gpsLocation.getLongitude());
		    lat = Double.parseDouble(gpsLocation.getLatitude());
		} catch (Exception e) {
		}
	    }
	    // 关键词
	    String key = this.getLazyBossLastCity().replaceAll("-", "");
	    String area = booth_area.getText().toString();
	    if (key != null && !"".equals(key)) {
		key += keyWordSpit;
		key += area;
	    } else {
		key = "";
	    }
	    boothJson.put("metaKeywords", key);

	    boothJson.put("longitude", lon);
	    boothJson.put("latitude", lat);

	    boothJson.put("firstname", booth_contact.getText().toString());
	    if (currentBooth != null) {
		boothJson.put("id", currentBooth.getId());
	    }
	    boothJson.put("name", booth_name.getText().toString());

	    boothJson.put("streetAddress", booth_address.getText().toString());

	    // The second address line records the submitting client and app version.
	    String sourceLabel = "个人中心-安卓" + AppConfig.appVersion;
	    boothJson.put("streetAddress2", sourceLabel);

	    boothJson.put("registry",
		    getRegistryObj(booth_type.getText().toString()));
	} catch (JSONException e1) {
	    e1.printStackTrace();
	}
	String jsonStr = boothJson.toString();
	AyLog.d("AuditTask", "提交的json-->" + jsonStr);
	map.put("requestData", jsonStr);
	return map;
    }

    /**
     * Wraps the business kind as
     * {"discardForgotten":0,"properties":{"BOOTH_SERVICE_SCOPE":{"sortOrder":1,"value":kind}}},
     * the structure updateUiWithBooth reads back.
     */
    private JSONObject getRegistryObj(String boothType) {
	JSONObject registryObj = new JSONObject();
	try {
	    registryObj.put("discardForgotten", 0);
	    JSONObject propertiesObj = new JSONObject();
	    JSONObject boothServiceJsonObj = new JSONObject();
	    boothServiceJsonObj.put("sortOrder", 1);
	    boothServiceJsonObj.put("value", boothType);
	    propertiesObj.put("BOOTH_SERVICE_SCOPE", boothServiceJsonObj);
	    registryObj.put("properties", propertiesObj);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return registryObj;
    }

    /**
     * Shows a bottom sheet with the given titles and this module as listener, so taps arrive in
     * onOtherButtonClick; a null array shows nothing.
     */
    private void showActionSheet(String[] actionSheetInfo) {
	if (actionSheetInfo != null) {
	    android.support.v4.app.FragmentManager fragmentManager = ((FragmentActivity) context)
		    .getSupportFragmentManager();
	    ActionSheet.createBuilder(context, fragmentManager)
		    .setCancelButtonTitle("Cancel")
		    .setOtherButtonTitles(actionSheetInfo)
		    .setCancelableOnTouchOutside(true).setListener(this)
		    .show();
	}
    }

    /**
     * Raw JSON array returned by the kind picker, kept so the names can be rebuilt from it.
     */
    private String pinzhongArrayStr;

    /**
     * Maps each entry of the stored array through getYewuStr and joins them with the separator,
     * e.g. ["1|A","2|B"] with ";" gives "A;B". A parse error or no stored array gives an empty
     * string.
     */
    private String getPinzhongStrWithSpit(String spit) {
	if (pinzhongArrayStr != null) {
	    try {
		JSONArray pinzhongArray = new JSONArray(pinzhongArrayStr);
		int len = pinzhongArray.length();
		StringBuffer name = new StringBuffer();
		for (int i = 0; i < len; i++) {
		    String pinzhongStr = pinzhongArray.getString(i);
		    String yewuStr = getYewuStr(pinzhongStr);
		    if (i == 0) {
			name.append(yewuStr);
		    } else {
			name.append(spit + yewuStr);
		    }
		}
		return name.toString();
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	}
	return "";
    }

    /***
     * 取 "id|名称" 中 "|" 之后的名称，格式不符时原样返回
     */
    private String getYewuStr(String pinzhongStr) {
	// split drops trailing empty parts, so "a|" gives one part and is returned whole, as is
	// "1|a|b" with three parts.
	String[] array = pinzhongStr.split("\\|");
	if (array.length == 2) {
	    return array[1];
	}
	return pinzhongStr;
    }

    @Override
    public void sendInitImageMessage(String msgObj) {
	super.sendInitImageMessage(msgObj);
	// The message format depends on the picker: an image path for photo, a JSON object with
	// "province" and "city" for area, "lat" and "lon" for point, and a JSON array of kinds for
	// business type.
	switch (currentAction) {
	case action_photo:
	    editImage(msgObj);
	    break;
	case action_area:
	    String area = "", cityArea = "";
	    try {
		JSONObject json = new JSONObject(msgObj);
		area = json.has("province") ? json.getString("province") : "";
		cityArea = json.has("city") ? json.getString("city") : "";
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	    // Province and city are joined with no separator; a missing key adds an empty string.
	    booth_area.setText(area + cityArea);
	    break;
	case action_point:
	    try {
		JSONObject json = new JSONObject(msgObj);
		// A missing key keeps the earlier coordinate, so the field can show a mix of old and new
		// values.
		if (json.has("lon")) {
		    lon = json.getDouble("lon");
		}
		if (json.has("lat")) {
		    lat = json.getDouble("lat");
		}
		String mapPoint = lat + ",";
		mapPoint += lon;
		booth_map_point.setText(mapPoint);
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	    break;
	case action_yewu:
	    pinzhongArrayStr = msgObj;
	    String name = getPinzhongStrWithSpit(keyWordSpit);
	    booth_type.setText(name);
	    break;
	}
    }

    @Override
    public void sendCropImageMessage(String msgObj) {
	super.sendCropImageMessage(msgObj);
	// The crop result path becomes the picture to upload and is shown at once from the file.
	uploadImageUrl = msgObj;
	Bitmap bmp = WebImageCache.readBitMap(msgObj);
	boothImg.setImageBitmap(bmp);
    }

    private void editImage(String imageUrl) {
	Intent intent = new Intent(context, CropImageActivity.class);
	intent.putExtra("before_crop_image", imageUrl);
	((FragmentActivity) context).startActivityForResult(intent,
		DazibaoModule.RESULT_CropImage);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

	// Only the photo action opens this sheet; other actions are ignored.
	switch (currentAction) {
	case action_photo:

	    // Index 0 opens the camera and index 1 the gallery, matching the order of
	    // AppConfig.photoSourceTitles.
	    switch (index) {
	    case 0:
		Intent intent = new Intent();
		intent.setClass(context, DalratorCamera.class);
		((FragmentActivity) context).startActivityForResult(intent,
			DazibaoModule.RESULT_TAKE_PHOTO);
		break;
	    case 1:
		Intent intents = new Intent(Intent.ACTION_PICK,
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((FragmentActivity) context).startActivityForResult(intents,
			DazibaoModule.RESULT_LOAD_IMAGE);
		break;
	    default:
		break;
	    }
	    break;
	}
    }

    private void deleteImgCache() {
	// Deletes the cropped file once both steps have succeeded, and forgets its path.
	if (uploadImageUrl != null) {
	    File file = new File(uploadImageUrl);
	    MousekeTools.deleteFile(file);
	    // Forgetting the path means the next submit sends no picture unless a new one is cropped.
	    uploadImageUrl = null;
	}
    }

    @Override
    public void loginSuccess() {
	// The form is filled only after the saved user info comes back, so showUiByUserInfo sees the
	// new login.
	DalratorLoginAdapter.tagEditUserInfo();
	DalratorLoginAdapter.saveUserInfo(context, new GetUserInfoInterface() {

	    @Override
	    public void afterGetUserInfo(String userInfoJson) {
		showUiByUserInfo();
	    }
	});
    }

    private void showUiByUserInfo() {
	// Shows the cached booth first, then refreshes from the server, hiding the loading dialog when
	// cached data is already visible.
	boolean beforeLogined = getBoothInfoAndInit();
	if (beforeLogined) {
	    getAllBooth(true);
	} else {
	    getAllBooth(false);
	}
    }
}
