/*
 * Runs a screen where the user pays for, or changes the reward prices of, one promotion mission.
 * setAndStart sets the order of work: it parses the mission from the transmitted JSON into the
 * price and budget fields, builds and wires the layout from those fields, then requests the
 * package list from the server. Each price edit and each package pick goes through logic(), which
 * recomputes the maximum share and read counts and posts a refresh that updateChildUiByHandler
 * applies. Submitting either creates an order and pays through Fiap when a package is chosen, or
 * only sends the new prices. The chosen coupon travels through the static
 * UserInfoCouponListModule.chooseCoupon field.
 */
package com.dalrator.sdk.ui.module.zizhuan.tuiguang;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoCouponListModule;
import com.dalrator.sdk.ui.module.userinfo.coupon.CouponItem;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.module.zizhuan.entity.Plan;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the pricing state for one mission; mission.operation (1 modify, 2 paid promotion, 3 renew,
 * per the switch comments) selects the title, submit text and which price fields can be edited.
 */
public class M_Tuiguang_Pay extends SpotliveModule {

    /**
     * Row showing the remaining budget; updateXufeiTitle makes it visible only for operation 1 and
     * hides it for operations 2 and 3.
     */
    private View overplus_layout;
    private TextView text_overplus;
    /**
     * 1次分享价格 文本输入框
     */
    private EditText edit_1;
    /**
     * 1000次曝光价格 文本输入框
     */
    private EditText edit_1000;
    /**
     * 消费 按钮
     */
    private TextView edit_cost;
    /**
     * 最多分享次数的显示文本
     */
    private TextView text_share_max;
    /**
     * 最多曝光次数的显示文本
     */
    private TextView text_baoguang_max;
    /**
     * 充值金额标题
     */
    private TextView text_cost_title;
    /**
     * 1000次曝光价格 范围文本
     */
    TextView edit_1000_fanwei;
    /**
     * 1次分享价格 范围文本
     */
    TextView edit_1_fanwei;
    /**
     * 当前任务
     */
    private Mission mission;
    /**
     * 立即支付 按钮
     */
    private AyButton submit;
    /**
     * 当前选中的 套餐
     */
    private Plan choosePlan;
    /**
     * 用于显示 可获得的分享次数
     */
    private int share_max = 0;
    /**
     * 用于显示 可获得的曝光次数
     */
    private int baoguang_max = 0;
    /**
     * 1次分享的价格, 比如 1.0表示 1分享 1元钱
     */
    private double money_1 = 0.0;
    /**
     * 1000次曝光的价格, 比如 0.1表示 1000次曝光 0.1元钱
     */
    private double money_1000 = 0.0;
    /**
     * 选中套餐的充值金额
     */
    private double money_cost = 0.0;
    /**
     * 当前的剩余预算，之前已经充值过的金额
     */
    private double overplus = 0.0;
    /**
     * 可选的套餐列表
     */
    private List<Plan> taocanList;
    /**
     * Display strings of the package prices, in the same order as taocanList, so one action sheet
     * index selects both the plan and its price; null until the plan list request succeeds, and
     * showActionSheet shows nothing while it is null.
     */
    private String[] costArray;
    /**
     * 当前使用的优惠券文本
     */
    TextView couponTxt;
    /**
     * 当前使用的优惠券
     */
    CouponItem currentCoupon;

    /**
     * 清空选择的优惠券
     *
     * @see ayRecycle()
     */
    @SuppressWarnings("static-access")
    public M_Tuiguang_Pay(Context _context) {
        // Clearing the shared static coupon here means a coupon picked on an earlier screen is not
        // applied to this order.
        super(_context);
        if (UserInfoCouponListModule.chooseCoupon != null) {
            UserInfoCouponListModule.chooseCoupon = null;
        }
    }

    @Override
    public void ayRecycle() {
        // Clears the shared coupon again when the module is recycled, so it does not leak into the
        // next screen that reads chooseCoupon.
        super.ayRecycle();
        if (UserInfoCouponListModule.chooseCoupon != null) {
            UserInfoCouponListModule.chooseCoupon = null;
        }
    }

