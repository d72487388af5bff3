/*
 * Shows an appointment form for name, phone and plate number, then submits a one-item order for a
 * product taken from the transaction's item and starts payment with the order number the server
 * returns. setAndStart requires login and builds the form. updateList fills item and product, and
 * spotliveOnResume calls syncData while item is still null. Both buttons read product, so they do
 * nothing until a product has been parsed. The first button validates the fields and sends an
 * OrderSubmitItem through SuyunSubmitTask. The second hands the product to
 * QuanminAppointmentNewModule through a static field and opens another screen.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanminAppointmentModule extends SpotliveModule {
    private LinearLayout mainLayout;
    private LinearLayout carNumberLayout;
    private LinearLayout nameLayout;
    private LinearLayout phoneLayout;
    
    private TextView carNumberTxt;
    private TextView nameTxt;
    private TextView phoneTxt;
    
    private EditText carNumberEdit;
    private EditText nameEdit;
    private EditText phoneEdit;
    
    private AyButton submit;
    private AyButton submitNewCar;
    
    /**
     * First product parsed from the item's options. It stays null when the options parse to
     * nothing, which makes both buttons do nothing.
     */
    private MerchantsProduct product;
    
    /**
     * Order number from the latest submit response. Each response resets it to null before reading
     * it.
     */
    private String orderNumber;
    
    public QuanminAppointmentModule(Context context) {
        super(context);
    }
    
    @Override
    public void setAndStart(AyTransaction transaction) {
        // Set before the base setAndStart runs, so the flag is already in place when the base
        // method executes.
        mustLogin = true;
        super.setAndStart(transaction);
        // initMainLayout adds into currentLayout with params, which are base-class fields, so it
        // runs after the base start.
        initMainLayout();
    }
    
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // Reloads only when logged in and no item has been loaded yet, so coming back to the
        // screen after a load does not fetch again.
        if (DalratorLoginAdapter.hasLogin()) {
            if (item == null) {
                syncData();
            }
        }
    }
    
    @Override
    public void updateList() {
        super.updateList();
        hideNodataLayout();
        
        // A null item skips initProduct and leaves product as it was.
        item = MousekeTools.getItemWithTransaction(transaction);
        if (null != item) {
            initProduct(item);
        }
    }
    
    /**
     * Parses the options string into products and keeps the first one. A null or empty list, or
     * any exception, returns without touching product, so an earlier product stays.
     */
    private void initProduct(Item item) {
        String options = item.getOptions();
        try {
            List<MerchantsProduct> merchantsProductsFromStr = MerchantsProduct
                    .getMerchantsProductsFromStr(options);
            if ((null == merchantsProductsFromStr) || (merchantsProductsFromStr.size() <= 0)) {
                return;
            }
            product = merchantsProductsFromStr.get(0);
        } catch (Exception e) {
        
        }
    }
    
    private void initMainLayout() {
        // The layout resource is looked up by name through ResourceIndexer rather than through a
        // generated R field.
        mainLayout = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.quanmin_appointment"),
                null);
        currentLayout.addView(mainLayout, params);
        
        nameLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.quanmin_appoint_namelayout"));
        phoneLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.quanmin_appoint_phonelayout"));
        carNumberLayout = (LinearLayout) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.quanmin_appoint_carnumberlayout"));
        
        nameTxt = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.quanmin_appoint_name"));
        phoneTxt = (TextView) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.quanmin_appoint_phone"));
        carNumberTxt = (TextView) findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.quanmin_appoint_carnumber"));
        
        nameEdit = (EditText) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.quanmin_appoint_name_value"));
        phoneEdit = (EditText) findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.quanmin_appoint_phone_value"));
        carNumberEdit = (EditText) findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.quanmin_appoint_carnumber_value"));
        
        submit = (AyButton) findViewById(mainLayout, ResourceIndexer.getResourceId("R.id.quanmin_appoint_submit_soon"));
        submitNewCar = (AyButton) findViewById(mainLayout, ResourceIndexer
                .getResourceId("R.id.quanmin_appoint_submit_newcar"));
        
        // A single shape object is set as the background of all three rows.
        GradientDrawable shape = ShapeTool.getNormalBtnShape(context, ThemeColors.themeColor,
                ThemeColors.backgroundColor);
        nameLayout.setBackground(shape);
        phoneLayout.setBackground(shape);
        carNumberLayout.setBackground(shape);
        // 10 dp converted to pixels and used as equal padding on every side of each row.
        int dip2px = DensityUtil.dip2px(context, 10);
        nameLayout.setPadding(dip2px, dip2px, dip2px, dip2px);
        phoneLayout.setPadding(dip2px, dip2px, dip2px, dip2px);
        carNumberLayout.setPadding(dip2px, dip2px, dip2px, dip2px);
        
        List<TextView> txtList = new ArrayList<TextView>();
        txtList.add(nameTxt);
        txtList.add(phoneTxt);
        txtList.add(carNumberTxt);
        MousekeTools.setTextViewsSizeAndColor(txtList, ThemeColors.textColor, currentTxtSize);
        
        List<EditText> editList = new ArrayList<EditText>();
        editList.add(nameEdit);
        editList.add(phoneEdit);
        editList.add(carNumberEdit);
        MousekeTools.setEditTextsSizeAndColor(editList, ThemeColors.textColor, currentTxtSize);
        
        submit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.themeColor, ThemeColors.highlightColor,
                ThemeColors.backgroundColor);
        submitNewCar.setSpecialBtn(context, ThemeColors.backgroundColor, ThemeColors.themeColor,
                ThemeColors.highlightColor, ThemeColors.themeColor, 8, 5);
        
        // The plate label gets its text here, before updateUiViewValue sets the other labels,
        // because its measured width sizes every label. measure(0, 0) uses unspecified specs, so
        // the result is the text's natural width.
        carNumberTxt.setText("车牌号:");
        carNumberTxt.measure(0, 0);
        
        // All labels get the width of the longest one so the inputs line up
        int padding = SpotliveTabBarRootActivity.getScreenWidth() / 80;
        // Example: on a screen 1080 px wide, padding is 1080 / 80 = 13 (integer division). Each
        // label is then the plate label's width plus 13 px, with a 13 px right margin before its
        // input.
        int width = carNumberTxt.getMeasuredWidth() + padding;
        // This one LayoutParams instance is shared by all three labels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, padding, 0);
        for (TextView textView : txtList) {
            textView.setLayoutParams(layoutParams);
        }
        updateUiViewValue();
        setViewClick();
    }
    
    private void updateUiViewValue() {
        nameTxt.setText("姓名:");
        phoneTxt.setText("电话:");
        submit.setText("立即预约");
        submitNewCar.setText("新车未上牌?");
        
        nameEdit.setHint("请输入");
        phoneEdit.setHint("请输入");
        carNumberEdit.setHint("请输入");
    }
    
    private void setViewClick() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AvoidDoubleClick throttles repeated taps. Validation must pass before any order
                // is sent.
                if (AvoidDoubleClick.clickAble()) {
                    if (checkInfo()) {
                        appointment();
                    }
                }
            }
        });
        
        submitNewCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // Without a parsed product there is nothing to hand over, so the tap is
                    // ignored.
                    if (null == product) {
                        return;
                    }
                    // The product travels through a static field, so it must be assigned before
                    // displayNextUi opens the next screen.
                    QuanminAppointmentNewModule.productInstance = product;
                    MousekeTools.displayNextUi(null, null, 10125, "", null, SpotLiveEngine.userInfo, context);
                }
            }
        });
    }
    
    /**
     * Checks name, then phone, then plate. The first one that is empty after trimming shows a
     * dialog and returns false, so each tap shows at most one message. When all three are filled,
     * the result comes from MousekeTools.checkCarNumber.
     */
    private boolean checkInfo() {
        boolean pass = false;
        
        String name = nameEdit.getText().toString().trim();
        if (null == name || "".equals(name)) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入姓名");
            return pass;
        }
        
        String phone = phoneEdit.getText().toString().trim();
        if (null == phone || "".equals(phone)) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入电话");
            return pass;
        }
        
        String carNumber = carNumberEdit.getText().toString().trim();
        if (null == carNumber || "".equals(carNumber)) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入车牌号");
            return pass;
        }
        
        pass = MousekeTools.checkCarNumber(context, carNumber);
        
        return pass;
    }
    
    /**
     * Builds an order with one goods entry from product, quantity 1, attaches the form values as
     * options and posts it to AppConfig.submitOrderUrl. Everything after that happens in the
     * listener when the task reports back.
     */
    private void appointment() {
        if (null == product) {
            return;
        }
        List<Goods> goodsList = new ArrayList<Goods>();
        // A new Goods is built from product on every submit, so changes to the form between taps
        // are picked up.
        Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(product, null);
        goods.setGoodsNum(1);
        goodsList.add(goods);
        
        OrderSubmitItem orderSubmitItem = MakeProductOrderTask.getOrderSubmitItem(goodsList, null);
        orderSubmitItem.setOptions(makeSubmitOptionsJson());
        SuyunSubmitTask task = new SuyunSubmitTask(context, orderSubmitItem);
        task.setRequestUrl(AppConfig.submitOrderUrl);
        task.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {
            @Override
            public void onSuccess(String resultsrt, double money) {
                
                JSONObject jobj;
                try {
                    jobj = new JSONObject(resultsrt);
                    // A response without this key leaves the field empty.
                    orderNumber = null;
                    // Example: {"orderNumber":"A1"} shows the success dialog and starts payment
                    // for A1. {} or {"orderNumber":""} leaves no usable number, so neither happens
                    // and the user sees nothing.
                    if (jobj.has("orderNumber")) {
                        orderNumber = jobj.getString("orderNumber");
                    }
                    if (orderNumber != null && !orderNumber.equals("")) {
                        AyDialog.showSimpleMsgOnlyOk(context, "预约成功", new AyDialog.AyDialogListener() {
                            @Override
                            public void afterClick() {
                            }
                        });
                        // product is read again inside the callback, so it must still be set when
                        // the response arrives.
                        String name = product.getName();
                        
                        // context is cast to Activity, so this module must be created with an
                        // Activity as its context. The payment is created for the returned order
                        // and labelled with the product name.
                        Fiap falp = new Fiap((Activity) context, orderNumber, name.toString(), true);
                        // A successful payment is silent. Failure and cancel each show their own
                        // dialog.
                        falp.setAlipayListener(new Fiap.AlipayListener() {
                            @Override
                            public void onSuccess() {
                            }
                            
                            @Override
                            public void onFailed() {
                                AyDialog.showSimpleMsgOnlyOk(context, "支付失败");
                            }
                            
                            @Override
                            public void onCancel() {
                                AyDialog.showSimpleMsgOnlyOk(context, "取消支付");
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON is only logged. The user gets no message.
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailed(String errorCode) {
                // Every failure code shows the same short toast. errorCode itself is not shown.
                Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
            }
        });
        task.execute();
    }
    
    /**
     * Puts the three field values, untrimmed, under the Chinese keys for name, phone and plate
     * number. jobj is created before any put, so if a put throws, the partly filled object is
     * still returned rather than null.
     */
    private JSONObject makeSubmitOptionsJson() {
        JSONObject jobj = null;
        try {
            jobj = new JSONObject();
            jobj.put("姓名", nameEdit.getText().toString());
            jobj.put("电话", phoneEdit.getText().toString());
            jobj.put("车牌号", carNumberEdit.getText().toString());
        } catch (Exception e) {
        }
        return jobj;
    }
    
}
