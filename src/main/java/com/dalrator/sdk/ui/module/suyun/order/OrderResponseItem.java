/*
 * Holds one order parsed from a server JSON string and answers questions about it for the UI:
 * which payment channel was used, the viewer's role, whether ratings exist, a display state label,
 * and installment progress. getResponseOrders and getOldResponseOrders walk the keys of an orders
 * object and pass each value, with an optional OrderDirectory, to getOrderResponseItem, which
 * fills the public fields and the private flow lists. Every installment method reads
 * downPaymentHistoric through getDownPaymentHistorics and compares it with downPayments.
 * writeHisInfo2Order changes downPaymentHistoric in place, so later installment reads see the new
 * record.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.neworder.OrderDirectory;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderResponseItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Role codes stored by setRole; isBuyer() also answers true for isLogistics, so a logistics
	 * viewer gets buyer behaviour.
	 */
	public static final int isBuyer = 1, isBooth = 2, isLogistics = 3;
	/**
	 * complete is compared with serviceStatus and orderStatus_cancel with orderStatus; the two
	 * constants test different fields.
	 */
	public static final int complete = 30, orderStatus_cancel = 4;
	/**
	 * Codes for cashTraded; isCashPay treats any cashTraded of 100 or more as cash, so all four of
	 * these codes count.
	 */
	public static final int cashTradedState = 100, cashTradedState_siji_ok = 101, // 司机已收款
			cashTradedState_user_ok = 110, // 货主已付款
			cashTradedState_all_ok = 111;

	public String serviceStart;
	public String serviceEnd;
	public boolean isBeDeleted = false;
	/**
	 * Defaults to isBuyer, so an item that never gets setRole acts as a buyer, including in
	 * getCurrentBoothProduct(isBuyer()).
	 */
	private int role = isBuyer;
	/**
	 * Not set by the parser; hasRateTheBooth ORs it with the notice text and the opinions count.
	 */
	public boolean hasRate = false;

	/**
	 * 附加信息
	 */
	public String sysconfigJson;

	public String buyerComment;
	/**
	 * Zero when the JSON lacks the key; getOrderStateNameForSuyun checks it against the
	 * cashTradedState codes before it looks at paymentStatus.
	 */
	public int cashTraded;
	public String deliveryInformation;
	public int id;

	/**
	 * 卖家对象
	 */
	public UserInfo seller;

	/**
	 * 卖家集合
	 */
	public Map<String, UserInfo> sellers;

	/**
	 * 客户对象
	 */
	public UserInfo buyerInfo;
	/**
	 * 意见(包含货主及卖家的评价)
	 */
	public String opinions;

	/**
	 * 当前订单保存后的编号,发票编号
	 */
	public String invoiceNumber;

	/**
	 * 运单号
	 */
	public String trackingCode;

	/**
	 * 发票开票时间
	 */
	public String invoicedDate;

	/**
	 * 通知消息列表
	 */
	public List<OrderNotice> notices;

	/**
	 * 通知消息
	 */
	public String notice;

	/**
	 * 选项
	 */
	public String options;

	/**
	 * 下单日期
	 */
	public String orderDate;

	/**
	 * 定单编号
	 */
	public String orderSerialNumber;

	/**
	 * 商家信息
	 */
	public Merchants merchants;

	/**
	 * 产品
	 */
	public List<ResponseProduct> products;

	/**
	 * 订单状态
	 */
	public int orderStatus;

	/**
	 * 路径步骤
	 */
	public int pathStep;

	/**
	 * 调试备注
	 */
	public String tuningComment;

	/**
	 * 支付时间
	 */
	public String paymentDate;

	/**
	 * 支付信息
	 */
	public String paymentInformation;

	/**
	 * 支付模式
	 */
	public String paymentMode;

	/**
	 * 交易代码
	 */
	public String traderCode;

	/**
	 * 支付供应商
	 */
	public String paymentProvider;

	/**
	 * 支付状态
	 */
	public int paymentStatus;

	/**
	 * 购买来源
	 */
	public String purchasedFrom;

	/**
	 * 服务状态
	 */
	public int serviceStatus;

	/**
	 * 运费
	 */
	public double shipping;

	/**
	 * 配送状态
	 */
	public int shippingStatus;

	/**
	 * 小计
	 */
	public double subTotal;

	/**
	 * canCancel is true only while this is zero; in getOrderStateNameForSuyun a positive value
	 * selects the shippingStatus-based labels, otherwise the label is 分配中.
	 */
	public int supportDate;

	/**
	 * 货主总价格
	 */
	public double totalDue;

	/**
	 * 班车订单流程
	 */
	private List<OrderByBooth> byBooths;

	/**
	 * 速运订单流程
	 */
	private List<OrderByProduct> byProducts;

	/**
	 * 速运订单货主地址
	 */
	private List<SuyunSingleAddressInfo> addresses;

	/**
	 * 班车订单中的某一店铺下购买的产品
	 */
	private List<MerchantsProduct> byBoothProducts;

	/**
	 * Amount of each installment, read by index with getDouble; lastPay takes its length as the
	 * number of installments.
	 */
	public JSONArray downPayments;

	/**
	 * JSON records holding installmentNumber, paidSubtotal, subTotal and an optional step; the
	 * parser sets an empty array for empty or "null" text and leaves the field null when the key
	 * is absent.
	 */
	public JSONArray downPaymentHistoric;

	public boolean hasShoukuan() {
		// Only the exact status 213 counts; it picks between the two labels for completed orders.
		return paymentStatus == 213;
	}

	public boolean isWeixinPay() {
		return PayModuleItem.payWay_weixin(traderCode);
	}

	public boolean isYinlianPay() {
		return PayModuleItem.payWay_Yinlian(traderCode);
	}

	public boolean isAliPay() {
		return PayModuleItem.payWay_alipay(traderCode);
	}

	public boolean isWalletPay() {
		return PayModuleItem.payWay_wallet(traderCode);
	}

	public boolean isCashPay() {
		// Cash if cashTraded is at least 100 or the trader code says cash, so an order with
		// cashTraded 110 is cash whatever its traderCode.
		return (cashTraded >= 100 || PayModuleItem.payWay_Cash(traderCode));
	}

	public boolean isBuyer() {
		// The subtractions are equality tests; a logistics role makes both isBuyer() and
		// isLogistics() true, while isBooth() matches only role 2.
		return role - isBuyer == 0 || isLogistics();
	}

	public boolean isBooth() {
		return role - isBooth == 0;
	}

	public boolean isLogistics() {
		return role - isLogistics == 0;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public boolean hasRateTheBooth() {
		// Any one of three signals is enough: the flag, the notice text containing 买家已经评价, or at
		// least one parsed opinion.
		return hasRate || (notice != null && notice.contains("买家已经评价")) || (getOpinionsSize() > 0);
	}

	/**
	 * Counts the entries of opinions read as a JSON array; null or malformed text is logged and
	 * gives 0.
	 */
	private int getOpinionsSize() {
		int size = 0;
		String opinions = this.opinions;
		try {
			JSONArray jsa = new JSONArray(opinions);
			size = jsa.length();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Holds the two ids read from one opinion entry.
	 */
	class RateState {
		String userId, ratedUserId;
	}

	/**
	 * True when any opinion entry has a ratedUserId equal to driver.getId(); only ratedUserId
	 * decides the match. A null driver, unparseable opinions or an empty array give false.
	 */
	public boolean hasRateTheDriver(UserInfo driver) {
		if (null == driver) return false;
		List<RateState> rtStates = new ArrayList<OrderResponseItem.RateState>();
		try {
			JSONArray jsa = new JSONArray(opinions);
			for (int i = 0, size = jsa.length(); i < size; i++) {
				RateState state = new RateState();
				JSONObject object = jsa.getJSONObject(i);
				if (object.has("userId")) {
					state.userId = object.getString("userId");
				}
				if (object.has("ratedUserId")) {
					state.ratedUserId = object.getString("ratedUserId");
				}
				rtStates.add(state);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rtStates.size() == 0) return false;
		for (RateState rtState : rtStates) {
			if (null != rtState.ratedUserId && rtState.ratedUserId.equals(driver.getId())) return true;
		}
		return false;
	}

	/**
	 * Keeps orders whose serviceStatus is not complete and whose paymentStatus is 200, in input
	 * order; the input list is not changed.
	 */
	public static List<OrderResponseItem> getOrderItemsNotPay(List<OrderResponseItem> orders) {
		List<OrderResponseItem> orderItems = new ArrayList<OrderResponseItem>();
		for (OrderResponseItem order : orders) {
			int paymentStatus = order.paymentStatus;
			int cashTraded = order.cashTraded;
			int supportDate = order.supportDate;
			int shippingStatus = order.shippingStatus;
			if (order.serviceStatus == OrderResponseItem.complete) continue;
			if (paymentStatus == 200) {
				orderItems.add(order);
			}
		}
		return orderItems;
	}

	/**
	 * Non-complete orders with paymentStatus 220 and any shippingStatus other than 15;
	 * getOrderItemsCanRating takes the rest of that group.
	 */
	public static List<OrderResponseItem> getOrderItemsHasPay(List<OrderResponseItem> orders) {
		List<OrderResponseItem> orderItems = new ArrayList<OrderResponseItem>();
		for (OrderResponseItem order : orders) {
			int paymentStatus = order.paymentStatus;
			int cashTraded = order.cashTraded;
			int supportDate = order.supportDate;
			int shippingStatus = order.shippingStatus;
			if (order.serviceStatus == OrderResponseItem.complete) continue;
			if (paymentStatus == 220) {
				if (shippingStatus == 15) continue;
				orderItems.add(order);
			}
		}
		return orderItems;
	}

	/**
	 * Same test as getOrderItemsHasPay but keeps only shippingStatus 15, so the two lists split
	 * every non-complete 220 order between them.
	 */
	public static List<OrderResponseItem> getOrderItemsCanRating(List<OrderResponseItem> orders) {
		List<OrderResponseItem> orderItems = new ArrayList<OrderResponseItem>();
		for (OrderResponseItem order : orders) {
			int paymentStatus = order.paymentStatus;
			int cashTraded = order.cashTraded;
			int supportDate = order.supportDate;
			int shippingStatus = order.shippingStatus;
			if (order.serviceStatus == OrderResponseItem.complete) continue;
			if (paymentStatus == 220) {
				if (shippingStatus != 15) continue;
				orderItems.add(order);
			}
		}
		return orderItems;
	}

	/**
	 * Only orders whose serviceStatus equals complete (30); no order here can also be in the other
	 * three filters, which all skip complete orders.
	 */
	public static List<OrderResponseItem> getOrderItemsHasComplete(List<OrderResponseItem> orders) {
		List<OrderResponseItem> orderItems = new ArrayList<OrderResponseItem>();
		for (OrderResponseItem order : orders) {
			int paymentStatus = order.paymentStatus;
			int cashTraded = order.cashTraded;
			int supportDate = order.supportDate;
			int shippingStatus = order.shippingStatus;
			if (order.serviceStatus == OrderResponseItem.complete) {
				orderItems.add(order);
			}
		}
		return orderItems;
	}

	public boolean hasCompleted() {
		return serviceStatus == OrderResponseItem.complete;
	}

	public boolean hasCanceled() {
		return orderStatus == OrderResponseItem.orderStatus_cancel;
	}

	public boolean canCancel() {
		// The parser stores 0 when supportDate is missing or not an integer, so such orders report
		// cancellable.
		return supportDate == 0;
	}

	// ==================================//

	public static String getOrderStateNameForSuyun(OrderResponseItem order) {
		// Checks in priority order: orderStatus 4, then complete service, then the cashTraded
		// codes, then paymentStatus. Example: orderStatus 0, serviceStatus 0, cashTraded 100,
		// supportDate 3, shippingStatus 26 falls in 25..28 and gives 运输中. A shippingStatus such as
		// 10 matches no branch and returns the empty string.
		String orderState = "";
		int paymentStatus = order.paymentStatus;
		int cashTraded = order.cashTraded;
		int supportDate = order.supportDate;
		int shippingStatus = order.shippingStatus;
		int serviceStatus = order.serviceStatus;
		if (order.orderStatus == 4) {
			orderState = "已取消";
		} else if (serviceStatus == OrderResponseItem.complete) {
			orderState = order.hasShoukuan() ? "已收款" : "已完成";
		} else {
			// cashTraded 100 is tested before paymentStatus, so such orders never get the 未支付
			// label even when paymentStatus is 200.
			if (cashTraded == OrderResponseItem.cashTradedState) {
				if (supportDate > 0) {
					if (shippingStatus == 0) {
						orderState = "已分配";
					} else if (shippingStatus == 24) {
						orderState = "取货中";
					} else if (shippingStatus <= 28
							&& shippingStatus > 24) {
						orderState = "运输中";
					} else if (shippingStatus == 14)
					{
						orderState = "确认中";
					}
				} else {
					orderState = "分配中";
				}
			} else if (cashTraded == OrderResponseItem.cashTradedState_user_ok) {
				orderState = "货主已付款";
			} else if (cashTraded == OrderResponseItem.cashTradedState_siji_ok) {
				orderState = "司机已收款";
			} else if (cashTraded == OrderResponseItem.cashTradedState_all_ok) {
				orderState = "收款完成";
			} else if (paymentStatus == 200) {
				orderState = "未支付";
			} else if (paymentStatus == 220) {
				if (supportDate > 0) {
					if (shippingStatus == 0) {
						orderState = "已分配";
					} else if (shippingStatus == 24) {
						orderState = "取货中";
					} else if (shippingStatus <= 28
							&& shippingStatus > 24) {
						orderState = "运输中";
					} else if (shippingStatus == 14)
					{
						orderState = "确认中";
					}
				} else {
					orderState = "分配中";
				}
			}
		}
		return orderState;
	}

	// ==================================//

	public static List<OrderResponseItem> getOldResponseOrders(String orderJsons) {

		// Expects a JSON object whose values are order JSON strings; keys are ignored and no
		// directory is passed. The result follows key iteration order, and a failure returns the
		// orders collected so far.
		List<OrderResponseItem> orders = new ArrayList<OrderResponseItem>();
		try {
			JSONObject jo = new JSONObject(orderJsons);
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String s = jo.getString(key);
				OrderResponseItem order = getOrderResponseItem(s, null);
				if (null != order)
					orders.add(order);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orders;

	}

	public static List<OrderResponseItem> getResponseOrders(String directroyOrderJsons) {

		// Expects an object with optional "directory" and "orders" members; the directory is
		// parsed first so every order gets the same OrderDirectory, and od stays null when it is
		// missing.
		List<OrderResponseItem> orders = new ArrayList<OrderResponseItem>();
		try {
			JSONObject json = new JSONObject(directroyOrderJsons);
			OrderDirectory od = null;
			if (json.has("directory")) {
				JSONObject dic = new JSONObject(json.getString("directory"));
				od = OrderDirectory.getOrderDirectory(dic);
			}
			if (json.has("orders")) {
				JSONObject jos = new JSONObject(json.getString("orders"));
				Iterator<String> keys = jos.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					String s = jos.getString(key);
					OrderResponseItem order = getOrderResponseItem(s, od);
					if (null != order)
						orders.add(order);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orders;

	}

	/**
	 * One installment record as read from downPaymentHistoric; absent keys leave zero or null.
	 */
	static class DownPaymentHistoric {
		public int step;// 第几笔交易
		public String installmentNumber;
		public double paidSubtotal;// 支付的金额,已经交易的金额
		public double subTotal;// 应该支付的金额
	}

	/**
	 * Counts records that are fully paid (paidSubtotal positive and equal to subTotal) and is true
	 * when exactly one installment is left. Example: downPayments holds 3 amounts and 2 records
	 * are fully paid, so 2 + 1 == 3. A record paid 50 of 100 does not count. downPayments must be
	 * non-null.
	 */
	public boolean lastPay() {
		List<DownPaymentHistoric> histories = getDownPaymentHistorics(downPaymentHistoric);
		int pays = downPayments.length();
		int payed = 0;
		for (DownPaymentHistoric history : histories) {
			if (history.paidSubtotal > 0 && history.paidSubtotal == history.subTotal) {
				payed++;
			}
		}
		return (payed + 1 == pays);
	}

	/**
	 * True once at least one record is fully paid, using exact double equality between
	 * paidSubtotal and subTotal.
	 */
	public boolean hasPayPart() {
		List<DownPaymentHistoric> histories = getDownPaymentHistorics(downPaymentHistoric);
		boolean payed = false;
		for (DownPaymentHistoric history : histories) {
			if (history.paidSubtotal > 0 && history.paidSubtotal == history.subTotal) {
				payed = true;
				break;
			}
		}
		return payed;
	}

	/**
	 * The negation of hasPayPart, computed with the same per-record test.
	 */
	public boolean payNone() {
		List<DownPaymentHistoric> histories = getDownPaymentHistorics(downPaymentHistoric);
		boolean none = true;
		for (DownPaymentHistoric history : histories) {
			if (history.paidSubtotal > 0 && history.paidSubtotal == history.subTotal) {
				none = false;
				break;
			}
		}
		return none;
	}

	/**
	 * Adds paidSubtotal of every record, partial payments included. Example: records paid 30.5 and
	 * 20 give 50.5.
	 */
	public double getHasPayMoney() {
		List<DownPaymentHistoric> histories = getDownPaymentHistorics(downPaymentHistoric);
		double payed = 0;
		try {
			for (int i = 0, size = histories.size(); i < size; i++) {
				DownPaymentHistoric history = histories.get(i);
				payed = DoubleOperationUtil.add(payed, history.paidSubtotal);
			}
		} catch (Exception e) {
			// keeps the sum accumulated so far
		}
		return payed;
	}

	/**
	 * 获取当前需要支付的金额
	 */
	public double getSapeNeedPayMoney() {
		// No records gives the first downPayments amount; otherwise the subTotal of the first
		// record with paidSubtotal 0; otherwise downPayments at the index equal to the record
		// count. Example: two paid records and downPayments [100, 100, 50] give getDouble(2) = 50.
		// Any JSON error, such as an index out of range, gives 0.
		List<DownPaymentHistoric> histories = getDownPaymentHistorics(downPaymentHistoric);
		int size = histories.size();
		try {
			if (size == 0) {
				return downPayments.getDouble(0);
			} else {
				for (int i = 0; i < size; i++) {
					DownPaymentHistoric history = histories.get(i);
					if (history.paidSubtotal == 0) {
						return history.subTotal;
					}
				}
				return downPayments.getDouble(size);
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 得到流水号
	 */
	public String getNeedPayOrderNumber() {
		// Returns the installmentNumber of the first record whose paidSubtotal is exactly zero;
		// null when every record is paid or there are none.
		List<DownPaymentHistoric> histories = getDownPaymentHistorics(downPaymentHistoric);
		int size = histories.size();
		String installmentNumber = null;
		for (int i = 0; i < size; i++) {
			DownPaymentHistoric history = histories.get(i);
			if (history.paidSubtotal != 0) continue;
			installmentNumber = history.installmentNumber;
			break;
		}
		return installmentNumber;
	}

	/**
	 * Updates every record whose installmentNumber matches, since the loop does not stop at the
	 * first match, or appends a new one. The stored subTotal comes from this.subTotal through
	 * DoubleOperationUtil.div, not from pay. downPaymentHistoric must be non-null.
	 */
	public void writeHisInfo2Order(String installmentNumber, double pay) {
		boolean exist = false;
		int size = downPaymentHistoric.length();
		double subTotal = DoubleOperationUtil.div(this.subTotal, 2, 2);
		for (int i = 0; i < size; i++) {
			try {
				JSONObject object = downPaymentHistoric.getJSONObject(i);
				if (object.has("installmentNumber") && object.getString("installmentNumber").equals(installmentNumber)) {
					object.put("paidSubtotal", pay);
					object.put("subTotal", subTotal);
					exist = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Stops at the first element that is not a JSON object, so elements after it are
				// not checked for a match.
				break;
			}
		}

		if (!exist) {
			JSONObject object = new JSONObject();
			try {
				object.put("installmentNumber", installmentNumber);
				object.put("paidSubtotal", pay);
				object.put("subTotal", subTotal);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			downPaymentHistoric.put(object);
		}
	}

	/**
	 * 将数据格式化成历史记录
	 */
	private List<DownPaymentHistoric> getDownPaymentHistorics(JSONArray jsonArray) {
		// Each element is parsed again from its string form through optString, so objects and
		// JSON-encoded strings both work. A null array or a bad element ends the loop and returns
		// the records read so far, possibly none.
		List<DownPaymentHistoric> histories = new ArrayList<OrderResponseItem.DownPaymentHistoric>();
		try {
			for (int i = 0, size = jsonArray.length(); i < size; i++) {
				JSONObject object = new JSONObject(jsonArray.optString(i));
				DownPaymentHistoric history = new DownPaymentHistoric();
				if (object.has("step")) {
					history.step = object.getInt("step");
				}
				if (object.has("installmentNumber")) {
					history.installmentNumber = object.getString("installmentNumber");
				}
				if (object.has("paidSubtotal")) {
					history.paidSubtotal = object.getDouble("paidSubtotal");
				}
				if (object.has("subTotal")) {
					history.subTotal = object.getDouble("subTotal");
				}
				histories.add(history);
			}
		} catch (Exception e) {
		}
		return histories;
	}

	/**
	 * 将 orderJson 包装成 OrderResponseItem 对象
	 */
	public static OrderResponseItem getOrderResponseItem(String orderJson, OrderDirectory directory) {

		// Text that MousekeTools.isJsonString rejects gives null before any parsing.
		if (!MousekeTools.isJsonString(orderJson)) return null;
		OrderResponseItem item = new OrderResponseItem();
		try {
			JSONObject oj = new JSONObject(orderJson);

			// Each field is copied only when its key is present, so missing keys leave Java
			// defaults: 0, null or false.
			if (oj.has("addressJson")) {
				item.setAddresses(SuyunSingleAddressInfo.getAddressList(oj.getString("addressJson")));
			}
			if (oj.has("downPaymentHistoric")) {
				String downs = oj.getString("downPaymentHistoric");
				// Empty text or the literal "null" becomes an empty array, so installment methods
				// get a non-null array whenever the key exists.
				if (null != downs && !"".equals(downs) && !"null".equals(downs)) {
					item.downPaymentHistoric = new JSONArray(downs);
				} else {
					item.downPaymentHistoric = new JSONArray();
				}
			}
			if (oj.has("downPayments")) {
				String downs = oj.getString("downPayments");
				if (null != downs && !"".equals(downs) && !"null".equals(downs)) {
					item.downPayments = new JSONArray(downs);
				} else {
					item.downPayments = new JSONArray();
				}
			}

			if (oj.has("itemsJson")) {
				item.products = ResponseProduct.getResponseProducts(oj.getString("itemsJson"));
			}

			if (oj.has("buyerComment")) {
				item.buyerComment = oj.getString("buyerComment");
			}

			if (oj.has("deliveryInformation")) {
				item.deliveryInformation = oj.getString("deliveryInformation");
			}

			if (oj.has("cashTraded")) {
				item.cashTraded = oj.getInt("cashTraded");
			}

			if (oj.has("id")) {
				item.id = oj.getInt("id");
			}

			// supportDate, serviceStatus, shippingStatus and totalDue fall back to 0 on
			// non-numeric values. cashTraded, id, orderStatus and paymentStatus have no such
			// guard, so a bad value there throws JSONException and the whole item becomes null.
			if (oj.has("supportDate")) {
				int supportDate = 0;
				try {
					supportDate = oj.getInt("supportDate");
				} catch (Exception e) {
					supportDate = 0;
				}
				item.supportDate = supportDate;
			}

			// The first seller in key iteration order becomes seller; sellers is non-null after
			// parsing whether or not the key exists.
			if (oj.has("sellers")) {
				JSONObject sellerObject = new JSONObject(oj.getString("sellers"));
				item.sellers = new HashMap<String, UserInfo>();
				Iterator<String> kxs = sellerObject.keys();
				while (kxs.hasNext()) {
					String sellerId = kxs.next();
					UserInfo sellerInfo = UserInfo.getUserInfo(sellerObject.getString(sellerId));
					if (null == item.seller) {
						item.seller = sellerInfo;
					}
					item.sellers.put(sellerId, sellerInfo);
				}
			} else {
				item.sellers = new HashMap<String, UserInfo>();
			}

			if (oj.has("buyerInfo")) {
				item.buyerInfo = UserInfo.getUserInfo(oj.getString("buyerInfo"));
			}

			if (oj.has("opinions")) {
				item.opinions = oj.getString("opinions");
			}

			if (oj.has("invoiceNumber")) {
				item.invoiceNumber = oj.getString("invoiceNumber");
			}
			if (oj.has("trackingCode")) {
				item.trackingCode = oj.getString("trackingCode");
			}

			if (oj.has("invoicedDate")) {
				item.invoicedDate = oj.getString("invoicedDate");
			}

			if (oj.has("notice")) {
				item.notice = oj.getString("notice");
				// The raw notice is kept as well because hasRateTheBooth searches its text.
				item.notices = OrderNotice.getOrderNotices(item.notice);
			}

			if (oj.has("options")) {
				item.options = oj.getString("options");
			}

			if (oj.has("orderDate")) {
				item.orderDate = oj.getString("orderDate");
			}

			if (oj.has("orderSerialNumber")) {
				item.orderSerialNumber = oj.getString("orderSerialNumber");
			}

			if (oj.has("orderStatus")) {
				item.orderStatus = oj.getInt("orderStatus");
			}

			if (oj.has("pathStep")) {
				// Read as a string and parsed; zero or unparseable text leaves the field at its
				// default 0.
				String ps = oj.getString("pathStep");
				int pathStep = 0;
				try {
					pathStep = Integer.parseInt(ps);
				} catch (Exception e) {
					pathStep = 0;
				}
				if (0 != pathStep) {
					item.pathStep = pathStep;
				}
			}

			if (oj.has("tuningComment")) {
				item.tuningComment = oj.getString("tuningComment");
			}

			if (oj.has("paymentDate")) {
				item.paymentDate = oj.getString("paymentDate");
			}

			if (oj.has("paymentInformation")) {
				item.paymentInformation = oj.getString("paymentInformation");
			}

			if (oj.has("paymentMode")) {
				item.paymentMode = oj.getString("paymentMode");
			}

			if (oj.has("traderCode")) {
				item.traderCode = oj.getString("traderCode");
			}

			if (oj.has("paymentProvider")) {
				item.paymentProvider = oj.getString("paymentProvider");
			}

			if (oj.has("paymentStatus")) {
				item.paymentStatus = oj.getInt("paymentStatus");
			}

			if (oj.has("purchasedFrom")) {
				item.purchasedFrom = oj.getString("purchasedFrom");
			}

			if (oj.has("serviceEnd")) {
				item.serviceEnd = oj.getString("serviceEnd");
			}

			if (oj.has("serviceStart")) {
				item.serviceStart = oj.getString("serviceStart");
			}

			if (oj.has("serviceStatus")) {
				int serviceStatus = 0;
				try {
					serviceStatus = oj.getInt("serviceStatus");
				} catch (Exception e) {
					serviceStatus = 0;
				}
				item.serviceStatus = serviceStatus;
			}

			if (oj.has("shipping")) {
				item.shipping = oj.getDouble("shipping");
			}

			if (oj.has("shippingStatus")) {
				int shippingStatus = 0;
				try {
					shippingStatus = oj.getInt("shippingStatus");
				} catch (Exception e) {
					shippingStatus = 0;
				}
				item.shippingStatus = shippingStatus;
			}

			if (oj.has("subTotal")) {
				item.subTotal = oj.getDouble("subTotal");
			}

			// Errors in supportOptions are swallowed and merchants stays null, so a bad value does
			// not discard the order.
			if (oj.has("supportOptions")) {
				try {
					JSONObject supportOptions = new JSONObject(oj.getString("supportOptions"));
					if (supportOptions.has("booth")) {
						JSONObject booth = new JSONObject(supportOptions.getString("booth"));
						item.merchants = Merchants.getMerchants(booth);
					}
				} catch (Exception e) {
				}
			}

			if (oj.has("totalDue")) {
				double totalDue = 0;
				try {
					totalDue = oj.getDouble("totalDue");
				} catch (Exception e) {
					totalDue = 0;
				}
				item.totalDue = totalDue;
			}

			if (oj.has("sysconfigJson")) {
				item.sysconfigJson = oj.getString("sysconfigJson");
			}
			// Errors here are also swallowed, and directory may be null. byBoothProducts flattens
			// every booth's boothProducts, skipping null lists, and is set only when the byBooth
			// list is non-null.
			try {
				if (oj.has("cloudDirectory")) {
					JSONObject cloudDirectory = new JSONObject(oj.getString("cloudDirectory"));
					if (cloudDirectory.has("byProduct")) {
						item.setByProducts(OrderByProduct.getOrderByProducts(cloudDirectory.getString("byProduct"),
								directory));
					}
					if (cloudDirectory.has("byBooth")) {
						List<OrderByBooth> list = OrderByBooth.getOrderByBooths(cloudDirectory.getString("byBooth"),
								directory);
						item.setByBooths(list);
						if (null != list) {
							List<MerchantsProduct> mList = new ArrayList<MerchantsProduct>();
							for (OrderByBooth ob : list) {
								List<MerchantsProduct> mpList = ob.boothProducts;
								if (null == mpList) continue;
								for (MerchantsProduct mp : mpList)
									mList.add(mp);
							}
							item.setByBoothProducts(mList);
						}
					}
				}
			} catch (Exception e) {
			}

		} catch (JSONException e) {
			// A JSONException from the outer block discards the partly filled item and returns
			// null; both list parsers skip nulls.
			e.printStackTrace();
			AyLog.d("TotalDue_", e.getMessage());
			return null;
		}
		return item;
	}

	/**
	 * 根据商家id获取一个商家
	 * 
	 * @param boothId
	 *          商家id
	 * @return 对应的Merchants对象
	 */
	public Merchants getBoothInfoById(String boothId) {
		// Scans byProducts and returns the first cloudBooth whose id equals boothId, or null.
		// byProducts, each cloudBooth and its id must be non-null.
		List<OrderByProduct> products = getByProducts();
		AyLog.d("懒掌柜商家", "boothId => " + boothId);
		for (OrderByProduct baproduct : products) {
			Merchants mechants = baproduct.cloudBooth;
			String merchantsId = mechants.getId();
			AyLog.d("懒掌柜商家", "merchantsId => " + merchantsId);
			if (merchantsId.equals(boothId)) return mechants;
		}
		return null;
	}

	/**
	 * 从当前商家的产品中取出与给定列表对应的产品
	 */
	public List<ResponseProduct> getResponseProductsByboothProducts(List<MerchantsProduct> boothProducts) {
		// Walks the role-dependent product list and adds a product once for each matching entry in
		// boothProducts, so duplicates there give duplicates in the result; order follows the
		// product list.
		List<ResponseProduct> currentProducts = new ArrayList<ResponseProduct>();
		List<ResponseProduct> responseProducts = getCurrentBoothProduct(isBuyer());
		for (ResponseProduct responseProduct : responseProducts) {
			for (MerchantsProduct merchantsProduct : boothProducts) {
				if (merchantsProduct.getId() != responseProduct.product.getId()) continue;
				currentProducts.add(responseProduct);
			}
		}
		return currentProducts;
	}

	/**
	 * 获取当前商家下的当前产品
	 */
	public List<ResponseProduct> getCurrentBoothProduct(boolean isBuyer) {
		// A buyer, including the logistics role, gets the products list itself, which may be null;
		// others get the products whose id appears in byBoothProducts, or an empty list when
		// byBoothProducts is null.
		List<ResponseProduct> currentProducts = null;
		if (isBuyer) {
			currentProducts = products;
		} else {
			currentProducts = new ArrayList<ResponseProduct>();
			if (null != byBoothProducts) {
				for (ResponseProduct responseProduct : products) {
					boolean findIt = false;
					for (MerchantsProduct boothProduct : byBoothProducts) {
						if (responseProduct.product.getId() != boothProduct.getId()) continue;
						findIt = true;
						break;
					}
					if (findIt) {
						currentProducts.add(responseProduct);
					}
				}
			}
		}
		return currentProducts;
	}

	/**
	 * Compares orderDate values parsed as long and is true when first is later. A date that cannot
	 * be parsed on second counts as 0; one that cannot be parsed on first makes the result false.
	 */
	private static boolean firstDayuSecond(OrderResponseItem first, OrderResponseItem second) {
		long firstDate = 0, secondDate = 0;
		try {
			firstDate = Long.parseLong(first.orderDate);
			secondDate = Long.parseLong(second.orderDate);
		} catch (Exception e) {
			secondDate = 0;
		}
		return (firstDate - secondDate) > 0;
	}

	/**
	 * Insertion sort in place that returns the same list: true puts later dates first, false swaps
	 * whenever o0 is not later, so equal dates also move. Example with true: dates [5, 9, 7]
	 * become [9, 5, 7], then [9, 7, 5]. A null element ends the inner pass for that index.
	 */
	public static List<OrderResponseItem> insertOrderByCreatTime(List<OrderResponseItem> orders, boolean certainIsNew) {
		int size = orders.size();
		for (int i = 1; i < size; i++) {
			for (int j = i; j > 0; j--) {
				OrderResponseItem o0 = orders.get(j);
				OrderResponseItem o1 = orders.get(j - 1);
				if (null == o0 || null == o1) break;
				boolean changeIndex = false;
				if (certainIsNew) {
					changeIndex = firstDayuSecond(o0, o1);
				} else {
					changeIndex = !firstDayuSecond(o0, o1);
				}
				if (!changeIndex) break;
				OrderResponseItem temp = orders.get(j);
				orders.set(j, orders.get(j - 1));
				orders.set(j - 1, temp);
			}
		}
		return orders;
	}

	public List<OrderByBooth> getByBooths() {
		return byBooths;
	}

	public void setByBooths(List<OrderByBooth> byBooths) {
		this.byBooths = byBooths;
	}

	public List<OrderByProduct> getByProducts() {
		return byProducts;
	}

	public void setByProducts(List<OrderByProduct> byProducts) {
		this.byProducts = byProducts;
	}

	/**
	 * 获取速运收货地址
	 */
	public List<SuyunSingleAddressInfo> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<SuyunSingleAddressInfo> addresses) {
		this.addresses = addresses;
	}

	public List<MerchantsProduct> getByBoothProducts() {
		return byBoothProducts;
	}

	public void setByBoothProducts(List<MerchantsProduct> byBoothProducts) {
		this.byBoothProducts = byBoothProducts;
	}

	/**
	 * 获取当前订单的店商或者货主
	 */
	public UserInfo getShowUserInOrderDetailsOfSanjinxing() {
		// In the driver mode the buyer is shown. Otherwise the seller is shown, falling back to
		// the cloud author of the first product, and null when products is null or empty.
		if (SanjinxingTools.isDriverInSanjinxing()) {
			return buyerInfo;
		} else {
			if (null == seller) {
				UserInfo s = null;
				try {
					s = products.get(0).product.getCloudAuthor();
				} catch (Exception e) {
				}
				return s;
			} else {
				return seller;
			}
		}
	}

}
