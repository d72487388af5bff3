/*
 * Shows a purchase screen for a single route product, with the seller's profile, the departure
 * time, start and end points, the unit price, an Alipay payment row and two submit buttons, one to
 * pay now and one to pay later. setAndStart reads a mode flag from the module's JSON object. In
 * passenger mode it first refetches the product from the server and then builds the layout;
 * otherwise it builds the layout straight away. Layout building runs in a fixed order: the init
 * methods look up views, then setViewValue styles and fills them from the static currentProduct.
 * pay turns the product and seat count into a one-item order and posts it to the pay-now or
 * pay-later URL. On success it either shows the pay callback module or launches Alipay through
 * Fiap.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.wuliushijie.lable.WLSJ_UserAssetFragment;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SanjinxingPayProductOfDriverModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

    /**
     * Key under which the module's JSON object may carry the passenger-mode boolean read by
     * setAndStart.
     */
    public static final String payProductOfChengke_Key = "payProductOfChengke";
    /**
     * Static, so it is shared across instances; it must already hold a product before setAndStart
     * runs, because getMerchantsData reads its id and every value setter reads its fields.
     */
    public static MerchantsProduct currentProduct;
    private TextView numTitle;
    private EditText num;
    private AyButton submit;
    private AyButton submitDelay;
    private TextView payName;
    private TextView payDesc;
    private ImageView payIcon;
    private LinearLayout mainLayout;
    private LinearLayout numMainLayout;
    private ImageView rightIcon;
    private LinearLayout.LayoutParams payP;
    private LinearLayout.LayoutParams rightP;
    private SpotliveImageView userIcon;
    private LinearLayout.LayoutParams iconP;
    private LinearLayout.LayoutParams phoneIconP;
    private TextView userName;
    private TextView carNumber;
    private RatingBar ratingBar;
    private SpotliveImageView phoneIcon;
    private TextView price;
    private TextView startTime;
    private TextView start;
    private TextView end;
    /**
     * 是否为乘客下单
     */
    private boolean payProductOfChengke = false;

    /**
     * Views of the passenger summary block; they are looked up only in passenger mode, so they
     * stay null otherwise.
     */
    LinearLayout chengkeInfoLayout;
    TextView danjiaTitle,renshuTitle,totalPriceTitle;
    TextView danjia,renshu,totalPrice;

    private TextView totalMoneyTitle;
    private TextView totalMoney;

    /**
     * Seven seat-count options shown in the action sheet; the index of the tapped button maps
     * straight into this array.
     */
    private String[] personCount = { "1", "2", "3", "4", "5", "6", "7" };
    /**
     * Holds the order number from the most recent successful submit; it is reset before each
     * parse.
     */
    private String orderNumber;

    /**
     * Precomputes icon sizes from the screen width. At a width of 1080 the pay icon is 135x135,
     * the arrow is 67x67, the user icon is 216x216 and the phone icon is 120x120.
     */
    public SanjinxingPayProductOfDriverModule(Context context) {
        super(context);
        int w = SpotliveTabBarRootActivity.getScreenWidth() / 8;
        payP = new LinearLayout.LayoutParams(w, w);
        rightP = new LinearLayout.LayoutParams(w / 2, w / 2);
        int w1 = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        int w2 = SpotliveTabBarRootActivity.getScreenWidth() / 9;
        iconP = new LinearLayout.LayoutParams(w1, w1);
        phoneIconP = new LinearLayout.LayoutParams(w2, w2);
    }

    /**
     * Entry point; it chooses between building the layout now and fetching fresh product data
     * first.
     */
    public void setAndStart(AyTransaction aTransaction) {
        JSONObject object = (JSONObject) getObject();
        try {
            // A missing key, or any exception while reading it, leaves the flag false, so the
            // screen falls back to the plain buyer mode.
            if (object.has(payProductOfChengke_Key)) {
                payProductOfChengke = object.getBoolean(payProductOfChengke_Key);
            }
        } catch (Exception e) {
        }
        // Passenger mode builds its layout only after getMerchantsData's success callback has
        // replaced currentProduct.
        if (payProductOfChengke) {
            getMerchantsData();
        } else {
            initMainLayout();
        }

    }

    /**
     * Must run after every init method, because each setter dereferences view fields that the
     * matching init assigns.
     */
    private void setViewValue() {
        setPersonCountUiValue();
        setAlipayValue();
        setSubmitValue();
        setUserUiValue();
        setGoodsInfoValue();
    }

    /**
     * Inflates the screen, attaches it to the inherited sliding container, switches between the
     * passenger and buyer sections, then wires and fills all views.
     */
    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.sanjinxing_by_goods_driver"), null);
        showSlidelayout();
        // showSlidelayout is called first so that hasSlideCurrentLayout is ready to receive the
        // inflated view.
        hasSlideCurrentLayout.addView(mainLayout, params);
        numMainLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_buy_driver_num_mainlayout"));

        // Passenger mode hides the seat selector, because the count comes from the product's
        // inventory; buyer mode shows the selector and hides the passenger summary.
        if (payProductOfChengke) {
            numMainLayout.setVisibility(View.GONE);
            initOnlyShowOnChengke(true);
        } else {
            numMainLayout.setVisibility(View.VISIBLE);
            initOnlyShowOnChengke(false);
        }
        initPersonCountUi();
        initSubmitUi();
        initAlipayUi();
        initUserUi();
        initGoodsInfo();

        // Fills values only after all lookups are done.
        setViewValue();
    }

    /**
     * Recomputes the total shown under the seat selector from the field text and the product's
     * sell price.
     */
    private void updateTotalMoney() {
        String string = num.getText().toString();
        string = MousekeTools.getNumFromString(string);

        // Defaults to 1 when the extracted text cannot be parsed. With text "3人" and a sell price
        // of 25, the total is whatever DoubleOperationUtil.mul returns for 25 and 3, prefixed with
        // ShoppingPeople.RMB.
        int i = 1;
        try {
            i = Integer.parseInt(string);
        } catch (Exception e) {
        }

        // Without a product, the total text is left unchanged.
        if (currentProduct != null) {
            double d2 = DoubleOperationUtil.mul(currentProduct.getSellPrice(), i);
            totalMoney.setText(ShoppingPeople.RMB + d2);
        }
    }

    private void initUserUi() {
        userIcon = (SpotliveImageView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_user_icon"));
        phoneIcon = (SpotliveImageView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_user_right_icon"));
        userName = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_user_name"));
        carNumber = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_user_carnum"));
        ratingBar = (RatingBar) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_user_rating_bar"));
    }

    /**
     * Sizes, colours and text sizes are applied before the null check, so the profile row is
     * styled even when no product is loaded.
     */
    private void setUserUiValue() {
        userIcon.setLayoutParams(iconP);
        phoneIcon.setLayoutParams(phoneIconP);

        userName.setTextColor(ThemeColors.subTextColor);
        carNumber.setTextColor(ThemeColors.subTextColor);

        userName.setTextSize(currentTxtSize);
        carNumber.setTextSize(currentTxtSize - 1);

        // The steps below read the product's author, so they are skipped when there is no product.
        if (currentProduct == null) {
            return;
        }
        final UserInfo author = currentProduct.getCloudAuthor();
        UserInfo.showPersonImg(author, userIcon);
        phoneIcon.setImageResource(ResourceIndexer.getResourceId("R.drawable.wuliushijie_phone"));

        // The rating is set to a fixed 5 stars, whatever user data is present.
        ratingBar.setRating(5);
        userName.setText(author.getShowName(false));
        carNumber.setText(author.getCarType());

        // Tapping the phone icon opens a call dialog for the author's phone number;
        // AvoidDoubleClick.clickAble gates repeated taps.
        phoneIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    AyDialog.showCallPhoneDialog(context, author.getPhone());
            }
        });

    }

    private void initGoodsInfo() {
        startTime = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_product_base_start_time"));
        start = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_product_base_start"));
        end = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_product_base_end"));
        price = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_product_base_price"));
    }

    /**
     * Styles the route rows, adds the start and end location icons, and then fills the text from
     * the product's attributes.
     */
    private void setGoodsInfoValue() {
        price.setTextSize(currentTxtSize);
        start.setTextSize(currentTxtSize - 1);
        end.setTextSize(currentTxtSize - 1);
        startTime.setTextSize(currentTxtSize);

        start.setTextColor(ThemeColors.subTextColor);
        end.setTextColor(ThemeColors.subTextColor);
        startTime.setTextColor(ThemeColors.subTextColor);
        price.setTextColor(ThemeColors.highlightColor);

        // The icon size is one thirtieth of the screen width, for example 36 px at a width of
        // 1080.
        int iconSizeResoure = SpotliveTabBarRootActivity.getScreenWidth() / 30;
        Drawable drawableStart = MousekeTools.setDrawableSize(context, ResourceIndexer.getResourceId("R.drawable.sjx_location_start"), iconSizeResoure);
        Drawable drawableEnd = MousekeTools.setDrawableSize(context, ResourceIndexer.getResourceId("R.drawable.sjx_location_end"), iconSizeResoure);
        start.setCompoundDrawables(drawableStart, null, null, null);
        end.setCompoundDrawables(drawableEnd, null, null, null);
        // The route and price text needs a product; the icons above are set either way.
        if (currentProduct == null) {
            return;
        }
        // The departure time, start name and end name all come from SanjinxingTools attribute
        // lookups keyed by these strings.
        startTime.setText("出发：" + SanjinxingTools.getSanjinxingAttrValue(currentProduct, "TIME"));

        String startPointName = SanjinxingTools.getSanjinxingAttrValue(currentProduct, "STARTPOINTNAME");
        String endPointName = SanjinxingTools.getSanjinxingAttrValue(currentProduct, "ENDPOINTNAME");
        start.setText(startPointName);
        end.setText(endPointName);

        price.setText(ShoppingPeople.RMB + currentProduct.getSellPrice());

    }

    private void initSubmitUi() {
        submit = (AyButton) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_buy_driver_submit"));
        submitDelay = (AyButton) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_buy_driver_submit_delay"));

    }

    /**
     * Both buttons share styling and flow and differ only in the isAtOnce flag passed to pay,
     * which selects the request URL and the post-submit path.
     */
    private void setSubmitValue() {
        submit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.btnTitleColor, ThemeColors.btnLayoutColor, ThemeColors.buttonBorderColor);
        submit.setText("立即支付");
        submit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // When the login check returns true, the click ends here and no order is
                    // submitted.
                    if (LoginUiActivity.needLoginFromLoginActivity(context)) {
                        return;
                    }
                    // Uses the static currentProduct; pay ignores the click when it is null.
                    pay(currentProduct, getPersonNum(), true);
                }
            }
        });

        submitDelay.setSpecialBtnByTitleLayoutColor(context, ThemeColors.btnTitleColor, ThemeColors.btnLayoutColor, ThemeColors.buttonBorderColor);
        submitDelay.setText("下车再付");
        submitDelay.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    if (LoginUiActivity.needLoginFromLoginActivity(context)) {
                        return;
                    }
                    pay(currentProduct, getPersonNum(), false);
                }
            }
        });
    }

    /**
     * Parses the seat count from the field text and falls back to 1 on any parse failure, the same
     * as updateTotalMoney.
     */
    private int getPersonNum() {
        // Reads the EditText field; the local int that shadows it is declared only after this
        // read.
        String string = num.getText().toString();
        int num = 1;
        string = MousekeTools.getNumFromString(string);
        try {
            num = Integer.parseInt(string);
        } catch (Exception e) {
        }
        return num;
    }

    /**
     * Looks up the seat-count and order-total views; setPersonCountUiValue needs these fields
     * assigned.
     */
    private void initPersonCountUi() {
        numTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_buy_driver_num_title"));
        num = (EditText) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_buy_driver_num"));
        // The field cannot take keyboard focus, so the count can only change through the action
        // sheet opened on click.
        num.setFocusable(false);

        totalMoneyTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_buy_driver_total_title"));
        totalMoney = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_buy_driver_total"));
    }

    /**
     * Sets labels and styling for the seat selector and the total, and shows one seat by default.
     */
    private void setPersonCountUiValue() {
        numTitle.setText("乘车人数");
        num.setHint("请输入");
        // Starts at the first option, giving "1人".
        num.setText(personCount[0] + "人");
        // Called right after the default text is set, so the total shows the price for one seat
        // from the start.
        updateTotalMoney();

        numTitle.setTextColor(ThemeColors.titleTextColor);
        num.setTextColor(ThemeColors.titleTextColor);

        numTitle.setTextSize(currentTxtSize);
        num.setTextSize(currentTxtSize);
        num.setBackgroundDrawable(ShapeTool.getNormalBtnShape(context, ThemeColors.inputBackgroundColor, ThemeColors.buttonBorderColor));
        // A tap opens the seven-option sheet; onOtherButtonClick then writes the choice back and
        // recomputes the total.
        num.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    showActionSheet(personCount);
                }
            }
        });

        totalMoneyTitle.setText("订单总额");
        totalMoneyTitle.setTextColor(ThemeColors.titleTextColor);
        totalMoney.setTextColor(ThemeColors.highlightColor);

        totalMoneyTitle.setTextSize(currentTxtSize);
        totalMoney.setTextSize(currentTxtSize);
    }

    private void initAlipayUi() {
        payName = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_as_payway_name"));
        payDesc = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_as_payway_desc"));
        payIcon = (ImageView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_as_payway_img"));
        rightIcon = (ImageView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_as_payway_right"));
        payIcon.setImageResource(ResourceIndexer.getResourceId("R.drawable.top_up_alipay"));
        rightIcon.setImageResource(ResourceIndexer.getResourceId("R.drawable.as_a_member_right"));
    }

    /**
     * Only applies sizes, labels and colours; the icons themselves were set in initAlipayUi.
     */
    private void setAlipayValue() {
        payIcon.setLayoutParams(payP);
        rightIcon.setLayoutParams(rightP);
        payName.setText("支付宝");
        payDesc.setText("推荐安装支付宝钱包客户端得用户使用");
        payName.setTextSize(currentTxtSize);
        payDesc.setTextSize(currentTxtSize - 1);
        payDesc.setTextColor(ThemeColors.subTextColor);
    }

    /**
     * The hide branch only looks up the container; the child views are looked up and filled only
     * when the block is shown.
     */
    private void initOnlyShowOnChengke(boolean isShow) {
        chengkeInfoLayout = (LinearLayout) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_buy_driver_chengkeinfo"));
        // In buyer mode the passenger summary is removed from the layout.
        if (!isShow) {
            chengkeInfoLayout.setVisibility(View.GONE);
        } else {
            danjiaTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_buy_driver_every_price_title"));
            danjia = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_buy_driver_every_price"));
            renshuTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_buy_driver_renshu_title"));
            renshu = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_buy_driver_renshu"));
            totalPriceTitle = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_buy_driver_total_price_title"));
            totalPrice = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.sjx_buy_driver_total_price"));

            danjiaTitle.setTextSize(currentTxtSize - 1);
            danjia.setTextSize(currentTxtSize - 1);
            renshuTitle.setTextSize(currentTxtSize - 1);
            renshu.setTextSize(currentTxtSize - 1);
            totalPriceTitle.setTextSize(currentTxtSize - 1);
            totalPrice.setTextSize(currentTxtSize - 1);

            totalPrice.setTextColor(ThemeColors.highlightColor);
            setChengkeInfoValue();

        }
    }

    /**
     * Fills the passenger summary: unit price, seat count from the product's default inventory
     * quantity, and their product as the total.
     */
    private void setChengkeInfoValue() {
        danjiaTitle.setText("单人价格：");
        renshuTitle.setText("乘车人数：");
        totalPriceTitle.setText("订单总额：");

        // These fields are read with no null check, so currentProduct and its inventory must be
        // present in passenger mode.
        double dan = currentProduct.getSellPrice();
        int reshu = currentProduct.getInventory().getDefaultInventory().quantity;

        danjia.setText(ShoppingPeople.RMB + currentProduct.getSellPrice());
        renshu.setText(currentProduct.getInventory().getDefaultInventory().quantity + "人");
        // Plain double multiplication; a unit price of 30.0 and 2 seats give 60.0 after the RMB
        // prefix.
        totalPrice.setText(ShoppingPeople.RMB + String.valueOf(dan * reshu));

    }

    /**
     * 支付
     */
    private void pay(MerchantsProduct merchantsProduct, int num, final boolean isAtOnce) {
        // When there is no product, nothing is submitted and no feedback is shown.
        if (merchantsProduct != null) {
            // In passenger mode the seat count passed in is replaced by the inventory quantity,
            // the same number shown in the passenger summary.
            if (payProductOfChengke) {
                // 帮乘客下单
                num = merchantsProduct.getInventory().getDefaultInventory().quantity;
            }
            int goodsCount = num;
            // Builds a single Goods from the product and sets its quantity, so the order always
            // holds exactly one line item.
            Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(merchantsProduct, null);
            goods.setGoodsNum(goodsCount);

            List<Goods> goodss = new ArrayList<Goods>();
            goodss.add(goods);
            // The order item combines that one-element list with the address list derived from the
            // product.
            OrderSubmitItem orderSubmitItem = MakeProductOrderTask.getOrderSubmitItem(goodss, SanjinxingTools.getAddressListByProduct(merchantsProduct));
            // Attaches the departure-time option built by makeSubmitOptionsJson.
            orderSubmitItem.setOptions(makeSubmitOptionsJson());
            SuyunSubmitTask suyunSubmitTask = new SuyunSubmitTask(context, orderSubmitItem);
            // Only the request URL depends on isAtOnce; the order body is identical for both
            // buttons.
            if (isAtOnce) {
                // 直接付款
                suyunSubmitTask.setRequestUrl(AppConfig.submitOrderPayNowUrl);
            } else {
                // 下车付款
                suyunSubmitTask.setRequestUrl(AppConfig.submitOrderPayLaterUrl);
            }
            // The callback branches on isAtOnce again to choose what happens after the server
            // accepts the order.
            suyunSubmitTask.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {

                public void onSuccess(String result, double price) {
                    // The order-list flag is set before parsing, so it is raised even if the
                    // response lacks an order number.
                    SuyunOrderListModule.Just_submit_an_order = true;
                    try {
                        JSONObject jo = new JSONObject(result);
                        // Reset first, so a number from an earlier submit is never reused when
                        // this response has none.
                        orderNumber = null;
                        if (jo.has("orderNumber")) {
                            orderNumber = jo.getString("orderNumber");
                        }
                        // A missing or empty order number ends the callback here, with no dialog
                        // and no navigation.
                        if (orderNumber != null && !orderNumber.equals("")) {
                            String name = currentProduct.getName();
                            // Pay later shows the pay callback module with the server-returned
                            // price and then closes this screen.
                            if (!isAtOnce) {// 下车付款
                                ShoppingPeople.shoppingPeople.showPayCallBackModule(1, price, orderNumber);
                                SuyunOrderListModule.Just_submit_an_order = true;
                                AppNavigator.closeCurrentUi();
                            } else {// 立即付款
                                // Requires the context to be an Activity, because Fiap is
                                // constructed with the cast value.
                                Fiap fiap = new Fiap((Activity) context, orderNumber, name, true);
                                fiap.setAlipayListener(new Fiap.AlipayListener() {

                                    public void onSuccess() {
                                        AyDialog.showSimpleMsgOnlyOk(context, "支付成功", "下车时请在订单详情点击确认完成结束订单！", new AyDialog.AyDialogListener() {

                                            public void afterClick() {
                                                SuyunOrderListModule.Just_submit_an_order = true;
                                                // Only the success path also sets the asset-list
                                                // refresh flag; all three outcomes close the screen
                                                // after the dialog.
                                                WLSJ_UserAssetFragment.refreshBids = true;
                                                AppNavigator.closeCurrentUi();
                                            }
                                        });
                                    }

                                    public void onFailed() {
                                        AyDialog.showSimpleMsgOnlyOk(context, "支付失败,您可以到订单列表继续支付", new AyDialog.AyDialogListener() {

                                            public void afterClick() {
                                                AppNavigator.closeCurrentUi();
                                            }
                                        });
                                    }

                                    public void onCancel() {
                                        AyDialog.showSimpleMsgOnlyOk(context, "支付已取消,您可以到订单列表继续支付", new AyDialog.AyDialogListener() {

                                            public void afterClick() {
                                                AppNavigator.closeCurrentUi();
                                            }
                                        });
                                    }
                                });
                                // Starts the Alipay flow for the price returned by the server, not
                                // the locally computed total.
                                fiap.android_pay(price);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // A server failure only shows a toast, and the screen stays open so the user can
                // try again.
                public void onFailed(String result) {
                    Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
                }
            });
            // The task runs under this module's taskTag.
            suyunSubmitTask.executeFirst(taskTag);
        }
    }

    /**
     * Builds the options object with one entry holding the departure-time attribute; if putting it
     * fails, the object is returned without that entry.
     */
    private JSONObject makeSubmitOptionsJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("用车时间", SanjinxingTools.getSanjinxingAttrValue(currentProduct, "TIME"));
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * The context must be a FragmentActivity, since the sheet needs its support fragment manager;
     * this module receives the button callbacks.
     */
    private void showActionSheet(String[] strs) {
        ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles(strs).setCancelableOnTouchOutside(true).setListener(this)
                .show();
    }

    /**
     * Nothing is done on dismiss or cancel, so the seat count keeps its previous value.
     */
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * Writes the tapped option plus the person suffix into the field, for example index 2 gives
     * "3人", then refreshes the total.
     */
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        num.setText(personCount[index] + "人");
        updateTotalMoney();
    }

    /**
     * Passenger-mode refresh: asks the server for the product with the current id, then builds the
     * screen from the first product in the response's options.
     */
    private void getMerchantsData() {
        // The id comes from the static currentProduct set before this module starts.
        MerchantsTask merchantsTask = new MerchantsTask(context, currentProduct.getId() + "", 7, null, -1);
        merchantsTask.hideDialog(false);
        merchantsTask.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

            public void onSuccess(String json) {
                String optionsJsonStr = "";
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has("options"))
                        optionsJsonStr = jsonObject.getString("options");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                List<MerchantsProduct> merchantsProducts = MerchantsProduct.getMerchantsProductsFromStr(optionsJsonStr);
                // If the list is null or empty, the existing currentProduct is kept.
                if (merchantsProducts != null && merchantsProducts.size() > 0) {
                    currentProduct = merchantsProducts.get(0);
                }
                // Runs after every successful response, whether or not a product was parsed.
                initMainLayout();
            }

            public void onStart() {
            }

            // No layout is built when the request fails, so the screen stays empty.
            public void onFailed() {
            }
        });
        merchantsTask.executeFirst(taskTag);
    }
}
