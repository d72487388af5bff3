/*
 * Runs a driver sign-up screen that collects three required document photos, a vehicle type, a
 * plate number and one more text field, then sends them to the server in several chained steps.
 * setAndStart builds the photo slots, inflates the form and, when a user is logged in, loads the
 * booth and category lists that decide the last submission steps. Tapping a grid cell records its
 * index and opens a camera-or-gallery sheet. The picked image arrives in sendInitImageMessage,
 * goes to the cropper, and the cropped path comes back through sendCropImageMessage to the
 * handler, which stores it in the tapped slot. Submit validates, uploads the photos with a JSON
 * comment, posts the plate and type, then creates a booth and/or category as needed before the
 * success dialog closes the screen.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.ShowHtmlModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.suyun.AuditPhotoItem;
import com.dalrator.sdk.ui.module.suyun.DriverAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.HeaderGridView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the listener for its own ActionSheet, so button presses from the photo-source sheet
 * come back to onOtherButtonClick here.
 */
public class SanjinxingDriverAuditModule extends SpotliveModule implements
        ActionSheet.ActionSheetListener {

    TextView auditTitle, carNumberTitle, zuoweiNumTitle;

    LinearLayout mainLayout;

    HeaderGridView gridView1;

    DriverAdapter view1Adapter;

    EditText carNumber, zuoweiNum;

    AyButton submit;

    TextView_Login txt_xieyi_title;
    TextView_Login txt_xieyi;

    /**
     * Holds exactly three photo slots, built by initView1Data. The same list is the adapter's
     * data, the target of the crop handler and the source of uploadFile.
     */
    List<AuditPhotoItem> view1Data;

    /**
     * Created fresh in submitCarNumber on every submit, so each send uses its own operator and
     * collection list.
     */
    private CollectionOperator operator;
    private List<ShunfengcheCollection> requestCollections;

    TextView choose_title;
    EditText choose_context;

    /**
     * Only operation code used. onOtherButtonClick treats the sheet's indices as photo-source
     * choices only when ActionSheet_operation equals this value.
     */
    private static final int ActionSheet_picture = 1;

    /**
     * Message code posted by sendCropImageMessage and matched by the handler switch.
     */
    private final int initImage = 0;
    /**
     * Written just before the crop message is posted, and read by the handler when that message is
     * handled. It is shared state, not carried in the Message.
     */
    private String imagePath;
    private String message_Success = "资料上传成功，请等待审核结果";

    public SanjinxingDriverAuditModule(Context context) {
        super(context);
    }

    /**
     * Set as the title text in initMainLayout, but that view is hidden there, so the text is not
     * shown.
     */
    String welcomeStr = "欢迎您加入蓝鲸快运";

    /**
     * Starts false and turns true on the first grid tap. Only the handler reads it.
     */
    boolean clickGridView1 = false;

    private void clickGridView1() {
        clickGridView1 = true;
    }

    /**
     * Cached copy filled in setAndStart when logged in and refreshed after loginSuccess saves user
     * info. The two post-map builders read it for the phone-based names.
     */
    private UserInfo userInfo;

    /**
     * Keeps the base refresh behaviour, then always hides the no-data layout, because this form
     * has no list content that could be empty.
     */
    @Override
    public void updateList() {
        super.updateList();

        hideNodataLayout();
    }

    /**
     * Entry point for this screen; the order matters. Photo data must exist before initMainLayout
     * hands view1Data to the adapter. The booth and category lists are only fetched for a
     * logged-in user; otherwise they stay empty until loginSuccess.
     */
    @Override
    public void setAndStart(AyTransaction trans) {
        this.transaction = trans;

        // item can be null when no item matches the transaction ids; the title is then left
        // unchanged.
        this.item = MousekeTools.getItemFromItemId(
                trans.getTransactionId(), trans.getParentId());

        if (this.item != null) {
            setTitle(item.getTitle());
        }

        initView1Data();

        initMainLayout();

        if (DalratorLoginAdapter.hasLogin()) {
            userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
            getBoothAndCate();
        }

    }

    /**
     * Index 0 (take a photo) and index 1 (pick from album) match the case labels in
     * onOtherButtonClick.
     */
    String[] currentStr = new String[]{"拍照", "从相册中获取",};
    /**
     * Starts equal to ActionSheet_picture and is set to it again on every grid tap, so the photo
     * switch always matches at present.
     */
    int ActionSheet_operation = 1;

    /**
     * Casts context to FragmentActivity for the support fragment manager, so this module must be
     * hosted by one. Cancel and outside touch both dismiss the sheet, with no effect in onDismiss.
     */
    private void showActionSheet(String[] others) {
        ActionSheet.createBuilder(context,
                ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles(others)
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    /**
     * Index of the photo slot last tapped (0 to 2). It stays valid between the tap and the later
     * crop result, and a newer tap replaces it.
     */
    int pointIndex = 0;

    /**
     * Hands the cropped path to the handler through imagePath. The Handler was built with the
     * no-arg constructor, so the update to the list and adapter happens later on that handler's
     * thread.
     */
    @Override
    public void sendCropImageMessage(String cropRealPath) {
        super.sendCropImageMessage(cropRealPath);

        // A new Message with what = initImage (0). No payload, because the path travels through
        // the field.
        Message message = new Message();
        message.what = initImage;
        imagePath = cropRealPath;
        handler.sendMessage(message);
    }

    /**
     * Every picked or captured image is sent to the cropper first; a slot only ever gets a cropped
     * path.
     */
    @Override
    public void sendInitImageMessage(String beforeCropImagePath) {
        super.sendInitImageMessage(beforeCropImagePath);
        editImage(beforeCropImagePath);
    }

    /**
     * The uncropped path goes into the "before_crop_image" extra, and the activity starts with the
     * shared RESULT_CropImage request code, so the result is matched by that code.
     */
    private void editImage(String imagePath) {
        Intent ayActivity = new Intent(context, CropImageActivity.class);
        ayActivity.putExtra("before_crop_image", imagePath);
        ((FragmentActivity) context).startActivityForResult(ayActivity,
                DazibaoModule.RESULT_CropImage);
    }

    /**
     * Anonymous Handler that applies crop results to the photo grid. Other message codes are
     * ignored.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case initImage:

                    // A crop result only lands in a slot after a grid cell has been tapped.
                    // clickGridView1 is never reset, so later crops always go to the last tapped
                    // pointIndex. A null crop path clears imagePath, so the slot keeps its
                    // current image.
                    if (imagePath != null && clickGridView1) {
                        view1Data.get(pointIndex).iconPath = imagePath;
                        view1Adapter.setPhotoItems(view1Data);
                        view1Adapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds the whole form. It depends on view1Data already existing and on the space,
     * itemIconSize and gridView1P fields, which are set up in field initializers before any method
     * runs.
     */
    private void initMainLayout() {

        mainLayout = (LinearLayout) View.inflate(context, ResourceIndexer
                .getResourceId("R.layout.sanjinxing_driver_audit"), null);

        // Fixed width for the three row labels. On a 1080 px wide screen this is 270 px, so the
        // labels line up.
        int wh = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // space is screen width / 50, so on a 1080 px screen the padding is 21 px on every side.
        mainLayout.setPadding(space, space, space, space);

        // Must run before the next statement, which adds into hasSlideCurrentLayout.
        showSlidelayout();

        // uses the module's own layout params, not the title width params above
        hasSlideCurrentLayout.addView(mainLayout, this.params);

        auditTitle = (TextView) findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.sanjinxing_driver_audit_title"));
        auditTitle.setTextColor(ThemeColors.textColor);
        auditTitle.setText(welcomeStr);
        auditTitle.setTextSize(currentTxtSize + 2);
        auditTitle.setTextColor(ThemeColors.titleTextColor);
        // The welcome title is configured but hidden; two text colours are set and the later one
        // wins.
        auditTitle.setVisibility(View.GONE);

        choose_title = (TextView) findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.sanjinxing_driver_audit_choose_title"));
        choose_context = (EditText) findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.sanjinxing_driver_audit_choose_context"));
        choose_title.setText("输入车型 : ");
        choose_context.setHint("请输入");

        choose_title.setTextColor(ThemeColors.contentTextColor);
        choose_title.setTextSize(currentTxtSize);
        choose_context.setTextSize(currentTxtSize);
        choose_context.setTextColor(ThemeColors.contentTextColor);

        carNumberTitle = (TextView) findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.sanjinxing_driver_audit_car_number_title"));
        carNumber = (EditText) findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.sanjinxing_driver_audit_car_number"));
        carNumberTitle.setText("车牌号码 : ");
        carNumber.setHint("请输入");

        zuoweiNumTitle = (TextView) findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.sanjinxing_driver_audit_car_tuijian_title"));
        zuoweiNum = (EditText) findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.sanjinxing_driver_audit_car_tuijian"));
        zuoweiNumTitle.setText("座位数 : ");
        zuoweiNum.setHint("请选择");
        // Not focusable, so the keyboard does not open by tapping this field. Its text is still
        // read in getPostMap.
        zuoweiNum.setFocusable(false);

        zuoweiNumTitle.setTextColor(ThemeColors.contentTextColor);
        zuoweiNumTitle.setTextSize(currentTxtSize);
        zuoweiNum.setTextColor(ThemeColors.contentTextColor);
        zuoweiNum.setTextSize(currentTxtSize);

        carNumberTitle.setTextColor(ThemeColors.contentTextColor);
        carNumberTitle.setTextSize(currentTxtSize);
        carNumber.setTextSize(currentTxtSize);
        carNumber.setTextColor(ThemeColors.contentTextColor);

        // Only the three label views get the quarter-width params; the input fields keep the sizes
        // from the layout.
        choose_title.setLayoutParams(params);
        carNumberTitle.setLayoutParams(params);
        zuoweiNumTitle.setLayoutParams(params);

        gridView1 = (HeaderGridView) findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.sanjinxing_driver_audit_gridview_1"));
        // Full width with space-sized top and bottom margins, centred horizontally, set in the
        // instance initializer below.
        gridView1.setLayoutParams(gridView1P);
        view1Adapter = new DriverAdapter(context);
        view1Adapter.setIconSize(itemIconSize);
        view1Adapter.setPhotoItems(view1Data);
        gridView1.setAdapter(view1Adapter);
        // A transparent selector, so a tapped cell shows no highlight.
        gridView1.setSelector(new ColorDrawable(0));
        gridView1.setHorizontalSpacing(space);
        // A tap only records which slot is being filled and opens the source sheet. The image path
        // is assigned later by the handler.
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                clickGridView1();

                pointIndex = position;

                showActionSheet(currentStr);

                // Set after show(), but a sheet button press can only arrive after this click
                // handler returns, so the value is already in place.
                ActionSheet_operation = ActionSheet_picture;
            }
        });

        txt_xieyi_title = (TextView_Login) findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.sanjinxing_driver_audit_xieyi_txt"));
        txt_xieyi = (TextView_Login) findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.sanjinxing_driver_audit_xieyi_txt_click"));

        txt_xieyi_title.setTextSize(currentTxtSize);
        txt_xieyi.setTextSize(currentTxtSize);

        txt_xieyi_title.setText("点击提交即表示您同意");
        txt_xieyi.setText("车主注册合作协议");
        txt_xieyi_title.setTextColor(0xff888888);
        txt_xieyi.setTextColor(ThemeColors.linkTextColor);
        txt_xieyi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // AvoidDoubleClick gates repeated taps. The static htmlTitle is assigned before
                // the navigation call that opens the agreement page.
                if (AvoidDoubleClick.clickAble()) {
                    ShowHtmlModule.htmlTitle = MousekeTools
                            .getTextFromResId(
                                    context,
                                    ResourceIndexer
                                            .getResourceId("R.string._the_agreement_"));
                    // Opens the next UI by the fixed id 10048 with the engine's shared user info.
                    MousekeTools.displayNextUi(null, null,
                            10048, "", null,
                            SpotLiveEngine.userInfo, context);

                }

            }
        });

        submit = (AyButton) findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.sanjinxing_driver_audit_submit"));
        submit.setSpecialBtnByTitleLayoutColor(context,
                ThemeColors.specialBtnTitleColor, ThemeColors.specialBtnLayoutColor,
                ThemeColors.specialBtnPressedColor);
        submit.setText("提交");
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The checks run only when the click is allowed and no login is needed. Each later
                // check returns early and shows its own dialog, so the user sees one problem at a
                // time.
                if (AvoidDoubleClick.clickAble()
                        && !LoginUiActivity
                        .needLoginFromLoginActivity(context)) {

                    // An already-accepted driver is stopped before any validation or upload.
                    if (hasAudit()) {
                        AyDialog.showSimpleMsgOnlyOk(context, "您已经成功加入蓝鲸快运,无需重复提交");
                        return;
                    }

                    // Order of checks: required photos, then vehicle type, then plate format. Only
                    // the first failure is reported.
                    boolean imgsOk = checkImgs();
                    if (!imgsOk)
                        return;

                    boolean choseOK = checkChoose();
                    if (!choseOK)
                        return;

                    boolean carNumberIsOK = checkCarNumber();
                    if (!carNumberIsOK)
                        return;

                    // Starts the chain: photo upload, then submitCarNumber, then booth and
                    // category creation or the success dialog.
                    uploadFile();

                }

            }
        });

    }

    /**
     * Reads user info from local storage each time instead of the cached userInfo field. A missing
     * user counts as not yet audited.
     */
    private boolean hasAudit() {
        boolean hasAudit = false;
        UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
        if (null != userInfo) {
            hasAudit = userInfo.isSijiInWLSJ();
        }
        return hasAudit;
    }

    /**
     * Second step of the chain, run only after the photo upload reports no error. It posts the
     * plate and vehicle type, then picks the next step from the two lists loaded earlier.
     */
    private void submitCarNumber() {
        String carNumberStr = carNumber.getText().toString().trim();
        // An empty trimmed plate ends the chain silently, with no dialog.
        if (carNumberStr.equals(""))
            return;
        // Unlike getPostMap, the whole trimmed plate is passed to exChange2 here, including its
        // first character.
        String uniqueStr = UserInfo.exChange2(carNumberStr);

        operator = new CollectionOperator(context);
        requestCollections = new ArrayList<ShunfengcheCollection>();
        ShunfengcheCollection collection1 = ShunfengcheCollection
                .getDriverCarNumberCollection(uniqueStr,
                        currentOperation);

        // The vehicle type is trimmed here, though getPostMap sends it untrimmed.
        String cStr = choose_context.getText().toString().trim();
        ShunfengcheCollection collection2 = ShunfengcheCollection
                .getDriverCarTypeCollection(cStr,
                        currentOperation);
        requestCollections.clear();
        requestCollections.add(collection1);
        requestCollections.add(collection2);

        // Both collections go out in one entity, using the same "write" operation string.
        String entity = ShunfengcheCollection.getEntity(requestCollections);
        operator.sendRequest(entity, currentOperation,
                new CollectionOperator.CollectionResultListener() {

                    @Override
                    public void onSuccess(String result) {
                        // The decision uses whatever the two fetches have put in the lists so far.
                        // The result string itself is not read.
                        int bsize = boothList.size();
                        int csize = cateList.size();

                        // Cases: no booths and no categories creates a booth first, then a
                        // category. No booths but some categories does nothing more. Booths but no
                        // categories creates a category under the first booth. Both present shows
                        // success directly.
                        if (bsize == 0) {
                            if (csize == 0)
                                releaseBooth();
                        } else {
                            if (csize == 0) {
                                // The first booth's id must be a decimal string for parseLong.
                                // Only boothList.get(0) is used, even when more booths were
                                // loaded.
                                long id = Long.parseLong(boothList.get(0)
                                        .getId());
                                releaseCategory(id);
                            } else {
                                // Closing the current UI happens only after the user confirms the
                                // dialog.
                                AyDialog.showSimpleMsgOnlyOk(context,
                                        message_Success,
                                        new AyDialog.AyDialogListener() {

                                            @Override
                                            public void afterClick() {
                                                com.dalrator.myapp.AppNavigator.closeCurrentUi();

                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        // A failed send shows a generic failure message; nothing further in the
                        // chain runs.
                        AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
                    }
                });
    }

    /**
     * First step of the chain. It gathers every filled slot's path in slot order. Since checkImgs
     * has already required all three mandatory slots, size is 3 here.
     */
    private void uploadFile() {

        List<String> photoPaths = new ArrayList<String>();

        for (AuditPhotoItem item : view1Data) {
            if (item.iconPath != null) {
                photoPaths.add(item.iconPath);
            }
        }
        // With no photos the submit ends silently.
        int size = photoPaths.size();
        if (size == 0)
            return;
        String name = "";
        // Field name depends on the count: one file is sent as "images", more than one as
        // "images[]". With the usual three photos every part is named "images[]".
        if (size == 1)
            name = "images";
        else
            name = "images[]";

        List<UploadFile> uploadFiles = new ArrayList<UploadFile>();

        for (int i = 0; i < size; i++) {
            UploadFile uploadFile = new UploadFile();
            uploadFile.fileName = name;
            uploadFile.filePath = photoPaths.get(i);

            uploadFiles.add(uploadFile);
        }

        // The multipart upload carries the files plus the requestData JSON built by getPostMap.
        UploadFilesAndMapTask filesTask = new UploadFilesAndMapTask(context,
                uploadFiles, getPostMap());
        filesTask
                .setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {

                    @Override
                    public void onSuccess(String result) {
                        // A response counted as a success by the transport can still carry an
                        // error. Only an error-free body moves on to submitCarNumber.
                        if (AyResponseTool.hasError(result)) {

                            int errorCode = AyResponseTool.getErrorCode(result);

                            // Error code 4502 gets its own message and closes the screen after
                            // confirmation. Any other error code shows the upload-failure message
                            // and keeps the form open.
                            if (errorCode == 4502) {
                                AyDialog
                                        .showSimpleMsgOnlyOk(context, "您的注册信息已经在平台提交过,请联系蓝鲸快运客服!",
                                                new AyDialog.AyDialogListener() {

                                                    @Override
                                                    public void afterClick() {
                                                        com.dalrator.myapp.AppNavigator.closeCurrentUi();

                                                    }
                                                });
                            } else {
                                AyDialog
                                        .showSimpleMsgOnlyOk(context,
                                                "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
                            }
                        } else {
                            // Runs the second step only after the photos are accepted.
                            submitCarNumber();
                        }
                    }

                    @Override
                    public void onFailed() {
                        AyDialog.showSimpleMsgOnlyOk(context,
                                "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
                    }
                });
        filesTask.executeFirst(taskTag);
    }

    /**
     * Builds the single "requestData" form field. Its "comment" string joins the non-empty inputs,
     * and "request.unique" is derived from the plate.
     */
    private Map<String, String> getPostMap() {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject json = new JSONObject();
        try {

            String zuoweiNumStr = zuoweiNum.getText().toString().trim();
            String carNumberStr = carNumber.getText().toString().trim();
            String carTypeStr = choose_context.getText().toString();

            String appName = "安卓";

            // Each optional part is added only when non-empty, in the order type, plate, then the
            // zuoweiNum text with its prefix label.
            List<String> array = new ArrayList();
            if (!carTypeStr.equals(""))
                array.add(carTypeStr);
            if (!carNumberStr.equals(""))
                array.add(carNumberStr);
            if (!zuoweiNumStr.equals(""))
                array.add("推荐人：" + zuoweiNumStr);

            // The platform label is always added last, so the comment is never empty.
            array.add(appName);
            StringBuffer strBuffer = new StringBuffer();
            int size = array.size();
            // Joins with a full-width comma and no leading separator. Type "A", plate "B" and an
            // empty zuoweiNum give "A，B，安卓".
            for (int i = 0; i < size; i++) {
                String str = array.get(i);
                if (i == 0)
                    strBuffer.append(str);
                else
                    strBuffer.append("，" + str);

            }

            json.put("comment", strBuffer.toString());

            // Drops the first character of the trimmed plate before exChange2, so "X12345" becomes
            // "12345". This relies on checkCarNumber having accepted a non-empty plate.
            carNumberStr = carNumberStr
                    .substring(1, carNumberStr.length());

            String unique = UserInfo.exChange2(carNumberStr);
            JSONObject obj = new JSONObject();
            obj.put("unique", unique);
            json.put("request", obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String postJson = json.toString();
        AyLog.d("AuditTask", "提交的json-->" + postJson);
        // The JSON is built even if a put failed, since the exception is only printed; the map
        // always has the requestData key.
        map.put("requestData", postJson);
        return map;
    }

    /**
     * Validates the raw, untrimmed text with UserInfo.isCarnumberNO. On a false result it shows a
     * dialog and returns false.
     */
    private boolean checkCarNumber() {

        boolean fOK = true;

        // Spaces around the plate are passed to the check as they are, though the submit paths
        // trim them.
        String carNumberStr = carNumber.getText().toString();

        boolean carNumberIsInNumber = UserInfo.isCarnumberNO(carNumberStr);
        if (!carNumberIsInNumber) {

            AyDialog.showSimpleMsgOnlyOk(context, "请输入正确车牌号");
            fOK = false;
            return fOK;
        }

        return fOK;

    }

    /**
     * Only empty text fails. Text made only of spaces passes, because it is not trimmed here.
     */
    private boolean checkChoose() {

        boolean fOK = true;

        String cStr = choose_context.getText().toString();

        if (cStr.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入车型");
            fOK = false;
        }

        return fOK;
    }

    /**
     * Returns false at the first required slot that has no path, showing one generic dialog for
     * every missing photo.
     */
    private boolean checkImgs() {

        boolean fOK = true;

        for (AuditPhotoItem item : view1Data) {

            // Optional slots (nameMustEnter false) never block submit, though all three slots
            // built today are required.
            if (item.nameMustEnter && item.iconPath == null) {
                fOK = false;
                AyDialog.showSimpleMsgOnlyOk(context, "请上传相应证件图片");
                return fOK;
            }
        }

        return fOK;
    }

    /**
     * Computed once per instance from the screen width at construction, for example 1080 / 50 = 21
     * px. It is used for padding, grid spacing and margins.
     */
    int space = SpotliveTabBarRootActivity.getScreenWidth() / 50;
    /**
     * Width left after four gaps, split into four icons: (1080 − 84) / 4 = 249 px on a 1080 px
     * screen.
     */
    int itemIconSize = (SpotliveTabBarRootActivity.getScreenWidth() - space * 4) / 4;
    LinearLayout.LayoutParams gridView1P = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    {
        // Runs after gridView1P is created, since initializers run in the order they appear.
        gridView1P.gravity = Gravity.CENTER_HORIZONTAL;
        gridView1P.bottomMargin = space;
        gridView1P.topMargin = space;
    }

    /**
     * The slot order (two licence photos, then the vehicle body photo) sets the pointIndex each
     * grid position maps to. Every slot starts empty and required.
     */
    private void initView1Data() {

        view1Data = new ArrayList<AuditPhotoItem>();

        AuditPhotoItem item1 = new AuditPhotoItem();
        item1.iconPath = null;
        item1.name = "驾驶证";
        item1.nameMustEnter = true;

        AuditPhotoItem item2 = new AuditPhotoItem();
        item2.iconPath = null;
        item2.name = "行驶证";
        item2.nameMustEnter = true;

        AuditPhotoItem item3 = new AuditPhotoItem();
        item3.iconPath = null;
        item3.name = "车身照";
        item3.nameMustEnter = true;

        view1Data.add(item1);
        view1Data.add(item2);
        view1Data.add(item3);

    }

    /**
     * Filled by the asynchronous fetches and read in submitCarNumber. They are never cleared, so
     * each fetch appends to what is already there.
     */
    private List<Merchants> boothList = new ArrayList<Merchants>();
    private List<MerchantsCategory> cateList = new ArrayList<MerchantsCategory>();

    /**
     * Fetches all booths, keeping only the array entries that have an "object" key. That key's
     * string value is parsed as JSON.
     */
    private void getAllBooth(boolean finish) {

        Task_Body_JsonEntity mTask = new Task_Body_JsonEntity(
                context);
        mTask.setTag(taskTag);

        mTask.setRequestUrl(AppConfig.getAllBoothsUrl,
                null);

        // finish is passed straight to hideDialog; getBoothAndCate always passes true.
        mTask.hideDialog(finish);

        mTask.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                try {
                    // A JSONException stops the loop, but entries already added stay in boothList.
                    // A failed request leaves the list unchanged.
                    JSONArray jsonArray = new JSONArray(result);
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        Merchants mBooth = null;
                        // Entries without "object" are skipped.
                        if (object.has("object")) {
                            mBooth = Merchants.getMerchants(new JSONObject(object
                                    .getString("object")));
                            boothList.add(mBooth);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String message) {

            }
        });
        mTask.executeFirst(taskTag);

    }

    /**
     * Same pattern as getAllBooth, for the category list. This task gets no setTag call but is
     * still executed with taskTag.
     */
    private void getMcategory(boolean finish) {
        Task_Body_JsonEntity mTask = new Task_Body_JsonEntity(
                context);
        mTask.setRequestUrl(AppConfig.allCategoryUrl,
                null);

        mTask.hideDialog(finish);

        mTask.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        MerchantsCategory mCategory = null;
                        if (object.has("object")) {
                            mCategory = MerchantsCategory
                                    .getMerchantsCategory(new JSONObject(
                                            object.getString("object")));
                            cateList.add(mCategory);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String message) {

            }
        });
        mTask.executeFirst(taskTag);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * The same operation string is sent with both collections and the request in submitCarNumber.
     */
    private String currentOperation = "write";

    /**
     * Dispatches sheet presses by the operation set at grid-tap time. Each branch starts an
     * activity for result with a shared request code, and the image comes back through the
     * module's image callbacks.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (ActionSheet_operation) {
            case ActionSheet_picture:
                switch (index) {
                    case 0:// 拍照
                        // The camera activity starts 150 ms after the press, through a new Handler
                        // on the calling thread.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setClass(context, DalratorCamera.class);
                                ((FragmentActivity) context).startActivityForResult(
                                        intent, DazibaoModule.RESULT_TAKE_PHOTO);
                            }
                        }, 150);

                        break;
                    // Opens the system picker on external image media.
                    case 1:
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        ((FragmentActivity) context).startActivityForResult(intent,
                                DazibaoModule.RESULT_LOAD_IMAGE);
                        break;

                    default:
                        break;
                }
                break;
        }

    }

    /**
     * After a login from this screen it reloads the lists, which appends to any earlier results.
     * It then saves the user info and refreshes the cached userInfo once that finishes.
     */
    @Override
    public void loginSuccess() {
        super.loginSuccess();
        getBoothAndCate();

        // Marks user info for editing before saveUserInfo runs.
        DalratorLoginAdapter.tagEditUserInfo();
        DalratorLoginAdapter.saveUserInfo(context,
                new GetUserInfoInterface() {

                    @Override
                    public void afterGetUserInfo(String backMessage) {
                        userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
                    }
                });
    }

    /**
     * Starts both fetches together; neither waits for the other, so either list can be partly
     * filled when submit reads it.
     */
    private void getBoothAndCate() {
        getAllBooth(true);
        getMcategory(true);
    }

    /**
     * Creates a booth with no files. When the response has err == 0, the returned id is used to
     * create the category.
     */
    private void releaseBooth() {
        UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, null,
                getBoothPostMap());
        task.setTag(taskTag);
        task.setCurrentUrl(AppConfig.releaseBoothUrl);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing "err" key or a non-zero err ends the chain with no dialog.
                    if (json.has("err") && json.getInt("err") == 0) {
                        long id = json.getLong("id");
                        releaseCategory(id);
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
        // Unlike the other tasks, it is executed without taskTag, though the tag is set on the
        // task.
        task.executeFirst();
    }

    /**
     * Booth payload built from fixed placeholder values plus a phone-based name. Zero coordinates
     * and empty address fields are sent as they are.
     */
    private Map<String, String> getBoothPostMap() {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject json = new JSONObject();
        try {
            // Priority comes from MousekeTools.getCustomPriority.
            json.put("priority", MousekeTools.getCustomPriority());
            json.put("city", "");
            json.put("lastname", "");
            json.put("contactTelephone", "");
            json.put("label", "label");
            json.put("province", "province");
            json.put("metaKeywords", "");
            json.put("description", "description");
            json.put("longitude", 0);
            json.put("latitude", 0);
            json.put("firstname", "firstname");
            String name = "";
            // Phone "123" gives "123_booth". With no cached user the name is an empty string.
            name = userInfo != null ? userInfo.getPhone() + "_booth" : "";
            json.put("name", name);
            json.put("streetAddress", "");
            json.put("streetAddress2", "个人中心-安卓" + AppConfig.appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String postJson = json.toString();
        AyLog.d("AuditTask", "提交的json-->" + postJson);
        map.put("requestData", postJson);
        return map;
    }

    /**
     * Last step of the chain. It creates a category under the given booth id and, on err == 0,
     * shows the success dialog, then closes the screen after confirmation.
     */
    private void releaseCategory(long id) {
        UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, null,
                getCategoryPostMap(id));
        task.setTag(taskTag);
        task.setCurrentUrl(AppConfig.releaseCategoryUrl);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing "err" key or a non-zero err leaves the screen open with no
                    // message.
                    if (json.has("err") && json.getInt("err") == 0) {
                        AyDialog.showSimpleMsgOnlyOk(context, message_Success,
                                new AyDialog.AyDialogListener() {

                                    @Override
                                    public void afterClick() {
                                        com.dalrator.myapp.AppNavigator.closeCurrentUi();

                                    }
                                });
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

    /**
     * Requires userInfo to be set, because the phone is read with no null branch; for booth id 7
     * and phone "123" it sends booth 7 and name "123_category".
     */
    private Map<String, String> getCategoryPostMap(long id) {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject json = new JSONObject();
        try {
            String name = userInfo.getPhone() + "_category";
            json.put("booth", id);
            json.put("name", name);
            json.put("description", "description");
            json.put("metaKeywords", "metaKeywords");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String postJson = json.toString();
        AyLog.d("AuditTask", "提交的json-->" + postJson);
        map.put("requestData", postJson);
        return map;
    }
}
