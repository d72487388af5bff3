/*
 * Runs the order confirmation screen. It shows the cart goods picked for purchase, the shipping
 * address, a form of rows and a price summary, then places the order through one of two payment
 * paths. The form rows and summary cells come from a JSON description:
 * PayModuleItem.orderSubmitJson when set, otherwise the asset order_ui.json. On open, every good's
 * price is fetched again on background threads, and mHandler redraws once all of them have
 * answered. On submit, the wallet path opens a password activity whose result comes back through
 * sendInitImageMessage, picked by operation_current; the other path hands everything to a BasePay
 * at once. Coupon choice is shared through the static UserInfoCouponListModule.chooseCoupon.
 */
package com.dalrator.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsAttribute;
import com.dalrator.sdk.beans.merchants.MerchantsAttributes;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.pay_for_order.BasePay;
import com.dalrator.sdk.pay.paymoduleitem.ChooseOption;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.FileTools;
import com.dalrator.sdk.tools.customaddress.AyAddress;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.kayidai.BuyProductListener;
import com.dalrator.sdk.ui.module.lazyboss.bean.SysconfigControl;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.userinfo.UserInfoCouponListModule;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_Zizhuan;
import com.dalrator.sdk.ui.module.userinfo.coupon.CouponItem;
import com.dalrator.sdk.ui.module.userinfo.edit.EditUserInfoModule;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.ruide.InputPassWordActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActionSheet.ActionSheetListener so that "choose" rows receive the picked option
 * through onOtherButtonClick. setAndStart builds the views once, and spotliveOnResume refreshes
 * the address, coupon and totals each time the screen comes back from the address or coupon
 * screens.
 */
