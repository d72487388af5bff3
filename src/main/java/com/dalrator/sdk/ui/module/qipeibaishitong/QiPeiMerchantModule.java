/*
 * Builds the header of a merchant page shown above a grid of favorite products: an image
 * slideshow, name, label, description, phone numbers and a running call count. After setAndStart,
 * the title icon becomes a share button in the Qipei app; in other apps it toggles the favorite,
 * and the overridden favorite callbacks keep the share icon from being replaced. The inherited
 * flow calls initGridHeadView to inflate the header, and updateHeadView fills it from tempBooth
 * once the booth is loaded. The phone part shares allPhone, totalPhone, getCallIndex and
 * actionCount between the count requests, the dialing path and the action sheet. The count
 * requests sum the server counters and show the total only after all of them succeed. A confirmed
 * call raises the count locally and reports the call, undoing the increment if the report fails.
 */
package com.dalrator.sdk.ui.module.qipeibaishitong;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothGridProductFavoriteModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.PoiSearchActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 包含相册、地址和 collections，
// 地址包含 电话列表
public class QiPeiMerchantModule extends
        BaseBoothGridProductFavoriteModule
        implements ActionSheet.ActionSheetListener
{

    /**
     * Header views; all are bound in initGridHeadView and used by updateHeadView and the phone
     * handlers.
     */
    TextView name;
    TextView shortDesc;
    TextView desc;
    LinearLayout phoneLayout;
    TextView phoneText;
    TextView callCountText;

    TextView productsTitle;

    public QiPeiMerchantModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);

        editQrcode2Favorite();
    }

    @Override
    protected void favoriteViewSetSuccessView() {
        // The favorite callbacks swap the title icon between the selected and unselected
        // drawables; in the Qipei app the icon is the share button and stays.
        if (CurrentApp.currentAppIsQipei())
            return;
        title_qrcode.setImageResource(ResourceIndexer
                .getResourceId(selectIcon));
    }

    @Override
    protected void favoriteViewResetView() {
        // Same Qipei check as above so a favorite reset does not swap the share icon away.
        if (CurrentApp.currentAppIsQipei())
            return;
        title_qrcode.setImageResource(ResourceIndexer
                .getResourceId(unselectIcon));
    }

    private void editQrcode2Favorite() {
        // In the Qipei app, a tap shares the booth's name, description and, if present, its first
        // image; the tempBooth null check ignores taps before the booth is loaded.
        if (CurrentApp.currentAppIsQipei()) {
            title_qrcode.setImageResource(ResourceIndexer
                    .getResourceId("R.drawable.share_blue"));
            title_qrcode.setVisibility(View.VISIBLE);
            title_qrcode.setEnabled(true);
            title_qrcode.setClickable(true);
            title_qrcode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AvoidDoubleClick.clickAble() && tempBooth != null) {
                        ShareBody shareBody = new ShareBody();
                        shareBody.isQipeiShareBooth = true;
                        shareBody.badgeTitle = tempBooth.getName();
                        shareBody.badgeDescription = tempBooth.getDescription();
                        MerchantsImage image = tempBooth.getFirstImg();
                        if (image != null)
                            shareBody.imageUrl = image.getImageUrl("pimg");
                        SpotLiveEngine.startShareActivity(context, shareBody);
                    }
                }
            });
        } else {
            title_qrcode.setImageResource(ResourceIndexer
                    .getResourceId(unselectIcon));
            title_qrcode.setVisibility(View.VISIBLE);
            title_qrcode.setEnabled(true);
            title_qrcode.setClickable(true);
            title_qrcode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AvoidDoubleClick.clickAble()) {

                        // A user who is not logged in is sent to login and nothing is toggled;
                        // favoriteRequestComeBack keeps a second toggle from starting while a
                        // favorite request is still pending.
                        if (LoginUiActivity
                                .needLoginFromLoginActivity(context))
                            return;
                        if (favoriteRequestComeBack) {
                            favoriteProduct();
                        }
                    }
                }
            });
        }

    }

    private void showProductsTitle() {
        if (productsTitle != null)
            productsTitle.setVisibility(View.VISIBLE);
    }

    private void hideProductsTitle() {
        if (productsTitle != null)
            productsTitle.setVisibility(View.GONE);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected View initGridHeadView() {
        // The header is inflated fresh each time; the slideshow is added into the
        // merchant_details_slide container rather than being part of the layout file.
        ScrollView headLayout = (ScrollView) View
                .inflate(context, ResourceIndexer
                        .getResourceId("R.layout.merchant_details_layout"),
                        null);
        slideViewModule = new SlideViewModule(context);
        slideViewModule.setPadding(0, 0, 0, 0);
        LinearLayout slideLayout = (LinearLayout) findViewById(headLayout,
                ResourceIndexer
                        .getResourceId("R.id.merchant_details_slide"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        slideLayout.addView(slideViewModule, params);
        name = (TextView) findViewById(headLayout, ResourceIndexer
                .getResourceId("R.id.merchant_details_name"));
        shortDesc = (TextView) findViewById(headLayout, ResourceIndexer
                .getResourceId("R.id.merchant_details_short_desc"));
        desc = (TextView) findViewById(headLayout, ResourceIndexer
                .getResourceId("R.id.merchant_details_desc"));

        phoneLayout = (LinearLayout) findViewById(headLayout, ResourceIndexer
                .getResourceId("R.id.merchant_details_phones_layout"));
        phoneText = (TextView) findViewById(headLayout, ResourceIndexer
                .getResourceId("R.id.merchant_details_phone"));
        callCountText = (TextView) findViewById(headLayout, ResourceIndexer
                .getResourceId("R.id.merchant_details_call_count"));
        productsTitle = (TextView) findViewById(headLayout, ResourceIndexer
                .getResourceId("R.id.merchant_details_products_title"));
        productsTitle.setText("经营业务展示");
        // 各种颜色
        shortDesc.setTextColor(ThemeColors.textColor);
        desc.setTextColor(ThemeColors.textColor);
        productsTitle.setTextColor(ThemeColors.textColor);
        phoneText.setTextColor(ThemeColors.accentColor);
        callCountText.setTextColor(ThemeColors.accentColor);

        // The phone icon is sized from one sixteenth of the screen width, e.g. 67 px on a 1080 px
        // screen, before MousekeTools.getRightSize adjusts it.
        int drawableSize = (int) (SpotliveTabBarRootActivity.getScreenWidth() / 16.0f);
        int img_width = (int) MousekeTools.getRightSize(drawableSize, 0, 0);

        Drawable drawable = getResources().getDrawable(
                ResourceIndexer
                        .getResourceId("R.drawable.contacts_phone_img"));
        drawable.setBounds(0, 0, img_width, img_width);
        phoneText.setCompoundDrawables(drawable, null, null, null);

        // Hidden until updateHeadView finds a usable contact telephone.
        phoneLayout.setVisibility(View.GONE);
        phoneText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Several numbers open a chooser; a single number goes straight to the confirm
                // dialog; no numbers does nothing.
                if (allPhone != null && allPhone.length > 1)
                    showActionSheet();
                else if (allPhone != null && allPhone.length == 1)
                    call(allPhone[0]);
            }
        });
        return headLayout;
    }

    // 发送请求
    private void sendCallRequest(final String phone) {
        // Reports a confirmed call to the server; the count was already raised in call, so a
        // failed report takes the local increment back and refreshes the text.
        if (allPhone.length == 0)
            return;
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        task.setRequestUrl(AppConfig.merchantsApiUrl,
                getCallCountRequestJson(phone, false));
        task.hideDialog(true);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailed(String message) {
                actionCount--;
                updateActionCount();
            }
        });
        task.execute();
    }

    private void updateActionCount() {
        // Renders the running total, e.g. actionCount 8 gives "累计拨打8次".
        String text = "累计拨打" + actionCount + "次";
        callCountText.setText(text);
    }

    /**
     * Asks the server for the stored call count of one number; updateHeadView sends one such
     * request per number.
     */
    private void getCallCount(String phone) {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        task.setRequestUrl(AppConfig.merchantsApiUrl,
                getCallCountRequestJson(phone, true));
        task.hideDialog(true);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                // Every successful response advances getCallIndex, even when parsing then fails.
                // The total is shown once the index equals totalPhone. With two numbers whose
                // counters are 3 and 5, the text shows 8 after the second reply. A failed request
                // never advances the index, so the text is not set by this path.
                getCallIndex++;
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    if (object.has("actionCounter"))
                        actionCount += object.getInt("actionCounter");
                    if (getCallIndex == totalPhone)
                        updateActionCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String message) {
            }
        });
        task.execute();
    }

    /**
     * Builds the body shared by the count query and the call report; countOnly adds the countOnly
     * key, and the rest identifies the booth, the action, the number and the last known location.
     * A JSONException leaves the object with only the keys put before it.
     */
    private JSONObject getCallCountRequestJson(String phone, boolean countOnly) {
        JSONObject object = new JSONObject();
        try {
            if (countOnly)
                object.put("countOnly", 13);
            object.put("appkey", SpotLiveEngine.SecretKey);
            object.put("ssid", DalratorLoginAdapter.dalrator_credential_value);
            object.put("latitude", SpotLiveEngine.instance
                    .readLastKnownLocation().getLatitude());
            object.put("longitude", SpotLiveEngine.instance
                    .readLastKnownLocation().getLongitude());
            object.put("object", "address");
            object.put("objectId", tempBooth.getId());
            object.put("action", "phonecall");
            object.put("value", phone);
            object.put("city", PoiSearchActivity.currentCityName);
            object.put("region", PoiSearchActivity.currentProvinceName);
            object.put("country", "China");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Running call total shown in callCountText: summed from the count replies, raised by one per
     * confirmed call, lowered by one per failed report.
     */
    int actionCount = 0;

    private void call(final String phoneNumber) {
        // The dialog shows the number as stored, while dialing and reporting use the form returned
        // by MousekeTools.getNumFromString.
        final String phone = MousekeTools.getNumFromString(phoneNumber);

        AyDialog ayDialog = new AyDialog(context);
        ayDialog.show("温馨提示", "确认拨打" + phoneNumber + "?");
        ayDialog.setListener(new AyDialog.AyDialogListener() {

            @Override
            public void afterClick() {
                // The count is raised and shown before dialing, without waiting for the server.
                actionCount++;
                updateActionCount();
                AppConfig.callPhone(phone, context);
                sendCallRequest(phone);
            }
        });
    }

    /**
     * Numbers offered for calling, in the order contact number then other number; action sheet
     * indexes map straight into this array.
     */
    String allPhone[];

    private void initAllPhone(List<String> phoneList) {
        int allSize = 0;
        allSize = phoneList.size();
        // An empty list leaves allPhone unchanged rather than replacing it with an empty array.
        if (allSize != 0) {
            allPhone = new String[allSize];
            for (int i = 0; i < allSize; i++) {
                allPhone[i] = phoneList.get(i);
            }
        }
    }

    /**
     * Number of count requests sent; getCallIndex is compared against it to know when every reply
     * has arrived.
     */
    int totalPhone = 0;

    @Override
    protected void updateHeadView() {
        // Nothing is filled until the booth is loaded; empty name, label or description fields are
        // hidden rather than left blank.
        if (tempBooth != null) {
            slideViewModule.setMerchantsImages(tempBooth.getImages());
            slideViewModule.setAndStart(null, context);
            slideLayoutHasShow = true;
            getCollections();
            String nameStr = tempBooth.getName();
            if (nameStr != null && !"".equals(nameStr))
                name.setText(nameStr);
            else
                name.setVisibility(View.GONE);
            String shortDescStr = tempBooth.getLable();
            if (shortDescStr != null && !"".equals(shortDescStr))
                shortDesc.setText(shortDescStr);
            else
                shortDesc.setVisibility(View.GONE);
            String descStr = tempBooth.getDescription();
            if (descStr != null && !"".equals(descStr))
                desc.setText(descStr);
            else
                desc.setVisibility(View.GONE);
            List<MerchantsAddress> addressList;
            addressList = tempBooth.getAddressesList();
            // Only the first address supplies phone numbers.
            if (addressList.size() > 0) {
                // 取第一个地址
                MerchantsAddress address = addressList.get(0);
                List<String> phoneList = new ArrayList<String>();
                String telephone1 = address.contactTelephone;
                // A number that is null, empty or the literal text "null" is skipped; only the
                // contact number is displayed, while the other number is only offered for calling.
                if (telephone1 != null && !"".equals(telephone1)
                        && !"null".equals(telephone1)) {
                    phoneLayout.setVisibility(View.VISIBLE);
                    phoneText.setText("电话 : " + telephone1);
                    phoneList.add(telephone1);
                }
                String telephone2 = address.otherTelephone;
                if (telephone2 != null && !"".equals(telephone2)
                        && !"null".equals(telephone2)) {
                    phoneList.add(telephone2);
                }

                initAllPhone(phoneList);

                if (allPhone != null && allPhone.length > 0) {
                    totalPhone = allPhone.length;
                    for (int i = 0; i < totalPhone; i++) {
                        getCallCount(allPhone[i]);
                    }
                }
            }
        }

    }

    @Override
    protected void notifyAdapter() {
        super.notifyAdapter();
        // The products title is hidden only when showList exists and is empty; a null list leaves
        // it shown.
        if (showList != null && showList.size() == 0) {
            hideProductsTitle();
        } else {
            showProductsTitle();
        }
    }

    private void showActionSheet() {
        if (null != allPhone) {
            // The cast requires the hosting context to be a FragmentActivity, since the action
            // sheet needs its support fragment manager.
            ActionSheet.createBuilder(context,
                    ((FragmentActivity) context).getSupportFragmentManager())
                    .setCancelButtonTitle("Cancel")
                    .setOtherButtonTitles(allPhone)
                    .setCancelableOnTouchOutside(true)
                    .setListener(this).show();
        }

    }
    int getCallIndex = 0;

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The button index is the position in allPhone, because the sheet's buttons were built
        // from that array in order.
        call(allPhone[index]);
    }
}
