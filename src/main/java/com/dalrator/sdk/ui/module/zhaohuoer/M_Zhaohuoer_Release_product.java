/*
 * Screen module that lets a logged-in user publish a new product or edit the one held in the
 * static editProduct, then posts the form and picture to the server. setAndStart reads the
 * transmitted JSON to choose release or edit mode and checks login, deferring init to
 * spotliveOnResume when needed; it then builds the form, fills it from editProduct and starts a
 * one-shot location lookup that later supplies coordinates and city fields. init loads the
 * merchant record that every post needs. Submitting validates the fields, then runs a
 * picture-update step and a product upload that share a counter, so the success dialog appears
 * only after both have counted. A picture flows from the action sheet to the camera or gallery,
 * then to the crop screen, and back into imagesUrl.
 */
package com.dalrator.sdk.ui.module.zhaohuoer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.amap.api.location.AMapLocation;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsAttribute;
import com.dalrator.sdk.beans.merchants.MerchantsAttributes;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsPricing;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseBoothModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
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

public class M_Zhaohuoer_Release_product extends SpotliveModule {
    /**
     * Starts as release and is replaced in initObject by the integer stored under operationTag;
     * canReleaseProduct compares it with release to hide the delete button.
     */
    private int currentOperation = release;
    public static final int release = 1;
    public static final int edit = 2;
    /**
     * Key looked up in the Transmit JSON string to read the requested mode.
     */
    public static String operationTag = "sape_operationTag";
    /**
     * Static, so it is set before this module starts and shared with other screens. A release
     * operation, a Transmit without operationTag or no Transmit clears it. Every "editing" check here tests
     * this field for null.
     */
    public static MerchantsProduct editProduct;

    ScrollView mainLayout;

    EditText productName;
    SpotliveImageView productImg;
    EditText productNum;
    EditText productPrice;
    EditText productDesc;
    AyButton submit;
    AyButton deleteService;

    /**
     * Sent as the quantity of every attribute set in getAttrSetArray, whatever number is typed
     * into productNum.
     */
    int quantity = 9999;

    /**
     * Tells onOtherButtonClick and sendInitImageMessage what an action sheet choice or incoming
     * image path is for; action_photo is the only action, so both switches handle just that case.
     */
    private int currentAction = 1;
    private static final int action_photo = 1;

    /**
     * Placeholder drawable shown in productImg until a picture is cropped or an edited product's
     * first image is shown.
     */
    private int addResId = ResourceIndexer
            .getResourceId("R.drawable.add_image");

    private String uploadImageUrl;

    /**
     * getPostMap dereferences this, so submit refuses to post while it is null.
     */
    Merchants currentMerchants;

    MapLocationManager locationManager;
    /**
     * Filled asynchronously by getCityInfo; if the location has not arrived when the form is
     * posted, the coordinates go out as 0 and getPostMap substitutes fixed names for empty city,
     * district and province.
     */
    double lat = 0;
    double lon = 0;
    String city = "";
    String province = "";
    String district = "";
    /**
     * A release is complete when this reaches 2: one count comes from modifyMerchantsPicture and
     * one from a product upload whose "err" is 0. For a new product the picture step counts at
     * once (1), and a successful upload makes it 2, which shows the success dialog.
     */
    int count_ReleaseProduct_Add_ModifyPic = 0;
    /**
     * Set when start-up found no login, so the first resume after logging in runs init exactly
     * once.
     */
    private boolean initPending = false;

    public M_Zhaohuoer_Release_product(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // initObject must run before the layout is built, because initDeleteBtn and
        // initCurrentProduct read the mode and editProduct that it sets.
        this.transaction = transaction;
        initObject();
        // Without a login only init is deferred; the form below is still built and filled.
        if (DalratorLoginAdapter.needLogin(transaction, null,true)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
            initPending = true;
        } else
            init();
        item = MousekeTools.getItemWithTransaction(transaction);

        if (item != null)
            setTitle(item.getTitle());
        // Views must exist before setPartViewFunction attaches listeners and initCurrentProduct
        // writes into them.
        initMainlayout();
        setPartViewFunction();
        initCurrentProduct();
        getCityInfo();
    }

