package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of the ride-sharing and freight apps: trips and goods that users post through
 * releaseProductUrl (their requestData carries metaKeywords and attrList), kept with the seed's
 * "products", and the drivers' bids on them (a post's "bids": [{sellerId, price, deal, appKey}], never
 * shown). A post as the app reads it: {id, name, price, sellPrice, weight, description,
 * metaKeywords, newFrom (seconds), latitude, longitude, cloudAuthor (the poster),
 * inventory {default {quantity}, other [{attrSetId, attrSetName, quantity, attributes {CODE:
 * {attrCode, value}}}]}}.
 */
public class Freight {

	static final int PAGE = 20;

	static JSONArray products(Store store) {
		JSONArray products = store.seed.getJSONArray("products");
		if (products == null) {
			products = new JSONArray();
			store.seed.put("products", products);
		}
		return products;
	}

	static JSONObject product(Store store, long id) {
		for (Object o : products(store)) {
			if (((JSONObject) o).getLongValue("id") == id)
				return (JSONObject) o;
		}
		return null;
	}

	/** What the app is shown of a post: all but the bids. */
	static JSONObject shown(JSONObject product) {
		JSONObject copy = product.clone();
		copy.remove("bids");
		return copy;
	}

	static boolean isPost(JSONObject requestData) {
		return requestData.containsKey("metaKeywords") || requestData.containsKey("attrList");
	}

	/**
	 * A post, placed under the request's app key, or, with {pid, delete: "yes"}, the removal of the user's own post: {"err":0,"id"}.
	 */
	static Reply release(JSONObject user, JSONObject data, Store store, String appKey) {
		if (user == null)
			return Reply.error(401, 401, "请先登录");
		if ("yes".equals(data.getString("delete"))) {
			JSONObject product = product(store, data.getLongValue("pid"));
			if (product == null || !isAuthor(product, user))
				return Reply.refused(404, "没有这个商品");
			products(store).remove(product);
			return Reply.ok("{\"err\":0}");
		}
		long id = 700000;
		for (Object o : products(store))
			id = Math.max(id, ((JSONObject) o).getLongValue("id") + 1);
		JSONObject product = new JSONObject(true);
		product.put("id", id);
		product.put("name", data.getString("name"));
		product.put("price", data.getDoubleValue("price"));
		product.put("sellPrice", data.getDoubleValue("price"));
		product.put("weight", data.getDoubleValue("weight"));
		product.put("description", data.getString("description"));
		product.put("metaKeywords", data.getString("metaKeywords"));
		product.put("newFrom", String.valueOf(data.containsKey("startDate") ? data.getLongValue("startDate")
				: System.currentTimeMillis() / 1000));
		product.put("latitude", data.get("latitude"));
		product.put("longitude", data.get("longitude"));
		product.put("cloudAuthor", author(user));
		product.put("appKey", appKey);
		JSONArray other = new JSONArray();
		JSONArray attrList = data.getJSONArray("attrList");
		for (int i = 0; attrList != null && i < attrList.size(); i++) {
			JSONObject set = attrList.getJSONObject(i);
			JSONObject attributes = new JSONObject(true);
			JSONObject attr = set.getJSONObject("attr");
			for (String code : attr == null ? new ArrayList<String>() : attr.keySet()) {
				JSONObject attribute = new JSONObject(true);
				attribute.put("attrCode", code);
				attribute.put("value", attr.getString(code));
				attributes.put(code, attribute);
			}
			JSONObject attrSet = new JSONObject(true);
			attrSet.put("attrSetId", set.getString("attrSetId"));
			attrSet.put("attrSetName", set.getString("attrSetId"));
			attrSet.put("quantity", set.getIntValue("quantity"));
			attrSet.put("attributes", attributes);
			other.add(attrSet);
		}
		JSONObject inventory = new JSONObject(true);
		JSONObject quantity = new JSONObject();
		quantity.put("quantity", data.getIntValue("quantity"));
		inventory.put("default", quantity);
		inventory.put("quantity", data.getIntValue("quantity"));
		inventory.put("other", other);
		product.put("inventory", inventory);
		product.put("bids", new JSONArray());
		products(store).add(product);
		return Reply.ok("{\"err\":0,\"id\":" + id + "}");
	}

	/** The poster as a post shows it: the public user without the lists the backend keeps on it. */
	static JSONObject author(JSONObject user) {
		JSONObject author = Store.publicUser(user);
		author.remove("paymentDetails");
		author.remove("uploads");
		author.remove("lastLocation");
		return author;
	}

	static boolean isAuthor(JSONObject product, JSONObject user) {
		JSONObject author = product.getJSONObject("cloudAuthor");
		return author != null && user.getString("id").equals(author.getString("id"));
	}

