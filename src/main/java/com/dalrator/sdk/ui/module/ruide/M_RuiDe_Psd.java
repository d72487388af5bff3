/*
 * Lets the user set a payment password confirmed by an SMS code. setAndStart builds the views in
 * initMain and then wires them in setViewClick, and that order matters because the listeners use
 * the views found there. The SMS button receives a task aimed at setPinRequestUrl. On submit,
 * checkPSDAndSMSCode validates the input and fills the string fields. A task then posts the code
 * and the encrypted password to setPinSubmitUrl, and the result is shown in a dialog that closes
 * the screen on success.
 */
package com.dalrator.sdk.ui.module.ruide;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.aes.AES256Cipher;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.GetCodeForSMSButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：设置支付密码
 */
public class M_RuiDe_Psd extends SpotliveModule{

	EditText psd_1,psd_2;
	EditText codeEdit;
	TextView notify_1,notify_2;
	GetCodeForSMSButton viewpager2_getcode;
	AyButton submit;
	
	/**
	 * These strings are filled only by checkPSDAndSMSCode and read by the submit handler, so they
	 * hold current input only after a check has run.
	 */
	String psd_1_str,psd_2_str;
	String smsCodeStr;
	
	public M_RuiDe_Psd(Context context) {
		super(context);
	}
	
	@Override
	public void setAndStart(AyTransaction at) {
		syncDate(false);
		super.setAndStart(at);
		initMain();
		setViewClick();
	}
	