    /**
     * 回来得到选择的优惠券
     */
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // Picks up the coupon chosen on the coupon list opened from couponTxt; when none was
        // chosen, currentCoupon becomes null but the label keeps its earlier text.
        currentCoupon = UserInfoCouponListModule.chooseCoupon;
        if (currentCoupon != null) {
            couponTxt.setText(String.valueOf(currentCoupon.value));
        }
    }

    @Override
    public void setAndStart(AyTransaction _mt) {
        syncDate(false);
        super.setAndStart(_mt);
        // initTGItem must run before initMain, because initMain fills the price fields from
        // money_1 and money_1000 and reads mission.operation; getTaocan is asynchronous, so until
        // it returns, costArray is null and tapping the cost field does nothing.
        initTGItem();
        initMain();
        getTaocan();
        editRightBtn2Help();
    }

    /**
     * 编辑右上角帮助按钮
     */
    private void editRightBtn2Help() {
        // Turns the title bar's right button into a help button whose label comes from the
        // "_zz_help_" string resource.
        title_right_btn.setVisibility(View.VISIBLE);
        title_right_btn.setText(MousekeTools.getTextFromResId(context, "_zz_help_"));
        title_right_btn.setTranBgBtn(context, ThemeColors.textColor, ThemeColors.buttonPressedColor);
        title_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AvoidDoubleClick filters rapid repeat taps so only one help screen is opened.
                if (AvoidDoubleClick.clickAble()) {
                    help();
                }
            }
        });
    }

    private void help() {
        // With no special data or no help page entry, the tap does nothing.
        if (ZZT.specialDataDict == null || ZZT.specialDataDict.addMissionHelpH5 == null) {
            return;
        }
        String url = ZZT.specialDataDict.addMissionHelpH5.url;
        String title = MousekeTools.getTextFromResId(context, "_zz_help_");
        // Passes the help URL and title to the next screen under the keys tag_linkUrl and
        // tag_ScreenTitle; a JSONException while building them is only logged.
        JSONObject jo = new JSONObject();
        try {
            jo.put("tag_linkUrl", url);
            jo.put("tag_ScreenTitle", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MousekeTools.displayNextUi(10174, context, jo);
    }

    /**
     * 获取传来的 推广对象, 并解析,
     */
    private void initTGItem() {
        Transmit transmit = (Transmit) getObject();
        // If the transmit object, its JSON or the parsed mission is missing, the prices and the
        // budget stay at 0 and mission stays null.
        if (transmit != null && transmit.jsonString != null) {
            mission = Mission.parse(transmit.jsonString);
            if (mission != null) {
                money_1 = mission.sharedPrice;
                money_1000 = mission.cpmPrice;
                overplus = mission.budgetAmount;
            }
        }
    }

    /**
     * 根据开销更新 立即支付 的文本
     */
    private void updateSubmitTxt() {
        // Any chosen package (money_cost above 0) forces the pay label; otherwise operations 1 and
        // 3 show a modify label and operation 2 the pay label, and any other operation value
        // leaves the text initMain set.
        if (money_cost > 0) {
            submit.setText("立即支付");
        } else {
            switch (mission.operation) {
                case 1:// 修改
                    submit.setText("修改");
                    break;
                case 2:// 付费推广
                    submit.setText("立即支付");
                    break;
                case 3:// 续费
                    submit.setText("修改");
                    break;
            }
        }
    }

    /**
     * 更新续费类型文本
     */
    private void updateXufeiTitle() {
        // Only operation 2 lets the user edit both prices; operations 1 and 3 lock them so only a
        // package or coupon can change, and only operation 1 shows the remaining budget.
        switch (mission.operation) {
            case 1:// 修改
                setTitle("修改奖金");
                overplus_layout.setVisibility(View.VISIBLE);
                edit_1.setEnabled(false);
                edit_1000.setEnabled(false);
                break;
            case 2:// 付费推广
                setTitle("付费推广");
                edit_1.setEnabled(true);
                edit_1000.setEnabled(true);
                overplus_layout.setVisibility(View.GONE);
                break;
            case 3:// 续费
                edit_1.setEnabled(false);
                edit_1000.setEnabled(false);
                setTitle("我要续费");
                overplus_layout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Runs through the handler after logic() posts sentUpdateMainUiMessage, so all labels are
     * refreshed together from the current fields.
     */
    @Override
    protected void updateChildUiByHandler() {
        super.updateChildUiByHandler();
        text_share_max.setText("最多可分享" + share_max + "次");
        text_baoguang_max.setText("最多可阅读" + baoguang_max + "次");
        text_overplus.setText(String.valueOf(overplus));
        updateSubmitTxt();
        updateXufeiTitle();
    }

    /**
     * 每次填写了输入框,或者点击套餐之后, 都要调用这个, 然后就会计算 可以分享的次数
     */
    private void logic() {
        // 充值金额按 0.94 折算后加上剩余预算
        double jiesuan = money_cost * 0.94;
        // Worked example: money_cost 100 and overplus 6 give jiesuan 94 and weijiesuan 100; with
        // money_1 0.5, share_max is 200, and with money_1000 2, baoguang_max is 1000 × 50 = 50000.
        double weijiesuan = jiesuan + overplus;
        // When the total is not positive, or a price is 0, that count keeps its previous value;
        // the zero checks keep the division from running with a zero divisor.
        if (weijiesuan > 0) {
            if (money_1 != 0)
                share_max = (int) DoubleOperationUtil.div(weijiesuan, money_1);
            if (money_1000 != 0)
                baoguang_max = (int) (1000 * DoubleOperationUtil.div(weijiesuan, money_1000));
        }
        sentUpdateMainUiMessage();
    }

    /**
     * 进行价格最低值检查，不满足则提示
     */
    private boolean checkOver() {
        // Returns false after showing one dialog for the first failed rule, so the submit handler
        // sends no request.
        boolean success = true;
        //设置总的最小值
        String msg = "分享一次最低奖励为";
        // With no special data the minimum stays 0, so any non-negative share price passes.
        double minSHARE = 0;
        if (ZZT.specialDataDict != null) {
            double minCPM = ZZT.specialDataDict.MinCPMPrice;
            minSHARE = ZZT.specialDataDict.MinSharedPrice;
        }
        // Example: MinSharedPrice 0.1 and money_1 0.05 show "分享一次最低奖励为0.1" and stop the submit.
        if (money_1 < minSHARE) {
            msg += minSHARE;
            AyDialog.showSimpleMsgOnlyOk(context, msg);
            success = false;
            return success;
        }
        // Only a paid promotion requires a package to be chosen; modify and renew may submit with
        // money_cost 0, which routes to modifyShangjin.
        switch (mission.operation) {
            case 2:// 付费推广
                if (money_cost == 0) {
                    AyDialog.showSimpleMsgOnlyOk(context, "请选择广告推广费用");
                    success = false;
                    return success;
                }
                break;
            case 1:// 修改
                break;
            case 3:// 续费
                break;
        }
        return success;
    }

    /**
     * 主ui
     */
    private void initMain() {
        // The layout and each view id are looked up by name through ResourceIndexer, and the
        // scroll view is added to the base module's currentLayout.
        ScrollView scrollView = (ScrollView) View.inflate(context, ResourceIndexer.getResourceId("R.layout.zizhuan_tuig_pay"), null);
        currentLayout.addView(scrollView, params);

        edit_1 = (EditText) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.tg_pay_1"));
        edit_1000 = (EditText) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.tg_pay_1000"));
        edit_cost = (TextView) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.tg_pay_cost"));
        text_overplus = (TextView) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.tg_pay_overplus"));
        overplus_layout = findViewById(scrollView, ResourceIndexer.getResourceId("R.id.tg_pay_overplus_layout"));
        text_cost_title = (TextView) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.tg_pay_cost_title"));
        edit_1_fanwei = (TextView) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.tg_pay_1_fanwei"));
        edit_1000_fanwei = (TextView) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.tg_pay_1000_fanwei"));
        couponTxt = (TextView) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.tg_pay_coupon"));
        // Opens the coupon list with showAllCouponItem set to false; the chosen coupon comes back
        // through chooseCoupon in spotliveOnResume.
        couponTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserInfoCouponListModule.showAllCouponItem = false;
                MousekeTools.displayNextUi(10070, context);
            }
        });
        String tag1;
        String tag1000;
        // The recommended range labels are filled only when special data is available; otherwise
        // they keep their layout text.
        if (ZZT.specialDataDict != null) {
            tag1 = "元 (推荐" + ZZT.specialDataDict.MinSharedPrice + " ~ " + ZZT.specialDataDict.MaxSharedPrice + ")";
            tag1000 = "元 (推荐" + ZZT.specialDataDict.MinCPMPrice + " ~ " + ZZT.specialDataDict.MaxCPMPrice + ")";
            edit_1_fanwei.setText(tag1);
            edit_1000_fanwei.setText(tag1000);
        }
        // The price fields are prefilled only for positive prices, but operations 1 and 3 set them
        // even when they are 0, so the locked fields always show a value; the text watchers are
        // attached later, so this prefill does not run logic().
        if (money_1 > 0) {
            edit_1.setText(String.valueOf(money_1));
        }
        if (money_1000 > 0) {
            edit_1000.setText(String.valueOf(money_1000));
        }
        switch (mission.operation) {
            case 1:// 修改
                edit_1.setText(String.valueOf(money_1));
                edit_1000.setText(String.valueOf(money_1000));
                break;
            case 2:// 付费推广
                break;
            case 3:// 续费
                edit_1.setText(String.valueOf(money_1));
                edit_1000.setText(String.valueOf(money_1000));
                break;
        }
        text_share_max = (TextView) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.tg_pay_max_share"));
        text_baoguang_max = (TextView) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.tg_pay_max_baoguang"));
        submit = (AyButton) findViewById(scrollView, ResourceIndexer.getResourceId("R.id.tg_pay_submit"));
        // Sets the starting label; updateSubmitTxt replaces it on the first UI refresh.
        submit.setText("立即支付");
        submit.setSpecialBtn(context, ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor,
                ThemeColors.textColor);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Choosing a package decides the path: a positive money_cost creates a paid order
                // for choosePlan, otherwise only the prices of the mission are updated.
                if (checkOver()) {
                    if (money_cost > 0) {// 选了套餐，先下单支付
                        getOrderNumber(choosePlan);
                    } else {// 未选套餐，只修改奖金
                        modifyShangjin(mission);
                    }
                }
            }
        });
        // Computes the starting counts from the mission's prices and remaining budget before any
        // package is chosen, since money_cost is still 0 here.
        logic();
        edit_cost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the package prices; the picked index arrives in onOtherButtonClick because
                // this module is the sheet's listener.
                showActionSheet(costArray);
            }
        });
        // Each edit reparses the share price and recomputes the counts, so the limits follow the
        // typed value.
        edit_1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // An empty or partial entry, such as "" or ".", fails to parse and sets the
                    // price to 0.
                    String string = s.toString().trim();
                    try {
                        money_1 = Double.parseDouble(string);
                        logic();
                    } catch (Exception e) {
                        // Because logic() is not called on a parse failure, the counts keep the
                        // values from the last valid entry.
                        money_1 = 0;
                    }
                }
            }
        });
        edit_1000.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String string = s.toString().trim();
                    // Unlike the share field, a failed parse here leaves money_1000 at its
                    // previous value and the counts unchanged.
                    try {
                        money_1000 = Double.parseDouble(string);
                        logic();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * 把planList中的价格，提取出来 放到数组里面
     *
     * @param list
     */
    private void initCostArray(List<Plan> list) {
        // Example: prices 30.50 and 100.0 become "30.5" and "100", since toPlainString avoids the
        // exponent form that stripTrailingZeros gives 100.
        int size = list.size();
        costArray = new String[size];
        for (int i = 0; i < size; i++) {
            // The price keeps its fractional part, with trailing zeros removed.
            // money_cost is parsed from this string, not from plan.price.
            costArray[i] = new BigDecimal(String.valueOf(list.get(i).price)).stripTrailingZeros().toPlainString();
        }
    }

    private void showActionSheet(String[] cost) {
        if (cost != null) {
            // Requires the context to be a FragmentActivity, as the sheet needs its support
            // fragment manager; tapping outside or on the cancel button only dismisses it.
            ActionSheet
                    .createBuilder(
                            context,
                            ((FragmentActivity) context)
                                    .getSupportFragmentManager())
                    .setCancelButtonTitle("Cancel")
                    .setOtherButtonTitles(
                            cost)
                    .setCancelableOnTouchOutside(true).setListener(this)
                    .show();
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The index is valid for both taocanList and costArray because initCostArray builds the
        // array from the same filtered list in the same order.
        choosePlan = taocanList.get(index);
        edit_cost.setText(costArray[index]);
        try {
            // Example: the string "30.5" gives money_cost 30.5; the same string shown in edit_cost
            // is later sent as the order fee.
            money_cost = Double.parseDouble(costArray[index]);
            logic();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the package list with no request body and no progress dialog; a failed request or a
     * missing data or plan key leaves taocanList and costArray as they were.
     */
    private void getTaocan() {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        task.setRequestUrl(AppConfig.planListUrl, null);
        task.hideDialog(true);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String response) {
                boolean hasError = AyResponseTool.hasError(response);
                if (!hasError) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        if (jo.has("data")) {
                            JSONObject jsonObject = jo.getJSONObject("data");
                            if (jsonObject.has("plan")) {
                                String string = jsonObject.getString("plan");
                                taocanList = JSON.parseArray(
                                        string, Plan.class);
                                //把type!=200的删掉
                                for (int i = taocanList.size() - 1; i >= 0; i--) {
                                    Plan plan = taocanList.get(i);
                                    if (plan.type != 200) {
                                        taocanList.remove(i);
                                    }
                                }
                                initCostArray(taocanList);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(String errorResponse) {

            }
        });
        task.execute();
    }

    /**
     * 修改该商品的价格
     */
    private void modifyShangjin(final Mission mission) {
        // Sends the prices as the trimmed text of the fields rather than the parsed doubles, with
        // socialAdEnabled set to 1; a success shows a dialog, and failures show nothing.
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        JSONObject jo = new JSONObject();
        try {
            jo.put("sid", mission.sid);
            jo.put("cpmPrice", edit_1000.getText().toString().trim());
            jo.put("sharedPrice", edit_1.getText().toString().trim());
            jo.put("socialAdEnabled", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        task.setRequestUrl(AppConfig.modifyMissionUrl, jo);
        task.hideDialog(false);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String response) {
                boolean hasError = AyResponseTool.hasError(response);
                if (!hasError) {
                    AyDialog.showSimpleMsgOnlyOk(
                            context,
                            "修改成功");
                }
            }

            @Override
            public void onFailed(String errorResponse) {

            }
        });
        task.execute();
    }

    /**
     * 下单并支付
     *
     * @param choosePlan 选中的套餐
     */
    private void getOrderNumber(final Plan choosePlan) {
        // Does nothing when no plan is chosen; otherwise the order carries the plan's sku,
        // quantity 1, the fee text from edit_cost, and a boundSetting holding the mission sid, the
        // two prices and the coupon code when one is chosen.
        if (choosePlan != null) {
            Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
            JSONObject jo = new JSONObject();
            try {
                jo.put("sku", choosePlan.sku);
                jo.put("quantity", 1);
                jo.put("key", "YOUR_ALIPAY_PARTNER_ID");
                jo.put("fee", edit_cost.getText().toString());
                // boundSettingValue and storyValue are put into their parents before being filled;
                // org.json keeps the object references, so the later puts still reach the sent
                // body.
                JSONObject boundSettingValue = new JSONObject();
                jo.put("boundSetting", boundSettingValue);
                JSONObject storyValue = new JSONObject();
                storyValue.put("sid", mission.sid);
                boundSettingValue.put("story", storyValue);
                if (currentCoupon != null) {
                    boundSettingValue.put("coupon", currentCoupon.code);
                }
                JSONObject setting = new JSONObject();
                storyValue.put("setting", setting);
                setting.put("cpmPrice", edit_1000.getText().toString().trim());
                setting.put("sharedPrice", edit_1.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            task.setRequestUrl(AppConfig.createOrderUrl, jo);
            task.hideDialog(false);
            task.setResponseListener(new BaseTask.ResponseListener() {

                @Override
                public void onSuccess(String response) {
                    boolean hasError = AyResponseTool.hasError(response);
                    try {
                        if (!hasError) {
                            JSONObject jo = new JSONObject(response);
                            if (jo.has("data")) {
                                JSONObject jsonObject = jo.getJSONObject("data");
                                if (jsonObject.has("transactionCode")) {
                                    final String transactionCode = jsonObject
                                            .getString("transactionCode");
                                    // totalDue defaults to 0 when the response omits it; a
                                    // positive amount goes through Alipay via Fiap, otherwise
                                    // payment is skipped and the callback request is sent
                                    // directly.
                                    double totalDue = 0;
                                    if (jsonObject.has("totalDue"))
                                        totalDue = jsonObject.getDouble("totalDue");
                                    if (totalDue > 0) {
                                        Fiap fiap = new Fiap((Activity) context,
                                                transactionCode, choosePlan.name,
                                                4);
                                        fiap.setAlipayListener(new Fiap.AlipayListener() {

                                            @Override
                                            public void onSuccess() {
                                                // After Alipay reports success, the share callback
                                                // request for the mission is sent, and only its
                                                // success leads to the next screen.
                                                ZZT
                                                        .sendShareCallBackRequest(
                                                                mission.sid,
                                                                context,
                                                                false,
                                                                new BaseTask.ResponseListener() {

                                                                    @Override
                                                                    public void onSuccess(
                                                                            String message) {
                                                                        showPayCallBackModule();
                                                                    }

                                                                    @Override
                                                                    public void onFailed(
                                                                            String errorMessage) {

                                                                    }
                                                                }
                                                        );
                                            }

                                            @Override
                                            public void onFailed() {
                                            }

                                            @Override
                                            public void onCancel() {
                                                // A cancelled payment shows a toast; a failed
                                                // payment and a failed callback request show nothing
                                                // and leave the user on this screen.
                                                MousekeTools.showToast("取消支付",
                                                        context);
                                            }
                                        });
                                        fiap.android_pay(totalDue);
                                    } else {
                                        // No payment is needed, so the same share callback and
                                        // navigation run at once.
                                        ZZT
                                                .sendShareCallBackRequest(
                                                        mission.sid,
                                                        context,
                                                        false,
                                                        new BaseTask.ResponseListener() {

                                                            @Override
                                                            public void onSuccess(
                                                                    String message) {
                                                                showPayCallBackModule();
                                                            }

                                                            @Override
                                                            public void onFailed(
                                                                    String errorMessage) {

                                                            }
                                                        }
                                                );
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String errorResponse) {

                }
            });
            task.execute();

        }

    }

    /**
     * 支付完成后的页面跳转
     */
    public void showPayCallBackModule() {
        // Runs only after the share callback request succeeds, on both the paid path and the
        // zero-due path.
        AppNavigator.closeCurrentUi();
        AppNavigator.closeCurrentUi();
        MousekeTools.displayNextUi(10061, context);
    }
}
