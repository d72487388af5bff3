/*
 * Builds a merchant booth detail screen inside a scrolling layout and fills it from tempBooth, the
 * booth held by the base class. It shows image slides, name, address, phone, average spend, the
 * booth's products, a rating entry, an extra info line and a list of nearby booths. initMainLayout
 * inflates the layout once and then runs each section's setup, since every section looks up its
 * views inside mainLayout. The nearby list takes two rounds of requests: a search around the
 * booth's first address, then one detail request per result. position_sync holds one flag per
 * result, so markSynced refreshes the adapter only after every request has answered. Sections that
 * need booth data skip it when tempBooth is null.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothDetailsWithProductsModule;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.adapter.product.YXProductAdapter;
import com.dalrator.sdk.ui.view.adapter.product.YXTuangouAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YXBoothDetailsModule extends BaseBoothDetailsWithProductsModule {

    private ScrollView mainLayout;

    LinearLayout phone;
    TextView addressTxt;
    AyButton youhui;
    TextView consume;
    TextView boothName;
    TextView moreInfo;
    TextView checkAllTxt;
    LinearLayout checkAllRat;
    LinearLayout productListLayout;
    AyListView ayListView;
    LinearLayout tuangouLayout;
    LinearLayout nearByLayout;
    AyListView tuangouList;
    /**
     * Nearby booths that have at least one cloud product, appended in reply order; the same list
     * object is bound to tuangouProductAdapter when the section is set up.
     */
    List<Merchants> tuangouBooths;
    YXTuangouAdapter tuangouProductAdapter;

    // Tracks, per nearby booth position, whether its details have been loaded
    Map<Integer, Boolean> position_sync = new HashMap<Integer, Boolean>();
    /**
     * Maps a booth id to that booth's first cloud product, and is handed to the nearby adapter
     * together with tuangouBooths on refresh.
     */
    Map<String, MerchantsProduct> boothId_Product = new HashMap<String, MerchantsProduct>();

    public YXBoothDetailsModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction t) {
        super.setAndStart(t);
    }

    @Override
    protected void initMainLayout() {
        mainLayout = (ScrollView) View.inflate(context, ResourceIndexer.getResourceId("R.layout.booth_details_yx"),
                null);

        currentLayout.addView(mainLayout, params);

        // The section setups run only after mainLayout exists, since each looks up its views
        // inside it; params comes from the base class.
        initSlideLayout();
        initBoothMainInfoLayout();
        initProductsLayout();
        initRatLayout();
        initMoreInfoLayout();
        initTuangouNearBy();
    }

    private void initSlideLayout() {
        slideViewModule = new SlideViewModule(context);

        slideViewModule.setPadding(0, 0, 0, 0);
        showSlide(true);
        LinearLayout slideLiLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.booth_details_yx_slidelayout"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        slideLiLayout.addView(slideViewModule, params);

        // Images are set before the slide module starts; without a booth the slide view is added
        // empty and slideLayoutHasShow is left as it was.
        if (tempBooth != null) {
            slideViewModule.setMerchantsImages(tempBooth.getImages());
            slideViewModule.setAndStart(null, context);
            slideLayoutHasShow = true;
        }
    }

    private void initBoothMainInfoLayout() {
        boothName = (TextView) mainLayout
                .findViewById(ResourceIndexer.getResourceId("R.id.booth_details_yx_info_name"));
        youhui = (AyButton) mainLayout
                .findViewById(ResourceIndexer.getResourceId("R.id.booth_details_yx_info_youhui"));
        consume = (TextView) mainLayout
                .findViewById(ResourceIndexer.getResourceId("R.id.booth_details_yx_info_consume"));
        addressTxt = (TextView) mainLayout
                .findViewById(ResourceIndexer.getResourceId("R.id.booth_details_yx_info_address"));
        phone = (LinearLayout) mainLayout
                .findViewById(ResourceIndexer.getResourceId("R.id.booth_details_yx_info_phone"));

        youhui.setSpecialBtn(context, ThemeColors.specialBtnNormalColor, ThemeColors.specialBtnPressedColor,
                ThemeColors.specialBtnTextColor);
        youhui.setText("优惠买单");
        // fc is 12dp converted to pixels, and the vertical padding is two thirds of it with
        // integer division, so an fc of 24 gives 16 and an fc of 25 also gives 16 (50 / 3).
        int fc = DensityUtil.dip2px(context, 12);
        youhui.setAyPadding(fc, fc * 2 / 3, fc, fc * 2 / 3);

        if (tempBooth != null) {
            // Address text, phone and navigation are wired only when the booth has a first
            // address; otherwise the address text and phone row keep their layout defaults and get
            // no click handler.
            final MerchantsAddress address = tempBooth.getFirstAddress();
            if (address != null) {
                addressTxt.setText(address.streetAddress);
                phone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AyDialog.showCallPhoneDialog(context, address.contactTelephone);
                    }
                });

                addressTxt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        double latE6 = 0;
                        double lngE6 = 0;
                        // A latitude or longitude that is null or not a number makes parseDouble
                        // throw, and the catch shows the message instead of navigating; both
                        // values must parse before daohang runs, so a bad longitude also blocks a
                        // good latitude.
                        try {
                            latE6 = Double.parseDouble(address.latitude);
                            lngE6 = Double.parseDouble(address.longitude);

                            daohang(latE6, lngE6);
                        } catch (Exception e) {
                            AyDialog.showSimpleMsgOnlyOk(context, "商家暂未设置具体坐标");
                        }
                    }
                });
            }

            boothName.setText(tempBooth.getName());
            // The average-spend line is a label, tab, colon, tab, the currency symbol, then the
            // B_CONSUMPTION_LEVEL attribute appended as returned.
            String consumeStr = "人均\t:\t" + ShoppingPeople.RMB
                    + tempBooth.getValueOtherAttr("B_CONSUMPTION_LEVEL");
            consume.setText(consumeStr);

        }
    }

    private void daohang(double latE6, double lngE6) {
        // Skip navigation only when no coordinate is set at all
        if (latE6 != 0d || lngE6 != 0d)
            MapNaviTools.startNavi(context, latE6, lngE6);
    }

    @Override
    protected void showProductsOnCustom(List<MerchantsProduct> products) {
        // super runs first; products must be non-null, as its size is read right after.
        super.showProductsOnCustom(products);

        if (products.size() > 0) {
            productListLayout.setVisibility(View.VISIBLE);

            for (MerchantsProduct p : products) {
                // Each product is tagged with the current booth's id, which needs tempBooth to be
                // non-null and its id to parse as a long, otherwise parseLong throws
                // NumberFormatException.
                p.setCloudBoothId(Long.parseLong(tempBooth.getId()));
            }

            YXProductAdapter productAdapter = new YXProductAdapter(products);
            ayListView.setAdapter(productAdapter);
        } else {
            // An empty list hides the section again, matching the hidden state initProductsLayout
            // sets up front.
            productListLayout.setVisibility(View.GONE);
        }
    }

    private void initProductsLayout() {
        productListLayout = (LinearLayout) mainLayout
                .findViewById(ResourceIndexer.getResourceId("R.id.booth_details_yx_products_layout"));
        // Hidden until showProductsOnCustom receives at least one product.
        productListLayout.setVisibility(View.GONE);
        ayListView = (AyListView) mainLayout
                .findViewById(ResourceIndexer.getResourceId("R.id.booth_details_yx_products"));

        // Non-focusable so the list inside the ScrollView does not take focus from it.
        ayListView.setFocusable(false);

        // The custom-view flag is set before the product request starts.
        setShowProductsOnCustomView(true);
        getBoothCatesProducts(true);
    }

    @Override
    protected void runOnSapeBoothDetails(List<MerchantsProduct> products) {

    }

    private void initRatLayout() {
        checkAllRat = (LinearLayout) mainLayout
                .findViewById(ResourceIndexer.getResourceId("R.id.booth_details_rat_layout_checkalllayout"));
        checkAllTxt = (TextView) mainLayout
                .findViewById(ResourceIndexer.getResourceId("R.id.booth_details_rat_layout_checkall"));
        checkAllTxt.setTextColor(ThemeColors.themeColor);

        checkAllRat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guards run in order: repeated taps are dropped first, then the tap stops if the
                // user must log in, and the rating screen opens only when a booth is loaded.
                if (!AvoidDoubleClick.clickAble())
                    return;

                if (LoginUiActivity.needLoginFromLoginActivity(context))
                    return;

                if (tempBooth != null)
                    RateTools.evaluation(context, tempBooth, true, null);
            }
        });
    }

    private void initMoreInfoLayout() {
        moreInfo = (TextView) mainLayout
                .findViewById(ResourceIndexer.getResourceId("R.id.booth_details_yx_more_info"));

        // Fixed text, set the same for every booth; nothing here reads booth data.
        moreInfo.setText("营业时间\t:\t11:30-22:00\t\t无线WIFI\t有停车位");
    }

    private void initTuangouNearBy() {
        nearByLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.booth_details_yx_tuangou_nearby_layout"));
        tuangouLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.booth_details_yx_tuangou_layout"));
        tuangouList = (AyListView) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.booth_details_yx_tuangou_nearby"));

        // Kept non-focusable for the same reason as the product list.
        tuangouList.setFocusable(false);

        tuangouBooths = new ArrayList<Merchants>();
        // The adapter starts on the empty tuangouBooths list; syncBoothDetails fills that list,
        // and markSynced hands it back and refreshes.
        tuangouProductAdapter = new YXTuangouAdapter(tuangouBooths);
        tuangouList.setAdapter(tuangouProductAdapter);

        // The nearby search starts as soon as this section is built, while the screen is still
        // being created.
        searchBoothNearBy();
    }

    private void searchBoothNearBy() {
        // Nothing is requested without a booth and a first address, so in that case the nearby
        // section is never refreshed.
        if (tempBooth != null) {
            MerchantsAddress address = tempBooth.getFirstAddress();
            if (address != null) {
                Task_Body_JsonEntity bd = new Task_Body_JsonEntity(context);
                // The search is centred on the address's latitude and longitude strings as stored;
                // the other arguments are passed through unchanged.
                JSONObject js = TaskJsonBody.json_GetBoothByDisAndKeywords("10000", address.latitude,
                        address.longitude, null, 1);
                bd.setRequestUrl(AppConfig.merchantsApiUrl, js);
                bd.hideDialog(true);
                bd.setResponseListener(new BaseTask.ResponseListener() {

                    @Override
                    public void onSuccess(String result) {
                        List<Merchants> list = Merchants.getMerchants(result);
                        int size = list.size();
                        // Every flag is set to false before any detail request starts, so
                        // markSynced cannot see an all-true map while later positions are still
                        // unregistered. With three results the map starts as {0=false, 1=false,
                        // 2=false}; replies for 2 and 0 leave position 1 false, and the third
                        // reply triggers the refresh. An empty result sends no detail requests and
                        // never refreshes the list.
                        for (int i = 0; i < size; i++) {
                            position_sync.put(i, false);
                        }
                        for (int i = 0; i < size; i++) {
                            Merchants b = list.get(i);
                            syncBoothDetails(b, i);
                        }
                    }

                    @Override
                    public void onFailed(String result) {

                    }
                });
                bd.execute();
            }
        }
    }

    /**
     * Fetches one nearby booth's details. The booth is kept only if it has at least one cloud
     * product, and its first product is stored. The position is marked done once its request is
     * answered, whether it succeeded, failed or held no usable "options". tuangouBooths follows
     * response order, not position order.
     */
    private void syncBoothDetails(Merchants b, final int position) {
        if (b != null) {
            Task_Body_JsonEntity bd = new Task_Body_JsonEntity(context);
            JSONObject js = TaskJsonBody.json_GetBoothDetailsById(b.getId(), null);
            bd.hideDialog(true);
            bd.setRequestUrl(AppConfig.merchantsApiUrl, js);
            bd.setResponseListener(new BaseTask.ResponseListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // A reply without options, or with an empty options list, adds nothing but
                        // still reaches markSynced below.
                        if (json.has("options")) {
                            List<Merchants> list = Merchants.getMerchants(json.getString("options"));
                            if (list != null && list.size() > 0) {
                                Merchants b = list.get(0);
                                // Only the first booth in options is read, and only its first
                                // cloud product is kept.
                                List<MerchantsProduct> ps = b.getAllCloudProducts();
                                if (ps != null && ps.size() > 0) {
                                    MerchantsProduct p = ps.get(0);
                                    tuangouBooths.add(b);
                                    position_sync.put(position, true);
                                    boothId_Product.put(b.getId(), p);
                                } else {
                                    position_sync.put(position, true);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A JSON error is logged and the position is still marked, so one bad
                        // reply cannot keep the list from refreshing.
                        e.printStackTrace();
                    }
                    markSynced(position);
                }

                @Override
                public void onFailed(String result) {
                    markSynced(position);
                }
            });
            bd.execute();
        }
    }

    private void markSynced(int position) {
        // Marking the same position twice changes nothing, since the map keeps one entry per
        // position.
        position_sync.put(position, true);
        // Refresh the list once every nearby booth has been answered
        if (!position_sync.containsValue(false)) {
            // The section is only made visible here, never hidden; if no booth was kept it keeps
            // its layout visibility, though the adapter is still refreshed with the empty list.
            if (tuangouBooths.size() > 0) {
                nearByLayout.setVisibility(View.VISIBLE);
            }
            tuangouProductAdapter.setProducts(tuangouBooths);
            tuangouProductAdapter.setBoothMap(boothId_Product);
            tuangouProductAdapter.notifyDataSetChanged();
        }
    }
}
