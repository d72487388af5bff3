/*
 * Models one row of a payment settings form and sorts payment code strings into payment methods.
 * Each payWay_ check returns false for null and compares codes exactly; alipay and weixin each
 * accept two codes. getPayModuleItems turns a JSON object's "paySettingArray" into rows, copying
 * only the keys each element has, so absent keys keep the field defaults. The instance accessors
 * then read a row's options and flags. miniPay and orderSubmitJson are static, so one value is
 * shared by every instance.
 */
package com.dalrator.sdk.pay.paymoduleitem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayModuleItem {
	public static final String payCode_default = "0";

	public static final String payCode_alipay_1 = "1";
	public static final String payCode_weixin_3 = "3";

	public static final String payName_alipay = "支付宝支付";
	public static final String payName_cash = "货到付款";
	public static final String payName_fuguika = "示例卡支付";
	public static final String payName_yinlian = "银联支付";
	public static final String payName_weixin = "微信支付";
	public static final String payName_wallet = "钱包支付";

	public static final String payCode_cash_10 = "10";

	public static final String payCode_alipay_8601 = "8601";

	public static final String payCode_yinlian = "8602";

	public static final String payCode_weixin_8603 = "8603";

	public static final String payCode_Wallet = "8604";
	/**
	 * Exact match only, so a code with surrounding spaces, such as " 8602", returns false.
	 */
	public static boolean payWay_Yinlian(String str_payCode) {
		if (str_payCode == null) return false;
		return str_payCode.equals(payCode_yinlian);
	}

	public static boolean payWay_wallet(String str_payCode) {
		if (str_payCode == null) return false;
		return str_payCode.equals(payCode_Wallet);
	}

	public static boolean payWay_alipay(String str_payCode) {
		if (str_payCode == null) return false;
		return str_payCode.equals(payCode_alipay_1) || str_payCode.equals(payCode_alipay_8601);
	}

	public static boolean payWay_weixin(String str_payCode) {
		if (str_payCode == null) return false;
		return str_payCode.equals(payCode_weixin_3) || str_payCode.equals(payCode_weixin_8603);
	}

	public static boolean payWay_Cash(String str_payCode) {
		if (str_payCode == null) return false;
		return str_payCode.equals(payCode_cash_10);
	}
	/**
	 * Possible rowType values; the parser stores whatever string the JSON holds without checking
	 * it against these.
	 */
	public static final String rowType_input = "input";
	public static final String rowType_choose = "choose";
	public static final String rowType_switch = "switch";
	
	public static final String rowType_pushVC = "pushVC";
	
	/**
	 * save2Options is true only for 1, so any other number read from "CustomField", such as 2,
	 * counts as not saving.
	 */
	public static final int customField_notSave2Options = 0;
	public static final int customField_save2Options = 1;
	
	/**
	 * mustWrite is true only for 1; a "Required" value of 2 or -1 counts as optional.
	 */
	public static final int required_no = 0;
	public static final int required_yes = 1;
	
	public String targetField;
	

	public String title;
	public String alert;
	public List<ChooseOption> options;
	public int required = required_yes;
	public int customField = customField_save2Options;
	/**
	 * -1 marks no default choice; it stays -1 when "DefaultIndex" is missing or cannot be read as
	 * an int.
	 */
	public int DefaultIndex = -1;
	
	public static MiniPay miniPay;
	public static JSONObject orderSubmitJson;

	public ChooseOption getFirstChooseOption() {
		if (!hasChooseItems()) {
			return null;
		}
		return options.get(0);
	}
	
	/**
	 * Returns null when there are no options or the index is out of range, because List.get throws
	 * and the exception is swallowed; with 2 options, location 2 or -1 gives null.
	 */
	public ChooseOption getChooseOption(int location) {
		if (!hasChooseItems()) {
			return null;
		}
		ChooseOption chooseOption = null;
		try {
			chooseOption = options.get(location);
		} catch (Exception e) {
		}
		return chooseOption;
	}

	public String rowType;
	
	public boolean hasChooseItems() {
		return options != null && options.size() > 0;
	}

	public boolean save2Options() {
		return customField == customField_save2Options;
	}
	
	public boolean mustWrite() {
		return required == required_yes;
	}
	
	/**
	 * Never returns null; without "paySettingArray" the list is empty. A JSONException, for
	 * example from an element that is not an object, ends the loop and returns the rows added so
	 * far.
	 */
	public static List<PayModuleItem> getPayModuleItems(JSONObject json) {
		List<PayModuleItem> payModuleItems = new ArrayList<PayModuleItem>();
		try {
			if (json.has("paySettingArray")) {
				JSONArray paySettingArray = json.getJSONArray("paySettingArray");
				int len = paySettingArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject paySettingItem = paySettingArray.getJSONObject(i);
					PayModuleItem payModuleItem = new PayModuleItem();
					if (paySettingItem.has("TargetField")) {
						payModuleItem.targetField = paySettingItem.getString("TargetField");
					}
					if (paySettingItem.has("rowType")) {
						payModuleItem.rowType = paySettingItem.getString("rowType");
					}
					if (paySettingItem.has("title")) {
						payModuleItem.title = paySettingItem.getString("title");
					}
					
					if (paySettingItem.has("alert")) {
						payModuleItem.alert = paySettingItem.getString("alert");
					}
					
					if (paySettingItem.has("CustomField")) {
						payModuleItem.customField = paySettingItem.getInt("CustomField");
					}
					// DefaultIndex has its own try, so a non-integer value only leaves -1 and
					// parsing goes on, while a bad CustomField or Required aborts the whole loop.
					if (paySettingItem.has("DefaultIndex")) {
						try {
							payModuleItem.DefaultIndex = paySettingItem.getInt("DefaultIndex");
						} catch (Exception e) {
						}
					}
					if (paySettingItem.has("Required")) {
						payModuleItem.required = paySettingItem.getInt("Required");
					}
					if (paySettingItem.has("chooseOptions")) {
						// The options arrive as one string and are turned into ChooseOption
						// objects by ChooseOption.getOptions.
						payModuleItem.options = ChooseOption.getOptions(paySettingItem.getString("chooseOptions"));
					}
					
					
					payModuleItems.add(payModuleItem);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return payModuleItems;
	}

}
