/*
 * Lets the user request a withdrawal to an Alipay account. The constructor loads the last-used
 * account and name from preferences. setAndStart builds the form, fills it and wires its buttons
 * after BaseCashTo has set the minimum amount. On submit the typed account is first stored back to
 * preferences, then canSubmit checks the amount and account against the static limits and
 * WuliushijieWalletModule.canTixinMoney. Only after that does tixian post the request on a
 * background thread and show the server's message in a dialog. A link switches to the bank-card
 * screen and closes this one.
 */
package com.dalrator.sdk.ui.module.wallet;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BaseNetBean;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.thread.UploadRunnable;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WLSJCashToAlipayModule extends BaseCashTo {

    private static final String alipayIdKey = "wlsj_alipayIdKey";
    private static final String alipayNameKey = "wlsj_alipayNameKey";

    /**
     * Static limits shared by every instance. BaseCashTo can overwrite moneyTixianMin from server
     * data, and getTishiMsg reads both limits without an instance.
     */
    public static int moneyTixianMax = 5000;
    public static int moneyTixianMin = 200;
    LinearLayout mainLayout;
    TextView_Login tixianMoneyTitle;
    EditText_Login tixianMoney;
    TextView_Login aliPayIdTitle;
    EditText_Login aliPayId;
    TextView_Login changeId;
    TextView_Login alipayNameTitle;
    EditText_Login alipayName;
    TextView_Login tishi;
    AyButton submit;
    TextView_Login switch2Yinlian;
    /**
     * Values read from preferences in the constructor; saveAlipay2File compares against them to
     * decide whether to write.
     */
    String alipayIdFromFile = "";
    String alipayNameFromFile = "";

    public WLSJCashToAlipayModule(Context context) {
        super(context);
        // Preferences must be initialised before getAlipayFromFile reads them.
        PreferenceUtil.init(context);
        getAlipayFromFile();
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        // Must come first, because it sets the moneyTixianMin and yueNotEnoughName that
        // initMainLayout, the tip text and canSubmit use.
        super.setAndStart(ayTransaction);
        setTitle("提现到支付宝");
        initMainLayout();
        setViewValue();
        setViewFunction();
    }

    private void tixian() {
        // The upload goes to AppConfig.withdrawUploadUrl with the single form field built by
        // getPostMap.
        UploadRunnable uploadRunnable = new UploadRunnable(context, AppConfig.withdrawUploadUrl, null, getPostMap());
        uploadRunnable.hideDialog(false);
        uploadRunnable.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String results) {
                DalratorLoginAdapter.tagEditUserInfo();
                JSONObject jsonObj = null;
                try {
                    // The reply must be JSON. A non-JSON reply lands in the catch, and the user is
                    // told the outcome is unknown rather than that it failed.
                    jsonObj = new JSONObject(results);
                    BaseNetBean dic = JSON.parseObject(jsonObj.toString(), BaseNetBean.class);
                    // On an error reply the dialog only shows the server message, while on success
                    // dismissing the dialog closes this screen. If no bean was parsed, no dialog
                    // appears.
                    if (AyResponseTool.hasError(results)) {
                        if (dic != null)
                            AyDialog.showSimpleMsgOnlyOk(context, dic.msg);
                    } else {
                        if (dic != null)
                            AyDialog.showSimpleMsgOnlyOk(context, dic.msg, new AyDialog.AyDialogListener() {
                                @Override
                                public void afterClick() {
                                    AppNavigator.closeCurrentUi();
                                }
                            });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AyDialog.showSimpleMsgOnlyOk(context, "提交结果未知，请稍后查看余额");
                }
            }

            @Override
            public void onFailed(String ErrorMsg) {
                // Covers network or task failure, which is separate from an error reported inside
                // a reply.
                AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
            }
        });
        ThreadEngine.getTe().postRunnable(uploadRunnable);
    }

    private Map<String, String> getPostMap() {
        Map<String, String> map = new HashMap<>();
        // The form fields are serialised into an inner JSON string stored under "comment" of an
        // outer object, e.g. {"comment":"{\"提现金额\":\"300\",...}"}, and the outer text is sent as
        // requestData.
        JSONObject jo = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("支付宝姓名", alipayName.getText().toString());
            jsonObject.put("支付宝账号", aliPayId.getText().toString());
            jsonObject.put("提现金额", tixianMoney.getText().toString());
            // The timestamp is in whole seconds and formatted by ShopOrder.getStrTime.
            jsonObject.put("PAYREQ", ShopOrder.getStrTime(System.currentTimeMillis() / 1000 + ""));
            if (CurrentApp.cAisRuide()) {
                jsonObject.put("target", "sponsoringWallet");
            }
            jo.put("comment", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put failed, whatever jo holds so far is still sent.
        String value = jo.toString();
        AyLog.d("AuditTask", "提交的json-->" + value);
        map.put("requestData", value);
        return map;
    }

    private void setViewFunction() {
        switch2Yinlian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // bank card withdrawal screen
                    MousekeTools.displayNextUi(10087, context);
                    // This screen is closed right after the bank-card screen is requested.
                    AppNavigator.closeCurrentUi();
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // Must run before canSubmit, which checks the currentAlipayId and
                    // currentAlipayName this call fills. The account is therefore saved even when
                    // validation then fails.
                    saveAlipay2File();
                    if (canSubmit()) {
                        tixian();
                    }
                }
            }
        });
        changeId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // changeId is set to GONE in initMainLayout, so this clearing only happens if
                    // the view is made visible again.
                    aliPayId.setText("");
                    alipayName.setText("");
                }
            }
        });
    }

    /**
     * Working copies filled during submit by saveAlipay2File and canSubmit.
     */
    String currentAlipayId = "";
    String currentAlipayName = "";
    int currentTixianMoney = 0;

    /**
     * The checks run in order and stop at the first failure with a dialog. Take min 200, max 5000
     * and canTixinMoney 250. "abc" or "12.5" parses to 0 and the user is asked for an amount. 150
     * gets a minimum message whose wording depends on the Wuliushijie role checks. 6000 exceeds
     * the maximum, and 300 exceeds the 250 balance. 220 passes the amount checks and then needs
     * both account fields non-empty.
     */
    private boolean canSubmit() {
        try {
            currentTixianMoney = Integer.parseInt(tixianMoney.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            currentTixianMoney = 0;
        }
        if (currentTixianMoney <= 0) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入提现金额");
            return false;
        }
        if (currentTixianMoney < moneyTixianMin && currentTixianMoney > 0) {
            if (WuliushijieTools.isSijiOnWuliushijie()) {
                AyDialog.showSimpleMsgOnlyOk(context, "最低提现" + moneyTixianMin + "元");
                return false;
            }
            if (WuliushijieTools.isHuozhuOnWuliushijie()) {
                AyDialog.showSimpleMsgOnlyOk(context, "满" + moneyTixianMin + "才元可以提现，现" + yueNotEnoughName);
                return false;
            }
            AyDialog.showSimpleMsgOnlyOk(context, "每次最低提现" + moneyTixianMin + "元");
            return false;
        }
        if (currentTixianMoney > moneyTixianMax) {
            AyDialog.showSimpleMsgOnlyOk(context, "每次最高提现" + moneyTixianMax + "元");
            return false;
        }
        if (currentTixianMoney - WuliushijieWalletModule.canTixinMoney > 0) {
            AyDialog.showSimpleMsgOnlyOk(context, yueNotEnoughName);
            return false;
        }
        if (currentAlipayId.equals("") || currentAlipayName.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入账户信息");
            return false;
        }

        return true;
    }

    private void saveAlipay2File() {
        currentAlipayId = aliPayId.getText().toString();
        currentAlipayName = alipayName.getText().toString();
        // Writes both keys only when either field differs from what was loaded; the loaded copies
        // are not refreshed here.
        if (!currentAlipayId.equals(alipayIdFromFile)
                || !currentAlipayName.equals(alipayNameFromFile)) {
            PreferenceUtil.commitString(alipayIdKey, currentAlipayId);
            PreferenceUtil.commitString(alipayNameKey, currentAlipayName);
        }
    }

    private void getAlipayFromFile() {
        alipayIdFromFile = PreferenceUtil.getString(alipayIdKey, "");
        alipayNameFromFile = PreferenceUtil.getString(alipayNameKey, "");
    }

    private void initMainLayout() {
        // The layout and view ids are resolved by name through ResourceIndexer at runtime.
        mainLayout = (LinearLayout) View.inflate(context,
                ResourceIndexer.getResourceId("R.layout.wlsj_cash2alipay"), null);
        currentLayout.addView(mainLayout, params);
        tixianMoneyTitle = (TextView_Login) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.wlsj_2alipay_money_title"));
        tixianMoney = (EditText_Login) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.wlsj_2alipay_money"));
        aliPayIdTitle = (TextView_Login) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.wlsj_2alipay_id_title"));
        aliPayId = (EditText_Login) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.wlsj_2alipay_id"));
        changeId = (TextView_Login) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.wlsj_2alipay_id_change"));
        alipayNameTitle = (TextView_Login) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.wlsj_2alipay_name_title"));
        alipayName = (EditText_Login) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.wlsj_2alipay_name"));
        tishi = (TextView_Login) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.wlsj_2alipay_tishi"));
        submit = (AyButton) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.wlsj_2alipay_submit"));
        switch2Yinlian = (TextView_Login) findViewById(mainLayout,
                ResourceIndexer.getResourceId("R.id.wlsj_2alipay_switch"));

        submit.setSpecialBtnByTitleLayoutColor(context, ThemeColors.titleBackgroundColor, ThemeColors.hintTextColor,
                ThemeColors.backgroundColor);
        aliPayId.setTextColor(ThemeColors.textColor);
        alipayName.setTextColor(ThemeColors.textColor);
        tishi.setTextColor(Color.GRAY);
        if (CurrentApp.currentAppIsWuliushijie()) {
            changeId.setTextColor(ThemeColors.accentColor);
        } else {
            // Falls back to the text colour when the highlight equals the background, so the link
            // does not blend into it.
            changeId.setTextColor(ThemeColors.highlightColor == ThemeColors.backgroundColor
                    ? ThemeColors.textColor : ThemeColors.highlightColor);
        }
        changeId.setVisibility(View.GONE);
        switch2Yinlian.setTextColor(ThemeColors.titleBackgroundColor);
        tixianMoney.setHintTextColor(ThemeColors.hintTextColor);
        aliPayId.setHintTextColor(ThemeColors.hintTextColor);
        alipayName.setHintTextColor(ThemeColors.hintTextColor);
        // When isHuozhuOnWuliushijie holds, the amount is fixed to the minimum and the field is
        // disabled, so such users can only request exactly moneyTixianMin.
        if (WuliushijieTools.isSijiOnWuliushijie()) {
            tixianMoney.setHint("每日提现不能超过" + moneyTixianMax + "元");
        } else if (WuliushijieTools.isHuozhuOnWuliushijie()) {
            tixianMoney.setText(String.valueOf(moneyTixianMin));
            tixianMoney.setEnable(false);
        } else {
            tixianMoney.setHint("请输入提现金额");
        }
    }

    public static String getTishiMsg() {
        // A zero minimum drops the lower bound from the tip; with 200 and 5000 the tip names both
        // limits.
        if (moneyTixianMin != 0)
            return "小提示: 每次提现金额不少于" + moneyTixianMin + "元不大于" + moneyTixianMax + "元";
        else
            return "小提示: 每次提现金额不大于" + moneyTixianMax + "元";
    }

    private void setViewValue() {
        tixianMoneyTitle.setText("提现金额:");
        aliPayIdTitle.setText("支付宝账号:");
        alipayNameTitle.setText("支付宝姓名:");
        tishi.setText(getTishiMsg());
        submit.setText("提\t\t交");
        switch2Yinlian.setText("提现到储蓄卡");
        changeId.setText("更改");
        aliPayId.setHint("请输入手机号或邮箱");
        alipayName.setHint("请输入支付宝姓名");
        // Pre-fills the account last saved to preferences, which is empty on first use.
        aliPayId.setText(alipayIdFromFile);
        alipayName.setText(alipayNameFromFile);
    }
}