    @Override
    public void updateList() {
        super.updateList();
        // Keeps the base class's no-data layout hidden whenever the list refreshes, since this
        // screen shows a form.
        hideNodataLayout();
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // Each resume re-checks login; once logged in, a pending init runs and the flag is cleared
        // so later resumes skip it.
        if (!DalratorLoginAdapter.hasLogin()) {
            showLoginUi();
        } else{
            hideLoginUi();
            if (initPending) {
                initPending = false;
                init();
            }
        }
    }

    private boolean canReleaseProduct() {
        // Only the value 1 counts as release; edit or any other integer read from the JSON counts
        // as not-release.
        return currentOperation == release;
    }

    private void initObject() {
        // No Transmit, or one with a null or empty JSON string, clears editProduct and keeps the
        // release default.
        Transmit object = (Transmit)getObject();
        if (object == null) {
            editProduct = null;
            return;
        }
        if (object.jsonString == null || object.jsonString.equals("")) {
            editProduct = null;
            return;
        }
        JSONObject jobj;
        try {
            jobj = new JSONObject(object.jsonString);
            // In edit mode editProduct is left as the caller set it; an integer that is neither
            // code also leaves it untouched.
            if (jobj.has(operationTag)) {
                try {
                    currentOperation = jobj.getInt(operationTag);
                    switch (currentOperation) {
                        case release:
                            editProduct = null;
                            break;
                        case edit:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                currentOperation = release;
                editProduct = null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initMainlayout() {
        // The inflated root is a ScrollView, added to the base class's currentLayout with its
        // params.
        mainLayout = (ScrollView)View.inflate(context, ResourceIndexer.getResourceId("R.layout.zhaohuoer_release_product"),
                null);
        currentLayout.addView(mainLayout, params);
        initBoothImage(mainLayout);
        initProductBaseInfo(mainLayout);

        initSubmitBtn(mainLayout);
        initDeleteBtn(mainLayout);
    }

    private void init() {
        // A cached merchant only decides whether the loading dialog is hidden; the booth list is
        // fetched from the server in both cases and replaces currentMerchants when it parses.
        currentMerchants = LazyBossReleaseBoothModule.getBoothInfo(context);
        if (currentMerchants == null)
            getAllBoothAndInitMerchants(false);
        else
            getAllBoothAndInitMerchants(true);
    }

    private void initProductBaseInfo(View mainLayout) {
        productName = (EditText)findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.zhaohuoer_release_product_name"));
        productPrice = (EditText)findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.zhaohuoer_release_product_price"));
        productNum = (EditText)findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.zhaohuoer_release_product_num"));
        productDesc = (EditText)findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.zhaohuoer_release_product_desc"));

    }

    private void initBoothImage(View mainLayout) {
        productImg = (SpotliveImageView)findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.zhaohuoer_release_product_img"));
        productImg.setImageResource(addResId);
        productImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        productImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the sheet opens so the chosen source and the returned image path are
                // handled as the product photo.
                currentAction = action_photo;
                showActionSheet(AppConfig.photoSourceTitles);
            }
        });

    }

    private void initSubmitBtn(View layout) {
        submit = (AyButton)findViewById(layout, ResourceIndexer
                .getResourceId("R.id.zhaohuoer_release_product_submit"));
        submit.setSpecialBtnByTitleLayoutColor(context, Color.rgb(60, 102, 146), ThemeColors.buttonNormalColor,
                ThemeColors.buttonTextColor);
        submit.setText(getSubmitBtnMsg());
    }

    private void initDeleteBtn(View layout) {
        deleteService = (AyButton)findViewById(layout, ResourceIndexer
                .getResourceId("R.id.zhaohuoer_release_product_delete"));
        deleteService.setSpecialBtnByTitleLayoutColor(context, Color.rgb(60,
                102, 146), ThemeColors.buttonNormalColor, ThemeColors.buttonTextColor);
        deleteService.setText("删\t\t除");
        // Release mode hides delete; edit mode shows it unless editProduct's spotLayout is 74, the
        // same value at which the delete handler returns without acting.
        if (canReleaseProduct())
            deleteService.setVisibility(View.GONE);
        else {
            if (editProduct != null) {
                if (editProduct.getSpotLayout() == 74) {
                    deleteService.setVisibility(View.GONE);
                } else {
                    deleteService.setVisibility(View.VISIBLE);
                }
            } else
                deleteService.setVisibility(View.VISIBLE);
        }
    }

    private void setPartViewFunction() {
        deleteService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion needs a passing double-click guard, a login, an editProduct whose
                // spotLayout is not 74, and a confirmation before deleteProduct runs.
                if (AvoidDoubleClick.clickAble()) {
                    if (!LoginUiActivity.needLoginFromLoginActivity(context)) {
                        if (editProduct == null)
                            return;
                        if (editProduct.getSpotLayout() == 74)
                            return;
                        AyDialog.showSimpleMsg(context, "确认删除吗？",
                                new AyDialog.AyDialogListener() {
                                    @Override
                                    public void afterClick() {
                                        deleteProduct(editProduct, currentMerchants);
                                    }
                                });
                    }
                }
            }

        });
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submission runs only after the double-click guard, the login check and
                // checkEditInfoSuccess all pass; a failed check has already shown its message.
                if (!AvoidDoubleClick.clickAble())
                    return;
                if (LoginUiActivity.needLoginFromLoginActivity(context))
                    return;
                boolean success = checkEditInfoSuccess();
                if (success) {
                    submit();
                }
            }
        });
    }

    private void showActionSheet(String[] names) {
        // The context must be a FragmentActivity for the sheet's fragment manager; this module is
        // the listener that receives the chosen index.
        ActionSheet.createBuilder(context,
                ((FragmentActivity)context).getSupportFragmentManager())
                .setCancelButtonTitle("Cancel").setOtherButtonTitles(names)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void sendInitImageMessage(String path) {
        super.sendInitImageMessage(path);
        // A path that arrives for action_photo is sent to the crop screen; any other action
        // ignores it.
        switch (currentAction) {
            case action_photo:

                editImage(path);
                break;

            default:
                break;
        }
    }

    @Override
    public void sendCropImageMessage(String url) {
        super.sendCropImageMessage(url);
        uploadImageUrl = url;
        // Each crop replaces the earlier one, so only the picture the preview shows is uploaded.
        imagesUrl.clear();
        imagesUrl.add(uploadImageUrl);
        // The preview is read from the cropped file path, so it shows exactly the file that will
        // be uploaded.
        productImg.setImageBitmap(WebImageCache.readBitMap(url));
    }

    /**
     * 调起裁剪图片activity
     */
    private void editImage(String path) {
        Intent intent = new Intent(context, CropImageActivity.class);
        // The source path travels under "before_crop_image", and the result comes back with the
        // request code RESULT_CropImage.
        intent.putExtra("before_crop_image", path);
        ((FragmentActivity)context).startActivityForResult(intent,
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
                    // Index 0 opens the in-app camera and index 1 opens the gallery picker. The
                    // order must match AppConfig.photoSourceTitles.
                    case 0:
                        Intent intent = new Intent();
                        intent.setClass(context, DalratorCamera.class);
                        ((FragmentActivity)context).startActivityForResult(
                                intent, DazibaoModule.RESULT_TAKE_PHOTO);
                        break;
                    case 1:
                        Intent i = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        ((FragmentActivity)context).startActivityForResult(i,
                                DazibaoModule.RESULT_LOAD_IMAGE);
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }

    }

    private void initCurrentProduct() {
        // Only in edit mode are the fields filled from the product.
        if (editProduct == null)
            return;
        productName.setText(editProduct.getName());
        MerchantsImage img = editProduct.getFirstImg();
        MerchantsImage.showPimgthumb(img, productImg);
        int currentQuantity = 0;
        // Any failure along the inventory chain leaves the quantity at 0, so the field shows "0"
        // instead of crashing.
        try {
            currentQuantity = editProduct.getInventory().getDefaultInventory().quantity;
        } catch (Exception e) {
        }
        productNum.setText(String.valueOf(currentQuantity));
        // The price is converted with String.valueOf, so a numeric price appears in its Java text
        // form.
        String price = String.valueOf(editProduct.getPrice());
        productPrice.setText(price);
        productDesc.setText(editProduct.getShortDescription());
    }

    /**
     * 获取摊位列表
     */
    private void getAllBoothAndInitMerchants(boolean hideDialog) {
        Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
        entity.setRequestUrl(AppConfig.getAllBoothsUrl, null);
        // Hidden when a cached merchant already exists, so the screen is usable while the list
        // refreshes.
        entity.hideDialog(hideDialog);
        entity.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String response) {
                // 缓存摊位列表
                LazyBossReleaseBoothModule.saveBoothInfo(
                        context, response);

                JSONArray ja;
                try {
                    ja = new JSONArray(response);
                    // Only the first booth's "object" field, itself a JSON string, is parsed into
                    // the merchant; other booths are ignored.
                    if (ja.length() > 0) {
                        JSONObject jobj = ja.optJSONObject(0);
                        if (jobj.has("object")) {
                            JSONObject object = new JSONObject(
                                    jobj.getString("object"));
                            currentMerchants = Merchants
                                    .getMerchants(object);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With neither a cached nor a parsed merchant the user is told to submit merchant
                // information first, and the screen closes after OK.
                if (currentMerchants == null)
                    AyDialog.showSimpleMsgOnlyOk(context, "请您先提交商家信息", new AyDialog.AyDialogListener() {

                        @Override
                        public void afterClick() {
                            AppNavigator.closeCurrentUi();
                        }

                    });
            }

            @Override
            public void onFailed(String response) {

            }
        });
        entity.executeFirst(taskTag);
    }

    /**
     * 发布商品
     */
    private void releaseProduct(String id) {
        // Reset before each submission so counts from an earlier attempt cannot complete this one.
        count_ReleaseProduct_Add_ModifyPic = 0;
        List<UploadFile> uploadFiles = null;
        // Runs first so that, when no picture task is needed, the counter already stands at 1
        // before the product upload can return.
        modifyMerchantsPicture();
        // The picture rides with the product upload only for a new product or an edited product
        // without a first image; otherwise uploadFiles stays null and the picture goes through the
        // picture-update task.
        if (editProduct != null) {
            if (editProduct.getFirstImg() == null)
                uploadFiles = UploadFile.getUploadFiles(imagesUrl);
        } else
            uploadFiles = UploadFile.getUploadFiles(imagesUrl);
        UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
                uploadFiles, getPostMap(id));
        task.setCurrentUrl(AppConfig.releaseProductUrl);
        task.setTag(taskTag);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String str) {
                // Counted only when "err" is 0. A non-zero or unparseable response leaves the
                // count below 2, so no success dialog is shown.
                try {
                    JSONObject json = new JSONObject(str);
                    if (json.has("err") && json.getInt("err") == 0) {
                        count_ReleaseProduct_Add_ModifyPic++;
                        if (json.has("productHandler")) {
                            JSONObject product = new JSONObject(
                                    json.getString("productHandler"));
                            // In edit mode the in-memory product is updated from the response, so
                            // screens holding the same object see the new data without reloading.
                            if (editProduct != null) {
                                MerchantsProduct.clone2Product(product, editProduct);
                                if (json.has("images")) {
                                    String imgs = json.getString("images");
                                    List<MerchantsImage> imgList = MerchantsImage
                                            .getMerchantsImages(imgs);
                                    // Images are replaced only when the response holds at least
                                    // one, so an empty list keeps the old pictures.
                                    if (imgList.size() > 0)
                                        editProduct.setProductImgs(imgList);
                                }
                                // Seconds since the epoch, the same unit used in deleteProduct.
                                LazyBossReleaseProductModule.modifySuccessTime = System
                                        .currentTimeMillis() / 1000;
                                editProduct.beEditByManager = true;
                            }
                        }
                        if (count_ReleaseProduct_Add_ModifyPic == 2)
                            AyDialog.showSimpleMsgOnlyOk(context,
                                    getReleaseSuccessMsg(), new AyDialog.AyDialogListener() {

                                        @Override
                                        public void afterClick() {
                                            AppNavigator.closeCurrentUi();
                                        }

                                    });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String response) {
                // A transport failure of the product upload shows "提交失败" and leaves the counter
                // short of 2.
                AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
            }
        });
        // Unlike the other tasks here, this one is started with execute rather than executeFirst.
        task.execute();

    }

    private String getReleaseSuccessMsg() {
        if (canReleaseProduct())
            return "发布成功";
        else
            return "发布成功";
    }

    private String getSubmitBtnMsg() {
        if (canReleaseProduct())
            return "发\t\t布";
        else
            return "发\t\t布";
    }

    private void modifyMerchantsPicture() {
        // Three cases: with no cropped image or no editProduct the step counts at once; an edited
        // product without a first image also counts at once because its picture goes with the
        // product upload; otherwise the existing image is replaced and counts only on success.
        if (imagesUrl.size() != 0 && editProduct != null) {// 需要修改图片
            MerchantsImage img = editProduct.getFirstImg();
            if (img == null) {
                count_ReleaseProduct_Add_ModifyPic++;
                return;
            }
            UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
                    UploadFile.getUploadFiles(imagesUrl),
                    getModifyPicPostMap(img));
            task.setTag(taskTag);
            task.setCurrentUrl(AppConfig.modifyProductImageUrl);
            task.setResponseListener(new BaseTask.ResponseListener() {

                @Override
                public void onSuccess(String str) {
                    count_ReleaseProduct_Add_ModifyPic++;
                    if (count_ReleaseProduct_Add_ModifyPic == 2)
                        AyDialog.showSimpleMsgOnlyOk(context,
                                getReleaseSuccessMsg(), new AyDialog.AyDialogListener() {

                                    @Override
                                    public void afterClick() {
                                        AppNavigator.closeCurrentUi();
                                    }

                                });
                }

                @Override
                public void onFailed(String response) {
                    // A failed picture update is not counted, so the product upload can never
                    // reach 2 after it. If the upload already succeeded, the user sees "修改失败".
                    if (count_ReleaseProduct_Add_ModifyPic == 1)
                        AyDialog.showSimpleMsgOnlyOk(context, "修改失败");

                }
            });
            // Started without the module's task tag, unlike the booth and delete requests.
            task.executeFirst();
        } else
            count_ReleaseProduct_Add_ModifyPic++;

    }

    private Map<String, String> getModifyPicPostMap(MerchantsImage img) {
        // Identifies the image to replace by its id ("sid") and sends the product name with
        // sortOrder 0, packed as one JSON string under "requestData", the same envelope getPostMap
        // uses.
        Map<String, String> params = new HashMap<String, String>();
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("sid", img.id);
            jobj.put("name", editProduct.getName());
            jobj.put("sortOrder", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("requestData", jobj.toString());
        return params;
    }

    private Map<String, String> getPostMap(String id) {
        // Requires currentMerchants to be non-null, which submit ensures. Form fields are trimmed
        // except the price, which is sent as typed; for an edited product, values the form does
        // not show are copied from it, and a new product gets the defaults below.
        Map<String, String> params = new HashMap<String, String>();
        JSONObject jobj = new JSONObject();
        try {
            // 修改商品的时候为所修改商品的 id，否则为空
            if (id != null && !id.equals(""))
                jobj.put("pid", id);
            String name = productName.getText().toString().trim();
            JSONObject category = new JSONObject();
            UserInfo cacheUser = DalratorLoginAdapter.getUserInfoFromLocal();
            // The category's "name" is the locally cached user's phone, or empty when no user is
            // cached.
            category.put("name", cacheUser != null ? cacheUser.getPhone() : "");
            category.put("boundBoothId", currentMerchants.getId());
            jobj.put("categoryId", category);
            jobj.put("name", productName.getText().toString().trim()); // 商品名

            jobj.put("quantity", productNum.getText().toString().trim()); // 商品实时库存

            // Start date is the current time in seconds since the epoch.
            jobj.put("startDate", System.currentTimeMillis() / 1000);
            jobj.put("quantityUnit", "");
            jobj.put("brand", "");

            jobj.put("price", productPrice.getText().toString()); // 商品基本价格

            double weight = 0;
            double shipping = 0;
            double minPrice = 0;
            double maxPrice = 0;
            String description = "description";
            String eDelivery = "no";
            int priority = 0;
            String sku = "";
            int spotLayout = 0;
            if (editProduct != null) {
                weight = editProduct.getWeight();
                shipping = editProduct.getShippingPrice();
                MerchantsPricing pricing = editProduct.getPricing();
                if (pricing != null) {
                    minPrice = pricing.minimumPrice;
                    maxPrice = pricing.maximumPrice;
                }
                description = editProduct.getDescription();
                if (description == null || description.equals(""))
                    description = "description";
                // A stored value of 1 becomes "no" and any other value becomes "yes"; for example
                // 2 gives 2 - 1 = 1, so "yes". New products default to "no".
                eDelivery = editProduct.geteDelivery() - 1 == 0 ? "no" : "yes";
                priority = editProduct.getPriority();
                sku = editProduct.getSku();
                spotLayout = editProduct.getSpotLayout();
            }
            jobj.put("specialPrice", 0.0);// 商品特价
            jobj.put("specialPriceFrom", "0");
            jobj.put("specialPriceTo", "0");

            jobj.put("spotLayout", spotLayout);

            jobj.put("sku", sku);

            jobj.put("priority", priority);// 商品排序编号
            jobj.put("eDelivery", eDelivery);

            jobj.put("endDate", "");
            jobj.put("description", description);
            jobj.put("weight", weight);
            jobj.put("shipping", shipping);
            jobj.put("minPrice", minPrice);
            jobj.put("maxPrice", maxPrice);

            jobj.put("metaDescription", "");

            jobj.put("latitude", lat);
            jobj.put("longitude", lon);

            jobj.put("fromChinaMap", "no");

            // The defaults are written back into the fields, so later submissions reuse them
            // unless a location result arrives in between.
            if (city == null)
                city = "北京市";
            else if (city.equals(""))
                city = "北京市";

            if (district == null)
                district = "朝阳区";
            else if (district.equals(""))
                district = "朝阳区";

            if (province == null)
                province = "北京市";
            else if (province.equals(""))
                province = "北京市";

            jobj.put("city", city);
            // The province is sent under the "region" key.
            jobj.put("region", province);
            jobj.put("country", "中国");

            MerchantsAddress address = currentMerchants.getFirstAddress();
            if (address != null) {
                String province = address.province;
                String city = address.city;
            }

            StringBuffer kewords = new StringBuffer();
            if (!name.equals("")) {
                kewords.append(name);
                if (!"".equals(""))
                    kewords.append(";" + "");
            } else {
                if (!"".equals(""))
                    kewords.append("");
            }

            // Keywords are the trimmed product name.
            jobj.put("metaKeywords",
                    productName.getText().toString().trim());
            jobj.put("shortDescription", productDesc.getText().toString()
                    .trim());
            // Empty array for a new product; for an edit it lists the product's attribute sets.
            jobj.put("attrList", getAttrSetArray());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException while building is only logged, and whatever was filled so far is still
        // posted.
        params.put("requestData", jobj.toString());
        return params;
    }

    private boolean checkEditInfoSuccess() {
        // Fields are checked in order name, price, quantity, description; the first empty one
        // after trimming shows its prompt and returns false. Only emptiness is checked, not
        // whether the numbers parse.
        boolean success = true;
        if ("".equals(productName.getText().toString().trim())) {
            success = false;
            AyDialog.showSimpleMsgOnlyOk(context, "请输入商品名");
            return success;
        } else if ("".equals(productPrice.getText().toString().trim())) {
            success = false;
            AyDialog.showSimpleMsgOnlyOk(context, "请输入销售价");
            return success;
        } else if ("".equals(productNum.getText().toString().trim())) {
            success = false;
            AyDialog.showSimpleMsgOnlyOk(context, "请输入库存");
            return success;
        }
        else if ("".equals(productDesc.getText().toString().trim())) {
            success = false;
            AyDialog.showSimpleMsgOnlyOk(context, "请输入描述");
            return success;
        }
        return success;
    }

    private void deleteProduct(MerchantsProduct product,
                               Merchants merchants) {

        // The request carries no files; its body comes from getMySelfPostMap and it goes to the
        // same URL used for releasing.
        if (product == null)
            return;
        UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, null,
                MerchantsProduct.getMySelfPostMap(product, merchants));
        task.setCurrentUrl(AppConfig.releaseProductUrl);
        task.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {

            @Override
            public void onSuccess(String str) {
                // The success branch flags editProduct rather than the product argument; its only
                // caller passes editProduct, so both are the same object.
                if (!AyResponseTool.hasError(str)) {
                    editProduct.delete = true;
                    editProduct.beEditByManager = true;
                    LazyBossReleaseProductModule.modifySuccessTime = System
                            .currentTimeMillis() / 1000;
                    AyDialog.showSimpleMsgOnlyOk(context, "删除成功",
                            new AyDialog.AyDialogListener() {

                                @Override
                                public void afterClick() {
                                    AppNavigator.closeCurrentUi();
                                }

                            });
                } else {
                    AyDialog.showSimpleMsg(context, "删除失败");
                }
            }

            @Override
            public void onFailed() {
                AyDialog.showSimpleMsg(context, "删除失败");
            }

        });
        // Started with the module's task tag like the booth request.
        task.executeFirst(taskTag);
    }

    private void submit() {
        // Posting without a merchant is refused, because getPostMap reads the merchant's id and
        // address.
        if (currentMerchants == null) {
            AyDialog.showSimpleMsgOnlyOk(context, "没有商家信息");
            return;
        }
        String id = null;
        // A null id makes getPostMap omit "pid", which marks the post as a new product; an edit
        // sends the product's id as text.
        if (editProduct != null)
            id = editProduct.getId() + "";
        releaseProduct(id);
    }

    /**
     * 获取商品的多个规格
     */
    private JSONArray getAttrSetArray() {
        JSONArray jsonArray = new JSONArray();
        // For each attribute set of the edited product's inventory one entry is built:
        // updateFirstFound "yes", the set id, the quantity field and an "attr" object keyed by
        // each attribute id. A set with ids 5 and 7 gives {"attr":{"5":"","7":""}}.
        if (editProduct != null && editProduct.getInventory() != null) {
            List<MerchantsAttributes> list = editProduct
                    .getInventory().getAttributesList();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                MerchantsAttributes attr = list.get(i);
                List<MerchantsAttribute> innerListAttr = attr
                        .getAttributeList();
                JSONObject attributes = new JSONObject();
                try {
                    attributes.put("updateFirstFound", "yes");
                    attributes.put("attrSetId", attr.getAttrSetId());
                    attributes.put("quantity", quantity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject attrJobj = new JSONObject();
                for (MerchantsAttribute inner_attr : innerListAttr) {
                    try {
                        attrJobj.put(inner_attr.attrId + "", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    attributes.put("attr", attrJobj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(attributes);
            }
        }
        return jsonArray;
    }

    /**
     * After a crop it holds only the latest cropped path; read by modifyMerchantsPicture and
     * releaseProduct when building uploads.
     */
    List<String> imagesUrl = new ArrayList<String>();

    private void getCityInfo() {
        locationManager = new MapLocationManager(context);
        // One location request whose result lands in the fields asynchronously; a failed lookup
        // leaves the defaults of 0 and empty names.
        locationManager.startAndRunOneTime(new MapLocationManager.PositioningListener() {

            @Override
            public void onPositionSuccess(AMapLocation location) {
                // A null location leaves the previous values in place.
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
}
