/*
 * Lets the user change the quantities and prices of the order held in the static
 * LazyBossOrderDetailsModule.orderClass, and submit the change. onCreate builds the top bar, then
 * the product list, then the bottom bar. The bottom bar reads orderItemAdapter, so initListView
 * must run first. After a confirmation dialog, the submit button runs changeOrder. It turns the
 * adapter's edited products into Goods and builds an OrderSubmitItem that points at the old serial
 * number and carries the old addresses, options and sysconfig. It then posts the item to the
 * cash-order or online-order URL. sendModifyOrderRequest is a separate request that sends only the
 * new total and a note, and on success writes both back into orderClass.
 */
package com.dalrator.sdk.ui.stage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossOrderDetailsModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.BaseListView;
import com.dalrator.sdk.ui.view.adapter.ModifyOrderItemAdapter;
import com.dalrator.sdk.ui.view.adapter.ModifyOrderItemListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyOrderActivity extends DalratorActivity {
    BaseListView baseListView;
    ModifyOrderItemAdapter orderItemAdapter;
    // 底部栏
    TextView modify_before_title;
    TextView modify_before_total;
    TextView modify_after_title;
    TextView modify_after_total;
    AyButton submit;

    String note;
    /**
     * The text means that the modified order is the same as the original.
     */
    public static final String sameNote = "订单修改信息和原始信息相同";

    /**
     * Returns null for a null list. Products whose conversion gives null are dropped, so the
     * result can be shorter than the input.
     */
    private List<Goods> getChangeDGoods(List<ResponseProduct> products) {
        if (products == null) return null;
        List<Goods> changedGoods = new ArrayList<Goods>();
        Goods good;
        for (ResponseProduct responseProduct : products) {
            good = responseProduct2Goods(responseProduct);
            // 设置页面上的价格和数量
            if (null != good) {
                // The edited values from productOrder replace those taken from the merchant
                // product. For example, price 12.5 and quantity 3 become goods price "12.5" and
                // number 3.
                good.setGoodsPrice(String.valueOf(responseProduct.productOrder.price));
                good.setGoodsNum(responseProduct.productOrder.quantity);
                changedGoods.add(good);
            }
        }
        return changedGoods;
    }


    /**
     * Builds Goods from the nested MerchantsProduct and its valueSet, so product.product must not
     * be null.
     */
    private Goods responseProduct2Goods(ResponseProduct product) {
        MerchantsProduct merchantsProduct = product.product;
        return MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(merchantsProduct, merchantsProduct.valueSet);
    }

    private void initListView() {
        baseListView = (BaseListView) findViewById(ResourceIndexer.getResourceId("R.id.modify_order_listview"));
        // The list shows the order's current booth products, fetched with the argument true.
        List<ResponseProduct> data = LazyBossOrderDetailsModule.orderClass.getCurrentBoothProduct(true);
        orderItemAdapter = new ModifyOrderItemAdapter();
        orderItemAdapter.setProducts(data);
        // Every edit in a row recomputes the "after" total from the adapter. modify_after_total is
        // assigned later in initBottomBar, so this only works for edits made after onCreate has
        // finished.
        orderItemAdapter.setModifyOrderItemListener(new ModifyOrderItemListener() {
            @Override
            public void onItemChange() {
                modify_after_total.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderItemAdapter.getTotal(false)));
            }
        });
        baseListView.setAdapter(orderItemAdapter);
    }

    private void initBottomBar() {
        modify_before_title = (TextView) findViewById(ResourceIndexer.getResourceId("R.id.modify_before_title"));
        modify_before_total = (TextView) findViewById(ResourceIndexer.getResourceId("R.id.modify_before_total"));
        modify_after_title = (TextView) findViewById(ResourceIndexer.getResourceId("R.id.modify_after_title"));
        modify_after_total = (TextView) findViewById(ResourceIndexer.getResourceId("R.id.modify_after_total"));

        modify_before_total.setTextColor(ThemeColors.themeColor);
        modify_after_total.setTextColor(ThemeColors.themeColor);

        submit = (AyButton) findViewById(ResourceIndexer.getResourceId("R.id.modify_order_submit"));
        submit.setSpecialBtnNoYuanjiao(this, ThemeColors.themeColor, ThemeColors.secondaryColor, ThemeColors.lightTextColor);
        submit.setText("修改");
        // The "before" total shows the stored totalDue as it is, while the "after" total is
        // formatted through getShowDouble.
        modify_before_total.setText(ShoppingPeople.RMB + LazyBossOrderDetailsModule.orderClass.totalDue);
        modify_after_total.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderItemAdapter.getTotal(false)));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation text asks whether to submit the order changes. changeOrder runs
                // only when the dialog's afterClick is called.
                AyDialog.showSimpleMsg(ModifyOrderActivity.this, "确认提交订单修改信息吗? ", new AyDialog.AyDialogListener() {
                    @Override
                    public void afterClick() {
                        changeOrder();
                    }
                });
            }
        });
    }

    private void sendModifyOrderRequest(String note) {
        Task_Body_JsonEntity request = new Task_Body_JsonEntity(this);
        // The body holds the old order serial number, the adapter's current total and the note.
        // The URL depends on whether the order is paid in cash.
        JSONObject json = TaskJsonBody.json_modifyOrder(LazyBossOrderDetailsModule.orderClass.orderSerialNumber, orderItemAdapter.getTotal(false), note);
        String url;
        if (LazyBossOrderDetailsModule.orderClass.isCashPay()) {
            url = AppConfig.modifyOrderCashPayUrl;
        } else {
            url = AppConfig.modifyOrderUrl;
        }
        request.setRequestUrl(url, json);
        request.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                // A response that arrives but contains an error is reported as a failure, the same
                // as onFailed.
                if (AyResponseTool.hasError(result)) {
                    AyDialog.showSimpleMsgOnlyOk(ModifyOrderActivity.this, "修改失败");
                } else {
                    // Only a successful modification writes the new total and the adapter's modify
                    // note back into the shared order, so other screens see the updated values
                    // after this one closes.
                    LazyBossOrderDetailsModule.orderClass.totalDue = orderItemAdapter.getTotal(false);
                    LazyBossOrderDetailsModule.orderClass.tuningComment = orderItemAdapter.getModifyNote();
                    AyDialog.showSimpleMsgOnlyOk(ModifyOrderActivity.this, "修改成功", new AyDialog.AyDialogListener() {
                        @Override
                        public void afterClick() {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFailed(String result) {
                AyDialog.showSimpleMsgOnlyOk(ModifyOrderActivity.this, "修改失败");
            }
        });
        // The request is queued with executeFirst under this activity's taskTag.
        request.executeFirst(taskTag);
    }

    private void initTopBar() {
        RelativeLayout windowTitle = (RelativeLayout) findViewById(ResourceIndexer.getResourceId("R.id.window_title_layout"));
        windowTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AppConfig.titleBarHeight));
        TextView txtTitle = (TextView) findViewById(ResourceIndexer.getResourceId("R.id.title_aylist"));
        txtTitle.setTextSize(AppConfig.titleTextSize);
        ImageView ivShare = (ImageView) windowTitle.findViewById(ResourceIndexer.getResourceId("R.id.title_share"));
        txtTitle.setText("订单修改");
        ivShare.setEnabled(true);
        ivShare.setClickable(true);
        windowTitle.setBackgroundColor(ThemeColors.titleBackgroundColor);
        txtTitle.setTextColor(ThemeColors.titleTextColor);
        ivShare.setImageResource(AppConfig.backIconResource);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    finish();
                }
            }
        });
    }

    // 编辑完成后提交订单修改
    private void changeOrder() {
        List<SuyunSingleAddressInfo> goodsFormat;
        List<Goods> goods;
        // No format list is passed, so getOrderSubmitItem gets only the goods.
        goodsFormat = null;
        goods = getChangeDGoods(orderItemAdapter.getProducts());
        OrderSubmitItem orderSubmitItem = MakeProductOrderTask.getOrderSubmitItem(goods, goodsFormat);
        // oldOrder links the new submission to the order being replaced.
        orderSubmitItem.oldOrder = LazyBossOrderDetailsModule.orderClass.orderSerialNumber;// 设置订单的OrderSerialNumber

        orderSubmitItem.setAddresses(LazyBossOrderDetailsModule.orderClass.getAddresses());
        try {
            // If options is not valid JSON, the exception skips the sysconfig step below too. The
            // order is still submitted, without options or sysconfig.
            orderSubmitItem.setOptions(new JSONObject(LazyBossOrderDetailsModule.orderClass.options));
            String sysconfig = LazyBossOrderDetailsModule.orderClass.sysconfigJson;
            if (!TextUtils.isEmpty(sysconfig)) {
                JSONObject sys = new JSONObject(sysconfig);
                // editable is changed to "2" only when the stored sysconfig already has that key.
                // Otherwise the sysconfig is sent unchanged.
                if (sys.has("editable")) {
                    sys.put("editable", "2");
                }
                orderSubmitItem.setSysconfig(sys);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        SuyunSubmitTask task = new SuyunSubmitTask(this, orderSubmitItem);
        // Cash orders go to cashOrderUrl and online orders to submitOrderUrl, which mirrors the
        // URL choice in sendModifyOrderRequest.
        if (LazyBossOrderDetailsModule.orderClass.isCashPay()) {// 线下
            task.setRequestUrl(AppConfig.cashOrderUrl);
        } else {// 在线
            task.setRequestUrl(AppConfig.submitOrderUrl);
        }
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                if (AyResponseTool.hasError(result)) {
                    // On an error response or a failed request, resetOrder is called on the
                    // adapter before the failure message is shown. On success, orderClass is not
                    // updated here.
                    orderItemAdapter.resetOrder();
                    String msg = "订单修改失败";
                    afterModify(msg);
                } else {
                    String msg = "订单修改成功";
                    afterModify(msg);
                }
            }

            @Override
            public void onFailed(String result) {
                orderItemAdapter.resetOrder();
                String msg = "订单修改失败";
                afterModify(msg);
            }
        });
        task.execute();
    }

    /**
     * The screen closes only after the user confirms the message, whether the change succeeded or
     * failed.
     */
    private void afterModify(String msg) {
        AyDialog.showSimpleMsgOnlyOk(ModifyOrderActivity.this, msg, new AyDialog.AyDialogListener() {
            @Override
            public void afterClick() {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIndexer.getResourceId("R.layout.modify_order"));
        initWindow();
        initTopBar();
        initListView();
        initBottomBar();
    }

}
