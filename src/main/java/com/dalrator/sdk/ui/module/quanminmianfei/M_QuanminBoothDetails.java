/*
 * Shows one merchant's details with a list of recommended merchants beneath them. Whoever opens
 * the screen first sets the static currentBooth or boothId. setAndStart copies those into instance
 * fields and clears the statics, then inflates the layout. It fills the name, description, first
 * address, phone and image slider from the merchant object, and last requests recommended
 * merchants, filtered by the last known city when there is one. The payment button hands the
 * merchant id on through M_Quanmin_Maidan.boothId before moving to the next screen.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsTool;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.List;

import org.json.JSONObject;

public class M_QuanminBoothDetails extends SpotliveModule {

    /**
     * Per-instance copies of the statics, taken at start; they drive both the shown fields and the
     * payment button, which uses tempBoothId only when tempBooth is null.
     */
    private Merchants tempBooth;
    private String tempBoothId;
    /**
     * Hand-off slots written by the caller before start; initTempFromStatic reads them once and
     * resets them to null.
     */
    public static Merchants currentBooth;
    public static String boothId;

    private ScrollView main;
    private TextView name;
    private TextView distance;
    private TextView address;
    private LinearLayout phoneLayout;
    private TextView desc;
    private ProgressBar progressBar;
    private AyButton youhui;
    private AyListView otherBooths;

    private QuanminBoothAdapter boothAdapter;

    public M_QuanminBoothDetails(Context c) {
        super(c);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        syncDate(false);
        super.setAndStart(transaction);
        setTitle("商家详情");

        // Must run before initMainLayout, because initViews and the slider both read tempBooth.
        initTempFromStatic();

        initMainLayout();

        // Runs after the layout exists, since it uses progressBar and otherBooths.
        syncOtherBooth();

    }

    private void initTempFromStatic() {
        tempBooth = currentBooth;
        tempBoothId = boothId;

        // Clearing makes the hand-off single-use: an instance started without a fresh assignment
        // sees null and leaves its fields empty.
        currentBooth = null;
        boothId = null;
    }

    private void initViews(View view) {
        name = (TextView) view
                .findViewById(ResourceIndexer.getResourceId("R.id.quanmin_booth_details_name"));
        address = (TextView) view
                .findViewById(ResourceIndexer.getResourceId("R.id.quanmin_booth_details_address"));
        distance = (TextView) view
                .findViewById(ResourceIndexer.getResourceId("R.id.quanmin_booth_details_distance"));
        desc = (TextView) view
                .findViewById(ResourceIndexer.getResourceId("R.id.quanmin_booth_details_main"));
        progressBar = (ProgressBar) view
                .findViewById(ResourceIndexer.getResourceId("R.id.quanmin_booth_details_buffer"));
        phoneLayout = (LinearLayout) view
                .findViewById(ResourceIndexer.getResourceId("R.id.quanmin_booth_details_phone"));
        youhui = (AyButton) view
                .findViewById(ResourceIndexer.getResourceId("R.id.quanmin_booth_details_youhui"));
        youhui.setSpecialBtn(context, ThemeColors.themeColor, ThemeColors.secondaryColor, ThemeColors.accentColor);
        youhui.setText("优惠买单");
        // 12dp of horizontal padding and two thirds of that in pixels vertically, e.g. 36px gives
        // 24px.
        int padding = DensityUtil.dip2px(context, 12);
        youhui.setAyPadding(padding, padding * 2 / 3, padding, padding * 2 / 3);
        youhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops rapid repeat taps, and returns without navigating when the login check
                // reports true.
                if (!AvoidDoubleClick.clickAble())
                    return;
                if (LoginUiActivity.needLoginFromLoginActivity(context))
                    return;
                // The merchant id goes to the payment screen through its static field; if both
                // values are null that field keeps whatever it held before.
                if (tempBooth != null) {
                    M_Quanmin_Maidan.boothId = tempBooth.getId();
                } else if (tempBoothId != null) {
                    M_Quanmin_Maidan.boothId = tempBoothId;
                }
                MousekeTools.displayNextUi(10158, context);
            }
        });

        // With only a boothId and no merchant object, the text fields, the phone click and the
        // slider stay unset.
        if (tempBooth != null) {
            name.setText(tempBooth.getName());
            desc.setText(tempBooth.getShortDesc());
            // add is final so the phone listener can capture it; that listener is attached only
            // when an address exists.
            final MerchantsAddress add = tempBooth.getFirstAddress();
            if (add != null) {
                distance.setText(MerchantsTool.getDistanceToSaleAddress(add));
                address.setText(add.streetAddress);
                phoneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AyDialog.showCallPhoneDialog(context, add.contactTelephone);
                    }
                });
            }
        }
        // Its adapter is set later, in the success callback of syncOtherBooth.
        otherBooths = (AyListView) view
                .findViewById(ResourceIndexer.getResourceId("R.id.quanmin_booth_details_otherbooth"));
    }

    /**
     * Inflates the ScrollView layout into currentLayout, binds its views, then adds a full-width
     * slider into the slide container.
     */
    private void initMainLayout() {
        main = (ScrollView) View.inflate(context,
                ResourceIndexer.getResourceId("R.layout.quanmin_booth_details"), null);
        currentLayout.addView(main);
        initViews(main);

        LinearLayout slideLayout = (LinearLayout) findViewById(main,
                ResourceIndexer.getResourceId("R.id.quanmin_booth_details_slide"));
        slideLayout.setVisibility(View.VISIBLE);
        slideViewModule = new SlideViewModule(context);
        slideViewModule.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        slideLayout.addView(slideViewModule, la);
        // The slider gets images, and slideLayoutHasShow is set, only when a merchant object was
        // handed over.
        if (tempBooth != null) {
            slideViewModule.setMerchantsImages(tempBooth.getImages());
            slideViewModule.setAndStart(null, context);
            slideLayoutHasShow = true;
        }
    }

    private void syncOtherBooth() {
        progressBar.setVisibility(View.VISIBLE);
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        // 先寻找老板最新带的城市名
        String lazyBossLastCity = getLazyBossLastCity();

        String tagTemp = "";
        // The tag filter is "推荐商家" alone, or "推荐商家;" followed by the city name when a last city is
        // known.
        if (lazyBossLastCity == null || "".equals(lazyBossLastCity)) {
            // 推荐商家
            tagTemp = "推荐商家";
        } else {
            // 推荐商家;城市名
            tagTemp = "推荐商家;" + lazyBossLastCity;
        }
        // Only page 1 of recommendations is requested.
        JSONObject object = TaskJsonBody.json_GetBoothByFilter(tagTemp, 1);
        // No blocking dialog; progressBar is the only loading sign and is hidden on both success
        // and failure.
        task.hideDialog(true);
        task.setRequestUrl(AppConfig.merchantsApiUrl, object);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                // Each success builds a new adapter over the parsed list instead of updating an
                // earlier one.
                List<Merchants> q = Merchants.getMerchantsInOptions(result, false);
                boothAdapter = new QuanminBoothAdapter(q);
                otherBooths.setAdapter(boothAdapter);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(String result) {
                progressBar.setVisibility(View.GONE);
            }
        });
        task.execute();
    }
}
