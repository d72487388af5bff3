/*
 * Abstract base for a screen that publishes a machinery listing: subclasses build the form and
 * supply the registry and product fields, while this class handles login state, the merchant
 * booth, location, image picking and the upload. On start it clears the static editProduct unless
 * the transaction is an edit. It then loads the booth from preferences or the server and starts a
 * one-shot location lookup whose city and province later go into the post body. Submitting runs
 * the product release and a picture-change step, and a shared counter shows the success dialog
 * only after both have counted. When no booth exists, one is created first so later submits have a
 * merchant to post to.
 */
package com.dalrator.sdk.ui.module.jixie.release;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsPricing;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.jixie.JXT;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.miaomu.MMChooseImgAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.pickview.ChooseDateActivity;
import com.dalrator.sdk.ui.view.pickview.ChooseSingleBottomActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JXBaseReleaseModule extends SpotliveModule {
	
	public static final String JX_FixKeyWords = "手机发布";
	public static final String JX_product_KeyWords = "租售";

	public static final String cateName_qiuzu = "求租";
	public static final String cateName_chuzu = "出租";
	public static final String cateName_qiushou = "求售";
	public static final String cateName_chushou = "出售";
	public static final String cateName_qiuzhi = "求职";
	
	/**
	 * Field initializers such as space = 0 run after super(context) and before these assignments,
	 * so the values set here stay. space is one hundredth of the screen width with integer
	 * division, e.g. 1079 px gives 10. gridViewPad is 10 dp in pixels, applied on both sides of
	 * the image grid.
	 */
	public JXBaseReleaseModule(Context context) {
		super(context);
    	space = SpotliveTabBarRootActivity.getScreenWidth() / 100;
    	gridViewPad = DensityUtil.dip2px(context, 10);
	}
	
	/**
	 * Upper limit on selected images; shown in the grid title and handed to the adapter as its
	 * maximum.
	 */
	protected int IMG_count = 4;
	protected TextView imgTitle, imgCount;
	protected MMChooseImgAdapter imageAdapter;
	
	protected String[] currentStr = { "拍照", "从相册中获取" };
	
	protected int space = 0;
	protected int gridViewPad = 0;
	/**
	 * Set by chooseDate and chooseSingleBottom just before launching a picker, so the returned
	 * value can be matched to the field that asked; stays -1 until a picker is opened.
	 */
	protected int action_current = -1;
	
	protected String[] sizeArray = { "大", "中", "小" };
	protected String[] danweiArray = { "元/月", "元/天", "元/小时" };
	protected String[] zhiweiArray = { "驾驶员", "操作手", "师傅", "学徒", "司机", "修理工", "指挥" };

	public static String[] jixingArray = { "挖掘机", "轮式挖掘机", "装载机", "混泥土机械", "起重机", "平地机", "桩工机械" };
	/**
	 * Resource name strings matched by index to jixingArray, so index 0 of each array describes
	 * the same machine type.
	 */
	public static String[] jixingImageArray = { "R.drawable.jx_wjj", "R.drawable.jx_lswjj", "R.drawable.jx_zzj", "R.drawable.jx_hntjx", "R.drawable.jx_qzj",
			"R.drawable.jx_pdj", "R.drawable.jx_zgjx" };
	protected String[] pinpaiArray = { "阿特拉斯", "现代京城", "神钢", "斗山", "福田雷沃", "广西开元", "柳工", "詹阳动力", "卡特彼勒", "力士德", "利勃海尔", "日立",
			"三一", "卡特重工", "山东临工", "山河智能", "山重建机", "彭浦机器厂", "沃尔沃", "厦工机械", "现代江苏", "小松中国", "洋马", "玉柴", "中联重科", "住友建机",
			"久保田", "约翰迪尔", "徐工" };

	
	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		
		// The static editProduct is cleared for every transaction that is not an edit, so a new
		// release is posted without a pid and does not update an older product.
		if(!isEditProduct(transaction)){
			editProduct = null;
		}
		
		// Booth loading needs a logged-in user; loginSuccess calls it later for users who log in
		// on this screen.
		if(DalratorLoginAdapter.hasLogin()) {
			initMyBooth();
		}
		// initMainLayout runs before getCityInfo, so city, province and district stay empty until
		// the location callback fills them.
		initMainLayout();
		getCityInfo();
	}
	
	private boolean isEditProduct(AyTransaction transaction){
		if(transaction != null){
			// The transaction id and the parent id must both equal the same edit id; if only one
			// of them matches, the transaction is treated as a new release.
			if((transaction.getTransactionId() - AppConfig.editProductTransactionId == 0 && transaction.getParentId() - AppConfig.editProductTransactionId == 0) ||
					(transaction.getTransactionId() - AppConfig.altEditProductTransactionId == 0 && transaction.getParentId() - AppConfig.altEditProductTransactionId == 0)){
				return true;
			}
		}
		return false;
	}
	
	protected abstract void initMainLayout();
	
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Runs on every resume, so logging in or out elsewhere is reflected when this module is
		// shown again.
		if(DalratorLoginAdapter.hasLogin()){
			hideLoginUi();
			initLoginUserInfo();
		} else {
			showLoginUi();
		}
	}
	
	@Override
	public void loginSuccess() {
		initLoginUserInfo();
		initMyBooth();
	}
	
	private void initMyBooth(){
		// With a cached booth the server refresh runs with its task dialog hidden; with no cache,
		// the dialog is shown while the booth is fetched.
		currentMerchants = getBoothInfo(context);
		if(currentMerchants == null){
			getAllBooth(false);
		} else {
			getAllBooth(true);
		}
	}

	protected DalratorGridView dalratorGridView;
	protected List<String> imagesUrl = new ArrayList<String>();
	
	MapLocationManager locationManager;
	/**
	 * Filled only by the location callback. If location fails, they stay at 0 and empty, and
	 * getPostMap then sends the words "city" and "region" instead.
	 */
	double lat = 0, lon = 0;
	String city = "", province = "", district = "";
	private void getCityInfo() {
		locationManager = new MapLocationManager(context);
		// One-shot lookup; onPositionFailed does nothing, leaving the defaults in place.
		locationManager.startAndRunOneTime(new MapLocationManager.PositioningListener() {
			
			@Override
			public void onPositionSuccess(AMapLocation aMapLocataion) {
				if (aMapLocataion != null) {
					city = aMapLocataion.getCity();
					province = aMapLocataion.getProvince();
					lat = aMapLocataion.getLatitude();
					lon = aMapLocataion.getLongitude();
					district =  aMapLocataion.getDistrict();
				}
			}
			
			@Override
			public void onPositionFailed() {
			}
		});
	}
	
	/**
	 * The result arrives through the hosting activity with request code DazibaoModule.RESULT_Date.
	 * The context must be an Activity, or the cast throws ClassCastException.
	 */
	protected void chooseDate(int action) {
		action_current = action;
		Intent intent = new Intent();
		intent.putExtra("choose_day", true);
		intent.setClass(context, ChooseDateActivity.class);
		((Activity) context).startActivityForResult(intent, DazibaoModule.RESULT_Date);
	}
	
	/**
	 * Options go out as a JSON array string under date_from_parent, e.g. sizeArray becomes
	 * ["大","中","小"], and an empty array sends []. A null array throws NullPointerException at
	 * strings.length.
	 */
	protected void chooseSingleBottom(int action, String[] strings) {
		int length = strings.length;
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < length; i++) {
			jsonArray.put(strings[i]);
		}
		action_current = action;
		Intent intent = new Intent();
		intent.putExtra("date_from_parent", jsonArray.toString());
		intent.setClass(context, ChooseSingleBottomActivity.class);
		((Activity) context).startActivityForResult(intent, DazibaoModule.RESULT_Choose_Single_bottom);
	}
	
	/**
	 * Must run before setGridViewFunction, which dereferences dalratorGridView assigned here.
	 */
	protected void initUploadImgLayout(View mainl) {
		dalratorGridView = (DalratorGridView) findViewById(mainl, ResourceIndexer.getResourceId("R.id.upload_img_part_imgs"));
		imgTitle = (TextView) findViewById(mainl, ResourceIndexer.getResourceId("R.id.upload_img_part_title"));
		imgCount = (TextView) findViewById(mainl, ResourceIndexer.getResourceId("R.id.upload_img_part_count"));
		imgTitle.setText("设备图片");
		imgCount.setText("(最多" + "" + IMG_count + "张)");
	}
	
	/**
	 * Cells are sized from the screen width minus padding on both sides: with 20 px padding on a
	 * 720 px screen, 680 px is split into 4 columns, with space between them.
	 */
	protected void setGridViewFunction(AdapterView.OnItemClickListener listener) {
		dalratorGridView.requestDisallowInterceptTouchEvent(false);
		dalratorGridView.setVerticalSpacing(space);
		dalratorGridView.setHorizontalSpacing(space);
		dalratorGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		int totalWidth = SpotliveTabBarRootActivity.getScreenWidth() - gridViewPad * 2;
		imageAdapter = new MMChooseImgAdapter(context, space, totalWidth);
		imageAdapter.setColumn(4, totalWidth);
		imageAdapter.setImageUrls(imagesUrl);
		imageAdapter.setMaxCount(IMG_count);
		dalratorGridView.setAdapter(imageAdapter);
		dalratorGridView.setOnItemClickListener(listener);
		
		// When editing, the product's stored images are also handed to the adapter and the grid is
		// redrawn.
		if(editProduct != null){
			List<MerchantsImage> productImgs = editProduct.getProductImgs();
			imageAdapter.setImageList(productImgs);
			
			imageAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Supplies the object placed under "registry" in the release body; getRegistryObj can build it
	 * from key/value pairs.
	 */
	protected abstract JSONObject mergeRegistry();

	
	/**
	 * Booth that products are published under. It is null until it is loaded from the cache,
	 * fetched from the server or created by releaseBooth, and submit refuses to post while it is
	 * null.
	 */
	protected Merchants currentMerchants;

	/**
	 * Reads the cached booth response and parses only the first array element's "object" field. An
	 * empty cache or bad JSON throws JSONException, which is caught, so null is returned and
	 * initMyBooth shows the dialog while fetching.
	 */
	private Merchants getBoothInfo(Context context) {
		PreferenceUtil.init(context);
		String boothsInfo = PreferenceUtil.getString("jixie_merchants_info_all", "");
		
		try {
			JSONArray jsonArray = new JSONArray(boothsInfo);
			if(jsonArray.length() > 0) {
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				if(jsonObject.has("object")){
					// getString followed by a parse accepts both a nested object and an object
					// encoded as a JSON string.
					JSONObject object = new JSONObject(jsonObject.getString("object"));
					return Merchants.getMerchants(object);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Empties the same preference key as the booth cache, so the next initMyBooth finds no booth
	 * and fetches with the dialog shown.
	 */
	public static void clearLazyBossBoothsInfo(Context context) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("jixie_merchants_info_all", "");
	}
	
	private void saveBoothInfo(Context context, String value) {
		// Error responses are not cached, so an earlier good cache survives a failed refresh.
		if (AyResponseTool.hasError(value))
			return;
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("jixie_merchants_info_all", value);
	}
	
	private void getAllBooth(final boolean hide) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppConfig.getAllBoothsUrl, null);
		task.hideDialog(hide);
		task.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String result) {
				// The raw response is cached before it is parsed, whatever it contains, unless
				// AyResponseTool reports an error.
				saveBoothInfo(context, result);
				
				try {
					JSONArray jsonArray = new JSONArray(result);
					if(jsonArray.length() > 0){
						JSONObject jsonObject = jsonArray.optJSONObject(0);
						if(jsonObject.has("object")){
							JSONObject object = new JSONObject(jsonObject.getString("object"));
							currentMerchants = Merchants.getMerchants(object);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A booth is created only when none is known. If a cached booth was already set
				// and the response is empty, currentMerchants keeps the cached value and no booth
				// is created.
				if (currentMerchants == null) {
					releaseBooth();
				}
			}
			
			@Override
			public void onFailed(String message) {
			}
		});
		task.executeFirst(taskTag);
	}
	
    // counts finished uploads; the release is complete once it reaches 2
    int count_ReleaseProduct_Add_ModifyPic = 0;
    protected void submit(){
		if(currentMerchants == null) {
			AyDialog.showSimpleMsgOnlyOk(context, "没有商家信息");
		} else {
			// An edit passes the product id as a string, so getPostMap adds "pid"; a new release
			// passes null and the key is omitted.
			releaseProduct(editProduct != null ? "" + editProduct.getId() : null);
		}
    }
    
    private void releaseProduct(String productId){
    	// Reset before both requests start, because each of them adds one; the picture step may
    	// add its one straight away when there is nothing to change.
    	count_ReleaseProduct_Add_ModifyPic = 0;
    	modifyMerchantsPicture();
    	
    	List<UploadFile> uploadFiles = null;
    	// When editing a product that already has a first image, the release carries no files and
    	// the selected images go through modifyMerchantsPicture. In every other case, the selected
    	// images are uploaded with the release itself.
    	if(editProduct != null){
    		MerchantsImage firstImg = editProduct.getFirstImg();
    		if(firstImg == null){
    			uploadFiles = UploadFile.getUploadFiles(imagesUrl);
    		}
    	} else {
    		uploadFiles = UploadFile.getUploadFiles(imagesUrl);
    	}
    	UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, uploadFiles, getPostMap(productId));
    	task.setCurrentUrl(AppConfig.releaseProductUrl);
        task.setTag(taskTag);
        task.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only err == 0 adds to the counter; any other response shows nothing and
					// leaves the count below 2.
					if(jsonObject.has("err") && jsonObject.getInt("err") == 0){
						count_ReleaseProduct_Add_ModifyPic++;
						if(jsonObject.has("productHandler")){
							// The returned product data is copied into the shared editProduct. Its
							// images are replaced only when the response lists at least one, and
							// it is then flagged with beEditByManager.
							JSONObject productJson = new JSONObject(jsonObject.getString("productHandler"));
							if(editProduct != null){
								MerchantsProduct.clone2Product(productJson, editProduct);
								if(jsonObject.has("images")){
									List<MerchantsImage> merchantsImages = MerchantsImage.getMerchantsImages(jsonObject.getString("images"));
									if(merchantsImages.size() > 0){
										editProduct.setProductImgs(merchantsImages);
									}
								}
								editProduct.beEditByManager = true;
							}
						}
						
						// Whichever of the two steps finishes second shows the dialog. For a new
						// release, modifyMerchantsPicture counts 1 at once and this success makes
						// it 2.
						if(count_ReleaseProduct_Add_ModifyPic == 2){
							syncEditProduct();
							// Stored in seconds since the epoch.
							LazyBossReleaseProductModule.modifySuccessTime = System.currentTimeMillis() / 1000;
							AyDialog.showSimpleMsgOnlyOk(context, getReleaseSuccessMsg() , new AyDialog.AyDialogListener() {
								@Override
								public void afterClick() {
									AppNavigator.closeCurrentUi();
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailed(String message) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
        task.execute();
    }
    
    private String getReleaseSuccessMsg(){
    	return "发布成功";
    }
    
    /**
     * The product reference is captured in a final local, so the sync 10 seconds later still
     * targets this product even if editProduct is cleared or replaced in the meantime.
     */
    private void syncEditProduct(){
    	if(editProduct != null){
			final MerchantsProduct product = editProduct;
			CrashApplication.getInstance().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					product.syncCurrentProduct(context);
				}
			}, 10000);
			
    	}
    }
    
    private void modifyMerchantsPicture(){
        // Counts itself done when there is nothing to change: no selected images, or not editing.
        if(imagesUrl.size() == 0 || editProduct == null){
        	count_ReleaseProduct_Add_ModifyPic++;
        	return;
        }
        
        MerchantsImage firstImg = editProduct.getFirstImg();
        // No first image to replace means the selected images were already sent with the release
        // itself.
        if(firstImg == null){
        	count_ReleaseProduct_Add_ModifyPic++;
        	return;
        }
        
        // Uploads the selected images against the first image's id, sent as "sid", using the body
        // from getModifyPicPostMap.
        UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, UploadFile.getUploadFiles(imagesUrl), getModifyPicPostMap(firstImg));
        task.setTag(taskTag);
        task.setCurrentUrl(AppConfig.modifyProductImageUrl);
        task.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String result) {
				count_ReleaseProduct_Add_ModifyPic++;
				
				if(count_ReleaseProduct_Add_ModifyPic == 2){
					syncEditProduct();
					LazyBossReleaseProductModule.modifySuccessTime = System.currentTimeMillis() / 1000;
					AyDialog.showSimpleMsgOnlyOk(context, getReleaseSuccessMsg() , new AyDialog.AyDialogListener() {
						@Override
						public void afterClick() {
							AppNavigator.closeCurrentUi();
						}
					});
				}
			}
			
			@Override
			public void onFailed(String message) {
				// A failed picture change is not counted, so the release can never reach 2 after
				// it. If it arrives second, "修改失败" is shown.
				if(count_ReleaseProduct_Add_ModifyPic == 1){
					AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
				}
			}
		});
        task.executeFirst();
    }
    
    private Map<String, String> getModifyPicPostMap(MerchantsImage image) {
		// The body carries the image id, the product name and sortOrder 0. A failing put is only
		// logged, and whatever was filled in is still sent.
		Map<String, String> result = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sid", image.id);
			jsonObject.put("name", editProduct.getName());
			jsonObject.put("sortOrder", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		result.put("requestData", jsonObject.toString());
		return result;
	}

	/**
	 * Fields with no form input get fixed defaults: quantity 1, empty strings, zero weight,
	 * shipping and prices, the description "description", and a priority from MousekeTools. When
	 * editing, these values come from editProduct instead. startDate is the current time in
	 * seconds.
	 */
	private Map<String, String> getPostMap(String productId) {
		Map<String, String> result = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			if(productId != null && !productId.equals("")){
				jsonObject.put("pid", productId);
			}
			jsonObject.put("name", "");
			jsonObject.put("quantity", 1);
			jsonObject.put("startDate", System.currentTimeMillis() / 1000);
			jsonObject.put("quantityUnit", "");
			jsonObject.put("brand", "");
			jsonObject.put("price", "");
			
			double weight = 0;
			double shipPrice = 0;
			double minimumPrice = 0;
			double maximumPrice = 0;
			String description = "description";
			String eDelivery = "no";
			int priority = MousekeTools.getCustomPriority();
			String sku = "";
			
			if(editProduct != null){
				weight = editProduct.getWeight();
				shipPrice = editProduct.getShippingPrice();
				MerchantsPricing pricing = editProduct.getPricing();
				if(pricing != null){
					minimumPrice = pricing.minimumPrice;
					maximumPrice = pricing.maximumPrice;
				}
				String description2 = editProduct.getDescription();
				if(description2 != null && !description2.equals("")){
					description = description2;
				}
				// A value of 1 maps to "no" and any other value to "yes", e.g. 2 gives "yes".
				eDelivery = (editProduct.geteDelivery() - 1) == 0 ? "no" : "yes";
				priority = editProduct.getPriority();
				sku = editProduct.getSku();
			}
			jsonObject.put("sku", sku);
			jsonObject.put("priority", priority);
			jsonObject.put("eDelivery", eDelivery);
			jsonObject.put("endDate", "");
			jsonObject.put("description", description);
			jsonObject.put("weight", weight);
			jsonObject.put("shipping", shipPrice);
			jsonObject.put("minPrice", minimumPrice);
			jsonObject.put("maxPrice", maximumPrice);
			jsonObject.put("metaDescription", "");
			// Coordinates come from the engine's last known location, not from the lat and lon
			// filled by the location callback.
			GpsLocation location = SpotLiveEngine.instance.readLastKnownLocation();
			jsonObject.put("latitude", location.getLatitude());
			jsonObject.put("longitude", location.getLongitude());
			jsonObject.put("fromChinaMap", "no");
			jsonObject.put("city", city.equals("") ? "city" : city);
			jsonObject.put("region", province.equals("") ? "region" : province);
			jsonObject.put("country", "China");
			jsonObject.put("metaKeywords", "");
			jsonObject.put("shortDescription", "描述");
			jsonObject.put("registry", mergeRegistry());

			// mergeProduct runs last, and put replaces existing keys, so a subclass can override
			// any default above, such as name or price.
			mergeProduct(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		result.put("requestData", jsonObject.toString());
		return result;
	}
	
	protected abstract void mergeProduct(JSONObject json);
	/**
	 * Kept between calls: getBoothPostMap fills it, and a successful releaseBooth adds the server
	 * id and builds currentMerchants from it.
	 */
	JSONObject boothJson;
	
	private void releaseBooth() {
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, null, getBoothPostMap());
		task.setTag(taskTag);
		task.setCurrentUrl(AppConfig.releaseBoothUrl);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Without err == 0, currentMerchants stays null and submit keeps refusing to
					// post.
					if(jsonObject.has("err") && jsonObject.getInt("err") == 0) {
						// The new booth (with its id) becomes the one the ads are posted to.
						long id = jsonObject.getLong("id");
						boothJson.put("id", id);
						currentMerchants = Merchants.getMerchants(boothJson);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String message) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		task.executeFirst();
		
	}
	
	private Map<String, String> getBoothPostMap() {
		Map<String, String> result = new HashMap<String, String>();
		// Created once and reused, so keys from an earlier booth request remain unless they are
		// overwritten below.
		if (boothJson == null) boothJson = new JSONObject();
		
		try {

			String label = "label";
			int priority = MousekeTools.getCustomPriority();
			// A known booth keeps its own label and priority; otherwise the label "label" and a
			// custom priority are used. An empty stored label also falls back to "label".
			if(currentMerchants != null){
				String lable2 = currentMerchants.getLable();
				if(!lable2.equals("")){
					label = lable2;
				}
				priority = currentMerchants.getPriority();
			}
			boothJson.put("priority", priority);
			boothJson.put("city", "");
			boothJson.put("lastname", "");
			boothJson.put("contactTelephone", "");
			boothJson.put("label", label);
			boothJson.put("province", "");
			boothJson.put("description", "");
			GpsLocation location = SpotLiveEngine.instance.readLastKnownLocation();
			boothJson.put("longitude", location.getLongitude());
			boothJson.put("latitude", location.getLatitude());
			boothJson.put("firstname", "");
			
			if(currentMerchants != null){
				boothJson.put("id", currentMerchants.getId());
			}
			// The booth name is the logged-in user's phone number, or empty when no user info is
			// loaded.
			String name = loginUserInfo != null ? loginUserInfo.getPhone() : "";
			boothJson.put("name", name);
			boothJson.put("streetAddress", "");
			boothJson.put("streetAddress2", "安卓" + AppConfig.appVersion);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String jsonString = boothJson.toString();
		AyLog.d("AuditTask", "提交的json-->" + jsonString);
		result.put("requestData", jsonString);
		return result;
	}
	
	/**
	 * Builds {discardForgotten: 1, properties: {key: {sortOrder, value}}} with 1-based positions.
	 * For example, [(a,x),(b,y)] gives a with sortOrder 1 and value x, and b with sortOrder 2 and
	 * value y. A repeated key keeps only its last entry.
	 */
	protected JSONObject getRegistryObj(List<ReleaseOtherAttr> otherAttrs){
		JSONObject object = new JSONObject();
		try {
			object.put("discardForgotten", 1);
			JSONObject jsonObject = new JSONObject();
			int size = otherAttrs.size();
			for (int i = 0; i < size; i++) {
				ReleaseOtherAttr attr = otherAttrs.get(i);
				JSONObject jObj = new JSONObject();
				jObj.put("sortOrder", (i+1));
				jObj.put("value", attr.value);
				jsonObject.put(attr.key, jObj);
			}
			object.put("properties", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * Public and static, so every instance shares one value. setAndStart clears it for non-edit
	 * transactions, and a successful edit updates it in place.
	 */
	public static MerchantsProduct editProduct;
	
	/**
	 * Decodes the drawable for the given model, writes it as JPEG at quality 30 to one fixed file
	 * that each call overwrites, and returns that path even if writing failed.
	 */
	protected String save2Local(Context context, String model){
		Bitmap bitmap= BitmapFactory.decodeResource(context.getResources(), JXT.getResIdByJixing(model));
	 	final String dataPath="/sdcard/Images/";
		File dir1=new File(dataPath);
		dir1.mkdirs();
		
		String path = dataPath + "jx_upload" + ".jpg";
		FileOutputStream out = null;
		try {
		    out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				// Flush and close are tried separately, so a failing flush still lets the stream
				// close.
				try { out.flush(); } catch (IOException e) { e.printStackTrace(); }
				try { out.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		return path;
	}
}
