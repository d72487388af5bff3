/*
 * Builds a form screen where a merchant either creates a new product or edits the product held in
 * the static editProduct, then posts it to the server. setAndStart reads the mode from the
 * transaction object and checks login, then inflates the layout, wires the buttons, fills the
 * fields from editProduct and starts a one-shot location fix whose values go into the post.
 * Tapping the image goes through an action sheet, the camera or gallery, and cropping, and leaves
 * the cropped path in imagesUrl. Choosing a category returns a "name-id" string that can load a
 * template product into productFromNet, which then sets which fields can be edited and the price
 * floor. Submitting validates the fields and price, runs a save request and, for an edited product
 * that already has an image, a separate image request, and a shared counter shows the success
 * dialog once both legs have counted.
 */
package com.dalrator.sdk.ui.module.sape;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.amap.api.location.AMapLocation;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsAttribute;
import com.dalrator.sdk.beans.merchants.MerchantsAttributes;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsPricing;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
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
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager.PositioningListener;
import com.dalrator.sdk.ui.module.task.BaseTask.ResponseListener;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask.SubsidyUploadListener;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.ActionSheet.ActionSheetListener;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyDialog.AyDialogListener;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SapeReleaseProductModule extends SpotliveModule implements
        ActionSheetListener {
    ScrollView mainLayout;

    Merchants currentMerchants;

    EditText productName;
    EditText productPrice;
    EditText productCate;
    EditText productDesc;
    SpotliveImageView productImg;

    AyButton submit;
    AyButton deleteService;

    /**
     * Starts as release, so without an operationTag in the transaction object the screen behaves
     * as a new-product form: no delete button and no pid in the post.
     */
    private int currentOperation = release;

    public static final int release = 1;
    public static final int edit = 2;

    /**
     * Key looked up in the transaction's JSON object; its int value must be release or edit for
     * initObject to act on it.
     */
    public static String operationTag = "sape_operationTag";

    /**
     * currentAction holds one of these two codes, and the shared result callbacks dispatch on it;
     * the last tap, on the image or on the category field, decides how the next result is read.
     */
    private static final int action_photo = 1;
    private static final int action_type = 2;

    private int currentAction = action_photo;
    private String uploadImageUrl;
    /**
     * Placeholder drawable shown in the image slot until a product image or a crop replaces it.
     */
    private int addResId = ResourceIndexer.getResourceId("R.drawable.add_image");

    /**
     * Static and public so the opening screen can set the product to edit before this module
     * starts; initObject clears it in release mode, and the save and delete callbacks write the
     * server's result back into this same object.
     */
    public static MerchantsProduct editProduct;

    public SapeReleaseProductModule(Context context) {
        super(context);
    }

    /**
     * Order matters: initObject must run first so currentOperation and editProduct are known
     * before initDeleteBtn picks the button's visibility and initCurrentProduct fills the fields.
     * initMainlayout must come before setPartViewFunction, because the listeners attach to the
     * views it finds.
     */
    @Override
    public void setAndStart(AyTransaction trans) {
        transaction = trans;

        // If login is required the login UI is shown and merchant loading is skipped; otherwise
        // init loads the merchant that every submit needs.
        initObject();
        // 必须登录
        if (DalratorLoginAdapter.needLogin(trans, null, true)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
        } else
            init();
        item = MousekeTools.getItemWithTransaction(trans);
        if (item != null) {
            setTitle(item.getTitle());
        }

        initMainlayout();

        setPartViewFunction();
        initCurrentProduct();
        getCityInfo();
    }

    @Override
    public void updateList() {
        // Hides the base module's no-data view each time the list refreshes, since this screen is
        // a form, not a list.
        super.updateList();
        hideNodataLayout();
    }

    @Override
    public void spotliveOnResume() {
        // Re-checks login on every resume, so coming back from the login screen hides the login UI
        // once the user has logged in.
        super.spotliveOnResume();

        if (!DalratorLoginAdapter.hasLogin()) {
            showLoginUi();
        } else {
            hideLoginUi();
        }
    }

    /**
     * True only in release mode; edit mode, or any other stored value, yields false.
     */
    private boolean canReleaseProduct() {
        boolean canReleaseProduct = false;
        switch (currentOperation) {
        case release:
            canReleaseProduct = true;
            break;
        }
        return canReleaseProduct;
    }

    /**
     * The transaction object is read as JSON. In edit mode editProduct is left as set by the
     * caller; in release mode it is cleared so a product edited earlier does not leak into a new
     * one. If the key is missing, or its value fails to parse, the mode stays release and
     * editProduct keeps its value.
     */
    private void initObject() {
        JSONObject obj = (JSONObject) getObject();
        if (obj != null) {
            if (obj.has(operationTag)) {
                try {
                    currentOperation = obj.getInt(operationTag);
                    switch (currentOperation) {
                    case edit:
                        break;
                    case release:
                        editProduct = null;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initMainlayout() {
        // The inflated ScrollView is added to the base module's currentLayout, and every view
        // below is looked up inside it.
        mainLayout = (ScrollView) View.inflate(context,
                ResourceIndexer.getResourceId("R.layout.sape_release_product"),
                null);
        currentLayout.addView(mainLayout, params);

        initBoothImage(mainLayout);
        initProductBaseInfo(mainLayout);
        initSubmitBtn(mainLayout);
        initDeleteBtn(mainLayout);
    }

    private void init() {
        // Reads cached booth data first. Either way the booth list is fetched again; the only
        // difference is that true is passed to hideDialog when cached data already exists.
        currentMerchants = LazyBossReleaseBoothModule
                .getBoothInfo(context);
        if (currentMerchants == null) {
            getAllBoothAndInitMerchants(false);
        } else {
            getAllBoothAndInitMerchants(true);
        }
    }

    private void initProductBaseInfo(View parent) {
        productName = (EditText) this.findViewById(parent,
                ResourceIndexer.getResourceId("R.id.sape_release_product_name"));
        productPrice = (EditText) this
                .findViewById(
                        parent,
                        ResourceIndexer
                                .getResourceId("R.id.sape_release_product_price"));
        productCate = (EditText) this
                .findViewById(
                        parent,
                        ResourceIndexer
                                .getResourceId("R.id.sape_release_product_type"));
        productDesc = (EditText) this
                .findViewById(
                        parent,
                        ResourceIndexer
                                .getResourceId("R.id.sape_release_product_desc"));
    }

    private void initBoothImage(View parent) {
        productImg = (SpotliveImageView) this
                .findViewById(
                        parent,
                        ResourceIndexer
                                .getResourceId("R.id.sape_release_product_img"));
        // Shows the placeholder until initCurrentProduct or a crop sets a real image; CENTER_CROP
        // fills the slot with either.
        productImg.setImageResource(addResId);
        productImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        productImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the coming result as a photo so sendInitImageMessage sends it to cropping
                // and not to the category field.
                currentAction = action_photo;
                showActionSheet(AppConfig.photoSourceTitles);
            }
        });
    }

    private void initSubmitBtn(View parent) {
        submit = (AyButton) this.findViewById(parent, ResourceIndexer
                .getResourceId("R.id.sape_release_product_submit"));
        submit.setSpecialBtnByTitleLayoutColor(context,
                Color.rgb(60, 102, 146), ThemeColors.buttonTextColor, ThemeColors.btnPressedTextColor);
        // The label is the same fixed text in both modes.
        submit.setText(getSubmitBtnMsg());
    }

    private void initDeleteBtn(View parent) {
        deleteService = (AyButton) this.findViewById(parent, ResourceIndexer
                .getResourceId("R.id.sape_release_product_delete"));
        deleteService.setSpecialBtnByTitleLayoutColor(context,
                Color.rgb(60, 102, 146), ThemeColors.buttonTextColor, ThemeColors.btnPressedTextColor);
        deleteService.setText("删\t\t除");
        // Hidden when creating a product and when the edited product's spot layout is 74; the
        // click handler below repeats the 74 check.
        if (canReleaseProduct()) {
            deleteService.setVisibility(View.GONE);
        } else {
            if (editProduct != null && editProduct.getSpotLayout() == 74) {
                deleteService.setVisibility(View.GONE);
            } else {
                deleteService.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setPartViewFunction() {
        deleteService.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click passes the double-click guard and needs a logged-in user before the
                // confirm dialog opens; deletion only runs after the user confirms.
                if (AvoidDoubleClick.clickAble()
                        && !LoginUiActivity.needLoginFromLoginActivity(context)) {
                    if (editProduct != null
                            && editProduct.getSpotLayout() != 74) {
                        AyDialog.showSimpleMsg(context, "确认删除该服务吗？",
                                new AyDialogListener() {

                                    @Override
                                    public void afterClick() {
                                        deleteProduct(editProduct,
                                                currentMerchants);
                                    }
                                });
                    }
                }
            }
        });

        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Field validation runs before submit, and submit then runs its own merchant and
                // price checks.
                if (AvoidDoubleClick.clickAble()
                        && !LoginUiActivity.needLoginFromLoginActivity(context)) {
                    if (checkEditInfoSuccess()) {
                        submit();
                    }
                }
            }
        });

        productCate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting action_type makes the chosen category, which comes back through
                // sendInitImageMessage, be parsed as a "name-id" string.
                currentAction = action_type;
                Intent i = new Intent();
                // Passes true under "danxuan_tag" to the kind chooser, which returns its result
                // under RESULT_MM_choose_kind.
                i.putExtra("danxuan_tag", true);
                i.setClass(context, MMChooseKindActivity.class);
                ((FragmentActivity) context).startActivityForResult(i,
                        DazibaoModule.RESULT_MM_choose_kind);
            }
        });
    }

    private void showActionSheet(String[] ayButtons) {
        // This module is the listener, so a tap on a button lands in onOtherButtonClick with the
        // index of the title in ayButtons.
        ActionSheet
                .createBuilder(context,
                        ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles(ayButtons)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void sendInitImageMessage(String imagePath) {
        super.sendInitImageMessage(imagePath);
        // The same callback carries two kinds of result, told apart only by currentAction.
        switch (currentAction) {
        case action_photo:
            editImage(imagePath);
            break;

        case action_type:
            // A new category drops any earlier template product, so until getProductById answers,
            // the price check and post fall back to editProduct or no floor.
            productFromNet = null;
            // For example "Shoes-12" shows "Shoes" and loads product 12; "Shoes-null" or "Shoes-"
            // shows "Shoes" only; text with no dash, or with more than one, is shown whole.
            String[] splitStr = imagePath.split("-");
            if (splitStr.length == 2) {
                productCate.setText(splitStr[0]);

                String classifyId = splitStr[1];
                if (!classifyId.equals("null")) {
                    if (!"".equals(classifyId)) {
                        getProductById(classifyId);
                    }
                }
            } else {
                productCate.setText(imagePath);
            }
            break;
        }
    }

    @Override
    public void sendCropImageMessage(String uploadImageUrl) {
        super.sendCropImageMessage(uploadImageUrl);
        // The cropped path is kept as the one pending upload and shown at once from the local
        // image cache.
        this.uploadImageUrl = uploadImageUrl;
        // The new crop replaces any earlier one, as the single preview shows; it is uploaded or
        // used as the replacement image.
        imagesUrl.clear();
        imagesUrl.add(this.uploadImageUrl);
        productImg.setImageBitmap(WebImageCache
                .readBitMap(uploadImageUrl));
    }

    /**
     * The selected image path is passed to the crop screen as "before_crop_image"; its output
     * returns through sendCropImageMessage.
     */
    private void editImage(String imagePath) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("before_crop_image", imagePath);
        ((FragmentActivity) context).startActivityForResult(intent,
                DazibaoModule.RESULT_CropImage);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Only the photo sheet has actions: index 0 opens the in-app camera and index 1 the system
        // gallery; each result comes back under its own DazibaoModule code.
        switch (currentAction) {
        case action_photo:
            switch (index) {
            case 0:
                Intent camera_mintent = new Intent();
                camera_mintent.setClass(context, DalratorCamera.class);
                ((FragmentActivity) context).startActivityForResult(
                        camera_mintent, DazibaoModule.RESULT_TAKE_PHOTO);
                break;
            case 1:
                Intent gallery_mintent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((FragmentActivity) context).startActivityForResult(
                        gallery_mintent, DazibaoModule.RESULT_LOAD_IMAGE);
                break;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Only runs for an edit. The category text comes from the product's stored classify value, not
     * from a chooser, so productFromNet stays null and the price floor is worked out from
     * editProduct.
     */
    private void initCurrentProduct() {
        if (editProduct != null) {
            productName.setText(editProduct.getName());
            MerchantsImage showPimgthumb = editProduct.getFirstImg();
            MerchantsImage.showPimgthumb(showPimgthumb, productImg);
            // getPrice is shown in the price field, and priceBigSpecial later compares what the
            // user types against getPrice minus getSpecialPrice.
            String price = String.valueOf(editProduct.getPrice());
            productPrice.setText(price);
            productDesc.setText(editProduct.getShortDescription());
            productCate.setText(editProduct.registry_PRODUCTCLASSIFY);
        }
    }

    /**
     * The raw response is cached before parsing, so the next init finds it. Only the first array
     * entry is used: its "object" field is a JSON string, parsed a second time into the merchant.
     */
    private void getAllBoothAndInitMerchants(boolean hide) {
        Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(
                context);
        task_Body_JsonEntity.setRequestUrl(AppConfig.getAllBoothsUrl, null);
        task_Body_JsonEntity.hideDialog(hide);
        task_Body_JsonEntity.setResponseListener(new ResponseListener() {

            @Override
            public void onSuccess(String response) {
                LazyBossReleaseBoothModule.saveBoothInfo(context, response);
                try {
                    JSONArray merchantsJA = new JSONArray(response);
                    if (merchantsJA.length() > 0) {
                        JSONObject merchantJO = merchantsJA.optJSONObject(0);
                        if (merchantJO.has("object")) {
                            JSONObject object = new JSONObject(
                                    merchantJO.getString("object"));
                            currentMerchants = Merchants.getMerchants(object);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // If neither the cache nor this response gave a merchant, the user is told to
                // submit merchant info first and the screen closes when they tap OK; a failed
                // request does nothing, and the screen stays open.
                if (currentMerchants == null) {
                    AyDialog.showSimpleMsgOnlyOk(context, "请您先提交商家信息",
                            new AyDialogListener() {
                                @Override
                                public void afterClick() {
                                    AppNavigator.closeCurrentUi();
                                }
                            });
                }
            }

            @Override
            public void onFailed(String errMsg) {
            }
        });
        task_Body_JsonEntity.executeFirst(taskTag);
    }

    /**
     * Loads the template product behind a chosen category; the response's "options" field is a
     * JSON string holding a list, and only its first item is used.
     */
    private void getProductById(String id) {
        Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(
                context);
        JSONObject jsonObject = TaskJsonBody.json_GetProductDetailsById(id);
        task_Body_JsonEntity.setRequestUrl(AppConfig.merchantsApiUrl, jsonObject);
        task_Body_JsonEntity.setResponseListener(new ResponseListener() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("options")) {
                        String jsonListStr = object.getString("options");
                        List<MerchantsProduct> list = MerchantsProduct
                                .getMerchantsProductsFromStr(jsonListStr);
                        if (list.size() > 0) {
                            productFromNet = list.get(0);
                            updateProductFromNet(productFromNet);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errMsg) {
            }
        });
        task_Body_JsonEntity.executeFirst(taskTag);
    }

    private void updateProductFromNet(MerchantsProduct merchantsProduct) {
        // Layout 72 unlocks the name, price and description fields without clearing them. Layout
        // 74 fills them from the template, using getSellPrice, and locks them. Any other layout
        // leaves the fields as they are.
        switch (merchantsProduct.getSpotLayout()) {
        case 72:
            productName.setEnabled(true);
            productPrice.setEnabled(true);
            productDesc.setEnabled(true);
            break;
        case 74:
            productName.setText(merchantsProduct.getName());
            productPrice
                    .setText(String.valueOf(merchantsProduct.getSellPrice()));
            productDesc.setText(merchantsProduct.getShortDescription());
            productName.setEnabled(false);
            productPrice.setEnabled(false);
            productDesc.setEnabled(false);
            break;
        }
    }

    /**
     * Two legs share count_ReleaseProduct_Add_ModifyPic, reset here, and the success dialog
     * appears when it reaches 2. For a new product with a crop, modifyMerchantsPicture counts 1 at
     * once, the image goes with the save, and an err 0 reply makes 2.
     */
    private void releaseProduct(String pid) {
        count_ReleaseProduct_Add_ModifyPic = 0;
        List<UploadFile> uploadFiles = null;
        modifyMerchantsPicture();
        // An edited product that already has an image gets its new image through the image request
        // in modifyMerchantsPicture, so the save then carries no files; otherwise any cropped
        // image is uploaded with the save.
        if(editProduct!=null){
            if(editProduct.getFirstImg()==null){
                uploadFiles = UploadFile.getUploadFiles(imagesUrl);
            }
        }else{
            uploadFiles = UploadFile.getUploadFiles(imagesUrl);
        }
        UploadFilesAndMapTask task = new UploadFilesAndMapTask(
                context, uploadFiles, getPostMap(pid));
        task.setCurrentUrl(AppConfig.releaseProductUrl);
        task.setTag(taskTag);
        task.setResponseListener(new ResponseListener() {

            @Override
            public void onSuccess(String response) {
                // The save leg counts only on a reply with err 0. A failed save shows its own
                // dialog and never increments, so no success dialog can follow it.
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("err")) {
                        int err = object.getInt("err");
                        if (err == 0) {
                            count_ReleaseProduct_Add_ModifyPic++;
                            // The server's productHandler and image list are copied into the
                            // shared editProduct, and modifySuccessTime is set in epoch seconds,
                            // so other screens that hold the same product object see the change.
                            if (object.has("productHandler")) {
                                JSONObject productHandler = new JSONObject(
                                        object.getString("productHandler"));
                                if(editProduct!=null){
                                    MerchantsProduct.clone2Product(
                                            productHandler, editProduct);
                                    if (object.has("images")) {
                                         List<MerchantsImage> productImgs = MerchantsImage.getMerchantsImages(
                                         object.getString("images"));
                                         // An empty image list leaves the product's earlier images
                                         // in place.
                                         if(productImgs.size()>0){
                                         editProduct.setProductImgs(productImgs);
                                         }
                                     }
                                    LazyBossReleaseProductModule.modifySuccessTime =  (System.currentTimeMillis() / 1000);
                                    editProduct.beEditByManager = true;
                                }
                            }

                            if (count_ReleaseProduct_Add_ModifyPic == 2) {
                                AyDialog.showSimpleMsgOnlyOk(context,
                                        getReleaseSuccessMsg(),
                                        new AyDialogListener() {

                                            @Override
                                            public void afterClick() {
                                                AppNavigator.closeCurrentUi();
                                            }
                                        });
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
            public void onFailed(String errMsg) {
                AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
            }
        });
        task.execute();
    }
    
    /**
     * Text for the success dialog that either leg shows when the counter reaches 2; it is the same
     * in both modes.
     */
    private String getReleaseSuccessMsg(){
        String releaseSuccessMsg = "发布成功";
        if(canReleaseProduct()){
            
        }else{
        }
        return releaseSuccessMsg;
    }
    
    private String getSubmitBtnMsg(){
        String releaseSuccessMsg = "发\t\t布";
        if(canReleaseProduct()){
            
        }else{
        }
        return releaseSuccessMsg;
    }

    /**
     * Counts its leg at once when there is nothing to replace: no cropped image, a new product, or
     * an edited product without an image. Only an edited product that has an image and a new crop
     * starts the async image request, whose success adds the count.
     */
    private void modifyMerchantsPicture() {
        if(imagesUrl.size()==0){
            count_ReleaseProduct_Add_ModifyPic++;
        }else if(editProduct!=null){
        MerchantsImage oldImage = editProduct.getFirstImg();
            if(oldImage==null){
                count_ReleaseProduct_Add_ModifyPic++;
            }else{
            UploadFilesAndMapTask task = new UploadFilesAndMapTask(
                    context, UploadFile.getUploadFiles(imagesUrl),
                    getModifyPicPostMap(oldImage));
            task.setTag(taskTag);
            task.setCurrentUrl(AppConfig.modifyProductImageUrl);
            task.setResponseListener(new ResponseListener() {
                
                @Override
                public void onSuccess(String response) {
                    count_ReleaseProduct_Add_ModifyPic++;
                    // Whichever leg finishes second sees 2 and shows the dialog, so the order of
                    // the two replies does not matter.
                    if(count_ReleaseProduct_Add_ModifyPic==2){
                        AyDialog.showSimpleMsgOnlyOk(context,
                                getReleaseSuccessMsg(),
                                new AyDialogListener() {
                                    @Override
                                    public void afterClick() {
                                        AppNavigator.closeCurrentUi();
                                    }
                                });
                    }
                }
                
                @Override
                public void onFailed(String errMsg) {
                    // A failed image leg is not counted, so the save leg can never reach 2 after
                    // it. If the save already succeeded, the failure message is shown.
                    if(count_ReleaseProduct_Add_ModifyPic==1){
                        AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
                    }
                }
            });
            task.executeFirst();
            }
        }else{
            count_ReleaseProduct_Add_ModifyPic++;
        }
    }

    /**
     * Identifies the image to replace by the old image's id under "sid", sends the product's name
     * with sortOrder 0, and wraps the JSON under "requestData" as the save request does.
     */
    private Map<String, String> getModifyPicPostMap(MerchantsImage oldImage) {
        Map<String, String> postMap = new HashMap<String, String>();
        JSONObject object = new JSONObject();
        try {
            object.put("sid", oldImage.id);
            object.put("name",editProduct.getName());
            object.put("sortOrder",0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        postMap.put("requestData", object.toString());
        return postMap;
    }
    
    /**
     * Requires the entered price to be strictly greater than a floor. Price text that does not
     * parse as a double is rejected; checkEditInfoSuccess only ensures it is not empty. With neither productFromNet nor
     * editProduct, this returns false without a message, so submit does nothing.
     */
    private boolean priceBigSpecial(){
        boolean priceBigSpecial = true;
        double currentPrice;
        try {
            currentPrice = Double.parseDouble(productPrice.getText().toString());
        } catch (NumberFormatException e) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入销售价");
            return false;
        }
        // A template from the category chooser sets the floor over editProduct. For example, a
        // template special price of 30 with 50 entered passes, while 30 entered fails and the
        // message shows 30.
        if(productFromNet!=null){
            double specialPrice = productFromNet.getSpecialPrice();
            if((currentPrice-specialPrice)>0){
                
            }else{
                AyDialog.showSimpleMsgOnlyOk(context, "定制价格必须大于"+String.valueOf((int)specialPrice)+"元");
                priceBigSpecial = false;
            }
        }else if(editProduct!=null){
            // For an edit the floor is price minus special price: price 100 and special 20 give a
            // floor of 80, so 85 passes and 80 fails. The message truncates the floor to an int,
            // so 80.9 shows as 80.
            double specialPrice = editProduct.getPrice() - editProduct.getSpecialPrice();
            if((currentPrice-specialPrice)>0){
                
            }else{
                AyDialog.showSimpleMsgOnlyOk(context, "定制价格必须大于"+String.valueOf((int)specialPrice)+"元");
                priceBigSpecial = false;
            }
        }else{
            priceBigSpecial = false;
        }
        return priceBigSpecial;
    }

    /**
     * Builds the save body under "requestData". A pid is added only when non-empty, so a new
     * product is posted without one and an edit carries its id.
     */
    private Map<String, String> getPostMap(String pid) {
        Map<String, String> map = new HashMap<String, String>();
        final JSONObject obj = new JSONObject();
        try {

            if (pid != null && !pid.equals("")) {
                obj.put("pid", pid);
            }
            String productName_ = productName.getText().toString().trim();

            int layoutType = 0;
            int priority = 0;
            String sku = "";
            JSONObject categoryId = new JSONObject();
            // The product is tied to the loaded merchant by name and id; submit checks that
            // currentMerchants is not null before this runs.
            categoryId.put("name", currentMerchants.getName());
            categoryId.put("boundBoothId", currentMerchants.getId());
            obj.put("categoryId", categoryId);
            obj.put("name", productName_);
            obj.put("quantity", quantity);
            final long l = System.currentTimeMillis();
            obj.put("startDate", l / 1000);

            obj.put("quantityUnit", "");
            obj.put("brand", "");
            final String priceStr = productPrice.getText().toString();
            obj.put("price", priceStr);

            double weight = 0;
            double shippingPrice = 0;
            double minPricingPrice = 0;
            double maxPricingPrice = 0;
            String description = "description";
            String eDelivery = "no";
            double specialPrice = 0;
            // Both bounds are epoch seconds; the end is the current time plus the fixed offset
            // 2049840000.
            String specialPriceFrom = String.valueOf(System
                    .currentTimeMillis() / 1000);
            String specialPriceTo = String.valueOf(System.currentTimeMillis()
                    / 1000 + 2049840000L);
            
            double currentPrice = Double.parseDouble(priceStr);
            if (editProduct != null) {
                weight = editProduct.getWeight();
                shippingPrice = editProduct.getShippingPrice();
                MerchantsPricing pricing = editProduct.getPricing();
                if (null != pricing) {
                    minPricingPrice = pricing.minimumPrice;
                    maxPricingPrice = pricing.maximumPrice;
                }

                String description_ = editProduct.getDescription();
                if (null != description_ && !description_.equals("")) {
                    description = description_;
                }
                // "no" only when geteDelivery() returns 1; any other value sends "yes".
                eDelivery = editProduct.geteDelivery() - 1 == 0 ? "no" : "yes";

                priority = editProduct.getPriority();
                sku = editProduct.getSku();
                layoutType = editProduct.getSpotLayout();
                double sellPrice = editProduct.getPrice();
                double specialPrice_ = editProduct.getSpecialPrice();
                // Stores the amount above the floor, not the price: with price 100, special 20 and
                // 85 entered, this gives 85 − (100 − 20) = 5, and checkDouble then processes that
                // value.
                specialPrice = currentPrice - (sellPrice - specialPrice_);
                specialPrice = MousekeTools.checkDouble(specialPrice);
            }
            // Runs after the edit block, so a template chosen during an edit overrides its layout
            // and special price. With a template special of 30 and 50 entered, this gives 20; a
            // layout of 74 also forces priority 999999.
            if(productFromNet!=null){
                layoutType = productFromNet.getSpotLayout();
                if(layoutType==74){
                    priority = 999999;
                }
                double specialPrice_ = productFromNet.getSpecialPrice();
                specialPrice = currentPrice - specialPrice_;
                specialPrice = MousekeTools.checkDouble(specialPrice);
            }
            obj.put("specialPrice", specialPrice);
            obj.put("specialPriceFrom", specialPriceFrom);
            obj.put("specialPriceTo", specialPriceTo);

            obj.put("spotLayout", layoutType);
            obj.put("sku", sku);
            obj.put("priority", priority);

            obj.put("eDelivery", eDelivery);

            obj.put("endDate", "");
            obj.put("description", description);
            obj.put("weight", weight);
            obj.put("shipping", shippingPrice);
            obj.put("minPrice", minPricingPrice);
            obj.put("maxPrice", maxPricingPrice);
            obj.put("metaDescription", "");
            // Coordinates and place names come from getCityInfo's async fix; before it answers
            // they are 0 and the empty strings replaced below.
            obj.put("latitude", lat);
            obj.put("longitude", lon);
            obj.put("fromChinaMap", "no");

            // Null or empty location names become fixed defaults. The defaults are written back
            // into the fields, so later submits reuse them unless a later fix replaces them.
            if (city == null) {
                city = "北京市";
            } else {
                if (city.equals("")) {
                    city = "北京市";
                }
            }

            if (district == null) {
                district = "朝阳区";
            } else {
                if (district.equals("")) {
                    district = "朝阳区";
                }
            }

            if (province == null) {
                province = "北京市";
            } else {
                if (province.equals("")) {
                    province = "北京市";
                }
            }

            obj.put("city", city);

            obj.put("region", province);

            obj.put("country", "中国");
            MerchantsAddress merchantsAddress = currentMerchants
                    .getFirstAddress();
            String pro1 = "";
            String city11 = "";
            if (null != merchantsAddress) {
                pro1 = merchantsAddress.province;
                city11 = merchantsAddress.city;
            }
            StringBuffer metaKeywords = new StringBuffer();

            // The keywords hold just the trimmed product name, or nothing when the name is empty.
            if (!productName_.equals("")) {
                metaKeywords.append(productName_);
                if (!"".equals("")) {
                    metaKeywords.append(";" + "");
                }
            } else {
                if (!"".equals("")) {
                    metaKeywords.append("");
                }
            }

            obj.put("metaKeywords", metaKeywords.toString());
            obj.put("shortDescription", productDesc.getText().toString().trim());

            // Attributes
            JSONArray attrSetArray = getAttrSetArray();
            obj.put("attrList", attrSetArray);

            // The category field's text goes in as the product's classify value, the same value
            // initCurrentProduct reads back into the field.
            obj.put("registry", getRegistryObj(productCate.getText().toString()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("requestData", obj.toString());

        return map;
    }

    /**
     * Nests the value as properties.PRODUCT_CLASSIFY with sortOrder 1, beside discardForgotten 1.
     * A JSON error leaves the object partly filled, with no log.
     */
    private JSONObject getRegistryObj(String registryValue) {
        JSONObject registryObj = new JSONObject();
        try {
            registryObj.put("discardForgotten", 1);

            JSONObject properties = new JSONObject();

            JSONObject PRODUCT_CLASSIFY = new JSONObject();
            PRODUCT_CLASSIFY.put("sortOrder", 1);
            PRODUCT_CLASSIFY.put("value", registryValue);

            properties.put("PRODUCT_CLASSIFY", PRODUCT_CLASSIFY);

            registryObj.put("properties", properties);
        } catch (JSONException e) {
        }
        return registryObj;
    }

    /**
     * Checks name, price, category and description in that order, trimmed, and shows the message
     * for the first empty one only.
     */
    private boolean checkEditInfoSuccess() {
        boolean checkSuccess = false;
        if ("".equals((productName.getText().toString().trim()))) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入商品名");
        } else if ("".equals((productPrice.getText().toString().trim()))) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入销售价");
        } else if ("".equals((productCate.getText().toString().trim()))) {
            AyDialog.showSimpleMsgOnlyOk(context, "请选择分类");
        } else if ("".equals((productDesc.getText().toString().trim()))) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入描述");
        } else {
            checkSuccess = true;
        }
        return checkSuccess;
    }

    /**
     * Sends the product's own post map, built by MerchantsProduct, to the same URL used for
     * saving, with no files. On success the shared editProduct is marked deleted and edited,
     * modifySuccessTime is set in seconds, and the screen closes after OK.
     */
    private void deleteProduct(MerchantsProduct product,
            Merchants merchants) {
        if (product != null) {
            UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, null,
                    MerchantsProduct.getMySelfPostMap(product,
                            merchants));
            task.setCurrentUrl(AppConfig.releaseProductUrl);
            task.setUploadListener(new SubsidyUploadListener() {

                @Override
                public void onSuccess(String response) {
                    boolean hasError = AyResponseTool.hasError(response);
                    if (!hasError) {
                        editProduct.delete = true;
                        editProduct.beEditByManager = true;
                        LazyBossReleaseProductModule.modifySuccessTime =  (System.currentTimeMillis() / 1000);
                        AyDialog.showSimpleMsgOnlyOk(context, "删除成功",
                                new AyDialogListener() {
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
            task.executeFirst(taskTag);
        }
    }

    private void submit() {
        // A missing merchant blocks the submit, since getPostMap reads its name, id and address.
        if (currentMerchants == null) {
            AyDialog.showSimpleMsgOnlyOk(context, "没有商家信息");

        } else {
            String currentProductId = null;
            if (editProduct != null) {
                // The numeric id is turned into the pid string that makes the server treat the
                // post as an edit.
                currentProductId = editProduct.getId() + "";
            }
            if(priceBigSpecial()){
                releaseProduct(currentProductId);
            }
        }
    }

    // Attributes
    private JSONArray getAttrSetArray() {
        JSONArray result = new JSONArray();
        MerchantsProduct currentProduct = null;
        if(editProduct==null){
            if(productFromNet!=null){
                currentProduct = productFromNet;
            }else{
                return result;
            }
        }else{
            currentProduct = editProduct;
        }
        
        List<MerchantsAttributes> attrList = currentProduct.getInventory().getAttributesList();
        int attrArraySize = attrList.size();
        for (int i = 0; i < attrArraySize; i++) {
            MerchantsAttributes merchantsAttributes = attrList.get(i);
            List<MerchantsAttribute> merchantsAttribute = merchantsAttributes
                    .getAttributeList();

            JSONObject obj = new JSONObject();
            try {
                obj.put("updateFirstFound", "yes");
                obj.put("attrSetId", merchantsAttributes.getAttrSetId());
                obj.put("quantity", quantity);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject obj2 = new JSONObject();
            for (MerchantsAttribute merchantsAttribute2 : merchantsAttribute) {
                try {
                    String attrId = merchantsAttribute2.attrId + "";
                    obj2.put(attrId, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                obj.put("attr", obj2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result.put(obj);
        }
        return result;
    }

    /**
     * Filled by getCityInfo's location callback and read by getPostMap; the name fields start
     * empty so that getPostMap's defaults apply until a fix arrives.
     */
    double lat = 0;
    double lon = 0;
    String city = "";
    String province = "";
    String district = "";
    /**
     * Stock count sent for the product and for each attribute set.
     */
    int quantity = 9999;

    /**
     * Progress counter for the save and image legs of one submit; 2 means both are done.
     */
    int count_ReleaseProduct_Add_ModifyPic = 0;
    /**
     * Holds at most the latest cropped path, since sendCropImageMessage clears it before adding.
     */
    List<String> imagesUrl = new ArrayList<String>();

    MapLocationManager locationManager;

    private void getCityInfo() {
        locationManager = new MapLocationManager(context);
        // A single fix is requested; a failure or a null location leaves the earlier values, so
        // the post uses zero coordinates and default names.
        locationManager.startAndRunOneTime(new PositioningListener() {

            @Override
            public void onPositionSuccess(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    city = aMapLocation.getCity();
                    province = aMapLocation.getProvince();
                    lat = aMapLocation.getLatitude();
                    lon = aMapLocation.getLongitude();
                    district = aMapLocation.getDistrict();
                }
            }

            @Override
            public void onPositionFailed() {
            }

        });
    }

    /**
     * Template product loaded from a chosen category; it sets the locked fields, the price floor,
     * the special price, the layout and the attributes, and a new category choice clears it.
     */
    private MerchantsProduct productFromNet;
}
