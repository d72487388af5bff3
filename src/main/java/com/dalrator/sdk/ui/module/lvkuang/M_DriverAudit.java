/*
 * Shows a driver audit form with a grid of six photo slots and a vehicle type picker, then uploads
 * all photos and the chosen vehicle text in one request. setAndStart inflates the layout and may
 * replace the vehicle choices with text from the transaction's item. One ActionSheet serves both
 * pickers, so the operation field records which picker is open and decides how onOtherButtonClick
 * reads the tapped index. An image path arrives through sendInitImageMessage and goes to the crop
 * screen. A cropped path arrives through sendCropImageMessage, and the handler writes it into the
 * grid slot at pointIndex. Submit uploads only after every photo slot is filled and a vehicle is
 * chosen.
 */
package com.dalrator.sdk.ui.module.lvkuang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.suyun.AuditPhotoItem;
import com.dalrator.sdk.ui.module.suyun.DriverAdapter;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class M_DriverAudit extends SpotliveModule {

    LinearLayout.LayoutParams gridView1P;
    DalratorGridView gridView1;
    /**
     * Six required photo slots in grid order. The adapter shows this same list object, and
     * uploadFile sends the paths in this order.
     */
    List<AuditPhotoItem> view1Data;
    private AyButton ok;
    /**
     * onOtherButtonClick and sendInitImageMessage read this field to decide what a sheet index or
     * an incoming image means.
     */
    private int operation = 1;// 1 选车辆 ； 2: 选择上传按钮。
    private TextView chooseCar;
    private static final int op_choose_car = 1;
    private static final int op_take_photo = 2;

    DriverAdapter view1Adapter;
    private ScrollView main;
    /**
     * Grid position that receives the next cropped image. Each grid tap sets it, and it keeps that
     * value until the next tap.
     */
    int pointIndex = 0;

    public M_DriverAudit(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction ayT) {
        syncDate(false);
        super.setAndStart(ayT);
        initMainLayout();
        initChooseArray(ayT);
    }

    /**
     * Replaces the default vehicle list only when option7 contains either separator. Full-width
     * separators are first turned into ASCII ones so that one split handles both. Example: "A；B;C"
     * becomes [A, B, C]. Text without a separator keeps the defaults, and split drops any trailing
     * empty entries.
     */
    private void initChooseArray(AyTransaction ayT) {
        Item item = MousekeTools.getItemWithTransaction(ayT);
        if (null != item) {
            String desc = item.getOption7();
            if (null != desc && (desc.contains(spit_china) || desc.contains(spit_en))) {
                chooseArray = desc.replaceAll(spit_china, spit_en).split(spit_en);
            }
        }
    }

    /**
     * 检查必填项目
     */
    private boolean checkImgs() {
        // Every slot is checked whatever its nameMustEnter flag says. The check stops at the first
        // slot, in list order, whose path is null or empty, and names that slot in the dialog.
        for (AuditPhotoItem item : view1Data) {
            String path = item.iconPath;
            if (null == path || path.equals("")) {
                AyDialog.showSimpleMsgOnlyOk(context, "请上传" + item.name);
                return false;
            }
        }
        return true;
    }

    private boolean checkChoose() {
        // The label shows the picked vehicle, so empty text counts as no vehicle chosen.
        if (chooseCar.getText().toString().equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请选择车型");
            return false;
        }
        return true;
    }

    private void initMainLayout() {
        main = (ScrollView) View.inflate(context, ResourceIndexer.getResourceId("R.layout.lvkuang_audit"), null);
        currentLayout.addView(main, params);
        int tempW;
        ok = (AyButton) findViewById(main, ResourceIndexer.getResourceId("R.id.lvkuang_audit_ok"));
        ok.setSpecialBtnByTitleLayoutColor(context, ThemeColors.themeColor, ThemeColors.buttonTextColor, ThemeColors.buttonBorderColor);
        ok.setText("提交");
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in this order: double-click guard, login, photos, vehicle. Any
                // failure returns before upload, so the missing-photo dialog shows before the
                // vehicle one.
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                if (LoginUiActivity.needLoginFromLoginActivity(context)) {
                    return;
                }
                if (!checkImgs()) {
                    return;
                }
                if (!checkChoose()) {
                    return;
                }
                uploadFile();
            }
        });

        TextView title = (TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.lvkuang_audit_title"));
        title.setTextColor(ThemeColors.themeColor);
        TextView xieyi = (TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.lvkuang_audit_xieyi"));
        xieyi.setTextColor(ThemeColors.themeColor);
        xieyi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                MousekeTools.showXieyiOfApp(context);
            }
        });

        chooseCar = (TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.lvkuang_audit_choosecar"));
        chooseCar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                operation = op_choose_car;
                showActionSheet(chooseArray);
            }
        });

        // The gap is one twentieth of the screen width, and three icons share what is left after
        // four gaps. Example: a 1080 px width gives a gap of 54 and an icon size of (1080 - 216) /
        // 3 = 288.
        tempW = SpotliveTabBarRootActivity.getScreenWidth() / 20;
        int iconSize = (SpotliveTabBarRootActivity.getScreenWidth() - tempW * 4) / 3;
        gridView1P = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView1P.gravity = Gravity.CENTER_HORIZONTAL;
        gridView1P.bottomMargin = tempW;
        gridView1P.topMargin = tempW;
        gridView1 = (DalratorGridView) findViewById(main, ResourceIndexer.getResourceId("R.id.lvkuang_audit_grid"));

        gridView1.setLayoutParams(gridView1P);
        view1Adapter = new DriverAdapter(context);
        view1Adapter.setIconSize(iconSize);
        // The list must exist before it is handed to the adapter, because handleMessage later
        // edits this same object and only notifies the adapter.
        initView1Data();
        view1Adapter.setPhotoItems(view1Data);
        gridView1.setAdapter(view1Adapter);
        gridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView1.setHorizontalSpacing(tempW);
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Sets the grid flag and target slot before the sheet opens. operation is assigned
                // in this same click handler, so it holds op_take_photo before the user can tap
                // any option.
                clickGridView1();
                pointIndex = position;
                showActionSheet(AppConfig.photoSourceTitles);
                operation = op_take_photo;
            }
        });
    }

    /**
     * 上传文件
     */
    private void uploadFile() {
        List<String> fileList = new ArrayList<String>();
        // One path per slot, in grid order. When called from submit, checkImgs has already ensured
        // that none is empty.
        for (AuditPhotoItem item : view1Data) {
            fileList.add(item.iconPath);
        }

        int length = fileList.size();

        if (length == 0) {
            return;
        }

        List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
        UploadFile uploadFile;
        String fileName = "";
        // A single file is posted under the field name images and several under images[]. With the
        // six fixed slots, the images[] form is used.
        if (length == 1) {
            fileName = "images";
        } else {
            fileName = "images[]";
        }
        for (int j = 0; j < length; j++) {
            uploadFile = new UploadFile();
            uploadFile.fileName = fileName;
            uploadFile.filePath = fileList.get(j);
            uploadFiles.add(uploadFile);
        }
        // Sends the photos and the requestData map together. The listener runs when the task
        // finishes.
        UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, uploadFiles, getPostMap());
        task.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {
            @Override
            public void onSuccess(String response) {
                // Success needs a response in which AyResponseTool finds no error; the dialog's OK
                // button then closes this screen. An error response and a failed request show the
                // same message.
                if (!AyResponseTool.hasError(response)) {
                    AyDialog.showSimpleMsgOnlyOk(context, "上传成功", new AyDialog.AyDialogListener() {

                        @Override
                        public void afterClick() {
                            AppNavigator.closeCurrentUi();
                        }
                    });
                } else {
                    AyDialog.showSimpleMsgOnlyOk(context, "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
                }
            }

            @Override
            public void onFailed() {
                AyDialog.showSimpleMsgOnlyOk(context, "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
            }
        });
        task.execute();
    }

    /**
     * Puts the vehicle label in a JSON object under "comment" and posts it as the single form
     * field requestData. Example: label X gives requestData = {"comment":"X"}.
     */
    private Map<String, String> getPostMap() {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject obj = new JSONObject();

        try {
            obj.put("comment", chooseCar.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = obj.toString();
        AyLog.d("AuditTask", "提交的json-->" + json);
        map.put("requestData", json);
        return map;
    }

    private void initView1Data() {

        // Each slot starts with no image and is marked required. The order here fixes both the
        // grid order and the upload order.
        view1Data = new ArrayList<AuditPhotoItem>();
        AuditPhotoItem item;

        item = new AuditPhotoItem();
        item.iconPath = null;
        item.name = "身份证正面";
        item.nameMustEnter = true;

        AuditPhotoItem item2 = new AuditPhotoItem();
        item2.iconPath = null;
        item2.name = "驾驶证";
        item2.nameMustEnter = true;

        AuditPhotoItem item3 = new AuditPhotoItem();
        item3.iconPath = null;
        item3.name = "从业资格证";
        item3.nameMustEnter = true;

        AuditPhotoItem item4 = new AuditPhotoItem();
        item4.iconPath = null;
        item4.name = "行驶证";
        item4.nameMustEnter = true;

        AuditPhotoItem item5 = new AuditPhotoItem();
        item5.iconPath = null;
        item5.name = "营运证";
        item5.nameMustEnter = true;

        AuditPhotoItem item6 = new AuditPhotoItem();
        item6.iconPath = null;
        item6.name = "强制保险单";
        item6.nameMustEnter = true;

        view1Data.add(item);
        view1Data.add(item2);
        view1Data.add(item3);
        view1Data.add(item4);
        view1Data.add(item5);
        view1Data.add(item6);
    }

    /**
     * Set by the first grid tap and never cleared here. handleMessage ignores any cropped image
     * until it is true.
     */
    boolean clickGridView1 = false;

    private void clickGridView1() {
        clickGridView1 = true;
    }

    /**
     * Shows a cancel button and one button per array entry. This module is the listener, so the
     * tapped index arrives in onOtherButtonClick.
     */
    private void showActionSheet(String[] array) {
        ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager()).setCancelButtonTitle("取消")
                .setOtherButtonTitles(array).setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * Default vehicle types, which initChooseArray may replace. The full text of the chosen entry
     * is what gets submitted.
     */
    String[] chooseArray = new String[]{"面包车 1.7x1.1x1米 0.6吨", "金杯车 2.7x1x1.2米 1.5吨", "4.2米 4.2x1.9x1.8米 3吨",
            "6.8米 6.8x2.35x2.2米 10吨", "7.6米 7.6x2.35x2.2米 10吨", "9.6米 9.6x2.35x2.5米 20吨", "12.5米 12.5x2.35x2.5米 30吨"};
    /**
     * Full-width and ASCII semicolons used to split the option7 text in initChooseArray.
     */
    String spit_china = "；";
    String spit_en = ";";

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The index is read against whichever list the sheet was opened with, as recorded in
        // operation.
        switch (operation) {
            case op_choose_car:
                chooseCar.setText(chooseArray[index]);
                break;
            case op_take_photo:
                // Index 0 and 1 follow the order of AppConfig.photoSourceTitles: 0 opens the
                // camera, 1 the gallery.
                switch (index) {
                    // The camera activity starts on a new Handler after a 150 ms delay, while the
                    // gallery pick in case 1 starts at once. Each uses its own request code from
                    // DazibaoModule.
                    case 0:
                        // 拍照
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setClass(context, DalratorCamera.class);
                                ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
                            }
                        }, 150);
                        break;
                    case 1:
                        // 相册
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_LOAD_IMAGE);
                        break;
                }

        }
    }

    private String imagePath;

    @Override
    public void sendCropImageMessage(String path) {
        super.sendCropImageMessage(path);
        Message message = new Message();
        message.what = 0;
        if (null != path) {
            imagePath = path;
        }
        handler.sendMessage(message);
    }

    /**
     * The handler is created without a looper argument, so messages run on the thread that builds
     * the module. Message 0 writes imagePath into slot pointIndex, then hands the list to the
     * adapter and refreshes it.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (null != imagePath && clickGridView1) {
                        view1Data.get(pointIndex).iconPath = imagePath;
                        view1Adapter.setPhotoItems(view1Data);
                        view1Adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    private final int initImage = 0;

    /**
     * Opens the crop screen with the chosen path under before_crop_image and request code
     * RESULT_CropImage.
     */
    private void editImage(String imagePath) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("before_crop_image", imagePath);
        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);

    }

    @Override
    public void sendInitImageMessage(String path) {
        super.sendInitImageMessage(path);
        // An incoming image goes to cropping only while operation is op_take_photo. In the
        // vehicle-picking state it is ignored.
        switch (operation) {
            case op_choose_car:
                break;
            case op_take_photo:
                editImage(path);
                break;
        }
    }

}
