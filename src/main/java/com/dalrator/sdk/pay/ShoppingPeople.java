/*
 * Keeps one process-wide shopping cart and checkout state. initShoppingInstance creates the single
 * instance, and its constructor restores the cart list from SpotLiveEngine.userInfo preferences.
 * All lists and the consignee, pay-way and invoice values are static, so every caller shares them.
 * Cart edits match entries by pid, valueSetId and groupPricingId for goodsType 2, or by serial
 * number and image id otherwise, and then re-save the cart as JSON. A checkout first fills
 * buyShops, then checks the order limit and contact info, requests an order through a task, starts
 * payment, and finally moves buyShops out of the cart into the bought list.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.widget.Toast;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.pay.alipay.Fiap.AlipayListener;
import com.dalrator.sdk.pay.alipay.Keys;
import com.dalrator.sdk.pay.paymoduleitem.CartItem;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.ui.module.clean.CleanOrder;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask.ProductOrderListener;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyOrderClass;
import com.dalrator.sdk.ui.module.task.BaseTask.ResponseListener;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingPeople {
	private final static String TAG = ShoppingPeople.class.getSimpleName();
	/**
	 * Singleton instance; it is created on the first initShoppingInstance call and reused
	 * afterwards.
	 */
	public static ShoppingPeople shoppingPeople;
	/**
	 * shops is the persisted cart. buyShops is the selection for the current checkout; it is
	 * replaced by addSingleShopToBuyShops or addShopsToBuyShops and emptied by
	 * put2HasBuyShopsList.
	 */
	private static List<Goods> shops, buyShops;
	/**
	 * Receives buyShops entries after an order is placed; only clearShoppingCat empties it.
	 */
	private static List<Goods> shops_has_buy;
	/**
	 * Overwritten on every initShoppingInstance call. It is used for toasts, resource text and the
	 * fallback preferences lookup.
	 */
	private static Context mContext = null;
	/**
	 * Filled from the default address only under key B, and sent as buyerIdNumber in
	 * getOrdersJsonInfo.
	 */
	private static String buyerId = "";
	/**
	 * The consignee address, name and phone are loaded by initAddress_Name_Phone, checked by
	 * hasEditAddress and written into the order JSON.
	 */
	public static String postShopAddress = "";
	public static String receiveName = "";
	public static String receivePhone = "";
	/**
	 * Starts as postAllDays (3); one of the post* constants below.
	 */
	public static int postGoodsTime = 3;
	public static int payWay = 1;// 默认支付宝
	public static int invoiceInfo = 0;// 默认不需要发票
	public static String invoiceInfo_title = "";
	public static String order_comment = "";
	public static String order_comment_choose_school = "";
	/**
	 * Preferences key whose value is the whole cart serialized by Goods.getGoodsListJsonArrayStr.
	 */
	private static String shoppingCatContextKey = "shoppingCatContextKey";
	/**
	 * Maps attribute keys to display labels. getAttrText uses it only for goods that are not
	 * goodsType 2.
	 */
	public static Map<String, String> key_attr_value_Map;
	/**
	 * Preferences key holding the JSON array of saved addresses.
	 */
	private static final String infosKey = "pay_address";
	public static String RMB = "\u00a5";
	// 单笔订单多商品总额不能大于1000
	private static final double singleOrderSomeGood = 1000d;

	// 商品小计是否需要缴税临界点
	private static final double taxPoint = 50d;

	/**
	 * afterGetOrderNumber reads the order number from "orderSN" for payWay_ali and from "tn" for
	 * payWay_plugin, and reads none for cash on delivery.
	 */
	public static final int payWay_ali = 1, payWay_plugin = 2, payWay_cash_on_delivery = 3;
	public static final int invoiceInfo_no = 0, invoiceInfo_geren = 1,
			invoiceInfo_company = 2;
	public static final int postWeekend = 1, postWorkingDays = 2,
			postAllDays = 3;

	/**
	 * Values for the callBackType field built by showPayCallBackModule; getOrderNumber writes the
	 * literal 1 instead.
	 */
	public static final int success_getOrder = 1, success_Pay = 2;

	/**
	 * The static context is replaced even when the instance already exists, so toasts follow the
	 * latest caller. Only the first call runs the constructor and restores the cart.
	 */
	public static ShoppingPeople initShoppingInstance(Context mContext) {
		ShoppingPeople.mContext = mContext;
		return shoppingPeople != null ? shoppingPeople
				: (shoppingPeople = new ShoppingPeople());
	}

	/**
	 * Built once per process, on first use, from the constructor or getAttrText.
	 */
	private void initKey_attr_value_map() {
		if (key_attr_value_Map == null) {
			key_attr_value_Map = new HashMap<String, String>();
			key_attr_value_Map.put("attrSize", "尺寸");
			key_attr_value_Map.put("attrColor", "颜色");
			key_attr_value_Map.put("attrWeight", "重量");
		}
	}

	/**
	 * Packs the callback type, amount, order number and a timestamp in seconds into JSON. It
	 * stores the JSON in the static PayCallBackModule.backInfo before displayNextUi runs, so the
	 * value is in place when the next UI opens.
	 */
	public void showPayCallBackModule(int callBackType, double orderMoney,
			String orderNumber) {
		JSONObject json = new JSONObject();
		try {
			json.put("callBackType", callBackType);
			json.put("orderMoney", orderMoney);
			json.put("orderTime", System.currentTimeMillis() / 1000);
			json.put("orderNumber", orderNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException above only skips later fields; whatever was already put is still stored.
		PayCallBackModule.backInfo = json.toString();
		MousekeTools.displayNextUi(null, null, 10100, "",
				null, SpotLiveEngine.userInfo, mContext);
	}
	
	/**
	 * Same as the overload above, but takes a ready-made JSON string.
	 */
	public void showPayCallBackModule(String backInfo) {
		PayCallBackModule.backInfo = backInfo;
		MousekeTools.displayNextUi(null, null, 10100, "",
				null, SpotLiveEngine.userInfo, mContext);
	}

	// 注意这里attr是key，值类型为json value
	public String getAttrText(Goods goods) {
		// Called here as well as in the constructor, because this method can run on an instance
		// whose map was never built.
		initKey_attr_value_map();
		StringBuffer sb = new StringBuffer();
		JSONObject attrJObject = goods.getAttrJsonStr();
		if (attrJObject == null) {
			return "";
		} else {
			Iterator<String> iterator = attrJObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// For goodsType 2, raw values are joined with no separator. Otherwise each value
				// is written as "label: value" followed by two spaces; for example
				// {"attrSize":"L"} gives the attrSize label, then ": L  ".
				if (isNewProduct(goods)) {
					try {
						sb.append("" + attrJObject.getString(key));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					sb.append(key_attr_value_Map.get(key) + ": ");
					try {
						sb.append(attrJObject.getString(key) + "  ");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return sb.toString();
		}
	}

	/**
	 * Groups the cart into one CartItem per boothId, in the order booths first appear. For
	 * example, booths A, B, A give two items: A holding goods 1 and 3, and B holding goods 2.
	 */
	public List<CartItem> initCartItemList() {
		List<CartItem> list = new ArrayList<CartItem>();
		if (shops == null || shops.size() == 0) {
			return list;
		}
		// The first pass collects distinct booth ids; the second pass gathers each booth's goods,
		// so goods keep their cart order inside a booth.
		List<String> boothIdList = new ArrayList<String>();
		for (Goods goods : shops) {
			String boothId = goods.getBoothId();
			if (!boothIdList.contains(boothId)) {
				boothIdList.add(boothId);
			}
		}
		for (String boothId : boothIdList) {
			CartItem cartItem = new CartItem();
			for (Goods goods : shops) {
				String tmpBoothId = goods.getBoothId();
				if (tmpBoothId.equals(boothId)) {
					cartItem.boothId = tmpBoothId;
					cartItem.boothName = goods.getBoothName();
					cartItem.goodsList.add(goods);
				}
			}
			list.add(cartItem);
		}
		return list;
	}

	/**
	 * Rewrites the whole cart under shoppingCatContextKey. commit() writes synchronously, so the
	 * value is stored before the method returns.
	 */
	public static void saveShoppingCatContext2SharedP() {
		SharedPreferences info = SpotLiveEngine.userInfo;
		Editor editor = info.edit();
		String goods = Goods.getGoodsListJsonArrayStr(shops);
		editor.putString(shoppingCatContextKey, goods).commit();
	}

	/**
	 * Empties the in-memory lists and stores an empty string, which
	 * getShoppingCatContextFromSharedP later reads back as the saved cart.
	 */
	public void clearShoppingCat() {
		if (shops != null)
			shops.clear();
		if (shops_has_buy != null)
			shops_has_buy.clear();
		if (buyShops != null)
			buyShops.clear();
		SharedPreferences info = SpotLiveEngine.userInfo;
		Editor editor = info.edit();
		editor.putString(shoppingCatContextKey, "").commit();
	}

	/**
	 * Only reached from initShoppingPeople after shops is created, because the clear() call needs
	 * a non-null list. The list is then replaced by a new one parsed from preferences.
	 */
	private void getShoppingCatContextFromSharedP() {
		shops.clear();
		// Falls back to the "next_ui" preferences file when the engine has not set userInfo yet.
		if (SpotLiveEngine.userInfo == null) {
			SpotLiveEngine.userInfo = mContext.getSharedPreferences(
					"next_ui", 0);
		}
		String goodStr = SpotLiveEngine.userInfo
				.getString(shoppingCatContextKey, "");
		shops = Goods.getGoodsList(goodStr);
	}

	/**
	 * Builds the submitOrder request body. The goods array comes from the list passed in, while
	 * totalMoney uses the static buyShops through getPriceForBuyShops and the postage method.
	 */
	public String getOrdersJsonInfo(List<Goods> buyShops) {
		JSONObject object = new JSONObject();
		try {
			int size = buyShops.size();
			JSONArray array = new JSONArray();
			for (int i = 0; i < size; i++) {
				Goods goods = buyShops.get(i);
				array.put(Goods.getGoodsJson(goods));
			}
			// Under key A, a non-empty CleanOrder.orderPickupTime takes the place of the order
			// comment and is reset to "". Otherwise the user's comment is sent.
			if (SpotLiveEngine.SecretKey
					.equals("YOUR_SECRET_KEY_A") && !"".equals(CleanOrder.orderPickupTime)) {
				object.put("orderComment", CleanOrder.orderPickupTime);
				CleanOrder.orderPickupTime = "";
			} else {
				object.put("orderComment", order_comment);
			}
			object.put("schoolName", order_comment_choose_school);
			// Comment fields are reset once copied, so a second call for the same order sends them
			// empty.
			order_comment = "";
			order_comment_choose_school = "";
			object.put("goods", array);
			object.put("consigneeName", receiveName);
			object.put("consigneeAddress", postShopAddress);
			if (SpotLiveEngine.SecretKey
					.equals("YOUR_SECRET_KEY_B")) {
				object.put("buyerIdNumber", buyerId);
			}
			object.put("consigneePhone", receivePhone);
			object.put("postGoodsTime", postGoodsTime);
			// When no invoice is wanted, both invoice fields are sent as empty strings instead of
			// the int code.
			if (invoiceInfo == invoiceInfo_no) {
				object.put("invoiceInfo", "");
				object.put("invoiceTitle", "");
			} else {
				object.put("invoiceInfo", invoiceInfo);
				object.put("invoiceTitle", invoiceInfo_title);
			}

			// Only the plugin pay way gets the joined goods names, as reqReserved and inside
			// orderDescription.
			if (payWay == payWay_plugin) {
				StringBuffer goodsNames = new StringBuffer();
				for (Goods goods : buyShops) {
					goodsNames.append(goods.getGoodsName() + " ");
				}
				object.put("reqReserved", goodsNames.toString().trim());
				object.put("orderDescription", "购买" + goodsNames.toString().trim());
			}
			object.put("payWay", payWay);
			// Example: goods 100 with tax 0 plus postage 10 gives totalMoney 110.
			double totalMoney = getPriceForBuyShops().doubleValue()
					+ getTotalMoneyForPostageOfBuyShops().doubleValue();
			object.put("totalMoney", totalMoney);
			object.put("operation", "submitOrder");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString().trim();
	}

	/**
	 * Appends after reading the stored list. The defaultAddress flags of other entries are left
	 * unchanged.
	 */
	public void saveOneAddress2SharedP(AddressInfo info) {
		List<AddressInfo> list = getAddressInfosFromSharedP();
		list.add(info);
		saveAddressList2SharedP(list);
	}

	/**
	 * Finds entries by timeTag and copies the edited fields into them. A null buyerIDNumber keeps
	 * the stored one. If no tag matches, the list is re-saved unchanged.
	 */
	public void saveExitAddress2SharedP(AddressInfo info) {
		if (info == null)
			return;
		String timeTag = info.timeTag;
		List<AddressInfo> list = getAddressInfosFromSharedP();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			AddressInfo addressInfo = list.get(i);
			if (addressInfo.timeTag.equals(timeTag)) {
				addressInfo.address = info.address;
				addressInfo.username = info.username;
				if (info.buyerIDNumber != null) {
					addressInfo.buyerIDNumber = info.buyerIDNumber;
				}
				addressInfo.phone = info.phone;
			}
		}
		saveAddressList2SharedP(list);
	}

	/**
	 * Stores an empty JSON array, which removes every saved address.
	 */
	public void clearAllAddress() {
		List<AddressInfo> list = new ArrayList<AddressInfo>();
		saveAddressList2SharedP(list);
	}

	/**
	 * timeTag and buyerIDNumber are left out when null, so readers must check has() before reading
	 * them.
	 */
	public void saveAddressList2SharedP(List<AddressInfo> list) {
		int size = list.size();
		JSONArray array = new JSONArray();
		for (int i = 0; i < size; i++) {
			AddressInfo addressInfo = list.get(i);
			JSONObject object = new JSONObject();
			try {
				object.put("username", addressInfo.username);
				object.put("address", addressInfo.address);
				object.put("phone", addressInfo.phone);
				if (addressInfo.timeTag != null)
					object.put("timeTag", addressInfo.timeTag);
				if (addressInfo.buyerIDNumber != null)
					object.put("buyerIDNumber", addressInfo.buyerIDNumber);
				object.put("defaultAddress", addressInfo.defaultAddress);
				array.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String info = array.toString();
		Editor edit = SpotLiveEngine.userInfo.edit();
		AyLog.d("联系信息", "saveAddressList2SharedP =>" + info);
		edit.putString(infosKey, info).commit();
	}

	/**
	 * An empty or invalid stored string makes JSONArray throw, which returns an empty list. An
	 * entry missing a required key stops parsing, but entries read before it are kept.
	 */
	public List<AddressInfo> getAddressInfosFromSharedP() {
		List<AddressInfo> list = new ArrayList<AddressInfo>();
		// 旧数据没有timeTag时补上并回存
		boolean needSave = false;
		try {
			JSONArray array = new JSONArray(SpotLiveEngine.userInfo.getString(
					infosKey, ""));
			int size = array.length();
			for (int i = 0; i < size; i++) {
				AddressInfo info = new AddressInfo();
				JSONObject object = (JSONObject) array.opt(i);
				info.address = object.getString("address");
				info.defaultAddress = object.getBoolean("defaultAddress");
				info.phone = object.getString("phone");
				info.username = object.getString("username");
				if(object.has("timeTag")) {
					info.timeTag = object.getString("timeTag");
				} else {
					if(!needSave) {
						needSave = true;
					}
					// Old entries get a synthetic tag of now minus i*100 ms, so tags in one batch
					// differ. For example, i=0 gets now and i=2 gets now-200. The list is then
					// saved back so these tags persist.
					info.timeTag = System.currentTimeMillis() - i * 100 + "";
				}
				if (object.has("buyerIDNumber"))
					info.buyerIDNumber = object.getString("buyerIDNumber");
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(needSave) {
			saveAddressList2SharedP(list);
		}
		return list;
	}

	/**
	 * Returns the first entry whose defaultAddress is true. It returns null when no entry is
	 * default or when parsing throws.
	 */
	public AddressInfo getAddressInfoFromShared() {
		if (SpotLiveEngine.userInfo == null) {
			SpotLiveEngine.userInfo = mContext.getSharedPreferences(
					"next_ui", 0);
		}
		AddressInfo info = null;
		// 看看是不是有一起来的订单选择改过发票信息
		CheckOrderModule.getStateFromSharedP(0);
		CheckOrderModule.getStateFromSharedP(1);
		try {
			JSONArray array = new JSONArray(SpotLiveEngine.userInfo.getString(
					infosKey, ""));
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject object = (JSONObject) array.opt(i);
				boolean defaultAddress = object.getBoolean("defaultAddress");
				if (defaultAddress) {
					info = new AddressInfo();
					info.address = object.getString("address");
					info.defaultAddress = object.getBoolean("defaultAddress");
					info.phone = object.getString("phone");
					info.username = object.getString("username");
					info.timeTag = object.getString("timeTag");
					// buyerIDNumber is read only under key B; entries without that key then throw
					// and the method returns null.
					if (SpotLiveEngine.SecretKey
							.equals("YOUR_SECRET_KEY_B")) {
						info.buyerIDNumber = object.getString("buyerIDNumber");
					}
					return info;
				}
			}
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Leaves the static consignee fields untouched when there is no default address, so values set
	 * earlier in the process remain.
	 */
	private void initAddress_Name_Phone() {
		// 其中一个有值才初始化
		AddressInfo info = getAddressInfoFromShared();
		if (info != null) {
			if (SpotLiveEngine.SecretKey
					.equals("YOUR_SECRET_KEY_B")) {
				buyerId = info.buyerIDNumber;
			}
			postShopAddress = info.address;
			receiveName = info.username;
			receivePhone = info.phone;
		}
	}

	/**
	 * Returns true when any selected goods has eDelivery 0; an empty buyShops returns false.
	 */
	public static boolean needPost() {
		for (Goods goods : buyShops) {
			if (goods.geteDelivery() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same test over a caller-supplied list.
	 */
	public static boolean needPost(List<Goods> shops) {
		for (Goods goods : shops) {
			if (goods.geteDelivery() == 0) {
				return true;
			}
		}
		return false;
	}

	// 决定一笔买卖是否可以成交
	private boolean hasEditAddress() {
		// Checks run in order. Goods needing no delivery pass first, and a first item tagged with
		// the service tag string passes next. Then the three consignee fields must be non-empty,
		// and under key B a buyer id is also required.
		if (!needPost()) {
			return true;
		}
		// Only the first selected item's service tag is consulted.
		String tag = buyShops.get(0).getServiceTag();
		if (tag != null && tag.equals("服务类型商品")) {
			return true;
		}
		if (postShopAddress == null || receiveName == null
				|| receivePhone == null || postShopAddress.equals("")
				|| receiveName.equals("") || receivePhone.equals("")) {
			Toast.makeText(mContext, "请配置联系人信息", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (SpotLiveEngine.SecretKey
				.equals("YOUR_SECRET_KEY_B")
				&& (buyerId == null || buyerId.equals(""))) {
			Toast.makeText(mContext, "请配置联系人身份证", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Private; instances come only from initShoppingInstance.
	 */
	private ShoppingPeople() {
		initShoppingPeople();
		initKey_attr_value_map();
	}

	private void initShoppingPeople() {
		// The cart is restored only when shops is null, that is, the first time in the process.
		if (shops == null) {
			shops = new ArrayList<Goods>();
			getShoppingCatContextFromSharedP();
		}
		if (buyShops == null) {
			buyShops = new ArrayList<Goods>();
		}
		if (shops_has_buy == null) {
			shops_has_buy = new ArrayList<Goods>();
		}
	}

	public List<Goods> getBuyShops() {
		return buyShops;
	}

	/**
	 * Every money value in this class goes through this MousekeTools.checkDouble wrapper before
	 * being returned.
	 */
	public Double checkTotalPrice(double f) {
		return MousekeTools.checkDouble(f);
	}
	
	public boolean isNewProduct(Goods goods) {
		// goodsType 2 marks goods priced by their own subtotal and matched by pid, valueSetId and
		// groupPricingId.
		return goods.goodsType == 2;
	}

	/**
	 * The pricing mode is chosen from the first element for the whole list. Type 2 sums
	 * getSubTotal; other goods sum price × count. For example, price "12.5" × 2 plus "3" × 1 gives
	 * 28.
	 */
	public double getShopsTotalPrice(List<Goods> shops) {
		double totalPrice = 0;
		if (shops == null || shops.size() == 0)
			return totalPrice;
		// 这是根据商品价格和商品数量来的
		if (isNewProduct(shops.get(0))) {
			for (Goods goods : shops) {
				totalPrice = DoubleOperationUtil.add(totalPrice,
						goods.getSubTotal());
			}
		} else {
			for (Goods goods : shops) {
				float num = goods.getGoodsNum();
				totalPrice = DoubleOperationUtil.add(totalPrice,
						DoubleOperationUtil.mul(
								MousekeTools.atod(goods.getGoodsPrice()), num));
			}
		}
		return totalPrice;
	}

	private Double getPriceForShopsNoTax(List<Goods> shops) {
		return checkTotalPrice(getShopsTotalPrice(shops)).doubleValue();
	}

	/**
	 * Goods total plus tax due, where tax counts only once it reaches taxPoint.
	 */
	public Double getPriceForShops(List<Goods> shops) {
		return checkTotalPrice(DoubleOperationUtil.add(getShopsTotalPrice(shops),
				getGoodsTaxNeedToPay(shops))).doubleValue();
	}

	/**
	 * The goods and the tax due of the list passed in.
	 */
	public Double getPriceForBuyShops(List<Goods> shops) {
		// Same result as getPriceForShops, using plain + instead of DoubleOperationUtil.add.
		return checkTotalPrice(getShopsTotalPrice(shops)+getGoodsTaxNeedToPay(shops))
				.doubleValue();
	}

	public Double getPriceForBuyShops() {
		// Covers the static buyShops; getSingleOrderTax is the tax due on buyShops.
		return checkTotalPrice(getShopsTotalPrice(buyShops)+getSingleOrderTax())
				.doubleValue();
	}

	public Double getPriceForBuyShopsNoTax() {
		return checkTotalPrice(getShopsTotalPrice(buyShops)).doubleValue();
	}

	/**
	 * Unlike getShopsTotalPrice, this uses plain float × double multiplication.
	 */
	public Double getPriceFromGoods(Goods goods) {
		double price = 0;
		if(isNewProduct(goods)){
			price = goods.getSubTotal();
		}else{
			float num = goods.getGoodsNum();
			price += (num * MousekeTools.atod(goods.getGoodsPrice()));
		}
		return checkTotalPrice(price).doubleValue();
	}

	/**
	 * Postage for a given list. noNeedPostMoney and an empty list give 0. Under key B, the price
	 * without tax is free at 88 or above and at 0, and costs 5 otherwise; for example 60 gives 5.
	 * The yangche app uses 200 and 20 the same way, and other apps use PostRules.
	 */
	public Double getPriceForPostage(List<Goods> shops) {
		if(noNeedPostMoney()){
			return 0.0;
		}
		if (shops == null || shops.size() == 0)
			return 0.0;
		if (SpotLiveEngine.SecretKey
				.equals("YOUR_SECRET_KEY_B")) {
			double singleOrderPrice = getPriceForShopsNoTax(shops);
			if (singleOrderPrice >= 88) {
				return 0.0;
			} else if (singleOrderPrice == 0) {
				return 0.0;
			} else {
				return 5.0;
			}
		}
		int size = shops.size();
		// For yangche, a service-tagged first item means no postage at all.
		if (CurrentApp.currentAppIsYangche()) {
			if (size > 0) {
				String tag = shops.get(0).getServiceTag();
				if (tag != null && tag.equals("服务类型商品")) {
					return 0.0;
				}
			}
			double singleOrderPrice = getPriceForShopsNoTax(shops);
			if (singleOrderPrice >= 200) {
				return 0.0;
			} else if (singleOrderPrice == 0) {
				return 0.0;
			} else {
				return 20.0;
			}
		} else {
			return getPostByPostRules(shops);
		}
	}
	
	/**
	 * True for the Lanzhuanggui apps and for key A; all postage methods return 0 in those cases.
	 */
	private boolean noNeedPostMoney(){
		return CurrentApp.currentAppIsLanzhuanggui()
				|| CurrentApp.currentAppIsLanzhuanggui_booth()
				|| CurrentApp.currentAppIsLanzhuanggui_logistics()
				|| SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY_A");
	}

	/**
	 * Postage for the static buyShops. Unlike getPriceForPostage, the key B branch has no
	 * zero-price case, so a total of 0 yields 5.
	 */
	public Double getTotalMoneyForPostageOfBuyShops() {
		if(noNeedPostMoney()){
			return 0.0;
		}
		if (buyShops == null || buyShops.size() == 0)
			return 0.0;
		if (SpotLiveEngine.SecretKey
				.equals("YOUR_SECRET_KEY_B")) {
			double singleOrderPrice = getPriceForBuyShopsNoTax();
			if (singleOrderPrice >= 88) {
				return 0.0;
			} else {
				return 5.0;
			}
		} else {
			int size = buyShops.size();
			if (CurrentApp.currentAppIsYangche()) {
				if (size > 0) {
					String tag = buyShops.get(0).getServiceTag();
					if (tag != null && tag.equals("服务类型商品")) {
						return 0.0;
					}
				}
				double singleOrderPrice = getPriceForBuyShopsNoTax();
				if (singleOrderPrice >= 200) {
					return 0.0;
				} else if (singleOrderPrice == 0) {
					return 0.0;
				} else {
					return 20.0;
				}
			} else {
				return getPostByPostRules(buyShops);
			}
		}
	}

	/**
	 * Takes the highest per-goods shipping fee. For example, fees "5", "8" and "3" give 8.
	 */
	private double getDefaultPost(List<Goods> shops) {
		if (shops == null || shops.size() == 0)
			return 0;
		int size = shops.size();
		double maxPrice = 0;
		for (int i = 0; i < size; i++) {
			Goods goods = shops.get(i);
			double p = MousekeTools.atod(goods.getGoodsShippingFee());
			if (i == 0)
				maxPrice = p;
			else {
				if (maxPrice < p)
					maxPrice = p;
			}
		}
		maxPrice = checkTotalPrice(maxPrice);
		return maxPrice;
	}

	/**
	 * Adds every per-goods shipping fee. For example, "5", "8" and "3" give 16.
	 */
	private double getTotalPost(List<Goods> shops) {
		if (shops == null || shops.size() == 0)
			return 0;
		int size = shops.size();
		double sum = 0;
		for (int i = 0; i < size; i++) {
			Goods goods = shops.get(i);
			double p = MousekeTools.atod(goods.getGoodsShippingFee());
			sum += p;
		}
		sum = checkTotalPrice(sum);
		return sum;
	}

	/**
	 * With no PostRules, the highest fee applies. Type 2 sums all fees. Type 3 charges the bedrock
	 * fee while the price including tax is at or below its free threshold. Type 4 charges the
	 * highest fee under the same condition. Any other type gives 0.
	 */
	private double getPostByPostRules(List<Goods> shops) {
		PostRules postRules = PostRules.initPostRules();
		if (postRules == null) {
			return getDefaultPost(shops);
		}
		int type = postRules.getType_Int();
		double postMoney = 0d;
		double buyPrice = getPriceForBuyShops(shops).doubleValue();
		switch (type) {
		case 2:
			postMoney = getTotalPost(shops);
			break;
		case 3:
			double leftPrice = buyPrice
					- postRules.getCriticalAmount_bedrock_free();
			// Example: threshold 99 and price 80 give leftPrice -19, so the bedrock fee applies; a
			// price of 120 gives 0.
			if (leftPrice <= 0)
				postMoney = postRules.getBedrock();
			break;
		case 4:
			leftPrice = buyPrice - postRules.getCriticalAmount_maximum_free();
			if (leftPrice <= 0)
				postMoney = getDefaultPost(shops);
			break;
		}
		return checkTotalPrice(postMoney);
	}

	// 获得总的单个商品的税率
	public Double getSingleGoodsTax(Goods goods) {
		// The rate is a percentage string, and an unparsable or null rate counts as 0. For
		// example, rate "10", price "20" and count 3 give 0.1 × 20 × 3 = 6.
		double tax;
		try {
			tax = Double.parseDouble(goods.getRate());
		} catch (Exception e) {
			tax = 0;
		}
		tax = tax / 100;
		String priceStr = goods.getGoodsPrice();
		float count = goods.getGoodsNum();
		return checkTotalPrice(tax * MousekeTools.atod(priceStr) * count)
				.doubleValue();
	}

	// 单笔订单多商品总额超过上限时不能下单
	private boolean canPlaceOrder() {
		// The limit applies only to orders of more than one unit. A single item with count 1
		// passes at any price. The check is enforced only under key B, where it shows a toast and
		// returns false.
		boolean flag = true;
		int size = buyShops.size();
		if (size > 1 || (size == 1 && buyShops.get(0).getGoodsNum() > 1)) {
			double sumPrice = getPriceForBuyShopsNoTax();
			if (sumPrice - singleOrderSomeGood > 0
					&& SpotLiveEngine.SecretKey
							.equals("YOUR_SECRET_KEY_B")) {
				flag = false;
				Toast.makeText(mContext, "单笔订单多商品总金额大于" + singleOrderSomeGood
						+ "元，不能下单", 0).show();
			}
		}
		AyLog.d("Tax", "flag 2=>" + flag);
		return flag;
	}

	/**
	 * Sums the per-goods tax, each rounded through checkTotalPrice, over the whole list.
	 */
	public Double getGoodListTax(List<Goods> shops) {
		Double totalTax = 0d;
		for (Goods goods : shops) {
			totalTax += getSingleGoodsTax(goods);
		}
		return totalTax;
	}

	// 真正需要缴纳的税率
	public Double getGoodsTaxNeedToPay(List<Goods> shops) {
		Double taxNeed = getGoodListTax(shops);
		// Tax is all or nothing: a total of 49.9 is waived to 0, while 50 is charged in full.
		return (taxNeed < taxPoint) ? 0 : taxNeed;
	}

	// 商品总共需要乘的税
	private Double getChooseGoodsTax(List<Goods> shops) {
		return getGoodListTax(shops);
	}

	private Double getSingleOrderTax() {
		return getGoodsTaxNeedToPay(buyShops);
	}

	/**
	 * Empties the list in place, so references returned by getBuyShops see the change.
	 */
	private static void clearBuyShops() {
		if (buyShops != null)
			buyShops.clear();
	}

	/**
	 * Moves each selected goods into the bought list, removes it from the cart by equals(),
	 * empties buyShops and persists the smaller cart.
	 */
	public void put2HasBuyShopsList() {
		int size = buyShops.size();
		for (int i = 0; i < size; i++) {
			Goods goods = buyShops.get(i);
			shops_has_buy.add(goods);
			if (shops.contains(goods)) {
				shops.remove(goods);
			}
		}
		clearBuyShops();
		saveShoppingCatContext2SharedP();
	}

	/**
	 * Replaces the selection with one goods.
	 */
	public void addSingleShopToBuyShops(Goods good) {
		clearBuyShops();
		buyShops.add(good);
	}

	/**
	 * Clears first, so an empty argument leaves buyShops empty.
	 */
	public void addShopsToBuyShops(List<Goods> goodsList) {
		clearBuyShops();
		if (goodsList.size() == 0)
			return;
		for (Goods goods : goodsList) {
			buyShops.add(goods);
		}
	}

	// 不加删除
	public void addServiceGoodsToBuyShops(List<Goods> goodsList) {
		if (goodsList.size() == 0)
			return;
		for (Goods goods : goodsList) {
			buyShops.add(goods);
		}
	}

	public List<Goods> getShops() {
		return shops;
	}
	
	/**
	 * Removes every cart entry matching the goods' identity: pid, groupPricingId and valueSetId
	 * for type 2, or image id otherwise. It walks backwards so removals do not shift unvisited
	 * indices. The cart is not persisted here.
	 */
	public void removeCurrentGoodsFromCart(Goods goods) {
		if (goods == null)
			return;
		int size = shops.size();
		if (size == 0)
			return;
		if (isNewProduct(goods)) {
			int pid = goods.getPid();
			int groupPricingId = goods.getGroupPricingId();
			int valueSetId = goods.getValueSetId();
			for (int i = size - 1; i >= 0; i--) {
				Goods tmp = shops.get(i);
				int tmpPid = tmp.getPid();
				int tmpGroupPricingId = tmp.getGroupPricingId();
				int tmpValueSetId = tmp.getValueSetId();
				if (tmpPid == pid && groupPricingId == tmpGroupPricingId
						&& valueSetId == tmpValueSetId) {
					shops.remove(i);
				}
			}
		} else {
			String imageId = goods.getGoodsImageId();
			for (int i = size - 1; i >= 0; i--) {
				Goods tmpGoods = shops.get(i);
				if (tmpGoods.getGoodsImageId().equals(imageId)) {
					shops.remove(i);
				}
			}
		}
	}

	// 如果购物车面前有该items，返回其数目
	public float getCountWithItemFromShops(Item item) {
		int size = shops.size();
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				Goods goods = shops.get(i);
				if (goods.getGoodsImageId().equals(item.getItemId() + "")) {
					return goods.getGoodsNum();
				}
			}
		}
		return 0;
	}

	/**
	 * Sets an absolute count rather than adding. For a match, a count of 0 removes the entry. A
	 * count within inventory is set as is. A count above inventory is clamped to the inventory
	 * with a toast; for example, 8 requested with 5 in stock sets 5.
	 */
	public void addFastGoodsToShoppingCart(Goods goods) {
		goods.isCheck = true;
		boolean addNew = true;
		int size = shops.size();
		for (int i = 0; i < size; i++) {
			Goods good = shops.get(i);
			boolean flag = false;
			if (isNewProduct(goods)) {
				boolean pidFlag = good.getPid() == goods.getPid();
				boolean valueSetIdFlag = good.getValueSetId() == goods
						.getValueSetId();
				boolean groupPricingIdFlag = good.getGroupPricingId() == goods
						.getGroupPricingId();
				if (pidFlag && valueSetIdFlag && groupPricingIdFlag) {
					flag = true;
				}
			} else {
				flag = good.getGoodsSerialnumber().equals(goods.getGoodsSerialnumber()) &&
						good.getGoodsImageId().equals(goods.getGoodsImageId());
			}
			if (flag) {
				// 以goods的数目直接覆盖购物车中该商品的数目
				float setedCount = goods.getGoodsNum();
				int kucun = goods.getGoodsInventory();
				if (setedCount - kucun <= 0) {
					if (setedCount == 0) {
						// The loop breaks right after this removal, so the shifted indices are
						// never visited.
						shops.remove(good);
					} else {
						shops.get(i).setGoodsNum(setedCount);
					}
				} else {
					shops.get(i).setGoodsNum(kucun);
					MousekeTools.showToast(MousekeTools.getTextFromResId(mContext,
							"shop_cat_num_not_enough"), mContext);
				}
				addNew = false;
				break;
			}
		}
		if (addNew) {
			// Unmatched goods go to the front of the cart with their own count.
			shops.add(0, goods);
		}
		// 移除数目为0的商品
		for (int i = shops.size() - 1; i >= 0; i--) {
			if (shops.get(i).getGoodsNum() == 0) {
				shops.remove(i);
			}
		}
		saveShoppingCatContext2SharedP();
	}

	/**
	 * Returns true only when a matching cart entry holds at least goods.qtyAbove units. Goods not
	 * in the cart give false.
	 */
	public boolean qtyIsEnough(Goods goods) {
		boolean enough = false;
		int size = shops.size();
		for (int i = 0; i < size; i++) {
			Goods good = shops.get(i);
			boolean flag = false;
			if (isNewProduct(goods)) {
				boolean pidFlag = good.getPid() == goods.getPid();
				boolean valueSetIdFlag = good.getValueSetId() == goods
						.getValueSetId();
				boolean groupPricingIdFlag = good.getGroupPricingId() == goods
						.getGroupPricingId();
				if (pidFlag && valueSetIdFlag && groupPricingIdFlag) {
					flag = true;
				}
			} else {
				flag = good.getGoodsSerialnumber().equals(goods.getGoodsSerialnumber()) &&
						good.getGoodsImageId().equals(goods.getGoodsImageId());
			}
			if (flag) {
				if (good.getGoodsNum() >= goods.qtyAbove) {
					enough = true;
				}
				break;
			}
		}
		return enough;
	}

	/**
	 * Adds to the existing count. For example, 3 in the cart plus 2 requested with inventory 6
	 * sets 5 and refreshes the entry's price and shipping fee. 3 plus 4 exceeds 6, so a toast is
	 * shown and the entry is unchanged.
	 */
	public void addGoodsToShoppingCart(Goods goods) {
		goods.isCheck = true;
		boolean addNew = true;
		int size = shops.size();
		boolean needNumNotEnough = false;
		for (int i = 0; i < size; i++) {
			Goods good = shops.get(i);
			boolean flag = false;
			if (isNewProduct(goods)) {
				boolean pidFlag = good.getPid() == goods.getPid();
				boolean valueSetIdFlag = good.getValueSetId() == goods
						.getValueSetId();
				boolean groupPricingIdFlag = good.getGroupPricingId() == goods
						.getGroupPricingId();
				if (pidFlag && valueSetIdFlag && groupPricingIdFlag) {
					flag = true;
				}
			} else {
				flag = good.getGoodsSerialnumber().equals(goods.getGoodsSerialnumber()) &&
						good.getGoodsImageId().equals(goods.getGoodsImageId());
			}
			if (flag) {
				// 选择相同同一类商品时处理 goods 与 shops item
				float counts = shops.get(i).getGoodsNum();
				float setedCount = goods.getGoodsNum();
				int kucun = goods.getGoodsInventory();
				float surplus = counts + setedCount;
				if (surplus - kucun <= 0) {
					shops.get(i).setGoodsShippingFee(
							goods.getGoodsShippingFee());
					shops.get(i).setGoodsPrice(goods.getGoodsPrice());
					shops.get(i).setGoodsNum(surplus);
				} else {
					if (surplus == 0) {
						shops.remove(i);
					} else {
						MousekeTools.showToast(MousekeTools.getTextFromResId(mContext,
								"shop_cat_num_not_enough"), mContext);
						needNumNotEnough = true;
					}
				}
				AyLog.d(TAG, shops.get(i).toString());
				addNew = false;
				break;
			}
		}
		if (addNew) {
			shops.add(0, goods);
		}
		// The success toast is skipped only when the stock check refused the addition. Its
		// resource text depends on whether cAisWELLFAR() is true.
		if (!needNumNotEnough) {
			if (CurrentApp.cAisWELLFAR()) {
				MousekeTools.showToast(MousekeTools.getTextFromResId(mContext,
						"add_to_inquiry_success"), mContext);
			} else {
				MousekeTools.showToast(MousekeTools.getTextFromResId(mContext,
						"add_to_cat_success"), mContext);
			}
		}
		saveShoppingCatContext2SharedP();
	}

	/**
	 * Removes by equals() and re-saves the cart even when nothing matched.
	 */
	public void deleteGoodsFromShoppingCart(Goods goods) {
		if (shops.contains(goods)) {
			shops.remove(goods);
		}
		saveShoppingCatContext2SharedP();
	}

	public void deleteGoodsListFromShoppingCart(List<Goods> goodsList) {
		for (Goods goods : goodsList) {
			if (shops.contains(goods)) {
				shops.remove(goods);
				AyLog.d(TAG, "删除" + goods.getGoodsSerialnumber());
			}
		}
		saveShoppingCatContext2SharedP();
	}

	/**
	 * Builds a plain goods from an Item's option fields with an empty attribute object. An
	 * unparsable inventory string leaves inventory at 0.
	 */
	public Goods getGoodsNoAttrWithItem(Item item) {
		Goods goods = new Goods();
		goods.setRate(item.getOption4());
		goods.setSku(item.getOption8());
		goods.setGoodsName(item.getTitle());
		goods.setGoodsSerialnumber(item.getItemId() + "");
		goods.setGoodsImageId(item.getItemId() + "");
		goods.setModifyTime(item.getTime());
		goods.setHasImage(item.getImage());
		goods.setOriginalPrice(item.getOption6());
		goods.setGoodsShippingFee(MousekeTools.getThePostage(item));
		goods.setStartTime(MousekeTools.getStartTime(item));
		goods.setEndTime(MousekeTools.getEndTime(item));
		goods.setParentId(item.getParentId());
		goods.setAttrJsonStr(new JSONObject());
		goods.setGoodsPrice(item.getOption9());
		String newkucun_str = item.getOption7();
		int kucun = 0;
		try {
			kucun = Integer.parseInt(newkucun_str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		goods.setGoodsInventory(kucun);
		return goods;
	}

	/**
	 * Same inventory parsing as getGoodsNoAttrWithItem, with 0 on failure.
	 */
	public int getFastOrderItemKucun(Item item) {
		String newkucun_str = item.getOption7();
		int kucun = 0;
		try {
			kucun = Integer.parseInt(newkucun_str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return kucun;
	}

	public interface PaySuccessListener {
		public void onPaySuccess();

		public void onPayFailed();

		public void onPayCancel();
	}

	/**
	 * Places an order for type 2 goods. The address is checked only while a subsidy order exists
	 * that is not installed. With payWay_ali, empty partner or seller keys stop the flow with a
	 * toast. MakeProductOrderTask then creates the order, and its success callback starts payment.
	 */
	public void payForNewProducts(final Context context,
			final PaySuccessListener payListener, JSONObject json) {
		if (!canPlaceOrder()) {
			return;
		}
		initAddress_Name_Phone();
		if (SubsidyOrderClass.currentSubsidyOrderClass != null
				&& !SubsidyOrderClass.currentSubsidyOrderClass.isHasInstall()) {
			if (!hasEditAddress()) {
				return;
			}
		}
		if (payWay == ShoppingPeople.payWay_ali) {
			if (Keys.DEFAULT_PARTNER.equals("")
					|| Keys.DEFAULT_SELLER.equals("")) {
				Toast.makeText(context, "对不起，后台还未配置收款信息，暂不能进行支付",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// 拼接订单名称
		StringBuffer goodsNames = new StringBuffer();
		for (Goods goods : buyShops) {
			goodsNames.append(goods.getGoodsName() + " ");
		}
		final String orderNameStr = goodsNames.toString();
		MakeProductOrderTask task = new MakeProductOrderTask(context, buyShops,
				json, 0);
		task.setOrderListener(new ProductOrderListener() {

			@Override
			public void onSuccess(String orderJsonInfo, final double payMoney) {
				AyLog.d("新订单接口", orderJsonInfo);
				try {
					JSONObject json = new JSONObject(orderJsonInfo);
					if (json.has("orderNumber")) {
						final String orderNumber = json.getString("orderNumber");
						// The subsidy order, when present, records the number, amount and creation
						// time in seconds, and is saved before payment starts.
						if (SubsidyOrderClass.currentSubsidyOrderClass != null) {
							SubsidyOrderClass.currentSubsidyOrderClass
									.setOrderNumber(orderNumber);
							SubsidyOrderClass.currentSubsidyOrderClass
									.setTotalMoney(payMoney);
							SubsidyOrderClass.currentSubsidyOrderClass
									.setCreateTime(System.currentTimeMillis()
											/ 1000 + "");
							SubsidyOrderClass
									.saveSubsidyOrder(
											SubsidyOrderClass.currentSubsidyOrderClass,
											(Context) AppNavigator.getCurrentActivityRef().get());
						}
						Fiap fiap = new Fiap(AppNavigator.getCurrentActivityRef().get(),
								orderNumber, orderNameStr, true);
						// When AppFlags.realPayment is false, a fixed 0.01 is charged instead of
						// payMoney.
						if (!AppFlags.realPayment) {
							fiap.android_pay(0.01);
						} else {
							fiap.android_pay(payMoney);
						}
						fiap.setAlipayListener(new AlipayListener() {

							@Override
							public void onSuccess() {
								showPayCallBackModule(success_Pay, payMoney,
										orderNumber);
								if (payListener != null) {
									payListener.onPaySuccess();
								}
							}

							@Override
							public void onFailed() {
								if (payListener != null) {
									payListener.onPayFailed();
								}
							}

							@Override
							public void onCancel() {
								if (payListener != null) {
									payListener.onPayCancel();
								}
							}
						});
						// The cart is emptied right after payment is launched, without waiting for
						// the payment listener.
						put2HasBuyShopsList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed() {
				AyLog.d("新订单接口", "onFailed");
			}
		});
		task.execute();
	}

	/**
	 * Same flow as the overload above, using the task without extra JSON; it always charges
	 * payMoney.
	 */
	public void payForNewProducts(final Context context,
			final PaySuccessListener payListener) {
		if (!canPlaceOrder()) {
			return;
		}
		initAddress_Name_Phone();
		if (SubsidyOrderClass.currentSubsidyOrderClass != null
				&& !SubsidyOrderClass.currentSubsidyOrderClass.isHasInstall()) {
			if (!hasEditAddress()) {
				return;
			}
		}
		// 这里要先判断一下，是否设置了商家的支付宝信息没
		if (payWay == ShoppingPeople.payWay_ali) {
			if (Keys.DEFAULT_PARTNER.equals("")
					|| Keys.DEFAULT_SELLER.equals("")) {
				Toast.makeText(context, "对不起，后台还未配置收款信息，暂不能进行支付",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// 拼接订单名称
		StringBuffer goodsNames = new StringBuffer();
		for (Goods goods : buyShops) {
			goodsNames.append(goods.getGoodsName() + " ");
		}
		final String orderNameStr = goodsNames.toString();
		MakeProductOrderTask task = new MakeProductOrderTask(context, buyShops);
		task.setOrderListener(new ProductOrderListener() {

			@Override
			public void onSuccess(String orderJsonInfo, final double payMoney) {
				AyLog.d("新订单接口", orderJsonInfo);
				try {
					JSONObject json = new JSONObject(orderJsonInfo);
					if (json.has("orderNumber")) {
						final String orderNumber = json.getString("orderNumber");
						if (SubsidyOrderClass.currentSubsidyOrderClass != null) {
							SubsidyOrderClass.currentSubsidyOrderClass
									.setOrderNumber(orderNumber);
							SubsidyOrderClass.currentSubsidyOrderClass
									.setTotalMoney(payMoney);
							SubsidyOrderClass.currentSubsidyOrderClass
									.setCreateTime(System.currentTimeMillis()
											/ 1000 + "");
							SubsidyOrderClass
									.saveSubsidyOrder(
											SubsidyOrderClass.currentSubsidyOrderClass,
											(Context) AppNavigator.getCurrentActivityRef().get());
						}
						Fiap fiap = new Fiap(AppNavigator.getCurrentActivityRef().get(),
								orderNumber, orderNameStr, true);
						fiap.android_pay(payMoney);
						fiap.setAlipayListener(new AlipayListener() {

							@Override
							public void onSuccess() {
								showPayCallBackModule(success_Pay, payMoney,
										orderNumber);
								if (payListener != null) {
									payListener.onPaySuccess();
								}
							}

							@Override
							public void onFailed() {
								if (payListener != null) {
									payListener.onPayFailed();
								}
							}

							@Override
							public void onCancel() {
								if (payListener != null) {
									payListener.onPayCancel();
								}
							}
						});
						put2HasBuyShopsList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed() {
			}
		});
		task.execute();
	}
	
	/**
	 * Requests an order through AppConfig.orderUrl and passes the raw response to the caller's
	 * listener. The address check runs only when checkAddress is true, and buyShops is not moved
	 * to the bought list here.
	 */
	public void getOrderNumberByPoint(final Context context, ResponseListener listener,
			JSONObject json, boolean checkAddress, int type) {
		if (!canPlaceOrder()) {
			return;
		}
		initAddress_Name_Phone();
		if (checkAddress) {
			if (!hasEditAddress()) {
				return;
			}
		}
		StringBuffer goodsNames = new StringBuffer();
		for (Goods goods : buyShops) {
			goodsNames.append(goods.getGoodsName() + " ");
		}
		MakeProductOrderTask task = new MakeProductOrderTask(context, buyShops, json, type);
		task.setRequestUrl(AppConfig.orderUrl);
		task.setResponseListener(listener);
		task.execute();
	}
	
	/**
	 * Same as above, with the address check always applied and no extra JSON or type.
	 */
	public void getOrderNumberByPoint(final Context context, ResponseListener listener) {
		if (!canPlaceOrder()) {
			return;
		}
		initAddress_Name_Phone();
		if (!hasEditAddress()) {
			return;
		}
		StringBuffer goodsNames = new StringBuffer();
		for (Goods goods : buyShops) {
			goodsNames.append(goods.getGoodsName() + " ");
		}
		MakeProductOrderTask task = new MakeProductOrderTask(context, buyShops);
		task.setRequestUrl(AppConfig.orderUrl);
		task.setResponseListener(listener);
		task.execute();
	}
	
	/**
	 * Builds the order body with getOrdersJsonInfo, which also resets the comment fields, and runs
	 * GoodsOrderNumberTask. Its success moves buyShops into the bought list. The JSON set on the
	 * task carries callBackType 1 and the goods-plus-tax amount.
	 */
	public void getOrderNumber(final Context context,
			GoodsOrderNumberTask.PayResponseListener listener) {
		if (!canPlaceOrder()) {
			return;
		}
		initAddress_Name_Phone();
		if (!hasEditAddress()) {
			return;
		}
		String orderListJsonStr = shoppingPeople.getOrdersJsonInfo(buyShops);
		StringBuffer goodsNames = new StringBuffer();
		for (Goods goods : buyShops) {
			goodsNames.append(goods.getGoodsName() + " ");
		}
		final double payMoney = getPriceForBuyShops();
		GoodsOrderNumberTask task = new GoodsOrderNumberTask(context,
				goodsNames.toString(), orderListJsonStr, getPriceForBuyShops());
		task.setPayResponseListener(listener);
		task.setResponseListener(new ResponseListener() {
			@Override
			public void onSuccess(String json) {
				put2HasBuyShopsList();
			}

			@Override
			public void onFailed(String failedInfo) {
			}
		});
		JSONObject json = new JSONObject();
		try {
			json.put("callBackType", 1);// 得到订单号的类型
			json.put("orderMoney", payMoney);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		task.setObject(json);
		task.execute();
	}

	/**
	 * buyShops must hold at least one goods, because its first element decides the path. Type 2
	 * goods go through payForNewProducts; other goods get an order number first, and then
	 * afterGetOrderNumber pays.
	 */
	public void payForGoods(final Context context, CustomProgressDialog dialog) {
		if (isNewProduct(buyShops.get(0))) {
			payForNewProducts(context, null);
			return;
		}
		if (!canPlaceOrder()) {
			return;
		}
		initAddress_Name_Phone();
		if (!hasEditAddress()) {
			return;
		}
		// 这里要先判断一下，是否设置了商家的支付宝信息没
		if (payWay == payWay_ali) {
			if (Keys.DEFAULT_PARTNER.equals("")
					|| Keys.DEFAULT_SELLER.equals("")) {
				Toast.makeText(context, "对不起，后台还未配置收款信息，暂不能进行支付",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		String orderListJsonStr = shoppingPeople.getOrdersJsonInfo(buyShops);
		StringBuffer goodsNames = new StringBuffer();
		for (Goods goods : buyShops) {
			goodsNames.append(goods.getGoodsName() + " ");
		}
		// payMoney is goods plus tax only; postage is added later in afterGetOrderNumber.
		final double payMoney = getPriceForBuyShops();
		final String orderNameStr = goodsNames.toString();
		GoodsOrderNumberTask task = new GoodsOrderNumberTask(context,
				orderNameStr, orderListJsonStr, getPriceForBuyShops());
		task.setPayResponseListener(new GoodsOrderNumberTask.PayResponseListener() {

			@Override
			public void onSuccess(String json, Object extra) {
				afterGetOrderNumber(json, payMoney, orderNameStr);
			}

			@Override
			public void onFailed(String errInfo) {
			}
		});
		task.execute();
	}

	// 获取到订单号时，其中会跳转到相应的支付界面
	private void afterGetOrderNumber(String json, final double payMoney,
			final String orderNameStr) {
		Double accountPointUsed = 0d;
		String orderNumber = null;
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			result = jsonObject.getString("result");
			if (result.equals("ok")) {
				switch (payWay) {
				case payWay_ali:
					orderNumber = jsonObject.getString("orderSN");
					break;
				case payWay_plugin:
					orderNumber = jsonObject.getString("tn");
					break;
				case payWay_cash_on_delivery:
					break;
				}
			} else if (result.equals("S1")) {
				switch (payWay) {
				case payWay_ali:
					orderNumber = jsonObject.getString("orderSN");
					break;
				case payWay_plugin:
					orderNumber = jsonObject.getString("tn");
					break;
				case payWay_cash_on_delivery:
					break;
				}
				if (jsonObject.has("accountPointUsed")) {
					if (SpotLiveEngine.SecretKey
							.equals("YOUR_SECRET_KEY_A")) {
						accountPointUsed = jsonObject
								.getDouble("accountPointUsed");
					}
				}
			} else if (result.equals("1")) {
				MousekeTools.showToast(MousekeTools.getTextFromResId(mContext,
						"shop_cat_num_not_enough"), mContext);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AyLog.d(TAG, "accountPointUsed=>" + accountPointUsed + "payMoney=>"
				+ payMoney);
		// 如果积分抵扣金额不小于总金额，直接用积分支付
		if (accountPointUsed >= payMoney && payMoney != 0) {
			MousekeTools.showToast(
					MousekeTools.getTextFromResId(mContext, "pay_success"),
					mContext);
			put2HasBuyShopsList();
			return;
		}
		// Missing an order number is accepted only for cash on delivery with an "ok" or "S1"
		// result; every other case stops with a toast and leaves the cart as it is.
		if (orderNumber == null && (payWay != payWay_cash_on_delivery
				|| !(result.equals("ok") || result.equals("S1")))) {
			Toast.makeText(mContext, "订单号获取失败", Toast.LENGTH_SHORT).show();;
			return;
		}
		switch (payWay) {
		case payWay_ali:
			Fiap fiap = new Fiap(AppNavigator.getCurrentActivityRef().get(), orderNumber,
					orderNameStr);
			final String orderNum = orderNumber;
			// Example: payMoney 100 plus postage 10 minus 30 points charges 80.
			double money = payMoney + getTotalMoneyForPostageOfBuyShops()
					- accountPointUsed;
			fiap.android_pay(money);
			fiap.setAlipayListener(new AlipayListener() {

				@Override
				public void onSuccess() {
					showPayCallBackModule(success_Pay, money, orderNum);
				}

				@Override
				public void onFailed() {
				}

				@Override
				public void onCancel() {
				}
			});
			break;
		case payWay_plugin:
			break;
		case payWay_cash_on_delivery:
			break;
		}
		// Reached for every pay way once the checks pass, so the cart is emptied before any
		// payment result arrives.
		put2HasBuyShopsList();
	}
}
