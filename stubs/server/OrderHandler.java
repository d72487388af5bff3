package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The orders (the seed's "orders", each kept in the form the app reads plus buyerId and sellerIds),
 * under the endpoints that place, list and change them:
 * - submitOrderUrl, submitOrderPayNowUrl: the submit body {cart {products [{productId, quantity,
 *   price, ...}], subTotal, shipping, total}, addresses, options, ...} becomes an unpaid order
 *   (paymentStatus 200: the payment stand-in never pays), numbered by its serial (invoiceNumber),
 *   with its comment (buyerComment), no change note yet (tuningComment ""), sysconfig
 *   (sysconfigJson) and the booth of its first line (supportOptions);
 *   submitOrderPayLaterUrl: an order paid on leaving the car (211). The seller of a line is the
 *   driver whose bid on the post was accepted, else the post's author. Answers {orderNumber,
 *   totalDue}; an empty cart is refused (400). payOrderUrl and payOrderAlipayUrl (Alipay) and
 *   yinlianOrderUrl (UnionPay, also answers traderNumber) place an unpaid order the same way. The
 *   cart's coupons (the user's, unused) become used; another is refused. The cart's points come
 *   off the user's mainBonusPoint (too few: refused, 400). With debitWallet "yes" the wallet
 *   (mainCredit) pays what it can at once {upfront, settlement: the rest to pay online}; an order
 *   it pays in full is paid (220).
 *   payOrderWeixinUrl also answers weixinPay (the prepay parameters as JSON text); cashOrderUrl
 *   places a cash-on-delivery order (211); walletOrderUrl pays from the user's mainCredit with the
 *   walletPin (as SetPinHandler reads it): a wrong PIN is refused with err 80018, a short balance
 *   with 80038 (400), else the order is paid (220) {upfront: total, settlement: 0}. With oldOrder
 *   (a merchant's edit) that order takes the new lines in place of those of the same booths, and
 *   the totals: {"err":0}. orderUrl places a cart the same way, or the old order form's goods
 *   (goodsOrder).
 * - orderListUrl, fetchOrderUrl {operation "orders", isBuyer (default true), page, state, issueAfter}
 *   or form page: the user's orders as buyer, or as seller, newest first, 20 a page; state 1 keeps
 *   the open ones (not cancelled, not done). {operation "searchOrders", page}: the orders of the
 *   courier (LazyBoss.deliveries) as {"data": list}. An order belongs to the variant it was placed
 *   in (appKey, the request's Aysecret); every list keeps the requesting variant's own (ofVariant).
 * - orderOperationUrl {operation, order, page, step, notice}: "tasks" lists the orders the user
 *   sells (a driver's awarded orders); "service" marks the order done (serviceStatus 30); "cancel"
 *   cancels it (orderStatus 4), refused once done; "shipmentStep"/"return" set shippingStatus to
 *   step; "discard" deletes an unpaid order. Only the buyer, a seller or the order's courier
 *   (deliverymanPhone) may change an order:
 *   {"err":0,"msg"}.
 * - ORDER_STATE_URL (form orderNumber): the order.
 * Lists answer {directory {booths, products}, orders {serial: order JSON text}}: the directory holds
 * the booths and products the orders' lines name, an order without cloudDirectory gets it.
 */
public class OrderHandler implements Handler {

	static final int PAGE = 20;

	@Override
	public Reply handle(Request request, Store store) {
		JSONObject user = store.sessionUser(request);
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		String endpoint = request.endpoint;
		if (endpoint.equals("ORDER_STATE_URL")) {
			JSONObject order = order(store, request.param("orderNumber", ""));
			return order == null ? Reply.error(404, 404, "没有这个订单") : Reply.ok(order);
		}
		if (endpoint.equals("orderUrl") && request.json != null && request.json.containsKey("goods"))
			return goodsOrder(request, store, user);
		if (endpoint.startsWith("submitOrder") || java.util.Arrays.asList("payOrderUrl", "payOrderWeixinUrl",
				"yinlianOrderUrl", "cashOrderUrl", "walletOrderUrl", "orderUrl", "payOrderAlipayUrl").contains(endpoint))
			return submit(request, store, user, endpoint.equals("submitOrderPayLaterUrl") || endpoint.equals("cashOrderUrl")
					? 211 : endpoint.equals("walletOrderUrl") ? 220 : 200);
		String operation = request.param("operation", "orders");
		if (operation.equals("searchOrders")) {
			List<JSONObject> deliveries = new ArrayList<JSONObject>();
			for (JSONObject order : LazyBoss.deliveries(store, user))
				if (ofVariant(store, request, order.getString("appKey")))
					deliveries.add(order);
			return Reply.ok(new JSONObject().fluentPut("data", list(store, Freight.page(deliveries, request.longParam("page", 1)))));
		}
		if (operation.equals("orders") || operation.equals("tasks")) {
			boolean asBuyer = operation.equals("orders") && request.boolParam("isBuyer", true);
			long after = request.longParam("issueAfter", 0);
			boolean open = request.longParam("state", 0) == 1;
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject order : orders(store)) {
				boolean mine = asBuyer ? user.getString("id").equals(order.getString("buyerId"))
						: order.getJSONArray("sellerIds").contains(user.getString("id"));
				if (mine && ofVariant(store, request, order.getString("appKey")) && order.getLongValue("orderDate") > after
						&& !(open && (order.getIntValue("orderStatus") == 4 || order.getIntValue("serviceStatus") == 30)))
					found.add(0, order);
			}
			java.util.Collections.sort(found, new java.util.Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(b.getLongValue("orderDate"), a.getLongValue("orderDate"));
				}
			});
			return Reply.ok(list(store, Freight.page(found, request.longParam("page", 1))));
		}
		JSONObject order = order(store, request.param("order", ""));
		if (order == null || !user.getString("id").equals(order.getString("buyerId"))
				&& !order.getJSONArray("sellerIds").contains(user.getString("id"))
				&& !user.getString("phone").equals(order.getString("deliverymanPhone")))
			return Reply.refused(404, "没有这个订单");
		if (operation.equals("service")) {
			order.put("serviceStatus", 30);
		} else if (operation.equals("cancel")) {
			if (order.getIntValue("serviceStatus") == 30 || order.getIntValue("shippingStatus") > 0)
				return answer(400, "订单已在进行中，不能取消");
			order.put("orderStatus", 4);
		} else if (operation.equals("discard")) {
			if (order.getIntValue("paymentStatus") != 200)
				return answer(400, "已付款的订单不能删除");
			store.seed.getJSONArray("orders").remove(order);
			return answer(0, "ok");
		} else if (operation.equals("shipmentStep") || operation.equals("return")) {
			order.put("shippingStatus", request.longParam("step", 0));
		} else {
			return answer(400, "不支持的操作: " + operation);
		}
		if (request.param("notice", null) != null)
			order.put("notice", (order.containsKey("notice") ? order.getString("notice") + "\n" : "") + request.param("notice"));
		return answer(0, "ok");
	}

	private Reply submit(Request request, Store store, JSONObject user, int paymentStatus) {
		JSONObject body = request.json == null ? new JSONObject() : request.json;
		JSONObject cart = body.getJSONObject("cart");
		JSONArray lines = cart == null ? null : cart.getJSONArray("products");
		if (lines == null || lines.isEmpty())
			return Reply.error(400, 400, "购物车是空的");
		double total = cart.getDoubleValue("total");
		if (request.endpoint.equals("walletOrderUrl")) {
			if (!String.valueOf(SetPinHandler.pinOf(body.getString("walletPin"))).equals(user.getString("walletPin")))
				return Reply.error(400, 80018, "支付密码错误");
			if (user.getDoubleValue("mainCredit") < total)
				return Reply.error(400, 80038, "余额不足");
		}
		JSONArray coupons = cart.getJSONArray("coupons") == null ? new JSONArray() : cart.getJSONArray("coupons");
		for (Object o : coupons) {
			JSONObject coupon = coupon(user, ((JSONObject) o).getString("code"));
			if (coupon == null || coupon.getBooleanValue("used"))
				return Reply.error(400, 400, "优惠券不可用");
		}
		int points = cart.getIntValue("points");
		if (user.getDoubleValue("mainBonusPoint") < points)
			return Reply.error(400, 400, "积分不足");
		for (Object o : coupons)
			coupon(user, ((JSONObject) o).getString("code")).put("used", true);
		if (points > 0)
			user.put("mainBonusPoint", user.getDoubleValue("mainBonusPoint") - points);
		double upfront = request.endpoint.equals("walletOrderUrl") ? total
				: "yes".equals(body.getString("debitWallet")) && !body.containsKey("oldOrder")
						? Math.max(0, Math.min(total, user.getDoubleValue("mainCredit"))) : 0;
		if (upfront > 0)
			user.put("mainCredit", Math.round((user.getDoubleValue("mainCredit") - upfront) * 100) / 100.0);
		JSONArray items = new JSONArray();
		JSONObject sellers = new JSONObject(true);
		JSONArray sellerIds = new JSONArray();
		for (Object o : lines) {
			JSONObject line = (JSONObject) o;
			JSONObject product = Freight.product(store, line.getLongValue("productId"));
			JSONObject seller = product == null ? null : seller(store, product);
			if (seller != null) {
				sellers.put(line.getString("productId"), Freight.author(seller));
				sellerIds.add(seller.getString("id"));
			}
			JSONObject item = new JSONObject(true);
			item.put("product", product == null ? JSON.parseObject("{\"id\":" + line.getLongValue("productId") + "}") : Freight.shown(product));
			item.put("productOrder", line);
			items.add(item);
		}
		if (body.containsKey("oldOrder")) {
			JSONObject old = order(store, body.getString("oldOrder"));
			if (old == null || !user.getString("id").equals(old.getString("buyerId"))
					&& !old.getJSONArray("sellerIds").contains(user.getString("id")))
				return Reply.refused(404, "没有这个订单");
			double kept = 0;
			for (Object o : JSON.parseArray(old.getString("itemsJson"))) {
				JSONObject item = (JSONObject) o, line = item.getJSONObject("productOrder");
				if (!boothIds(items).contains(boothOf(store, line.getLongValue("productId")))) {
					items.add(item);
					kept += line.getDoubleValue("price") * line.getDoubleValue("quantity");
				}
			}
			old.put("itemsJson", items.toJSONString());
			old.put("subTotal", cart.getDoubleValue("subTotal") + kept);
			old.put("totalDue", total + kept);
			return answer(0, "ok");
		}
		JSONObject order = new JSONObject(true);
		String serial = String.valueOf(20240000 + orders(store).size() + 1);
		order.put("orderSerialNumber", serial);
		order.put("invoiceNumber", serial);
		order.put("appKey", appKey(request));
		order.put("orderDate", String.valueOf(System.currentTimeMillis() / 1000));
		order.put("orderStatus", 1);
		order.put("paymentStatus", upfront > 0 && upfront >= total ? 220 : paymentStatus);
		order.put("shippingStatus", 0);
		order.put("serviceStatus", 0);
		order.put("cashTraded", 0);
		order.put("subTotal", cart.getDoubleValue("subTotal"));
		order.put("shipping", cart.getDoubleValue("shipping"));
		order.put("totalDue", cart.getDoubleValue("total"));
		order.put("options", body.containsKey("options") ? String.valueOf(body.get("options")) : "{}");
		order.put("addressJson", body.containsKey("addresses") ? String.valueOf(body.get("addresses")) : "[]");
		order.put("itemsJson", items.toJSONString());
		order.put("sellers", sellers);
		order.put("buyerInfo", Freight.author(user));
		order.put("opinions", "[]");
		order.put("buyerId", user.getString("id"));
		order.put("coupons", coupons);
		order.put("traderCode", body.containsKey("paymentMode") ? body.getString("paymentMode") : "");
		order.put("sellerIds", sellerIds);
		order.put("buyerComment", body.getString("comment") == null ? "" : body.getString("comment"));
		order.put("tuningComment", "");
		order.put("sysconfigJson", body.containsKey("sysconfig") ? String.valueOf(body.get("sysconfig")) : "{}");
		JSONObject booth = Booths.booth(store, boothOf(store, lines.getJSONObject(0).getLongValue("productId")));
		if (booth != null)
			order.put("supportOptions", new JSONObject().fluentPut("booth", booth));
		add(store, order);
		JSONObject answer = new JSONObject(true);
		answer.put("orderNumber", serial);
		answer.put("totalDue", order.getDoubleValue("totalDue"));
		if (request.endpoint.equals("yinlianOrderUrl"))
			answer.put("traderNumber", "TN" + serial);
		if (upfront > 0 || "yes".equals(body.getString("debitWallet"))) {
			answer.put("upfront", upfront);
			answer.put("settlement", Math.round((total - upfront) * 100) / 100.0);
		}
		if (request.endpoint.equals("payOrderWeixinUrl"))
			answer.put("weixinPay", "{\"app_prepay_param\":{\"appid\":\"wx-stand-in\",\"noncestr\":\"" + serial
					+ "\",\"package\":\"Sign=WXPay\",\"partnerid\":\"1900000000\",\"prepayid\":\"wx" + serial
					+ "\",\"sign\":\"stand-in\",\"timestamp\":\"" + System.currentTimeMillis() / 1000 + "\"}}");
		return Reply.ok(answer);
	}

	/**
	 * The old order form's goods {goods [{pid, goodsName, goodsPrice, goodsNum}], totalMoney,
	 * consigneeName, consigneePhone, consigneeAddress, orderComment} placed as an unpaid order:
	 * {result "ok", orderSN, tn}; goods of an item (goodsSerialnumber, the item id) beyond the
	 * item's stock (option7): {result "1"}.
	 */
	private Reply goodsOrder(Request request, Store store, JSONObject user) {
		JSONObject body = request.json;
		JSONObject cart = new JSONObject(true);
		JSONArray products = new JSONArray();
		for (Object o : body.getJSONArray("goods")) {
			JSONObject goods = (JSONObject) o, line = new JSONObject(true);
			String itemId = goods.getString("goodsSerialnumber");
			JSONObject item = itemId != null && itemId.matches("\\d+") ? store.item(Long.parseLong(itemId)) : null;
			String stock = item == null ? null : item.getString("option7");
			if (stock != null && stock.matches("\\d+") && goods.getDoubleValue("goodsNum") > Integer.parseInt(stock))
				return Reply.ok("{\"result\":\"1\"}");
			line.put("productId", goods.getLongValue("pid"));
			line.put("packageNote", goods.getString("goodsName"));
			line.put("quantity", goods.getDoubleValue("goodsNum"));
			line.put("price", goods.getDoubleValue("goodsPrice"));
			products.add(line);
		}
		cart.put("products", products);
		cart.put("subTotal", body.getDoubleValue("totalMoney"));
		cart.put("total", body.getDoubleValue("totalMoney"));
		body.put("cart", cart);
		body.put("addresses", JSON.parseArray("[{}]"));
		body.getJSONArray("addresses").getJSONObject(0).fluentPut("lastname", body.getString("consigneeName"))
				.fluentPut("phone", body.getString("consigneePhone")).fluentPut("street", body.getString("consigneeAddress"));
		Reply placed = submit(request, store, user, 200);
		if (placed.status != 200)
			return placed;
		String serial = JSON.parseObject(placed.body).getString("orderNumber");
		JSONObject answer = new JSONObject(true);
		answer.put("result", "ok");
		answer.put("orderSN", serial);
		answer.put("tn", "TN" + serial);
		return Reply.ok(answer);
	}

	/** The user's coupon of the code (the user's "coupons"), or null. */
	private static JSONObject coupon(JSONObject user, String code) {
		JSONArray coupons = user.getJSONArray("coupons");
		for (Object o : coupons == null ? new JSONArray() : coupons) {
			if (((JSONObject) o).getString("code").equals(code))
				return (JSONObject) o;
		}
		return null;
	}

	/** Whose the post is to sell: the driver whose bid was accepted, else the author. */
	static JSONObject seller(Store store, JSONObject product) {
		for (Object o : product.getJSONArray("bids") == null ? new JSONArray() : product.getJSONArray("bids")) {
			if (((JSONObject) o).getBooleanValue("deal"))
				return Freight.user(store, ((JSONObject) o).getString("sellerId"));
		}
		JSONObject author = product.getJSONObject("cloudAuthor");
		return author == null ? null : Freight.user(store, author.getString("id"));
	}

	/** The app key the request was sent under (Aysecret), or null. */
	static String appKey(Request request) {
		return request.headers.get("Aysecret") == null ? null : request.headers.get("Aysecret").get(0);
	}

	/**
	 * Whether an order or bid placed under appKey is the requesting variant's own: placed under its
	 * key, or both keys' apps serve the same variant's orders (an app's ordersOf: the merchant,
	 * courier and driver variants serve their customers' one).
	 */
	static boolean ofVariant(Store store, Request request, String appKey) {
		return String.valueOf(ordersOf(store, appKey)).equals(String.valueOf(ordersOf(store, appKey(request))));
	}

	private static String ordersOf(Store store, String key) {
		JSONObject app = key == null ? null : store.apps.get(key);
		return app == null || app.getString("ordersOf") == null ? key : app.getString("ordersOf");
	}

	static List<JSONObject> orders(Store store) {
		JSONArray orders = store.seed.getJSONArray("orders");
		if (orders == null) {
			orders = new JSONArray();
			store.seed.put("orders", orders);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : orders)
			list.add((JSONObject) o);
		return list;
	}

	static void add(Store store, JSONObject order) {
		orders(store);
		store.seed.getJSONArray("orders").add(order);
	}

	static JSONObject order(Store store, String serial) {
		for (JSONObject order : orders(store)) {
			if (order.getString("orderSerialNumber").equals(serial))
				return order;
		}
		return null;
	}

	/**
	 * A rating (rateUrl, requestData {operation "write", type (1 product, 2 booth, 3 user), pid,
	 * orderNumber?, rating, message}) kept in the seed's "ratings". With an order, only its buyer or
	 * a seller may rate, and the order's opinions then hold {userId, ratedUserId}, so the app shows
	 * it as rated. Answers {"err":0}.
	 */
	static Reply rate(Store store, JSONObject user, JSONObject data) {
		JSONObject order = data.containsKey("orderNumber") ? order(store, data.getString("orderNumber")) : null;
		if (data.containsKey("orderNumber") && (order == null || !user.getString("id").equals(order.getString("buyerId"))
				&& !order.getJSONArray("sellerIds").contains(user.getString("id"))))
			return Reply.refused(404, "没有这个订单");
		JSONObject rating = new JSONObject(true);
		rating.put("type", data.getIntValue("type"));
		rating.put("pid", data.getString("pid"));
		rating.put("orderNumber", data.getString("orderNumber"));
		rating.put("rating", data.getDoubleValue("rating"));
		rating.put("message", data.getString("message"));
		rating.put("userId", user.getString("id"));
		rating.put("userName", user.getString("displayName"));
		if (store.seed.getJSONArray("ratings") == null)
			store.seed.put("ratings", new JSONArray());
		store.seed.getJSONArray("ratings").add(rating);
		if (order != null) {
			JSONArray opinions = JSON.parseArray(order.getString("opinions"));
			JSONObject opinion = new JSONObject(true);
			opinion.put("userId", user.getString("id"));
			opinion.put("ratedUserId", data.getString("pid"));
			opinions.add(opinion);
			order.put("opinions", opinions.toJSONString());
		}
		return Reply.ok("{\"err\":0}");
	}

	/** The booth id of the product (its cloudBoothId), or null. */
	private static String boothOf(Store store, long productId) {
		JSONObject product = Freight.product(store, productId);
		return product == null ? null : product.getString("cloudBoothId");
	}

	private static java.util.Set<String> boothIds(JSONArray items) {
		java.util.Set<String> ids = new java.util.HashSet<String>();
		for (Object o : items)
			ids.add(((JSONObject) o).getJSONObject("product").getString("cloudBoothId"));
		return ids;
	}

	/**
	 * A page of orders with the booths and products they name (directory); an order without its
	 * cloudDirectory gets it from its lines' products: {byBooth {booth: [product]}, byProduct
	 * {product: booth}}.
	 */
	private static JSONObject list(Store store, JSONArray orders) {
		JSONObject directory = new JSONObject(true);
		directory.put("booths", new JSONObject());
		directory.put("products", new JSONObject());
		JSONObject byKey = new JSONObject(true);
		for (Object o : orders) {
			JSONObject order = ((JSONObject) o).clone();
			JSONObject byBooth = new JSONObject(true), byProduct = new JSONObject(true);
			for (Object i : JSON.parseArray(order.getString("itemsJson") == null ? "[]" : order.getString("itemsJson"))) {
				JSONObject product = Freight.product(store, ((JSONObject) i).getJSONObject("productOrder").getLongValue("productId"));
				if (product == null)
					continue;
				directory.getJSONObject("products").put(product.getString("id"), Freight.shown(product));
				JSONObject booth = Booths.booth(store, product.getString("cloudBoothId"));
				if (booth == null)
					continue;
				directory.getJSONObject("booths").put(booth.getString("id"), booth);
				if (!byBooth.containsKey(booth.getString("id")))
					byBooth.put(booth.getString("id"), new JSONArray());
				byBooth.getJSONArray(booth.getString("id")).add(product.getString("id"));
				byProduct.put(product.getString("id"), booth.getString("id"));
			}
			if (!order.containsKey("cloudDirectory"))
				order.put("cloudDirectory", new JSONObject().fluentPut("byBooth", byBooth).fluentPut("byProduct", byProduct).toJSONString());
			byKey.put(order.getString("orderSerialNumber"), order.toJSONString());
		}
		JSONObject answer = new JSONObject(true);
		answer.put("directory", directory);
		answer.put("orders", byKey);
		return answer;
	}

	private static Reply answer(int err, String msg) {
		JSONObject body = new JSONObject(true);
		body.put("err", err);
		body.put("msg", msg);
		body.put("message", msg);
		return Reply.ok(body);
	}
}