	/**
	 * Posts whose metaKeywords hold every non-empty ";"-part of keywords, newest first.
	 */
	static List<JSONObject> byKeywords(Store store, String keywords) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object o : products(store)) {
			JSONObject product = (JSONObject) o;
			if (product.getString("metaKeywords") == null)
				continue;
			List<String> parts = java.util.Arrays.asList(product.getString("metaKeywords").split(";"));
			boolean all = true;
			for (String part : keywords.split(";"))
				all &= part.trim().equals("") || parts.contains(part.trim());
			if (all)
				found.add(0, shown(product));
		}
		return found;
	}

	/** The 20 entries of a page (pages from 1). */
	static JSONArray page(List<JSONObject> list, long page) {
		int from = (int) (Math.max(1, page) - 1) * PAGE;
		return new JSONArray(new ArrayList<Object>(list.subList(Math.min(from, list.size()), Math.min(from + PAGE, list.size()))));
	}

	static JSONObject user(Store store, String id) {
		for (JSONObject user : store.users) {
			if (user.getString("id").equals(id))
				return user;
		}
		return null;
	}

	/** A bid as the app reads it: {seller, price, deal}. */
	static JSONObject bid(Store store, JSONObject bid) {
		JSONObject shown = new JSONObject(true);
		shown.put("seller", author(user(store, bid.getString("sellerId"))));
		shown.put("price", bid.getDoubleValue("price"));
		shown.put("deal", bid.getBooleanValue("deal"));
		return shown;
	}

	/**
	 * The merchants query of these apps (MerchantsTask bodies {id, kind, keywords, page}): kind 7
	 * with keywords gives the posts that hold them (byKeywords), a page of 20 or, without page, all;
	 * kind 4 under a freight lines item gives the seed's freight lines, with keywords "物流专线" a
	 * page of them (the app asks for pages in a shuffled order, so a page past the last one wraps
	 * round to the first pages), else those whose metaKeywords hold the route ("A-B"). Both answer
	 * {"options": [...]}; null for any other query.
	 */
	static Reply merchants(Request request, Store store) {
		String keywords = request.param("keywords", null);
		String kind = request.param("kind", "");
		JSONObject item = store.item(request.longParam("id", -1));
		List<JSONObject> found;
		long page = request.longParam("page", -1);
		if (kind.equals("7") && keywords != null) {
			found = byKeywords(store, keywords);
		} else if (kind.equals("4") && keywords != null && item != null && "10257".equals(item.getString("type"))) {
			found = new ArrayList<JSONObject>();
			for (Object o : store.seed.getJSONObject("freight").getJSONArray("lines")) {
				List<String> parts = java.util.Arrays.asList(((JSONObject) o).getString("metaKeywords").split(";"));
				if (parts.contains(keywords))
					found.add((JSONObject) o);
			}
			int pages = Math.max(1, (found.size() + PAGE - 1) / PAGE);
			if (page > pages)
				page = (page - 1) % pages + 1;
		} else {
			return null;
		}
		JSONObject answer = new JSONObject();
		answer.put("options", page == -1 ? new JSONArray(new ArrayList<Object>(found)) : page(found, page));
		return Reply.ok(answer);
	}

	/**
	 * The order of a goods post whose bid the shipper accepted: the shipper buys the transport at
	 * the bid's price from the driver; unpaid, the use time as its option, the post's addresses,
	 * placed under the shipper's app key.
	 */
	static void awardOrder(Store store, JSONObject product, JSONObject shipper, JSONObject bid, String appKey) {
		JSONObject driver = user(store, bid.getString("sellerId"));
		String useTime = "";
		String addresses = "[]";
		for (Object o : product.getJSONObject("inventory").getJSONArray("other")) {
			JSONObject attributes = ((JSONObject) o).getJSONObject("attributes");
			if (attributes.containsKey("USETIME"))
				useTime = attributes.getJSONObject("USETIME").getString("value");
			if (attributes.containsKey("ADDRESS"))
				addresses = attributes.getJSONObject("ADDRESS").getString("value");
		}
		JSONObject line = new JSONObject(true);
		line.put("productId", product.getLongValue("id"));
		line.put("quantity", 1);
		line.put("price", bid.getDoubleValue("price"));
		JSONObject item = new JSONObject(true);
		item.put("product", shown(product));
		item.put("productOrder", line);
		JSONObject options = new JSONObject();
		options.put("用车时间", useTime);
		JSONObject sellers = new JSONObject();
		sellers.put(product.getString("id"), author(driver));
		JSONObject order = new JSONObject(true);
		order.put("orderSerialNumber", String.valueOf(20240000 + OrderHandler.orders(store).size() + 1));
		order.put("appKey", appKey);
		order.put("orderDate", String.valueOf(System.currentTimeMillis() / 1000));
		order.put("orderStatus", 1);
		order.put("paymentStatus", 200);
		order.put("shippingStatus", 0);
		order.put("serviceStatus", 0);
		order.put("subTotal", bid.getDoubleValue("price"));
		order.put("totalDue", bid.getDoubleValue("price"));
		order.put("options", options.toJSONString());
		order.put("addressJson", addresses);
		order.put("itemsJson", "[" + item.toJSONString() + "]");
		order.put("sellers", sellers);
		order.put("buyerInfo", author(shipper));
		order.put("opinions", "[]");
		order.put("buyerId", shipper.getString("id"));
		order.put("sellerIds", JSON.parseArray("[\"" + driver.getString("id") + "\"]"));
		OrderHandler.add(store, order);
	}

	/** Another user's upload already holds the request's unique (a driver's plate). */
	static boolean uniqueTaken(Store store, JSONObject user, JSONObject requestData) {
		JSONObject asked = requestData.getJSONObject("request");
		String unique = asked == null ? null : asked.getString("unique");
		for (JSONObject other : store.users) {
			JSONArray uploads = other.getJSONArray("uploads");
			for (int i = 0; unique != null && other != user && uploads != null && i < uploads.size(); i++) {
				Object data = uploads.getJSONObject(i).get("requestData");
				if (data instanceof JSONObject && ((JSONObject) data).getJSONObject("request") != null
						&& unique.equals(((JSONObject) data).getJSONObject("request").getString("unique")))
					return true;
			}
		}
		return false;
	}

	static JSONObject parse(String json) {
		return json == null || !json.trim().startsWith("{") ? new JSONObject() : JSON.parseObject(json);
	}
}