	private void initMain(){
		View root = View.inflate(context, ResourceIndexer.getResourceId("R.layout.ruide_psd_setting"), null);
		currentLayout.addView(root, params);
		
		submit = (AyButton)findViewById(root, ResourceIndexer.getResourceId("R.id.ruide_psd_submit"));
		submit.setText("确定");
	
		submit.setSpecialBtnWithStroke(context, ThemeColors.backgroundColor, ThemeColors.backgroundColor, ThemeColors.buttonTextColor, ThemeColors.themeColor);
		
		codeEdit = (EditText)findViewById(root, ResourceIndexer.getResourceId("R.id.ruide_psd_code"));
		notify_1 = (TextView)findViewById(root, ResourceIndexer.getResourceId("R.id.wallet_pay_notify_1"));
		notify_2 = (TextView)findViewById(root, ResourceIndexer.getResourceId("R.id.wallet_pay_notify_2"));
		// When CurrentApp.cAisRuide() is true, the layout's own notice text is kept. Otherwise
		// both lines are replaced with wording that uses AppConfig.getAppName.
		if(!CurrentApp.cAisRuide())
		{
			String notify_1_text = "1、您在"+AppConfig.getAppName(context)+"使用余额购买商品时，均需通过支付密码进行身份验证。";
			String notify_2_text = "2、支付密码将作为您在"+AppConfig.getAppName(context)+"APP上的重要依据，请谨慎设置。";
			notify_1.setText(notify_1_text);
			notify_2.setText(notify_2_text);
		}
		psd_1 = (EditText)findViewById(root, ResourceIndexer.getResourceId("R.id.ruide_psd_first"));
		psd_2 = (EditText)findViewById(root, ResourceIndexer.getResourceId("R.id.ruide_psd_queren"));
		viewpager2_getcode = (GetCodeForSMSButton)findViewById(root, ResourceIndexer.getResourceId("R.id.ruide_psd_getcodebtn"));
		viewpager2_getcode.setDefaultStyle(context, ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// Padding is one sixtieth of the screen width using integer division. For example, a width
		// of 1080 gives 18 px on every side.
		int edge = screenWidth/60;
		viewpager2_getcode.setPadding(edge, edge, edge, edge);
		String getcodeStr = MousekeTools.getTextFromResId(context, ResourceIndexer.getResourceId("R.string._login_get_code_"));
		viewpager2_getcode.setText(getcodeStr);
	}
	
	private void setViewClick(){
		viewpager2_getcode.setSMSBtnListener(new GetCodeForSMSButton.SMSBtnListener() {

			@Override
			public String onClick() {
				return "";
			}

			@Override
			public void checkUser(boolean exist) {

			}

			@Override
			public void checkOver() {

			}
		});
		
		// This task is built once, with a null body and its dialog hidden, and handed to the SMS
		// button instead of being executed here.
		Task_Body_JsonEntity mTask = new Task_Body_JsonEntity(context);
		mTask.setRequestUrl(AppConfig.setPinRequestUrl, null);
		mTask.hideDialog(true);
		viewpager2_getcode.setPassWordSettingTask(mTask);
		
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The submit button uses an 800 ms double-tap window instead of the default one
				// used by clickAble.
				if (!AvoidDoubleClick.clickAbleByCustomTime(800)) {
					return;
				}
				if(!checkPSDAndSMSCode())return;
				
				// Each tap builds a new task, so a failed attempt can be retried with fresh input.
				Task_Body_JsonEntity mTask = new Task_Body_JsonEntity(context);
		    	JSONObject obj = new JSONObject();
		    	try {
		    		obj.put("authCode", smsCodeStr);
		    		// The plaintext is the password, "#" and the current time in milliseconds, for
		    		// example "123456#1700000000000". Line breaks are removed from the cipher text
		    		// before it is placed in the JSON.
		    		long pinSub= System.currentTimeMillis();
		    		obj.put("securityPin", AES256Cipher.AES_Jiami(psd_1_str+"#"+pinSub, null).replaceAll("\n", ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	
		    	mTask.setRequestUrl(AppConfig.setPinSubmitUrl, obj);
		    	mTask.setResponseListener(new BaseTask.ResponseListener() {
					
					@Override
					public void onSuccess(String response) {
						// Only a response without an error leads to the success dialog. Pressing
						// OK there closes this screen.
						if (!AyResponseTool.hasError(response)) {
							AyDialog.showSimpleMsgOnlyOk(context, "设置成功", new AyDialog.AyDialogListener(){

								@Override
								public void afterClick() {
									AppNavigator.closeCurrentUi();
								}});
							
						} else {
							// Error code 103 gets a message for a wrong SMS code. Other
							// errors and onFailed show a general failure message.
							if (AyResponseTool.getErrorCode(response) == 103){
								AyDialog.showSimpleMsgOnlyOk(context, "验证码错误");
							} else {
								AyDialog.showSimpleMsgOnlyOk(context, "设置失败");
							}
						}
					}
					
					@Override
					public void onFailed(String reason) {
						AyDialog.showSimpleMsgOnlyOk(context, "设置失败");
						
					}
				});
		    	
		    	mTask.execute();
			}
		});
	}
	
	
	/**
	 * 检验密码、验证码
	 */
	private boolean checkPSDAndSMSCode(){
		// The checks run in order: first password empty, confirmation empty, both exactly 6
		// characters after trimming, both equal, then SMS code present. Each failure shows one
		// toast and returns false. For example, "12345" in both fields gives the 6-digit toast,
		// and "123456" with "123457" gives the mismatch toast.
		boolean isSuc = false;
		
		psd_1_str = psd_1.getText().toString().trim();
		psd_2_str = psd_2.getText().toString().trim();
		smsCodeStr = codeEdit.getText().toString().trim();
		if(TextUtils.isEmpty(psd_1_str))
		{
			MousekeTools.showToast("请设置支付密码", context);
		}
		else if(TextUtils.isEmpty(psd_2_str))
		{
			MousekeTools.showToast("请确认支付密码", context);
		}
		else if(psd_1_str.length() == 6 && psd_2_str.length()==6)
		{
			if(psd_1_str.equals(psd_2_str))
			{
				if(TextUtils.isEmpty(smsCodeStr))
				{
					MousekeTools.showToast("请输入短信验证码", context);
				}
				else
				{
					isSuc = true;
				}
			}
			else
			{
				MousekeTools.showToast("密码不一致", context);
			}
		}
		else
		{
			MousekeTools.showToast("请输入6位数字密码", context);
		}
		return isSuc;
	}

}
