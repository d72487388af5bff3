/*
 * Runs a withdrawal screen that pays balances out to an Alipay account, on top of the shared cash
 * screen in M_ZZ_Cash. The account id and name are loaded from preferences at construction and
 * written back on each submit click. Income data arrives through updateUiByIncome, is kept in
 * zz_income, and feeds the balance labels, the amount field and the submit checks. On submit, the
 * fields are saved, then validated by canSubmit, then sent by one of two request paths chosen by
 * choose_current. Both request paths pass the server reply to operationResult.
 */
package com.dalrator.sdk.ui.module.zizhuan.wallet;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.thread.UploadRunnable;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.income.ZZ_Income;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class M_ZZ_Cash2Alipay extends M_ZZ_Cash {
    EditText aliPayId, alipayName;
    EditText tixianMoney;

    /**
     * Preference keys under which the last entered Alipay id and name are kept between screens.
     */
    private static final String alipayIdKey = "zz_alipayIdKey";
    private static final String alipayNameKey = "zz_alipayNameKey";
    /**
     * Values read from preferences at construction, used to prefill the fields and to decide
     * whether a save is needed.
     */
    String alipayIdFromFile = "", alipayNameFromFile = "";
    String currentAlipayId = "", currentAlipayName = "";

    public M_ZZ_Cash2Alipay(Context context) {
        super(context);
        // Preferences must be initialised before getAlipayFromFile reads from them.
        PreferenceUtil.init(context);
        getAlipayFromFile();
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {

        // The layout is built before the base start runs, so submit, tishi, tixianMoney and the
        // Alipay fields are already assigned when it does.
        initMain();
        super.setAndStart(ayTransaction);

        setTitle(MousekeTools.getTextFromResId(context, "_tixian_2_alipay_"));

    }

    ZZ_Income zz_income;
    TextView switch2Yinlian;

    @Override
    protected void updateUiByIncome(ZZ_Income income) {
        // The income is stored even when null, and canSubmit then refuses every submission until a
        // non-null income arrives.
        this.zz_income = income;
        if (income != null) {
            double incomeOfZhuanfa = 0, incomeOfChongzhi = 0;

            // A missing affiliattion or sponsoring part counts as 0. The forwarding total adds
            // both overall balances, for example 10.5 + 4 gives 14.5, while the recharge figure is
            // only sponsoring's userProfileBalance.
            incomeOfZhuanfa = income.affiliattion == null ? 0 : income.affiliattion.overall.balance;
            incomeOfZhuanfa += income.sponsoring == null ? 0 : income.sponsoring.overall.balance;
            incomeOfChongzhi = income.sponsoring == null ? 0 : income.sponsoring.overall.userProfileBalance;

            money_zhuanfa.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(incomeOfZhuanfa));
            money_chongzhi.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(incomeOfChongzhi));

        }
    }

    @Override
    protected void updateTixianMoneyEditText(ZZ_Income income) {
        // Stays empty when income is null or choose_current is neither 1 nor 2, so the field is
        // then cleared.
        String tixianMoneyStr = "";
        switch (choose_current) {
            case 1:
                // Type 1 locks the field and fills in the whole forwarding total, truncated by the
                // int cast, so 12.5 + 3.8 = 16.3 shows as "16".
                tixianMoney.setEnabled(false);

                if (income != null) {
                    double incomeOfZhuanfa = 0;

                    incomeOfZhuanfa = income.affiliattion == null ? 0 : income.affiliattion.overall.balance;
                    incomeOfZhuanfa += income.sponsoring == null ? 0 : income.sponsoring.overall.balance;
                    tixianMoneyStr = (int) incomeOfZhuanfa + "";
                }
                break;
            case 2:
                if (income != null) {
                    double incomeOfChongzhi = income.sponsoring == null ? 0 : income.sponsoring.overall.userProfileBalance;
                    // Type 2 lets the user edit the amount, prefilled with the recharge balance
                    // truncated to a whole number.
                    tixianMoney.setEnabled(true);

                    tixianMoneyStr = (int) incomeOfChongzhi + "";
                }
                break;
        }
        tixianMoney.setText(tixianMoneyStr);
        // Puts the cursor after the last character of the new text.
        tixianMoney.setSelection(tixianMoneyStr.length());
    }

    @Override
    protected void updateChildUiByHandler() {
        super.updateChildUiByHandler();
        tishi.setText(getTishiMsg());

        // Prefills the account fields with the values loaded from preferences at construction.
        aliPayId.setText(alipayIdFromFile);
        alipayName.setText(alipayNameFromFile);

    }

    private void initMain() {
        LinearLayout v = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.zz_cash2alipay"), null);
        currentLayout.addView(v, params);
        submit = (AyButton) findViewById(v, ResourceIndexer.getResourceId("R.id.zz_2alipay_submit"));
        switch2Yinlian = (TextView) findViewById(v, ResourceIndexer.getResourceId("R.id.zz_2alipay_switch"));
        tishi = (TextView) findViewById(v, ResourceIndexer.getResourceId("R.id.zz_2alipay_tishi"));
        tixianMoney = (EditText) findViewById(v, ResourceIndexer.getResourceId("R.id.zz_2alipay_money"));
        aliPayId = (EditText) findViewById(v, ResourceIndexer.getResourceId("R.id.zz_2alipay_id"));
        alipayName = (EditText) findViewById(v, ResourceIndexer.getResourceId("R.id.zz_2alipay_name"));

        submit.setText(MousekeTools.getTextFromResId(context, "_tixian_submit_"));
        submit.setSpecialBtn(context, ThemeColors.themeColor, ThemeColors.specialBtnPressedColor, ThemeColors.specialBtnTextColor);

        switch2Yinlian.setText(MousekeTools.getTextFromResId(context, "_tixian_2_yinlian_"));
        switch2Yinlian.setTextColor(ThemeColors.themeColor);

        switch2Yinlian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch button sends the current income to the next screen as JSON. If there
                // is no income or its JSON does not parse, null is passed instead. The current
                // screen is then closed.
                if (AvoidDoubleClick.clickAble()) {
                    JSONObject obj = null;
                    try {
                        if (zz_income != null) {
                            obj = new JSONObject(zz_income.toJsonStr());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MousekeTools.displayNextUi(10177, context, obj);
                    AppNavigator.closeCurrentUi();
                }
            }
        });

        initChooseLayout(v);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    //保存提现方式至本地文件
                    saveAlipay2File();

                    if (canSubmit()) {
                        tixian();
                    }
                }

            }
        });
    }

    private boolean canSubmit() {
        // Without income data nothing can be checked, so submission is refused silently.
        if (zz_income != null) {

            double incomeOfChongzhi = zz_income.sponsoring == null ? 0 : zz_income.sponsoring.overall.userProfileBalance;

            String userInputMoney = tixianMoney.getText().toString().trim();

            double moneyOfTixian = 0;

            // Empty or non-numeric input counts as 0, which type 2 rejects with an input prompt.
            if (!TextUtils.isEmpty(userInputMoney)) {
                try {
                    moneyOfTixian = Double.parseDouble(userInputMoney);
                } catch (NumberFormatException e) {
                    moneyOfTixian = 0;
                }
            }

            // Only the two known withdrawal types may be submitted
            boolean validChoice = true;
            switch (choose_current) {
                case 1:

                    break;
                case 2:
                    // For type 2 the checks run in order: zero, below moneyTixianMin_chongzhi,
                    // above the recharge balance. For example, "50" against a balance of 30 passes
                    // the first two checks if the minimum is at most 50, then fails as not enough.
                    // Type 1 has no amount checks here.
                    if (moneyOfTixian == 0) {
                        AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "_tixian_input_money_"));
                        return false;
                    }
                    if (moneyOfTixian < moneyTixianMin_chongzhi) {
                        AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "_tixian_min_") + "\t\t" + moneyTixianMin_chongzhi);
                        return false;
                    }
                    if (moneyOfTixian > incomeOfChongzhi) {
                        AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "_tixian_not_enough_"));
                        return false;
                    }
                    break;
                default:
                    validChoice = false;
                    break;
            }
            // The account checks run for every type, including an unknown one, so a missing id or
            // name is reported before an invalid choice returns false.
            currentAlipayId = aliPayId.getText().toString();
            currentAlipayName = alipayName.getText().toString();
            if (TextUtils.isEmpty(currentAlipayId)) {
                AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "_zz_input_alipay_id_"));
                return false;
            } else if (TextUtils.isEmpty(currentAlipayName)) {
                AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "_zz_input_alipay_name_"));
                return false;
            }
            return validChoice;
        }
        return false;
    }

    private void saveAlipay2File() {
        currentAlipayId = aliPayId.getText().toString();
        currentAlipayName = alipayName.getText().toString();
        // The comparison is against the values loaded at construction, not the last saved ones.
        // Both keys are written together whenever either field differs.
        if (!currentAlipayId.equals(alipayIdFromFile) || !currentAlipayName.equals(alipayNameFromFile)) {
            PreferenceUtil.commitString(alipayIdKey, currentAlipayId);
            PreferenceUtil.commitString(alipayNameKey, currentAlipayName);
        }
    }

    private void getAlipayFromFile() {
        alipayIdFromFile = PreferenceUtil.getString(alipayIdKey, "");
        alipayNameFromFile = PreferenceUtil.getString(alipayNameKey, "");
    }

    private void tixian() {
        // Must only be called after canSubmit returned true. The same choose_current value then
        // selects the request.
        switch (choose_current) {
            case 1:
                tixian_zhuanfa();
                break;
            case 2:
                tixian_chongzhi();
                break;
        }
    }

    /**
     * Recharge withdrawal: the details go to withdrawUploadUrl as one form field through
     * UploadRunnable, which is queued on the shared ThreadEngine.
     */
    private void tixian_chongzhi() {
        Map<String, String> map = getPostMap();
        UploadRunnable runnable = new UploadRunnable(context, AppConfig.withdrawUploadUrl, null, map);
        runnable.hideDialog(false);
        runnable.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String content) {
                // Success goes to the inherited operationResult, the same handler used by
                // tixian_zhuanfa, while a failure only shows a fixed "submit failed" dialog.
                operationResult(content);
            }

            @Override
            public void onFailed(String failedResponse) {
                AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
            }
        });
        ThreadEngine.getTe().postRunnable(runnable);
    }

    private void tixian_zhuanfa() {
        // Forwarding withdrawal: it sends a JSON body of the form {"payee": {...}, "operation":
        // "withdraw"}, with payee as a nested object, to withdrawRequestUrl.
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        JSONObject _temp = new JSONObject();
        try {
            JSONObject temp = new JSONObject();
            temp.put("支付宝姓名", alipayName.getText().toString());
            temp.put("支付宝账号", aliPayId.getText().toString());
            // The amount is the raw field text rather than the parsed number that canSubmit
            // checked.
            temp.put("提现金额", tixianMoney.getText().toString());
            // The request time is formed from whole seconds since the epoch, passed as a string to
            // ShopOrder.getStrTime.
            temp.put("PAYREQ", ShopOrder.getStrTime("" + System.currentTimeMillis() / 1000));
            _temp.put("payee", temp);
            _temp.put("operation", "withdraw");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.setRequestUrl(AppConfig.withdrawRequestUrl, _temp);

        task.hideDialog(false);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String content) {
                operationResult(content);
            }

            @Override
            public void onFailed(String failedResponse) {
                AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
            }
        });
        task.execute();
    }

    /**
     * Wraps the payload from getMyJsonObject into the single form parameter "requestData" as a
     * JSON string, and logs it first.
     */
    private Map<String, String> getPostMap() {
        Map<String, String> map = new HashMap<String, String>();

        JSONObject comment = getMyJsonObject();
        String customprop = comment.toString();

        AyLog.d("AuditTask", "提交的json-->" + customprop);
        map.put("requestData", customprop);
        return map;
    }

    /**
     * Builds {"comment": "<json text>"}, in which comment holds the account details as an escaped
     * string rather than a nested object, unlike the payee object in tixian_zhuanfa.
     */
    private JSONObject getMyJsonObject() {
        JSONObject payloadObj = new JSONObject();

        JSONObject comment = new JSONObject();
        try {
            comment.put("支付宝姓名", alipayName.getText().toString());
            comment.put("支付宝账号", aliPayId.getText().toString());
            comment.put("提现金额", tixianMoney.getText().toString());
            comment.put("PAYREQ", ShopOrder.getStrTime("" + System.currentTimeMillis() / 1000));

            // If any put fails, the exception is printed and the payload is returned without the
            // comment entry.
            payloadObj.put("comment", comment.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payloadObj;
    }
}
