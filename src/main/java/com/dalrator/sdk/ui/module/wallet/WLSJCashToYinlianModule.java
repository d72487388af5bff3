/*
 * Shows the form for withdrawing wallet money to a bank card and sends the withdrawal request. The
 * constructor loads the last saved account fields from preferences; setAndStart then builds the
 * layout, fills it and attaches the click handlers. On submit, the form values are copied into the
 * C_ fields and saved when they differ from the loaded F_ values. canSubmit then checks the amount
 * against the limits in WLSJCashToAlipayModule and the balance in WuliushijieWalletModule. Only if
 * every check passes does tixian post the JSON built by getPostMap and show the server's message.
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

public class WLSJCashToYinlianModule extends BaseCashTo {

    /**
     * Preference keys under which the five bank account fields are saved between sessions.
     */
    private static final String F_userNameKey = "F_userNameKey";
    private static final String F_IdKey = "F_IdKey";
    private static final String F_bankNameKey = "F_bankNameKey";
    private static final String F_regionKey = "F_regionKey";
    private static final String F_branchKey = "F_branchKey";
    LinearLayout mainLayout;
    TextView_Login tixianMoneyTitle;
    TextView_Login userNameTitle;
    TextView_Login yinlianIdTitle;
    TextView_Login bankNameTitle;
    TextView_Login regionTitle;
    TextView_Login branchTitle;
    TextView_Login tishi;
    EditText_Login tixianMoney;
    EditText_Login userName;
    EditText_Login yinlianId;
    EditText_Login bankName;
    EditText_Login region;
    EditText_Login branch;
    AyButton submit;
    TextView_Login switch2Alipay;
    /**
     * Account values as loaded from preferences when the module was constructed; used to prefill
     * the form and to detect changes.
     */
    String F_userName;
    String F_Id;
    String F_bankName;
    String F_region;
    String F_branch;
    /**
     * Account values read from the form on each submit; set only by saveYinlian2File, so they are
     * unset until the first submit.
     */
    String C_userName;
    String C_Id;
    String C_bankName;
    String C_region;
    String C_branch;

    public WLSJCashToYinlianModule(Context context) {
	super(context);
	// Preferences are initialised here because getYinlianFromFile on the next line reads from
	// them.
	PreferenceUtil.init(context);
	getYinlianFromFile();
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
	super.setAndStart(ayTransaction);

	setTitle("提现到银行卡");
	// The layout must be inflated first, because setViewValue and setViewFunction use the views
	// that initMainLayout looks up.
	initMainLayout();
	setViewValue();
	setViewFunction();
    }

    /**
     * Amount parsed by canSubmit; 0 when the text is empty or not an integer.
     */
    int currentTixianMoney = 0;

    /**
     * Posts the withdrawal on the thread engine and reports the outcome in dialogs, closing this
     * screen only after a successful response is acknowledged.
     */
    private void tixian() {
	UploadRunnable runnable = new UploadRunnable(context, AppConfig.withdrawUploadUrl,
		null, getPostMap());
	runnable.hideDialog(false);
	runnable.setResponseListener(new BaseTask.ResponseListener() {

	    @Override
	    public void onSuccess(String response) {
		// Runs on every success callback, even when the body then reports an error.
		DalratorLoginAdapter.tagEditUserInfo();
		try {
		    // A response that is not JSON throws here and shows the failure message.
		    JSONObject jsonObject = new JSONObject(response);
		    BaseNetBean bean = JSON.parseObject(jsonObject.toString(),
			    BaseNetBean.class);
		    // An error response keeps the form open so the user can correct it, and a null bean
		    // shows nothing.
		    if (AyResponseTool.hasError(response)) {
			if (bean != null) {
			    AyDialog.showSimpleMsgOnlyOk(context, bean.msg);
			}
		    } else {
			if (bean != null) {
			    AyDialog.showSimpleMsgOnlyOk(context, bean.msg,
				    new AyDialog.AyDialogListener() {

					@Override
					public void afterClick() {
					    AppNavigator.closeCurrentUi();
					}
				    });
			}
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		    AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
		}
	    }

	    @Override
	    public void onFailed(String paramsError) {
		// A transport-level failure shows the fixed "submission failed" message.
		AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
	    }
	});
	ThreadEngine.getTe().postRunnable(runnable);

    }

    /**
     * Builds a single "requestData" entry whose value is a JSON object with one "comment" member,
     * and that member is itself a JSON string. For example:
     * {"comment":"{\"开户银行\":...,\"提现金额\":\"100\"}"}.
     */
    private Map<String, String> getPostMap() {
	Map<String, String> postData = new HashMap<String, String>();
	JSONObject requestObject = new JSONObject();
	JSONObject commentObject = new JSONObject();
	try {
	    commentObject.put("开户银行", C_bankName);
	    commentObject.put("银行卡号", C_Id);
	    commentObject.put("开户人姓名", C_userName);
	    // Sends the raw text of the amount field rather than the parsed currentTixianMoney;
	    // canSubmit has already checked that this text parses.
	    commentObject.put("提现金额", tixianMoney.getText().toString());
	    // Passes the current time in seconds, as a string, to ShopOrder.getStrTime.
	    commentObject
		    .put("PAYREQ", ShopOrder.getStrTime(System
			    .currentTimeMillis() / 1000L + ""));
	    // Only the Ruide app adds this target member.
	    if (CurrentApp.cAisRuide()) {
		commentObject.put("target", "sponsoringWallet");
	    }
	    // Region and branch are saved locally but are not part of the request.
	    requestObject.put("comment", commentObject.toString());
	} catch (JSONException e1) {
	    e1.printStackTrace();
	}
	String tjRequest = requestObject.toString();
	AyLog.d("AuditTask", "提交的json-->" + tjRequest);
	postData.put("requestData", tjRequest);
	return postData;
    }

    private void setViewFunction() {
	// Guarded against repeated taps; opens the next UI and closes this one.
	switch2Alipay.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (AvoidDoubleClick.clickAble()) {
		    MousekeTools
			    .displayNextUi(10086, context);
		    AppNavigator.closeCurrentUi();
		}
	    }
	});
	submit.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (AvoidDoubleClick.clickAble()) {
		    // Saving happens before validation, so the account details are kept even when the
		    // amount check fails.
		    saveYinlian2File();
		    if (canSubmit()) {
			tixian();
		    }
		}
	    }
	});
    }

    /**
     * Checks run in order and stop at the first failure, which is shown in a dialog. The order is:
     * positive amount, minimum, maximum, available balance, and finally the required account
     * fields.
     */
    private boolean canSubmit() {
	boolean is = false;
	try {
	    currentTixianMoney = Integer
		    .parseInt(tixianMoney.getText().toString());
	} catch (Exception e) {
	    // unparsable input counts as no amount entered
	    currentTixianMoney = 0;
	}
	if (currentTixianMoney <= 0) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请输入提现金额");
	} else if (currentTixianMoney < WLSJCashToAlipayModule.moneyTixianMin
		&& currentTixianMoney > 0) {
	    // Below the minimum, the wording depends on the user's role.
	    if (WuliushijieTools.isSijiOnWuliushijie()) {
		AyDialog.showSimpleMsgOnlyOk(context, "每次最低提现"
			+ WLSJCashToAlipayModule.moneyTixianMin + "元");
	    } else if (WuliushijieTools.isHuozhuOnWuliushijie()) {
		AyDialog.showSimpleMsgOnlyOk(context, "满"
			+ WLSJCashToAlipayModule.moneyTixianMin + "才元可以提现，现"
			+ yueNotEnoughName);
	    } else {
		AyDialog.showSimpleMsgOnlyOk(context, "每次最低提现"
			+ WLSJCashToAlipayModule.moneyTixianMin + "元");
	    }
	} else if (currentTixianMoney > WLSJCashToAlipayModule.moneyTixianMax) {
	    AyDialog.showSimpleMsgOnlyOk(context, "每次最高提现"
		    + WLSJCashToAlipayModule.moneyTixianMax + "元");
	} else if (currentTixianMoney - WuliushijieWalletModule.canTixinMoney > 0) {
	    AyDialog.showSimpleMsgOnlyOk(context, yueNotEnoughName);
	} else if (C_userName.equals("") || C_Id.equals("")
		|| C_bankName.equals("")) {
	    AyDialog.showSimpleMsgOnlyOk(context, "请输入账户信息");
	} else {
	    is = true;
	}

	return is;
    }

    private void saveYinlian2File() {
	C_userName = userName.getText().toString();
	C_Id = yinlianId.getText().toString();
	C_bankName = bankName.getText().toString();
	C_region = region.getText().toString();
	C_branch = branch.getText().toString();
	// Writes all five keys only when at least one field differs from the values loaded at
	// construction.
	if (F_userName.equals(C_userName) && F_Id.equals(C_Id)
		&& F_bankName.equals(C_bankName) && F_region.equals(C_region)
		&& F_branch.equals(C_branch)) {
	} else {
	    PreferenceUtil.commitString(F_userNameKey, C_userName);
	    PreferenceUtil.commitString(F_IdKey, C_Id);
	    PreferenceUtil.commitString(F_bankNameKey, C_bankName);
	    PreferenceUtil.commitString(F_regionKey, C_region);
	    PreferenceUtil.commitString(F_branchKey, C_branch);
	}
    }

    /**
     * A key that was never saved reads as an empty string, which keeps the equals comparisons in
     * saveYinlian2File working on first use.
     */
    private void getYinlianFromFile() {
	F_userName = PreferenceUtil.getString(F_userNameKey, "");
	F_Id = PreferenceUtil.getString(F_IdKey, "");
	F_bankName = PreferenceUtil.getString(F_bankNameKey, "");
	F_region = PreferenceUtil.getString(F_regionKey, "");
	F_branch = PreferenceUtil.getString(F_branchKey, "");
    }

    private void initMainLayout() {
	// The layout is looked up by name through ResourceIndexer and added to the base class's
	// currentLayout with its params.
	mainLayout = (LinearLayout) LinearLayout.inflate(context,
		ResourceIndexer.getResourceId("R.layout.wlsj_cash2yinlian"), null);
	currentLayout.addView(mainLayout, params);

	tixianMoneyTitle = (TextView_Login) findViewById(
		mainLayout,
		ResourceIndexer.getResourceId("R.id.wlsj_2yinlian_money_title"));
	userNameTitle = (TextView_Login) findViewById(
		mainLayout,
		ResourceIndexer
			.getResourceId("R.id.wlsj_2yinlian_user_name_title"));
	yinlianIdTitle = (TextView_Login) findViewById(
		mainLayout,
		ResourceIndexer.getResourceId("R.id.wlsj_2yinlian_id_title"));
	bankNameTitle = (TextView_Login) findViewById(mainLayout,
		ResourceIndexer
			.getResourceId("R.id.wlsj_2yinlian_bank_name_title"));
	regionTitle = (TextView_Login) findViewById(
		mainLayout,
		ResourceIndexer
			.getResourceId("R.id.wlsj_2yinlian_account_region_title"));
	branchTitle = (TextView_Login) findViewById(
		mainLayout,
		ResourceIndexer
			.getResourceId("R.id.wlsj_2yinlian_account_branch_title"));
	tishi = (TextView_Login) findViewById(
		mainLayout,
		ResourceIndexer.getResourceId("R.id.wlsj_2yinlian_money_title"));
	switch2Alipay = (TextView_Login) findViewById(
		mainLayout,
		ResourceIndexer
			.getResourceId("R.id.wlsj_2yinlian_account_branch_title"));

	tixianMoney = (EditText_Login) findViewById(mainLayout,
		ResourceIndexer.getResourceId("R.id.wlsj_2yinlian_money"));
	userName = (EditText_Login) findViewById(mainLayout,
		ResourceIndexer.getResourceId("R.id.wlsj_2yinlian_user_name"));
	yinlianId = (EditText_Login) findViewById(mainLayout,
		ResourceIndexer.getResourceId("R.id.wlsj_2yinlian_id"));
	bankName = (EditText_Login) findViewById(mainLayout,
		ResourceIndexer.getResourceId("R.id.wlsj_2yinlian_bank_name"));
	region = (EditText_Login) findViewById(mainLayout,
		ResourceIndexer
			.getResourceId("R.id.wlsj_2yinlian_account_region"));
	branch = (EditText_Login) findViewById(mainLayout,
		ResourceIndexer
			.getResourceId("R.id.wlsj_2yinlian_account_branch"));
	tishi = (TextView_Login) findViewById(mainLayout,
		ResourceIndexer.getResourceId("R.id.wlsj_2yinlian_tishi"));
	submit = (AyButton) findViewById(mainLayout,
		ResourceIndexer.getResourceId("R.id.wlsj_2yinlian_submit"));
	switch2Alipay = (TextView_Login) findViewById(mainLayout,
		ResourceIndexer.getResourceId("R.id.wlsj_2yinlian_switch"));

	// The submit button is styled from the theme colours.
	submit.setSpecialBtnByTitleLayoutColor(context,
		ThemeColors.titleBackgroundColor, ThemeColors.hintTextColor,
		ThemeColors.secondaryColor);

	tixianMoney.setHintTextColor(ThemeColors.hintTextColor);
	tixianMoney.setTextColor(ThemeColors.textColor);
	userName.setHintTextColor(ThemeColors.hintTextColor);
	userName.setTextColor(ThemeColors.textColor);
	yinlianId.setHintTextColor(ThemeColors.hintTextColor);
	yinlianId.setTextColor(ThemeColors.textColor);
	bankName.setHintTextColor(ThemeColors.hintTextColor);
	bankName.setTextColor(ThemeColors.textColor);
	region.setHintTextColor(ThemeColors.hintTextColor);
	region.setTextColor(ThemeColors.textColor);
	branch.setHintTextColor(ThemeColors.hintTextColor);
	branch.setTextColor(ThemeColors.textColor);
	switch2Alipay.setTextColor(ThemeColors.titleBackgroundColor);
	tishi.setTextColor(Color.GRAY);
    }

    /**
     * The amount field depends on role: it carries the maximum as a hint, or, for Huozhu users, it
     * is preset to the minimum and disabled, so that amount is the only one that can be submitted.
     */
    private void setViewValue() {
	tixianMoneyTitle.setText("提现金额");
	if (WuliushijieTools.isSijiOnWuliushijie()) {
	    tixianMoney.setHint("每日提现不能超过"
		    + WLSJCashToAlipayModule.moneyTixianMax + "元");
	} else if (WuliushijieTools.isHuozhuOnWuliushijie()) {
	    tixianMoney.setText(WLSJCashToAlipayModule.moneyTixianMin + "");
	    tixianMoney.setEnable(false);
	} else {
	    tixianMoney.setHint("每次提现不能超过"
		    + WLSJCashToAlipayModule.moneyTixianMax + "元");
	}

	userNameTitle.setText("开户人姓名");
	userName.setHint("请输入开户人姓名");
	// Fields are prefilled with the account details saved from the last submit.
	userName.setText(F_userName);
	yinlianIdTitle.setText("银行卡号");
	yinlianId.setHint("请输入银行卡号");
	yinlianId.setText(F_Id);
	bankNameTitle.setText("开户银行");
	bankName.setHint("请输入开户银行详细信息，否则影响到账");
	bankName.setText(F_bankName);
	regionTitle.setText("开户地区");
	region.setHint("请输入开户地区");
	region.setText(F_region);
	branchTitle.setText("开户支行");
	branch.setHint("请输入开户支行");
	branch.setText(F_branch);
	if (WuliushijieTools.isSijiOnWuliushijie()) {
	    tishi.setText("小提示: 每次提现金额不少于100元，并且每日累计提现不超过10000元");
	} else if (WuliushijieTools.isHuozhuOnWuliushijie()) {
	    tishi.setText("小提示: 每次提现金额100元");
	} else {
	    // The tip line is hidden unless the user has one of the two roles.
	    tishi.setVisibility(View.GONE);
	}

	submit.setText("提		交");
	switch2Alipay.setText("提现到支付宝");
    }
}
