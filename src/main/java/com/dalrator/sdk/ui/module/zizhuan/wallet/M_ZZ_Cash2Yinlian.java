/*
 * Screen for withdrawing wallet balance to a bank card, built on M_ZZ_Cash, whose fields (context,
 * currentLayout, params, submit, tishi, choose_current and the money labels) it fills or reads.
 * The constructor loads the saved card holder, card number and bank into the F_ fields, and
 * setAndStart inflates the layout before handing control to the parent. Submitting first saves the
 * typed card details to preferences, then canSubmit validates them and copies them into the C_
 * fields. tixian then picks a request by choose_current: 1 sends a JSON entity to
 * withdrawRequestUrl, 2 posts a form map to withdrawUploadUrl, and both send a successful reply to
 * operationResult.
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

public class M_ZZ_Cash2Yinlian extends M_ZZ_Cash {
    /**
     * Latest income handed in by updateUiByIncome; canSubmit refuses while it is null, and the
     * switch link forwards it to the next screen.
     */
    ZZ_Income zz_income;
    TextView switch2Alipay;
    EditText tixianMoney;

    public M_ZZ_Cash2Yinlian(Context context) {
        super(context);
        // Initialised before getYinlianFromFile so the stored card details can be read in the same
        // constructor.
        PreferenceUtil.init(context);
        getYinlianFromFile();
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        // initMain runs first so submit, tishi and tixianMoney are assigned before
        // super.setAndStart runs.
        initMain();
        super.setAndStart(ayTransaction);

        setTitle(MousekeTools.getTextFromResId(context, "_tixian_2_yinlian_"));
    }

    @Override
    protected void updateUiByIncome(ZZ_Income zz_income) {
        this.zz_income = zz_income;
        if (zz_income != null) {
            // Missing affiliattion or sponsoring parts count as 0, e.g. affiliattion 12.5 plus no
            // sponsoring shows 12.5 as the zhuanfa total.
            double zhuanfa = zz_income.affiliattion == null ? 0 : zz_income.affiliattion.overall.balance;
            zhuanfa += zz_income.sponsoring == null ? 0 : zz_income.sponsoring.overall.balance;
            double chongzhi=zz_income.sponsoring == null ? 0 : zz_income.sponsoring.overall.userProfileBalance;
            money_zhuanfa.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(zhuanfa));
            money_chongzhi.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(chongzhi));
        }
    }

    @Override
    protected void updateTixianMoneyEditText(ZZ_Income zz_income) {
        String text="";
        // Any other choose_current leaves text empty, so the amount box is cleared.
        switch (choose_current) {
            // zhuanfa income: the whole balance is withdrawn, not editable
            case 1:
                tixianMoney.setEnabled(false);
                if(zz_income!=null) {
                    double zhuanfa = zz_income.affiliattion == null ? 0 : zz_income.affiliattion.overall.balance;
                    zhuanfa += zz_income.sponsoring == null ? 0 : zz_income.sponsoring.overall.balance;
                    // The cast drops the fraction, so a 15.9 balance fills the box with "15" even
                    // though the label above shows the decimal value.
                    text=String.valueOf((int)zhuanfa);
                }
                break;
            // chongzhi balance: amount is editable
            case 2:
                tixianMoney.setEnabled(true);
                if(zz_income!=null) {
                    double chongzhi = zz_income.sponsoring == null ? 0 : zz_income.sponsoring.overall.userProfileBalance;
                    text=String.valueOf((int)chongzhi);
                }
                break;
        }
        tixianMoney.setText(text);
        // Puts the cursor after the filled-in amount.
        tixianMoney.setSelection(text.length());
    }

    @Override
    protected void updateChildUiByHandler() {
        super.updateChildUiByHandler();
        tishi.setText(getTishiMsg());
        // Shows the card details as they were read at construction time.
        userName.setText(F_userName);
        yinlianId.setText(F_Id);
        bankName.setText(F_bankName);
    }


    private static final String F_userNameKey="F_zz_userNameKey";
    private static final String F_IdKey="F_zz_IdKey";
    private static final String F_bankNameKey="F_zz_bankNameKey";
    /**
     * Values read from preferences in the constructor, never null because the reads default to an
     * empty string.
     */
    String F_userName,F_Id,F_bankName;
    /**
     * Values typed on screen, re-read on each submit and used to build both request bodies.
     */
    String C_userName,C_Id,C_bankName;
    EditText userName, yinlianId,bankName;
    private void initMain() {
        // The inflated layout is appended to the parent's container using the parent's layout
        // params.
        LinearLayout linearLayout = (LinearLayout) View.inflate(context, ResourceIndexer.getResourceId("R.layout.zz_cash2yinlian"), null);
        currentLayout.addView(linearLayout, params);

        submit= (AyButton) findViewById(linearLayout, ResourceIndexer.getResourceId("R.id.zz_2yinlian_submit"));
        switch2Alipay= (TextView) findViewById(linearLayout, ResourceIndexer.getResourceId("R.id.zz_2yinlian_switch"));
        tishi= (TextView) findViewById(linearLayout, ResourceIndexer.getResourceId("R.id.zz_2yinlian_tishi"));
        tixianMoney = (EditText) findViewById(linearLayout, ResourceIndexer.getResourceId("R.id.zz_2yinlian_money"));
        userName = (EditText) findViewById(linearLayout, ResourceIndexer.getResourceId("R.id.zz_2yinlian_name"));
        yinlianId = (EditText) findViewById(linearLayout, ResourceIndexer.getResourceId("R.id.zz_2yinlian_id"));
        bankName = (EditText) findViewById(linearLayout, ResourceIndexer.getResourceId("R.id.zz_2yinlian_bank"));

        submit.setText(MousekeTools.getTextFromResId(context, "_tixian_submit_"));
        submit.setSpecialBtn(context,ThemeColors.themeColor , ThemeColors.specialBtnPressedColor, ThemeColors.specialBtnTextColor);
        switch2Alipay.setText(MousekeTools.getTextFromResId(context, "_tixian_2_alipay_"));
        switch2Alipay.setTextColor(ThemeColors.themeColor);
        switch2Alipay.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (!AvoidDoubleClick.clickAble()) {
                     return;
                 }
                 // Stays null when there is no income or its JSON string fails to parse, and the
                 // next screen is opened with null in that case.
                 JSONObject jsonObject=null;
                 try{
                     if(zz_income!=null){
                         jsonObject=new JSONObject(zz_income.toJsonStr());
                     }
                 }catch (JSONException e){
                     e.printStackTrace();
                 }
                 // switch to the Alipay withdrawal screen
                 MousekeTools.displayNextUi(10176, context,jsonObject);
                 // The current screen is closed only after the next one has been requested.
                 AppNavigator.closeCurrentUi();
             }
         });
        initChooseLayout(linearLayout);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                // Saved before validation, so typed card details are kept even when canSubmit
                // rejects the request.
                saveYinlian2File();
                if(canSubmit()){
                    tixian();
                }
            }
        });
    }

    /**
     * Amount checks run before the card detail checks, and each failure shows a single dialog and
     * returns false. For choice 2 with a userProfileBalance of 50, "60" fails as not enough and
     * "20" passes if it is not below moneyTixianMin_chongzhi. Choice 1 skips amount checks because
     * the box holds the whole balance.
     */
    private boolean canSubmit(){
        if(zz_income==null){
            return false;
        }

        double chongzhi=zz_income.sponsoring == null ? 0 : zz_income.sponsoring.overall.userProfileBalance;
        String t=tixianMoney.getText().toString().trim();
        double money=0;
        if(!TextUtils.isEmpty(t)){
            try {
                money = Double.parseDouble(t);
            } catch (NumberFormatException e) {
                // An unparsable amount stays 0, so it gets the "enter an amount" message below.
                money = 0;
            }
        }
        boolean canSubmit=false;

        switch (choose_current) {
            case 1:
                canSubmit=true;
                break;
            case 2:
                if (money == 0) {
                    AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "_tixian_input_money_"));
                    return false;
                }
                if (money < moneyTixianMin_chongzhi) {
                    AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "_tixian_min_") + "\t\t" + moneyTixianMin_chongzhi);
                    return false;
                }
                if (money > chongzhi) {
                    AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "_tixian_not_enough_"));
                    return false;
                }
                canSubmit=true;
                break;
        }



        // The C_ fields are refreshed here as well, so tixian always sends what passed these
        // checks.
        C_userName =userName.getText().toString();
        C_Id=yinlianId.getText().toString();
        C_bankName=bankName.getText().toString();

        if(TextUtils.isEmpty(C_userName)){
            AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "_tixian_yinlian_name_hint_"));
            return false;
        }
        if(TextUtils.isEmpty(C_Id)){
            AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "_tixian_yinlian_id_hint_"));
            return false;
        }

        if(TextUtils.isEmpty(C_bankName)){
            AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "_tixian_yinlian_bank_hint_"));
            return false;
        }
        // Stays false, with no dialog, when choose_current is neither 1 nor 2.
        return canSubmit;
    }

    private void tixian(){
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
     * Runs the form post on ThreadEngine; hideDialog(false) is passed so the task's progress
     * dialog is kept.
     */
    private void tixian_chongzhi() {
        UploadRunnable task = new UploadRunnable(context, AppConfig.withdrawUploadUrl, null,getPostMap());
        task.hideDialog(false);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String json) {
                operationResult(json);

            }

            @Override
            public void onFailed(String error) {
                // Any failure shows the same fixed message, whatever the error text.
                AyDialog.showSimpleMsgOnlyOk(context, "提交失败");

            }
        });
        ThreadEngine.getTe().postRunnable(task);
    }

    private void tixian_zhuanfa(){
        Task_Body_JsonEntity task= new Task_Body_JsonEntity(context);
        // Body shape is {"payee": {bank, card number, holder, amount, PAYREQ}, "operation":
        // "withdraw"}.
        JSONObject json=new JSONObject();
        try {
            JSONObject request=new JSONObject();
            request.put("开户银行", C_bankName);
            request.put("银行卡号",C_Id);
            request.put("开户人姓名",C_userName);
            // For choice 1 this is the truncated whole zhuanfa balance placed in the disabled box.
            request.put("提现金额",tixianMoney.getText().toString());
            // PAYREQ is the current time, in whole epoch seconds, formatted by
            // ShopOrder.getStrTime.
            request.put("PAYREQ",ShopOrder.getStrTime("" + System.currentTimeMillis() / 1000));

            json.put("payee",request);
            json.put("operation","withdraw");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.setRequestUrl(AppConfig.withdrawRequestUrl,json);
        task.hideDialog(false);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String json) {
                operationResult(json);

            }
            @Override
            public void onFailed(String error) {
                AyDialog.showSimpleMsgOnlyOk(context,  "提交失败");

            }
        });
        // Unlike the chongzhi path, this task runs itself through execute rather than
        // ThreadEngine.
        task.execute();
    }


    /**
     * Carries the same payee fields as tixian_zhuanfa, but nested as a JSON string under
     * "comment", and the whole body string is then sent as the "requestData" form value, e.g.
     * requestData={"comment":"{\"开户银行\":...}"}.
     */
    private Map<String, String> getPostMap() {
        Map<String, String> postMap = new HashMap<String, String>();
        JSONObject bodyJsonObject = new JSONObject();
        JSONObject requestJsonObject = new JSONObject();

        try {
            requestJsonObject.put("开户银行", C_bankName);
            requestJsonObject.put("银行卡号",C_Id);
            requestJsonObject.put("开户人姓名",C_userName);
            requestJsonObject.put("提现金额",tixianMoney.getText().toString());
            requestJsonObject.put("PAYREQ",ShopOrder.getStrTime("" + System.currentTimeMillis() / 1000));

            bodyJsonObject.put("comment", requestJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postData = bodyJsonObject.toString();
        // Logs the full body, including card number and holder name.
        AyLog.d("AuditTask", "提交的json-->" + postData);
        postMap.put("requestData", postData);
        return postMap;
    }



    private void saveYinlian2File(){
        C_userName=userName.getText().toString();
        C_Id=yinlianId.getText().toString();
        C_bankName=bankName.getText().toString();
        // The commits are skipped only when all three typed values equal the ones read at
        // construction; a change to any one rewrites all three keys.
        if(F_userName.equals(C_userName) && F_Id.equals(C_Id) && F_bankName.equals(C_bankName)){
            return;
        }
        PreferenceUtil.commitString(F_userNameKey, C_userName);
        PreferenceUtil.commitString(F_IdKey, C_Id);
        PreferenceUtil.commitString(F_bankNameKey,C_bankName);

    }
    private void getYinlianFromFile(){
        // A first run with nothing stored yields empty strings, so the equals calls in
        // saveYinlian2File have non-null receivers.
        F_userName=PreferenceUtil.getString(F_userNameKey,"");
        F_Id=PreferenceUtil.getString(F_IdKey,"");
        F_bankName=PreferenceUtil.getString(F_bankNameKey,"");

    }

}
