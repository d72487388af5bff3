/*
 * Holds one subsidy order and keeps a local list of them in preferences as a JSON array string.
 * saveSubsidyOrder reads the stored list through getSubsidyOrderClassList, appends the order,
 * writes the whole array back through saveSubsidyOrderList and then clears the static
 * currentSubsidyOrderClass. Reading rebuilds each order field by field from the same JSON keys
 * written on save, and getStateName maps payment state codes to display labels.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;

import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.tools.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubsidyOrderClass {

    /**
     * Payment state codes; only notPay, paying and hasPay have labels in getStateName.
     */
    public static final int hasPay = 220;
    public static final int paying = 210;
    public static final int notPay = 200;
    public static final int payCash = 211;
    public static final int cash_hasPay = 212;
    public static final int cash_hasShoukuan = 213;
    
    /**
     * Static shared order; saveSubsidyOrder sets it back to null after storing any order.
     */
    public static SubsidyOrderClass currentSubsidyOrderClass;
    
    public static final int orderState_1 = 1;
    public static final int orderState_2 = 2;
    public int orderState;

    private SubsidyAddress invoiceAddress;
    private SubsidyAddress shippingAddress;
    private String orderNumber;
    private List<Goods> goodsList;
    private SubsidyInstallStore installStore;
    private boolean hasInstall = false;
    private Double totalMoney;
    /**
     * installMoney starts at 0.0 while totalMoney starts as null, so a new order has no total
     * until setTotalMoney is called.
     */
    private Double installMoney = 0.0;
    private String createTime;


    private static Map<Integer, String> state_name;

    public static String getStateName(int state) {
	// The label map is built lazily on first use; a code without a label, such as payCash (211),
	// returns null.
	if (state_name == null) {
	    state_name = new HashMap<Integer, String>();
	    state_name.put(notPay, "未支付");
	    state_name.put(paying, "支付中");
	    state_name.put(hasPay, "支付成功");
	}
	return state_name.get(Integer.valueOf(state));
    }

    private static final String subsidyOrderListKey = "subsidyOrderListKey";

    /**
     * Each save rereads and rewrites every stored entry, for example the third save reads two and
     * writes three; duplicates are not checked, so saving the same order twice stores it twice.
     */
    public static void saveSubsidyOrder(SubsidyOrderClass soc, Context context) {
	List<SubsidyOrderClass> subsidyOrderClassList = getSubsidyOrderClassList(context);
	subsidyOrderClassList.add(soc);
	saveSubsidyOrderList(subsidyOrderClassList, context);
	currentSubsidyOrderClass = null;
    }

    public static List<SubsidyOrderClass> getSubsidyOrderClassList(Context context) {
	List<SubsidyOrderClass> list = new ArrayList<SubsidyOrderClass>();
	JSONArray subsidyOrderArray = getSubsidyOrderArray(context);
	// A null array, from no stored value or text that fails to parse, yields an empty list rather
	// than null.
	if (subsidyOrderArray != null) {
	    int length = subsidyOrderArray.length();
	    for (int i = 0; i < length; i++) {
		JSONObject jsonObject = (JSONObject) subsidyOrderArray.opt(i);
		SubsidyOrderClass soc = new SubsidyOrderClass();
		// Each key is optional, so a missing key leaves that field at its default; a JSONException
		// skips the whole entry, since list.add sits inside the try.
		try {
		    if (jsonObject.has("goodsList")) {
			soc.setGoodsList(Goods.getGoodsList(jsonObject.getString("goodsList")));
		    }
		    if (jsonObject.has("installStore")) {
			soc.setInstallStore(SubsidyInstallStore.getSubsidyInstallStore(jsonObject.getString("installStore")));
		    }
		    if (jsonObject.has("orderNumber")) {
			soc.setOrderNumber(jsonObject.getString("orderNumber"));
		    }
		    if (jsonObject.has("invoiceAddress")) {
			soc.setInvoiceAddress(SubsidyAddress.getSubsidyAddress(jsonObject.getString("invoiceAddress")));
		    }
		    if (jsonObject.has("shippingAddress")) {
			soc.setShippingAddress(SubsidyAddress.getSubsidyAddress(jsonObject.getString("shippingAddress")));
		    }
		    if (jsonObject.has("hasInstall")) {
			soc.setHasInstall(jsonObject.getBoolean("hasInstall"));
		    }
		    if (jsonObject.has("totalMoney")) {
			soc.setTotalMoney(jsonObject.getDouble("totalMoney"));
		    }
		    if (jsonObject.has("createTime")) {
			soc.setCreateTime(jsonObject.getString("createTime"));
		    }
		    if (jsonObject.has("installMoney")) {
			soc.setInstallMoney(jsonObject.getDouble("installMoney"));
		    }
		    list.add(soc);
		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    }
	}
	return list;
    }

    private static void saveSubsidyOrderList(List<SubsidyOrderClass> subsidyOrderClassList, Context context) {
	JSONArray jsonArray = new JSONArray();
	// Here orderNumber is the list size, not an order's number.
	int orderNumber = subsidyOrderClassList.size();
	// An empty list writes nothing, so the preference keeps its previous value; saveSubsidyOrder
	// always passes at least one order.
	if (orderNumber != 0) {
	    for (int i = 0; i < orderNumber; i++) {
		JSONObject jsonObject = new JSONObject();
		SubsidyOrderClass soc = subsidyOrderClassList.get(i);
		try {
		    jsonObject.put("orderNumber", soc.orderNumber);
		    jsonObject.put("goodsList", Goods.getGoodsListJsonArray(soc.getGoodsList()));
		    jsonObject.put("installStore", SubsidyInstallStore.getSubsidyInstallStoreJson(soc.getInstallStore()));
		    jsonObject.put("invoiceAddress", soc.getInvoiceAddress());
		    jsonObject.put("shippingAddress", soc.getShippingAddress());
		    jsonObject.put("hasInstall", soc.isHasInstall());
		    jsonObject.put("totalMoney", soc.getTotalMoney());
		    jsonObject.put("createTime", soc.getCreateTime());
		    jsonObject.put("installMoney", soc.getInstallMoney());
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		jsonArray.put(jsonObject);
	    }
	    PreferenceUtil.init(context);
	    PreferenceUtil.commitString(subsidyOrderListKey, jsonArray.toString());
	}
    }

    private static JSONArray getSubsidyOrderArray(Context context) {
	PreferenceUtil.init(context);
	// Text that does not parse as a JSON array leaves jarray null, which getSubsidyOrderClassList
	// treats as no stored orders.
	String string = PreferenceUtil.getString(subsidyOrderListKey, "");
	JSONArray jarray = null;
	try {
	    jarray = new JSONArray(string);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return jarray;
    }

    public SubsidyAddress getInvoiceAddress() {
        return invoiceAddress;
    }

    public void setInvoiceAddress(SubsidyAddress invoiceAddress) {
        this.invoiceAddress = invoiceAddress;
    }

    public SubsidyAddress getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(SubsidyAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getOrderNumber() {
	return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
	this.orderNumber = orderNumber;
    }

    public List<Goods> getGoodsList() {
	return goodsList;
    }

    public void setGoodsList(List<Goods> goodsList) {
	this.goodsList = goodsList;
    }

    public SubsidyInstallStore getInstallStore() {
	return installStore;
    }

    public void setInstallStore(SubsidyInstallStore installStore) {
	this.installStore = installStore;
    }

    public boolean isHasInstall() {
	return hasInstall;
    }

    public void setHasInstall(boolean hasInstall) {
	this.hasInstall = hasInstall;
    }

    public Double getTotalMoney() {
	return totalMoney;
    }

    public void setTotalMoney(Double totalMoney) {
	this.totalMoney = totalMoney;
    }

    public String getCreateTime() {
	return createTime;
    }

    public void setCreateTime(String createTime) {
	this.createTime = createTime;
    }

    public Double getInstallMoney() {
	return installMoney;
    }

    public void setInstallMoney(Double installMoney) {
	this.installMoney = installMoney;
    }

}