public class PayModule extends SpotliveModule implements
        ActionSheet.ActionSheetListener {

    /**
     * Root view inflated from pay_order. Every later findViewById call searches inside it, so it
     * must be created first.
     */
    private LinearLayout mainLayout;
    private LinearLayout allInfoLayout;
    /**
     * Holds one inflated row per PayModuleItem, added in the same order as payModuleItems.
     * checkInfo relies on child i matching payModuleItems.get(i).
     */
    private LinearLayout payModuleLayout;
    private BaseListView goodsListView;
    private AyButton postOrder;
    private SpotliveImageView allInfoImg;
    private TextView allInfoName, allInfoPhone, allInfoAddress;
    private LinearLayout bottomLayout;
    private LinearLayout bottomInfoLayout;
    /**
     * Adapter over allBuyGoods. mHandler hands it the refreshed list after each price sync.
     */
    private PayModuleGoodsAdapter shopsInfoAdapter;

    /**
     * These eight views are only assigned when the bottom JSON array names the matching tag;
     * otherwise they stay null, which is why updateTotalMoney, updatePostMoney and updateYueMoney
     * check them.
     */
    private PayTextView goodsPriceTitle;
    private PayTextView goodsPrice;
    private PayTextView postMoneyTitle;
    private PayTextView postMoney;
    private PayTextView youhuiquanTitle;
    private PayTextView youhuiquan;
    private PayTextView payMoneyTitle;
    private PayTextView payMoney;

    /**
     * Payment method code sent to BasePay.pay. Every row with a default option writes its
     * targetValue here during initPayModuleLayout, so the last such row wins. The payment-way
     * action sheet also overwrites it, and the value "8604" selects the wallet path.
     */
    String payWayCode;

    // 选择使用余额支付：是 否
    private boolean payWay_yue = false;
    /**
     * Strings matched against each entry of "buttomInterfaceArray" to decide which summary cell an
     * inflated item becomes.
     */
    private static final String tag_subTotal = "subTotal";
    private static final String tag_shipping = "shipping";
    private static final String tag_coupon = "coupon";
    private static final String tag_total = "total";

    /**
     * A new order starts with no coupon, so any choice left over from an earlier screen is cleared
     * here. The dialog created here is reused for the price-validation wait message and dismissed
     * by mHandler.
     */
    public PayModule(Context context) {
        super(context);
        if (UserInfoCouponListModule.chooseCoupon != null) {
            UserInfoCouponListModule.chooseCoupon = null;
        }
        whilePriceChange = new AyDialog(context);
    }

    /**
     * Clears the shared coupon choice on teardown so it does not carry over to the next order
     * screen.
     */
    @Override
    public void ayRecycle() {
        super.ayRecycle();
        if (UserInfoCouponListModule.chooseCoupon != null) {
            UserInfoCouponListModule.chooseCoupon = null;
        }
    }

    /**
     * The order of steps matters. initMainLayout must run first because every other step looks up
     * views inside mainLayout. lastTotal is taken only after the goods and summary exist, so it
     * serves as the baseline that mHandler compares against when the fresh prices arrive.
     */
    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        initMainLayout();
        // Assigns the address views that updateAddress and checkAddressInfo later read.
        initAddressInfo();
        initListViewData();
        initPayModuleLayout();
        initBottomLayoutByJson();
        initSubmitLayout();
        // Baseline total before the server prices are known. If the first sync changes the total,
        // mHandler notices the difference and shows firstTimeGetNewestPrice.
        lastTotal = getTotalMoney();
        BasePay.getMyIncomeAndSave2Local();
    }

    /**
     * Runs on every return to this screen, including from the coupon list opened by a "pushVC" row
     * and from the address editor.
     */
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        updateAddress();
        // Reads the coupon picked on the coupon list, or null. getTotalMoney subtracts it and both
        // pay paths pass it to BasePay.
        currentCoupon = UserInfoCouponListModule.chooseCoupon;
        if (currentCoupon != null && youhuiquan != null) {
            youhuiquan
                    .setText(ShoppingPeople.RMB + currentCoupon.value);
        }
        updateTotalMoney();
        // If nothing is left to buy, for example after an order cleared the buy list, the screen
        // closes instead of showing an empty order.
        if (allBuyGoods != null && allBuyGoods.size() == 0) {
            AppNavigator.closeCurrentUi();
        }
    }

    /**
     * Inflates the order layout into currentLayout with the inherited params and keeps the goods
     * list and the row container for later steps.
     */
    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context,
                ResourceIndexer.getResourceId("R.layout.pay_order"), null);
        currentLayout.addView(mainLayout, params);
        goodsListView = (BaseListView) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.pay_order_shops_info_list"));
        payModuleLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.pay_order_"));
    }

    /**
     * Returns true without checking when the address block is hidden or the phone view is missing.
     * Otherwise the phone text must be non-empty. When no address is saved, updateAddress never
     * fills the phone text, so it stays empty and submitting shows the enter-address message.
     */
    private boolean checkAddressInfo() {
        if (allInfoLayout.getVisibility() == View.GONE) {
            return true;
        }
        if (allInfoPhone == null) {
            return true;
        }

        String phone = allInfoPhone.getText().toString().trim();
        if (phone.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context,
                    "paymodule_enter_address"));
            return false;
        }
        return true;
    }

    /**
     * Stops at the first required row whose trimmed value is empty and shows a message for it. The
     * icon's tag carries the mustWrite flag set in initPayModuleLayout. When the JSON gave no
     * rows, childCount is 0 and the check passes.
     */
    private boolean checkInfo() {
        int childCount = payModuleLayout.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                PayModuleItem item = payModuleItems.get(i);
                View payModuleItem = payModuleLayout.getChildAt(i);
                TextView name = (TextView) payModuleItem
                        .findViewById(ResourceIndexer
                                .getResourceId("R.id.pay_module_name"));
                EditText value = (EditText) payModuleItem
                        .findViewById(ResourceIndexer
                                .getResourceId("R.id.pay_module_value"));
                ImageView img = (ImageView) payModuleItem
                        .findViewById(ResourceIndexer
                                .getResourceId("R.id.pay_module_icon"));
                String nameStr = name.getText().toString().trim();
                String valueStr = value.getText().toString().trim();
                if ((Boolean) img.getTag()) {
                    if (valueStr.equals("")) {
                        String alert = item.alert;
                        if (alert == null || alert.equals("")) {
                            // With no configured alert, the message is the field's hint followed
                            // by the row title; for example, hint "H" and title "Phone" give
                            // "HPhone".
                            alert = value.getHint() + nameStr;
                        }
                        AyDialog.showSimpleMsgOnlyOk(context, alert);
                        return false; // 必须填写的，检测。
                    }
                }
            }
        }
        return true;
    }

    /**
     * Fills the summary strip from the "buttomInterfaceArray" list of tag strings, using the same
     * JSON source as initPayModuleLayout. If there is no JSON or no array, the strip is not built
     * and all summary views stay null. An entry that matches no tag still adds a blank item.
     */
    private void initBottomLayoutByJson() {
        JSONObject jsonObject = null;
        if (PayModuleItem.orderSubmitJson == null) {
            String str = FileTools
                    .readFileFromAssets(context, "order_ui.json");
            try {
                jsonObject = new JSONObject(str);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            jsonObject = PayModuleItem.orderSubmitJson;
        }
        if (jsonObject == null) {
            return;
        }

        JSONArray array = null;
        try {
            if (jsonObject.has("buttomInterfaceArray")) {
                array = jsonObject.getJSONArray("buttomInterfaceArray");
            }
        } catch (Exception e) {
        }
        if (array == null) {
            return;
        }

        bottomLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.pay_order_bottom_layout"));
        bottomInfoLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndexer
                        .getResourceId("R.id.pay_order_bottom_info_layout"));
        // Padding is one eightieth of the screen width, using integer division; a 1080-pixel
        // screen gives 13.
        int space = SpotliveTabBarRootActivity.getScreenWidth() / 80;
        bottomLayout.setPadding(space, space, space, space);
        bottomInfoLayout.setPadding(0, 0, 0, space * 2);
        int length = array.length();
        // Divides the padded width evenly among the cells. With a 1080-pixel screen and four tags,
        // (1080 - 26) / 4 = 263 pixels each.
        int width = (SpotliveTabBarRootActivity.getScreenWidth() - space * 2)
                / length;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < length; i++) {
            try {
                String valueStr = array.getString(i);
                LinearLayout item = (LinearLayout) View.inflate(context,
                        ResourceIndexer
                                .getResourceId("R.layout.pay_order_bottom_item"),
                        null);
                if (valueStr.equals(tag_subTotal)) {
                    goodsPriceTitle = (PayTextView) item.findViewById(
                            ResourceIndexer
                                    .getResourceId("R.id.pay_order_bottom_item_title"));
                    goodsPrice = (PayTextView) item.findViewById(
                            ResourceIndexer
                                    .getResourceId("R.id.pay_order_bottom_item_value"));
                    goodsPriceTitle.setText(MousekeTools.getTextFromResId(
                            context, "paymodule_product_price"));
                    // Shows the raw subtotal at first. updateTotalMoney later rewrites it through
                    // getShowDouble.
                    goodsPrice.setText(ShoppingPeople.RMB
                            + ShoppingPeople.shoppingPeople
                                    .getPriceForBuyShops());
                } else if (valueStr.equals(tag_shipping)) {
                    postMoneyTitle = (PayTextView) item.findViewById(
                            ResourceIndexer
                                    .getResourceId("R.id.pay_order_bottom_item_title"));
                    postMoney = (PayTextView) item.findViewById(
                            ResourceIndexer
                                    .getResourceId("R.id.pay_order_bottom_item_value"));
                    postMoneyTitle.setText(MousekeTools.getTextFromResId(
                            context, "paymodule_post_money"));
                } else if (valueStr.equals(tag_coupon)) {
                    youhuiquanTitle = (PayTextView) item.findViewById(
                            ResourceIndexer
                                    .getResourceId("R.id.pay_order_bottom_item_title"));
                    youhuiquan = (PayTextView) item.findViewById(
                            ResourceIndexer
                                    .getResourceId("R.id.pay_order_bottom_item_value"));
                    youhuiquanTitle.setText(MousekeTools.getTextFromResId(
                            context, "paymodule_youhuiquan"));
                    // Starts at zero; spotliveOnResume replaces it once a coupon has been chosen.
                    youhuiquan.setText(ShoppingPeople.RMB + "0");
                } else if (valueStr.equals(tag_total)) {
                    payMoneyTitle = (PayTextView) item.findViewById(
                            ResourceIndexer
                                    .getResourceId("R.id.pay_order_bottom_item_title"));
                    payMoney = (PayTextView) item.findViewById(
                            ResourceIndexer
                                    .getResourceId("R.id.pay_order_bottom_item_value"));
                    payMoneyTitle.setText(MousekeTools.getTextFromResId(
                            context, "paymodule_heji_money"));
                    // Only the title and colour are set here; updateTotalMoney fills in the
                    // amount.
                    payMoney.setTextColor(ThemeColors.accentColor);
                }
                bottomInfoLayout.addView(item, params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The static buyingPermission string is JSON with optional "userGroup" and "alert" keys. Null
     * means no restriction, and a parse error denies the purchase. When no local user info exists
     * the check passes. Otherwise the user's level names must contain userGroup: with
     * {"userGroup":"VIP"} and levels ["basic"], the alert is shown and false is returned.
     */
    private boolean haveBuyPermission() {
        if (buyingPermission == null) {
            return true;
        }
        String userGroup = "";
        String alert = "";
        try {
            JSONObject jsonObject = new JSONObject(buyingPermission);
            if (jsonObject.has("userGroup")) {
                userGroup = jsonObject.getString("userGroup");
            }
            if (jsonObject.has("alert")) {
                alert = jsonObject.getString("alert");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
        if (userInfo != null) {
            List<String> huiyuanLevelName = userInfo.getHuiyuanLevelName();
            if (userGroup == null || huiyuanLevelName == null
                    || !huiyuanLevelName.contains(userGroup)) {
                AyDialog.showSimpleMsgOnlyOk(context, alert);
                return false;
            }
        }
        return true;
    }

    /**
     * Styles and labels the submit button and attaches the whole submit chain.
     */
    private void initSubmitLayout() {
        postOrder = (AyButton) findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.pay_order_bottom_post"));
        postOrder.setSpecialBtnByTitleLayoutColor(context, ThemeColors.accentColor,
                ThemeColors.titleBackgroundColor, ThemeColors.titleTextColor);
        postOrder.setText(MousekeTools.getTextFromResId(context,
                "pizzas_product_buy_soon"));
        postOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: debounce, login, buy permission, a non-empty goods
                // list, address, then required rows. Any failing check ends the click with no
                // payment started.
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                if (LoginUiActivity
                        .needLoginFromLoginActivity(PayModule.this.context)) {
                    return;
                }
                if (!haveBuyPermission()) {
                    return;
                }
                if (allBuyGoods.size() == 0)
                    return;
                if (!checkAddressInfo())
                    return;
                if (!checkInfo()) {
                    return;
                }

                // operation_current is set before anything asynchronous starts, because the
                // password result returns later through sendInitImageMessage and is routed by this
                // value.
                if (useYuePay()) {
                    operation_current = operation_walletPay;
                    // The balance is checked before asking for a password. When it is enough, the
                    // password screen is launched with DazibaoModule.RESULT_input_password, and
                    // the entered password is expected back through sendInitImageMessage, which
                    // calls payByYue.
                    if (yueIsEnough()) {
                        Intent intent = new Intent();
                        intent.setClass(PayModule.this.context,
                                InputPassWordActivity.class);
                        ((Activity) PayModule.this.context)
                                .startActivityForResult(intent,
                                        DazibaoModule.RESULT_input_password);
                    } else {
                        // Only the wording of the low-balance message depends on the app variant;
                        // no payment is attempted in either case.
                        if (CurrentApp.cAisRuide()) {
                            AyDialog.showSimpleMsgOnlyOk(
                                    PayModule.this.context, "您的示例卡余额不足,请先进行充值");
                        } else {
                            AyDialog.showSimpleMsgOnlyOk(
                                    PayModule.this.context, "余额不足");
                        }
                    }
                } else {
                    // Any payment code other than the wallet code, including null, goes through
                    // BasePay at once.
                    operation_current = operation_otherPay;
                    payByDiSanfang();
                }
            }
        });
    }

    /**
     * Static helper that refreshes the price of one cart entry from the merchants API. The request
     * is sent only if a cart entry with the same pid and valueSetId reports needSync. Those
     * entries get lastSyncTime stamped before the request goes out. On success, every cart entry
     * with that pid is repriced, not only the entry with the matching valueSetId. Failures are
     * ignored.
     */
    public static void syncSingleGoods(final Context context, final Goods goods) {
        boolean syncFromSever = false;
        List<Goods> goodses = ShoppingPeople.shoppingPeople.getShops();
        for (Goods g : goodses) {
            int syid = g.getValueSetId();
            if ((g.getPid() == goods.getPid()) && (syid == goods.getValueSetId())) {
                // The loop does not stop at the first match, so when several entries match, the
                // last one's needSync decides.
                syncFromSever = g.needSync();
                if (syncFromSever)
                    g.lastSyncTime = System.currentTimeMillis() / 1000;
            }
        }
        if (syncFromSever) {
            // Filter string for a single product; pid 42 gives "productIds=[42]".
            String s = "productIds=[" + String.valueOf(goods.getPid()) + "]";
            JSONObject jsonObject = TaskJsonBody.json_GetProductsByFilter(s,
                    null, 1);
            AyRunnable runnable = new AyRunnable(context, AppConfig.merchantsApiUrl, jsonObject);
            runnable.setResponseListener(new BaseTask.ResponseListener() {
                @Override
                public void onSuccess(String results) {
                    try {
                        JSONObject object = new JSONObject(results);
                        if (object.has("options")) {
                            String options = object.getString("options");
                            List<MerchantsProduct> products = MerchantsProduct
                                    .getMerchantsProductsFromStr(options);
                            // Only the first product in the "options" array is used.
                            if (products.size() > 0) {
                                MerchantsProduct product = products.get(0);
                                for (Goods goods1 : ShoppingPeople.shoppingPeople.getShops()) {
                                    if (goods1.getPid() == product.getId()) {
                                        goods1.hasupdate = true;
                                        int syId = goods1.getValueSetId();
                                        // Entries with value set id -1 take the product's sell
                                        // price. Other entries take the value of the type "60"
                                        // attribute inside the attribute set whose id matches
                                        // theirs.
                                        if (syId == -1) {
                                            goods1.setGoodsPrice(String
                                                    .valueOf(product
                                                            .getSellPrice()));
                                        } else {
                                            List<MerchantsAttributes> merchantsAttributeses = product.getInventory()
                                                    .getAttributesList();
                                            for (MerchantsAttributes merchantsAttributes : merchantsAttributeses) {
                                                if (merchantsAttributes.getValueSetId() == syId) {
                                                    List<MerchantsAttribute> att = merchantsAttributes.getAttributeList();
                                                    int size = att.size();
                                                    for (int i = 0; i < size; i++) {
                                                        MerchantsAttribute merchantsAttribute = att.get(i);
                                                        if (merchantsAttribute.type.equals("60")) {
                                                            goods1.setGoodsPrice(merchantsAttribute.value);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        goods1.lastSyncTime = System.currentTimeMillis() / 1000;
                                        // Passes the unchanged quantity back through setGoodsNum
                                        // after the price change.
                                        goods1.setGoodsNum(goods1.getGoodsNum());
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The cart is saved after every successful response, even when parsing failed
                    // or no product came back.
                    ShoppingPeople.saveShoppingCatContext2SharedP();
                }

                @Override
                public void onFailed(String error) {

                }
            });
            new Thread(runnable).start();
        }
    }

    /**
     * Starts one request per good, each on its own thread, and clears every hasupdate flag first
     * so that only answers from this round count. Each success marks the goods sharing the
     * returned pid, and whichever response leaves all flags true posts operation to mHandler. With
     * three goods, only the third answer to arrive can post. A failed request leaves its flag
     * false, so no message is posted for that round.
     */
    private void syncAllProducts(final int operation) {
        for (Goods g : allBuyGoods) {
            g.hasupdate = false;
        }
        int length = allBuyGoods.size();
        for (int i = 0; i < length; i++) {
            String s = "productIds=["
                    + String.valueOf(allBuyGoods.get(i).getPid()) + "]";
            JSONObject jsonObject = TaskJsonBody.json_GetProductsByFilter(s,
                    null, 1);
            AyRunnable runnable = new AyRunnable(context, AppConfig.merchantsApiUrl, jsonObject);
            runnable.setResponseListener(new BaseTask.ResponseListener() {
                @Override
                public void onSuccess(String results) {
                    try {
                        JSONObject object = new JSONObject(results);
                        if (object.has("options")) {
                            String options = object.getString("options");
                            List<MerchantsProduct> products = MerchantsProduct.getMerchantsProductsFromStr(options);
                            if (products.size() > 0) {
                                MerchantsProduct product = products.get(0);
                                for (Goods goods : allBuyGoods) {
                                    if (goods.getPid() == product.getId()) {
                                        goods.hasupdate = true;
                                        int syId = goods.getValueSetId();
                                        if (syId == -1) {
                                            goods.setGoodsPrice(String.valueOf(product.getSellPrice()));
                                        } else {
                                            List<MerchantsAttributes> merchantsAttributeses = product.getInventory()
                                                    .getAttributesList();
                                            for (MerchantsAttributes merchantsAttributes : merchantsAttributeses) {
                                                if (merchantsAttributes.getValueSetId() == syId) {
                                                    List<MerchantsAttribute> att = merchantsAttributes.getAttributeList();
                                                    int size = att.size();
                                                    for (int i = 0; i < size; i++) {
                                                        MerchantsAttribute merchantsAttribute = att.get(i);
                                                        if (merchantsAttribute.type.equals("60")) {
                                                            goods.setGoodsPrice(merchantsAttribute.value);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        goods.setGoodsNum(goods.getGoodsNum());
                                    }
                                }

                                // updateUi is an instance field shared by every callback of this
                                // round and is recomputed from all flags after each response.
                                updateUi = true;
                                for (Goods has : allBuyGoods) {
                                    if (!has.hasupdate) {
                                        updateUi = false;
                                    }
                                }
                                if (updateUi) {
                                    // The redraw is handed to mHandler instead of touching the
                                    // list and labels from the callback.
                                    Message message = new Message();
                                    message.what = operation;
                                    mHandler.sendMessage(message);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String error) {

                }
            });
            new Thread(runnable).start();
        }
    }

    /**
     * Message codes for mHandler. firstTime comes from the sync started when the screen opens;
     * lastTime comes from the re-sync started after BasePay fails to get an order number.
     */
    private static final int firstTime = 1, lastTime = 2;
    /**
     * The three message texts are public and static, so other code can replace them.
     */
    public static String firstTimeGetNewestPrice = "商品价格已更新,请您核对订单无误后再下单!";
    public static String validationFails = "价格校验失败,正在为您获取最新价格,请等待...";
    public static String lastTimeGetNewestPrice = "已经获取到部分商品的最新价格, 请您核对订单无误后再下单!";
    /**
     * JSON rule read by haveBuyPermission at submit time; null turns the check off.
     */
    public static String buyingPermission = null;
    boolean updateUi = true;
    /**
     * Total the user was last told about. mHandler only shows a message when a sync moves the
     * total away from this value.
     */
    double lastTotal = 0;
    AyDialog whilePriceChange;

    /**
     * Runs once per completed sync round. It always saves the cart, rebinds the adapter and
     * redraws the totals, but shows a message only when the total changed. For example, with
     * lastTotal 100 and a new total of 95, the message appears and lastTotal becomes 95; a later
     * round that still gives 95 shows nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            String showInfo = "";
            double nowTotal = getTotalMoney();
            switch (what) {
            case firstTime:
                showInfo = firstTimeGetNewestPrice;
                break;
            case lastTime:
                showInfo = lastTimeGetNewestPrice;
                // For the re-sync round, the validation wait dialog is dismissed only when the
                // total actually moved.
                if (nowTotal != lastTotal) {
                    whilePriceChange.dismiss();
                }
                break;
            }
            if (nowTotal != lastTotal) {
                lastTotal = nowTotal;
                AyDialog.showSimpleMsgOnlyOk(context, showInfo);
            }
            ShoppingPeople.saveShoppingCatContext2SharedP();
            shopsInfoAdapter.setGoodsList(allBuyGoods);
            shopsInfoAdapter.notifyDataSetChanged();
            updateTotalMoney();
        }
    };

    /**
     * Takes the goods picked for purchase from the shared cart and starts the first price sync
     * right away. The adapter and list height are then set so that every good shows without
     * scrolling inside the list.
     */
    private void initListViewData() {
        allBuyGoods = ShoppingPeople.shoppingPeople.getBuyShops();
        syncAllProducts(firstTime);
        shopsInfoAdapter = new PayModuleGoodsAdapter(context);
        shopsInfoAdapter.setGoodsList(allBuyGoods);
        goodsListView.setAdapter(shopsInfoAdapter);
        goodsListView.setFocusable(false);
        MousekeTools.setListViewHeightBasedOnChildren(goodsListView);
    }

    /**
     * Builds one form row per PayModuleItem from the same JSON source as the summary strip. Three
     * view tags carry data for later passes: the name's tag holds save2Options and is read by
     * getOptionsObj, the icon's tag holds mustWrite and is read by checkInfo, and the value's tag
     * holds the title, which identifies the row that opened an action sheet. The rowType picks how
     * the value field behaves.
     */
    private void initPayModuleLayout() {
        JSONObject jsonObject = null;
        if (PayModuleItem.orderSubmitJson == null) {
            String str = FileTools
                    .readFileFromAssets(context, "order_ui.json");
            try {
                jsonObject = new JSONObject(str);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            jsonObject = PayModuleItem.orderSubmitJson;
        }
        if (jsonObject == null) {
            return;
        }

        payModuleItems = PayModuleItem.getPayModuleItems(jsonObject);
        int size = payModuleItems.size();
        int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
        // Icons are square, one eighteenth of the screen width; 1080 pixels gives 60.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 18,
                screenWidth / 18);
        for (int i = 0; i < size; i++) {
            final PayModuleItem item = payModuleItems.get(i);
            LinearLayout payModuleItem = (LinearLayout) View
                    .inflate(
                            context,
                            ResourceIndexer
                                    .getResourceId("R.layout.pay_module_item"),
                            null);
            payModuleLayout.addView(payModuleItem);
            TextView name = (TextView) payModuleItem.findViewById(
                    ResourceIndexer.getResourceId("R.id.pay_module_name"));
            final EditText value = (EditText) payModuleItem.findViewById(
                    ResourceIndexer.getResourceId("R.id.pay_module_value"));
            ImageView img = (ImageView) payModuleItem.findViewById(
                    ResourceIndexer.getResourceId("R.id.pay_module_icon"));
            ToggleButton toggleButton = (ToggleButton) findViewById(
                    payModuleItem,
                    ResourceIndexer.getResourceId("R.id.pay_module_tog_btn"));
            if (item.save2Options()) {
                name.setTag(true);
            } else {
                name.setTag(false);
            }
            if (item.mustWrite()) {
                img.setTag(true);
            } else {
                img.setTag(false);
            }
            img.setLayoutParams(params);
            name.setTextColor(ThemeColors.textColor);
            value.setTextColor(ThemeColors.textColor);
            value.setTag(item.title);
            name.setText(item.title);
            // A default option both fills the field and sets payWayCode, whatever the row is.
            ChooseOption option = item.getChooseOption(item.DefaultIndex);
            if (option != null) {
                value.setText(option.showName);
                payWayCode = option.targetValue;
            }
            // Choice rows are not editable. A tap records the row title in currentClickItem and
            // rebuilds the parallel arrays of labels and target values before showing the sheet,
            // so sheet index i maps to options.get(i).
            if (item.rowType.equals("choose")) {
                value.setFocusable(false);
                value.setHint(MousekeTools.getTextFromResId(context,
                        "hint_choose"));
                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentClickItem = (String) value.getTag();
                        List<ChooseOption> options = item.options;
                        int length = options.size();
                        String[] array = new String[length];
                        paywayArray = new String[length];
                        for (int index = 0; index < length; index++) {
                            array[index] = options.get(index).showName;
                            paywayArray[index] = options.get(index).targetValue;
                        }
                        showActionSheet(array);
                    }
                });
            } else if (item.rowType.equals("switch")) {
                toggleButton.setVisibility(View.VISIBLE);
                img.setVisibility(View.GONE);
                value.setFocusable(false);
                yueValue = value;
                UserInfo userInfo = DalratorLoginAdapter
                        .getUserInfoFromLocal();
                if (userInfo != null) {
                    yueValue.setText(ShoppingPeople.RMB
                            + MousekeTools.getShowDouble(userInfo
                                    .getMainCredit()));
                } else {
                    yueValue.setText(ShoppingPeople.RMB + "0.00");
                }
                toggleButton
                        .setOnCheckedChangeListener(compoundBtnCheckedChangeListener);
            } else if (item.rowType.equals("input")) {
                value.setFocusable(true);
                value.setHint(MousekeTools.getTextFromResId(context,
                        "login_hint_enter"));
                commentEdit = value;
            } else if (item.rowType.equals("pushVC")) {
                value.setFocusable(false);
                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AvoidDoubleClick.clickAble()) {
                            return;
                        }
                        UserInfoCouponListModule.showAllCouponItem = false;
                        MousekeTools.displayNextUi(10070, context);
                    }
                });
            }
        }
    }

    /**
     * Writes the picked label into the row whose value tag equals currentClickItem. If several
     * rows share a title, all of them receive the label.
     */
    private void setValue(String value) {
        int childCount = payModuleLayout.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View payModuleItem = payModuleLayout.getChildAt(i);
                TextView name = (TextView) payModuleItem
                        .findViewById(ResourceIndexer
                                .getResourceId("R.id.pay_module_name"));
                EditText valueEt = (EditText) payModuleItem
                        .findViewById(ResourceIndexer
                                .getResourceId("R.id.pay_module_value"));
                ImageView img = (ImageView) payModuleItem
                        .findViewById(ResourceIndexer
                                .getResourceId("R.id.pay_module_icon"));
                String nameStr = (String) valueEt.getTag();
                if (nameStr != null && currentClickItem != null
                        && currentClickItem.equals(nameStr)) {
                    valueEt.setText(value);
                }
            }
        }
    }

    private boolean shouldHideAddressLayout() {
        return CurrentApp.cAisZizhuan();
    }

    /**
     * saveShippingAddress is called with the local user info before the address views are set up.
     * The block is hidden for one app variant, and checkAddressInfo then skips the address check.
     */
    private void initAddressInfo() {
        EditUserInfoModule
                .saveShippingAddress(DalratorLoginAdapter.getUserInfoFromLocal());
        allInfoLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_info"));
        if (shouldHideAddressLayout()) {
            allInfoLayout.setVisibility(View.GONE);
        }
        allInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                editReceiveAddress();
            }
        });
        allInfoImg = (SpotliveImageView) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_info_lefticon"));
        allInfoImg
                .setImageResource(ResourceIndexer.getResourceId("R.drawable.order_edit_address"));
        // Address icon is one tenth of the screen width on each side.
        int imgWidth = SpotliveTabBarRootActivity.getScreenWidth() / 10;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, imgWidth);
        allInfoImg.setLayoutParams(params);
        allInfoName = (TextView) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_name"));
        allInfoPhone = (TextView) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_phone"));
        allInfoAddress = (TextView) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.shopping_check_order_edit_address"));
        allInfoName.setTextColor(ThemeColors.textColor);
        allInfoPhone.setTextColor(ThemeColors.textColor);
        allInfoAddress.setTextColor(ThemeColors.textColor);

    }

    private void editReceiveAddress() {
        AyAddress.showAddressUi(context);
    }

    /**
     * With no saved address, only the name line shows, with a prompt, and the phone text is left
     * as it was. With an address, all three lines show, each label followed by its value.
     */
    private void updateAddress() {
        AddressInfo addressInfo = ShoppingPeople.shoppingPeople
                .getAddressInfoFromShared();
        if (addressInfo == null) {
            allInfoName.setText(MousekeTools.getTextFromResId(context,
                    "paymodule_address"));
            allInfoPhone.setVisibility(View.GONE);
            allInfoAddress.setVisibility(View.GONE);
        } else {
            allInfoPhone.setVisibility(View.VISIBLE);
            allInfoAddress.setVisibility(View.VISIBLE);
            allInfoName.setText(MousekeTools.getTextFromResId(context,
                    "address_person_title") + addressInfo.username);
            allInfoPhone.setText(addressInfo.phone);
            allInfoAddress.setText(MousekeTools.getTextFromResId(context,
                    "address_details_title") + addressInfo.address);
        }
    }

    /**
     * Keeps the labels so onOtherButtonClick can map the clicked index back to text. The context
     * must be a FragmentActivity to get the fragment manager.
     */
    private void showActionSheet(String[] array) {
        currentShowArray = array;
        ActionSheet.createBuilder(context,
                ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("Cancel").setOtherButtonTitles(array)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    /**
     * Parallel arrays indexed like the sheet's buttons: labels for display and target values for
     * payWayCode.
     */
    String[] currentShowArray, paywayArray;
    private String currentClickItem;

    /**
     * Cancelling or dismissing the sheet leaves the row and payWayCode unchanged.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    /**
     * The row always shows the picked label, but payWayCode changes only when the row that opened
     * the sheet has the localized payment-way title. For example, on that row with options [A, B],
     * index 1 shows B and sets payWayCode to paywayArray[1].
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        String value = currentShowArray[index];
        if (currentClickItem.equals(MousekeTools.getTextFromResId(context,
                "paymodule_payway"))) {
            payWayCode = paywayArray[index];
        }
        setValue(value);
    }

    /**
     * Collects title-to-value pairs for the rows flagged save2Options, sent to BasePay as order
     * options. Empty values are included, and a later row with the same title replaces the earlier
     * pair.
     */
    private JSONObject getOptionsObj() {
        JSONObject options = new JSONObject();
        int childCount = payModuleLayout.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View payModuleItem = payModuleLayout.getChildAt(i);
                TextView name = (TextView) payModuleItem
                        .findViewById(ResourceIndexer
                                .getResourceId("R.id.pay_module_name"));
                EditText value = (EditText) payModuleItem
                        .findViewById(ResourceIndexer
                                .getResourceId("R.id.pay_module_value"));
                String nameStr = name.getText().toString().trim();
                String valueStr = value.getText().toString().trim();
                if ((Boolean) name.getTag()) {
                    try {
                        options.put(nameStr, valueStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return options;
    }

    // ------------计算价格的相关方法-------------------------------
    private void updatePostMoney() {
        // freePostMoney is always 0, so the no-postage text appears exactly when the postage total
        // is 0; otherwise the formatted amount is shown.
        if (postMoney != null) {
            double postageForShop = ShoppingPeople.shoppingPeople
                    .getTotalMoneyForPostageOfBuyShops();
            double freePostMoney = 0;
            String string;
            if (postageForShop - freePostMoney == 0) {
                string = MousekeTools.getTextFromResId(context,
                        "_no_postmoney_");
            } else {
                string = ShoppingPeople.RMB
                        + MousekeTools.getShowDouble(postageForShop);
            }
            postMoney.setText(string);
        }
    }

    /**
     * Redraws the total after the coupon, the subtotal and the postage. It ignores the wallet
     * switch, whose effect only updateYueMoney applies to the total label.
     */
    private void updateTotalMoney() {
        if (payMoney != null) {
            double total = getTotalMoney();
            payMoney.setText(ShoppingPeople.RMB
                    + MousekeTools.getShowDouble(total));
        }
        if (goodsPrice != null) {
            goodsPrice.setText(ShoppingPeople.RMB
                    + MousekeTools.getShowDouble(ShoppingPeople.shoppingPeople
                            .getPriceForBuyShops()));
        }
        updatePostMoney();
    }

    /**
     * @param b
     *            是否选择钱包付款
     */
    private void updateYueMoney(boolean b) {
        // The balance comes from locally stored user info, so after a wallet payment the label is
        // only correct once onUpdateUiView has refetched that info.
        if (yueValue != null) {
            double total = getTotalMoney();
            UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
            double yue = 0;
            if (userInfo != null) {
                yue = userInfo.getMainCredit();
            }

            // With the switch on and a balance covering the total, the label shows the remainder
            // and nothing left to pay. Example: balance 100, total 30 shows 70 and 0. A smaller
            // balance is used up: balance 20, total 30 shows 0 and 10.
            double payMoney_ = total;
            if (b) { // 使用余额支付
                if (yue >= total) {
                    yue = DoubleOperationUtil.sub(yue, total);
                    payMoney_ = 0;
                } else {
                    payMoney_ = DoubleOperationUtil.sub(total, yue);
                    yue = 0;
                }
            }

            yueValue.setText(ShoppingPeople.RMB
                    + MousekeTools.getShowDouble(yue));
            if (payMoney != null) {
                payMoney.setText(ShoppingPeople.RMB
                        + MousekeTools.getShowDouble(payMoney_));
            }
        }
    }

    /**
     * Coupon applied to this order, read from the shared choice on each resume. It is subtracted
     * in getTotalMoney and passed to BasePay by both pay paths.
     */
    private CouponItem currentCoupon;

    /**
     * Subtotal plus postage, minus the coupon value when one is chosen; for example, 80 + 10 - 5 =
     * 85.
     */
    private double getTotalMoney() {
        double price = ShoppingPeople.shoppingPeople.getPriceForBuyShops();
        double orderMoney = DoubleOperationUtil.add(price,
                ShoppingPeople.shoppingPeople
                        .getTotalMoneyForPostageOfBuyShops());
        if (currentCoupon != null) {
            orderMoney = DoubleOperationUtil.sub(orderMoney, currentCoupon.value);
        }
        return orderMoney;
    }

    // 余额支付，获取的密码输入完成。
    @Override
    public void sendInitImageMessage(String s) {
        // A password requested for wallet payment leads to the payment; after a third-party
        // payment the answer is the UnionPay plugin's. With operation_current still -1 nothing
        // happens.
        super.sendInitImageMessage(s);
        switch (operation_current) {
            case operation_walletPay :
                // Builds its own BasePay, separate from the basePay field used by the third-party
                // path.
                payByYue(s);
                break;
            case operation_otherPay :
                // The UnionPay plugin's answer to the order just placed.
                if (basePay != null)
                    basePay.onYinlianResult(s);
                break;
        }
    }

    /**
     * Compares the balance against the cart total that MakeProductOrderTask computes for
     * allBuyGoods, not against getTotalMoney. The balance depends on the app variant: sponsor
     * income plus credit for one variant, otherwise the income-based figure or the credit. For
     * example, credit 50 plus sponsor income 30 against a total of 70 is enough. Without local
     * user info it returns false.
     */
    private boolean yueIsEnough() {
        boolean enough = false;
        UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
        if (userInfo != null) {
            OrderSubmitItem orderSubmitItem = MakeProductOrderTask
                    .getOrderSubmitItem(allBuyGoods, null);
            double submitTotal = orderSubmitItem.getCart().total;
            double tMoney;
            if (CurrentApp.cAisRuide()) {
                tMoney = DoubleOperationUtil.add(
                        userInfo.getMainSponsorIncome(),
                        userInfo.getMainCredit());
            } else {
                if (BasePay.yueOfIncome()) {
                    tMoney = UserInfo_Zizhuan.getYueOfIncome();
                } else {
                    tMoney = userInfo.getMainCredit();
                }
            }
            if (tMoney >= submitTotal) {
                enough = true;
            }
        }
        return enough;
    }

    // payWayCode 为 8604 时使用用户余额支付
    private boolean useYuePay() {
        // Null, when no row had a default and nothing was picked, counts as not using the wallet.
        if (payWayCode == null) {
            return false;
        }
        return payWayCode.equals("8604");
    }

    // ---------------------------- 第三方的支付---------------------------------
    private BasePay basePay;

    /**
     * Places a third-party order. The shipping list gets one entry from the saved address when
     * there is one. In one app variant a second entry and a sysconfig object are added, and that
     * branch can stop before paying. The coupon is handed to BasePay and then cleared from the
     * shared choice. If getting an order number fails, the wait dialog appears and all prices are
     * synced again.
     */
    private void payByDiSanfang() {
        basePay = new BasePay(context, allBuyGoods);
        String comment = "";
        if (commentEdit != null) {
            comment = commentEdit.getText().toString().trim();
        }
        basePay.setComment(comment);
        List<SuyunSingleAddressInfo> singleAddressInfos = new ArrayList<SuyunSingleAddressInfo>();
        AddressInfo addressInfo = ShoppingPeople.shoppingPeople.getAddressInfoFromShared();
        if (addressInfo != null) {
            SuyunSingleAddressInfo suyun = new SuyunSingleAddressInfo();
            suyun.lastname = addressInfo.username;
            suyun.street = addressInfo.address;
            suyun.phone = addressInfo.phone;
            singleAddressInfos.add(suyun);
        }

        // 上传sysconfig 参数
        if (CurrentApp.currentAppIsLanzhuanggui()) {
            // Second shipping entry for this variant. Its street carries a warehouse tag instead
            // of a postal address.
            SuyunSingleAddressInfo suyun = new SuyunSingleAddressInfo();
            if (addressInfo != null) {
                suyun.lastname = addressInfo.username;
                suyun.phone = addressInfo.phone;
            }
            int length = allBuyGoods.size();
            // 处理仓库类型，修改数量。
            String modifiy = "0";
            // Across all goods, the last non-empty CANGKULEIXING value becomes the street, and any
            // good with P_CHANGE_QUANTITY equal to "YES" sets editable to "1". Goods with
            // warehouse values "X" then "Y" give "Y".
            for (int i = 0; i < length; i++) {
                Goods goods = allBuyGoods.get(i);
                String cangku = goods.getValueOtherAttr("CANGKULEIXING");
                if (cangku != null && !cangku.equals("")) {
                    suyun.street = cangku;
                }
                String quantity = goods.getValueOtherAttr("P_CHANGE_QUANTITY");
                if (quantity != null && quantity.equals("YES")) {
                    modifiy = "1";
                }
            }
            // With no warehouse value on any good, a fixed fallback label is used as the street.
            if (TextUtils.isEmpty(suyun.street)) {
                suyun.street = "其它配送中心";
            }
            // 处理配送中心，修改数量。
            JSONObject sysconfig = new JSONObject();
            try {
                sysconfig.put("editable", modifiy);
                sysconfig.put("logisticsTag", suyun.street);
                UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
                String groupTag = null;
                String deliveryTag = null;
                if (userInfo != null) {
                    List<String> huiyuanLevelName = userInfo
                            .getHuiyuanLevelName();
                    if (huiyuanLevelName != null) {
                        // Level names that begin with either prefix give a tag once every
                        // occurrence of that prefix text is removed and the rest is trimmed; the
                        // prefix followed by " A" gives "A". When several names match, the last
                        // one wins.
                        for (String hName : huiyuanLevelName) {
                            if (hName.startsWith("订单")) {
                                groupTag = hName.replaceAll("订单", "").trim();
                            }
                            if (hName.startsWith("配送")) {
                                deliveryTag = hName.replaceAll("配送", "").trim();
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(groupTag)) {
                    sysconfig.put("groupTag", groupTag);
                }
                // deliveryTagEmpty becomes true only when a delivery tag was found and added.
                boolean deliveryTagEmpty = false;
                if (!TextUtils.isEmpty(deliveryTag)) {
                    deliveryTagEmpty = true;
                    sysconfig.put("deliveryTag", deliveryTag);
                }
                // 备注，其它信息。
                if (!TextUtils.isEmpty(comment) && comment.length() > 0) {
                    sysconfig.put("orderNoteTag", "1");
                } else {
                    sysconfig.put("orderNoteTag", "0");
                }
                // Without a delivery tag, and with a sysconfigControl configured, a call dialog is
                // shown and the method returns before paying. On that path the shared coupon
                // choice is not cleared.
                if (!deliveryTagEmpty && ZZT.specialDataDict != null) {
                    SysconfigControl control = ZZT.specialDataDict.sysconfigControl;
                    if (control != null) {
                        AyDialog.showCallPhoneDialog(context, control.alertMessage, "拨打",
                                control.serviceCellphone);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Added after the saved-address entry, so the list holds zero, one or two entries.
            singleAddressInfos.add(suyun);
            basePay.setSysconfig(sysconfig);
        }

        // Passes the wallet switch state, so a third-party order can also take part of the amount
        // from the wallet.
        basePay.setPartDebitWallet(payWay_yue);
        basePay.setShippingAddress(singleAddressInfos);
        basePay.setOptions(getOptionsObj());
        basePay.setYouhuiquan(currentCoupon);
        UserInfoCouponListModule.chooseCoupon = null;
        basePay.pay(payWayCode, false, new BuyProductListener() {
            @Override
            public void onSuccess(double v, String txtNum) {
            }

            @Override
            public void onPayFailed() {
            }

            // A failure to get an order number is treated as a price check failure. The wait
            // dialog stays up while syncAllProducts(lastTime) runs, and mHandler dismisses it if
            // the total changes.
            @Override
            public void onGetOrderNumberFailed(String error) {
                whilePriceChange.showOnlyOk(validationFails);
                syncAllProducts(lastTime);
            }

            @Override
            public void onUpdateUiView() {

            }
        });
    }

    // ------------------------------ 是否是用余额支付--------------------------------
    // 点击 使用余额支付---->弹出输入资金密码的界面 ------>确定密码---》发起余额支付
    private void payByYue(String s) {
        // Wallet payment with the entered password. It differs from the third-party path in
        // several ways: the default shipping address is used instead of the saved-address list,
        // the whole amount is debited from the wallet, the instance is not stored in basePay, and
        // the shared coupon choice is not cleared here.
        BasePay basePay = new BasePay(context, allBuyGoods);
        basePay.setDefaultShippingAddress();
        basePay.setDebitWallet(true);
        basePay.setPassWordOfPay(s);
        String comment = "";
        if (commentEdit != null) {
            comment = commentEdit.getText().toString().trim();
        }
        basePay.setComment(comment);
        basePay.setOptions(getOptionsObj());
        basePay.setYouhuiquan(currentCoupon);
        basePay.pay(payWayCode, false, new BuyProductListener() {
            @Override
            public void onSuccess(double v, String txtNum) {
            }

            @Override
            public void onGetOrderNumberFailed(String error) {
                // Only two error codes produce a toast, one for a wrong password and one for a low
                // balance; any other error is silent.
                int code = AyResponseTool.getErrorCode(error);
                switch (code) {
                    case 80018 :
                        MousekeTools.showToast("密码错误", context);
                        break;
                    case 80038 :
                        MousekeTools.showToast("余额不足,请选择其它支付方式", context);
                        break;
                }
            }

            @Override
            public void onUpdateUiView() {
                // After the payment updates, user info is fetched again, and the balance label is
                // redrawn with the current switch state.
                DalratorLoginAdapter.getUserInfoInfo(context, new GetUserInfoInterface() {
                    @Override
                    public void afterGetUserInfo(String results) {
                        updateYueMoney(payWay_yue);
                    }
                });
            }

            @Override
            public void onPayFailed() {
            }
        });
    }

    /**
     * Filled by initPayModuleLayout, index-aligned with the children of payModuleLayout.
     */
    private List<PayModuleItem> payModuleItems = new ArrayList<PayModuleItem>();

    /**
     * Set by the last "input" row. When there is none, both pay paths send an empty comment.
     */
    EditText commentEdit;

    /**
     * Balance label of the "switch" row. Without such a row it stays null, and updateYueMoney does
     * nothing.
     */
    EditText yueValue;

    // 声明listener
    CompoundButton.OnCheckedChangeListener compoundBtnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Stores the switch state for the partial wallet debit in payByDiSanfang and for the
            // balance label redraw below.
            payWay_yue = isChecked;
            if (isChecked) {
                payMoneyTitle
                        .setText(MousekeTools.getTextFromResId(context, "paymodule_heji_money"));
            } else {
                payMoneyTitle
                        .setText(MousekeTools.getTextFromResId(context, "paymodule_heji_money"));
            }
            updateYueMoney(payWay_yue);
        }
    };

    /**
     * Values for operation_current, set by the submit click to tell sendInitImageMessage which
     * path is waiting for a result.
     */
    private static final int operation_walletPay = 1;
    private static final int operation_otherPay = 2;

    /**
     * Starts at -1 so that a result arriving before any submit matches neither case.
     */
    private int operation_current = -1;

    /**
     * Replaced in initListViewData by the cart's buy list. An empty list blocks submit, and on
     * resume it closes the screen.
     */
    private List<Goods> allBuyGoods = new ArrayList<Goods>();

}
